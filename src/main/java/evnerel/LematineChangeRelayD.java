package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to EvneRel.entryDelayChanged with the given frame.
 */
final class LematineChangeRelayD implements ChangeListener {
    LematineChangeRelayD (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        EvneRel.entryDelayChanged (mf, e);
    }

    private EvneRel mf;
}
