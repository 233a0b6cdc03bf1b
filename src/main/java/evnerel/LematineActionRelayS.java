package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.order1324Selected with the given frame.
 */
final class LematineActionRelayS implements ActionListener {
    LematineActionRelayS (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.order1324Selected (mf, e);
    }

    private EvneRel mf;
}
