package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionB on the given frame.
 */
final class LematineActionRelayB implements ActionListener {
    LematineActionRelayB (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionB (e);
    }

    private EvneRel mf;
}
