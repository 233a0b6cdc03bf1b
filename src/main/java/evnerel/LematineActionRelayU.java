package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionU on the given frame.
 */
final class LematineActionRelayU implements ActionListener {
    LematineActionRelayU (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionU (e);
    }

    private EvneRel mf;
}
