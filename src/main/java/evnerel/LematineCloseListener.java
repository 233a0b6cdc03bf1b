package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Any action event calls EvneRel.refreshDisplay; the event is not passed on.
 */
final class LematineCloseListener implements ActionListener {
    LematineCloseListener (EvneRel f) {
        mf = f;
    }

    public final void actionPerformed (ActionEvent e) {
        EvneRel.refreshDisplay (mf);
    }

    private EvneRel mf;
}
