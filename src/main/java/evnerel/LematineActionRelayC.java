package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionC on the given frame.
 */
final class LematineActionRelayC implements ActionListener {
    LematineActionRelayC (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionC (e);
    }

    private EvneRel mf;
}
