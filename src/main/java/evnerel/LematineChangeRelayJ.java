package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to lematineChangeJ on the given frame.
 */
final class LematineChangeRelayJ implements ChangeListener {
    LematineChangeRelayJ (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        mf.lematineChangeJ (e);
    }

    private EvneRel mf;
}
