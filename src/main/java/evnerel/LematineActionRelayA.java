package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.playPressed with the given frame.
 */
final class LematineActionRelayA implements ActionListener {
    LematineActionRelayA (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.playPressed (mf, e);
    }

    private EvneRel mf;
}
