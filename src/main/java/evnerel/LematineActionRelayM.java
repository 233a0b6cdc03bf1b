package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.abortPressed with the given frame.
 */
final class LematineActionRelayM implements ActionListener {
    LematineActionRelayM (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.abortPressed (mf, e);
    }

    private EvneRel mf;
}
