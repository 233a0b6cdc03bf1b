package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionF on the given frame.
 */
final class LematineActionRelayF implements ActionListener {
    LematineActionRelayF (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionF (e);
    }

    private EvneRel mf;
}
