package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.quitSelected with the given frame.
 */
final class LematineActionRelayF implements ActionListener {
    LematineActionRelayF (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.quitSelected (mf, e);
    }

    private EvneRel mf;
}
