package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.memorySelected with the given frame.
 */
final class LematineActionRelayJ implements ActionListener {
    LematineActionRelayJ (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.memorySelected (mf, e);
    }

    private EvneRel mf;
}
