package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to lematineChangeC on the given frame.
 */
final class LematineChangeRelayC implements ChangeListener {
    LematineChangeRelayC (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        mf.lematineChangeC (e);
    }

    private EvneRel mf;
}
