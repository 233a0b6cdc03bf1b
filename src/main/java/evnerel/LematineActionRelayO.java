package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.audibleToggled with the given frame.
 */
final class LematineActionRelayO implements ActionListener {
    LematineActionRelayO (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.audibleToggled (mf, e);
    }

    private EvneRel mf;
}
