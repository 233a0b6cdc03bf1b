package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to EvneRel.phonesVolumeChanged with the given frame.
 */
final class LematineChangeRelayI implements ChangeListener {
    LematineChangeRelayI (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        EvneRel.phonesVolumeChanged (mf, e);
    }

    private EvneRel mf;
}
