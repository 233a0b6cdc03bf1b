package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionI on the given frame.
 */
final class LematineActionRelayI implements ActionListener {
    LematineActionRelayI (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionI (e);
    }

    private EvneRel mf;
}
