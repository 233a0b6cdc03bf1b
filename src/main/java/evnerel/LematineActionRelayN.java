package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.recordPressed with the given frame.
 */
final class LematineActionRelayN implements ActionListener {
    LematineActionRelayN (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.recordPressed (mf, e);
    }

    private EvneRel mf;
}
