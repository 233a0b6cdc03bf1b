package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.polarToggled with the given frame.
 */
final class LematineActionRelayP implements ActionListener {
    LematineActionRelayP (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.polarToggled (mf, e);
    }

    private EvneRel mf;
}
