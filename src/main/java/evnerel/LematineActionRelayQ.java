package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionQ on the given frame.
 */
final class LematineActionRelayQ implements ActionListener {
    LematineActionRelayQ (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionQ (e);
    }

    private EvneRel mf;
}
