package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to EvneRel.audioSettingsSelected with the given frame.
 */
final class LematineActionRelayI implements ActionListener {
    LematineActionRelayI (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.audioSettingsSelected (mf, e);
    }

    private EvneRel mf;
}
