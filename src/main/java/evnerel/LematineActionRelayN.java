package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionN on the given frame.
 */
final class LematineActionRelayN implements ActionListener {
    LematineActionRelayN (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionN (e);
    }

    private EvneRel mf;
}
