package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to EvneRel.extraPeriodsChanged with the given frame.
 */
final class LematineChangeRelayE implements ChangeListener {
    LematineChangeRelayE (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        EvneRel.extraPeriodsChanged (mf, e);
    }

    private EvneRel mf;
}
