package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.saveVoiceSelected with the given frame.
 */
final class LematineActionRelayD implements ActionListener {
    LematineActionRelayD (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.saveVoiceSelected (mf, e);
    }

    private EvneRel mf;
}
