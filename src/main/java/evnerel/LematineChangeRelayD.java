package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to lematineChangeD on the given frame.
 */
final class LematineChangeRelayD implements ChangeListener {
    LematineChangeRelayD (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        mf.lematineChangeD (e);
    }

    private EvneRel mf;
}
