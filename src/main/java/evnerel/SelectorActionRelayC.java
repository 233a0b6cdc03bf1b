package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to selectProfile on the given dialog.
 */
final class SelectorActionRelayC implements ActionListener {
    SelectorActionRelayC (SaveProfileDialog d) {
        dlog = d;
    }

    public final void actionPerformed (ActionEvent e) {
        dlog.selectProfile (e);
    }

    private SaveProfileDialog dlog;
}
