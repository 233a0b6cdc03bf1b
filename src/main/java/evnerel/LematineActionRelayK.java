package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.aboutSelected with the given frame.
 */
final class LematineActionRelayK implements ActionListener {
    LematineActionRelayK (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.aboutSelected (mf, e);
    }

    private EvneRel mf;
}
