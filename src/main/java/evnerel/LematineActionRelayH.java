package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionH on the given frame.
 */
final class LematineActionRelayH implements ActionListener {
    LematineActionRelayH (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionH (e);
    }

    private EvneRel mf;
}
