package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to showHelp on the given dialog.
 */
final class SelectorActionRelayE implements ActionListener {
    SelectorActionRelayE (SaveProfileDialog d) {
        dlog = d;
    }

    public final void actionPerformed (ActionEvent e) {
        dlog.showHelp (e);
    }

    private SaveProfileDialog dlog;
}
