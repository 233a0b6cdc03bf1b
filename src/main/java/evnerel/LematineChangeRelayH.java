package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to lematineChangeH on the given frame.
 */
final class LematineChangeRelayH implements ChangeListener {
    LematineChangeRelayH (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        mf.lematineChangeH (e);
    }

    private EvneRel mf;
}
