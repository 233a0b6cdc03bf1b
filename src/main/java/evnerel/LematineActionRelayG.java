package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.saveProfileSelected with the given frame.
 */
final class LematineActionRelayG implements ActionListener {
    LematineActionRelayG (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.saveProfileSelected (mf, e);
    }

    private EvneRel mf;
}
