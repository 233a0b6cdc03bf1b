package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to EvneRel.tempoChanged with the given frame.
 */
final class LematineChangeRelayF implements ChangeListener {
    LematineChangeRelayF (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        EvneRel.tempoChanged (mf, e);
    }

    private EvneRel mf;
}
