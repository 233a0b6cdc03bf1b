package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionS on the given frame.
 */
final class LematineActionRelayS implements ActionListener {
    LematineActionRelayS (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionS (e);
    }

    private EvneRel mf;
}
