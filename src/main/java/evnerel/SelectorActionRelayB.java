package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Any action event calls saveProfile on the given dialog.
 */
final class SelectorActionRelayB implements ActionListener {
    SelectorActionRelayB (SaveProfileDialog d) {
        dlog = d;
    }

    public final void actionPerformed (ActionEvent e) {
        dlog.saveProfile ();
    }

    private SaveProfileDialog dlog;
}
