package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionT on the given frame.
 */
final class LematineActionRelayT implements ActionListener {
    LematineActionRelayT (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionT (e);
    }

    private EvneRel mf;
}
