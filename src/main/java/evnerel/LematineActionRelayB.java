package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.firstInUnisonToggled with the given frame.
 */
final class LematineActionRelayB implements ActionListener {
    LematineActionRelayB (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.firstInUnisonToggled (mf, e);
    }

    private EvneRel mf;
}
