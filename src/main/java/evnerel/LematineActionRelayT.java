package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.order3124Selected with the given frame.
 */
final class LematineActionRelayT implements ActionListener {
    LematineActionRelayT (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.order3124Selected (mf, e);
    }

    private EvneRel mf;
}
