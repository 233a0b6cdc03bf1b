package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.restoreProfileSelected with the given frame.
 */
final class LematineActionRelayH implements ActionListener {
    LematineActionRelayH (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.restoreProfileSelected (mf, e);
    }

    private EvneRel mf;
}
