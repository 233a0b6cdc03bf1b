package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.saveResultSelected with the given frame.
 */
final class LematineActionRelayC implements ActionListener {
    LematineActionRelayC (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.saveResultSelected (mf, e);
    }

    private EvneRel mf;
}
