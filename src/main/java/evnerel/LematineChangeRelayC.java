package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to EvneRel.amplifiedChanged with the given frame.
 */
final class LematineChangeRelayC implements ChangeListener {
    LematineChangeRelayC (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        EvneRel.amplifiedChanged (mf, e);
    }

    private EvneRel mf;
}
