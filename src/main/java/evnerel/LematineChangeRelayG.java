package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to EvneRel.tapsChanged with the given frame.
 */
final class LematineChangeRelayG implements ChangeListener {
    LematineChangeRelayG (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        EvneRel.tapsChanged (mf, e);
    }

    private EvneRel mf;
}
