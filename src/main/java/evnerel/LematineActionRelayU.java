package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.supplementToggled with the given frame.
 */
final class LematineActionRelayU implements ActionListener {
    LematineActionRelayU (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.supplementToggled (mf, e);
    }

    private EvneRel mf;
}
