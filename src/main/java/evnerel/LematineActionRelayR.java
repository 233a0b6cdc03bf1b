package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionR on the given frame.
 */
final class LematineActionRelayR implements ActionListener {
    LematineActionRelayR (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionR (e);
    }

    private EvneRel mf;
}
