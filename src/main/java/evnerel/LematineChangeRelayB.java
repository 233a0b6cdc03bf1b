package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to EvneRel.voicesChanged with the given frame.
 */
final class LematineChangeRelayB implements ChangeListener {
    LematineChangeRelayB (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        EvneRel.voicesChanged (mf, e);
    }

    private EvneRel mf;
}
