package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionG on the given frame.
 */
final class LematineActionRelayG implements ActionListener {
    LematineActionRelayG (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionG (e);
    }

    private EvneRel mf;
}
