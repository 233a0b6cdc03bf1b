package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.loadVoiceSelected with the given frame.
 */
final class LematineActionRelayE implements ActionListener {
    LematineActionRelayE (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.loadVoiceSelected (mf, e);
    }

    private EvneRel mf;
}
