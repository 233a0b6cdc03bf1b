package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to EvneRel.stereoChanged with the given frame.
 */
final class LematineChangeRelayJ implements ChangeListener {
    LematineChangeRelayJ (EvneRel f) {
        mf = f;
    }

    public final void stateChanged (ChangeEvent e) {
        EvneRel.stereoChanged (mf, e);
    }

    private EvneRel mf;
}
