package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionM on the given frame.
 */
final class LematineActionRelayM implements ActionListener {
    LematineActionRelayM (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionM (e);
    }

    private EvneRel mf;
}
