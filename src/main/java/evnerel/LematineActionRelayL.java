package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.helpSelected with the given frame.
 */
final class LematineActionRelayL implements ActionListener {
    LematineActionRelayL (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.helpSelected (mf, e);
    }

    private EvneRel mf;
}
