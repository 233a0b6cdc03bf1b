package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to lematineActionD on the given frame.
 */
final class LematineActionRelayD implements ActionListener {
    LematineActionRelayD (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        mf.lematineActionD (e);
    }

    private EvneRel mf;
}
