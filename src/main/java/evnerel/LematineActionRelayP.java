package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionP on the given frame.
 */
final class LematineActionRelayP implements ActionListener {
    LematineActionRelayP (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionP (e);
    }

    private EvneRel mf;
}
