package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.order1342Selected with the given frame.
 */
final class LematineActionRelayR implements ActionListener {
    LematineActionRelayR (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.order1342Selected (mf, e);
    }

    private EvneRel mf;
}
