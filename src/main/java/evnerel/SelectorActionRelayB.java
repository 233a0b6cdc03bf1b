package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to saveProfile on the given dialog.
 */
final class SelectorActionRelayB implements ActionListener {
    SelectorActionRelayB (SaveProfileDialog d) {
        dlog = d;
    }

    public final void actionPerformed (ActionEvent e) {
        dlog.saveProfile (e);
    }

    private SaveProfileDialog dlog;
}
