package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to lematineChangeE on the given frame.
 */
final class LematineChangeRelayE implements ChangeListener {
    LematineChangeRelayE (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        mf.lematineChangeE (e);
    }

    private EvneRel mf;
}
