package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to EvneRel.conductorVolumeChanged with the given frame.
 */
final class LematineChangeRelayH implements ChangeListener {
    LematineChangeRelayH (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        EvneRel.conductorVolumeChanged (mf, e);
    }

    private EvneRel mf;
}
