package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to lematineChangeI on the given frame.
 */
final class LematineChangeRelayI implements ChangeListener {
    LematineChangeRelayI (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        mf.lematineChangeI (e);
    }

    private EvneRel mf;
}
