package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to lematineChangeB on the given frame.
 */
final class LematineChangeRelayB implements ChangeListener {
    LematineChangeRelayB (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        mf.lematineChangeB (e);
    }

    private EvneRel mf;
}
