package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to EvneRel.unisonGapChanged with the given frame.
 */
final class LematineChangeRelayA implements ChangeListener {
    LematineChangeRelayA (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        EvneRel.unisonGapChanged (mf, e);
    }

    private EvneRel mf;
}
