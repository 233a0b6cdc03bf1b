package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to profileCommand on the given dialog.
 */
final class SelectorActionRelayD implements ActionListener {
    SelectorActionRelayD (SaveProfileDialog d) {
        dlog = d;
    }

    public final void actionPerformed (ActionEvent e) {
        dlog.profileCommand (e);
    }

    private SaveProfileDialog dlog;
}
