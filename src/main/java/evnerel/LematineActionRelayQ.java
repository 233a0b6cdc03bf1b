package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.order1234Selected with the given frame.
 */
final class LematineActionRelayQ implements ActionListener {
    LematineActionRelayQ (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.order1234Selected (mf, e);
    }

    private EvneRel mf;
}
