package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to lematineChangeG on the given frame.
 */
final class LematineChangeRelayG implements ChangeListener {
    LematineChangeRelayG (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        mf.lematineChangeG (e);
    }

    private EvneRel mf;
}
