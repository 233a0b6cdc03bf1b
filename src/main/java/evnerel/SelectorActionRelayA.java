package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to deleteSelected on the given dialog.
 */
final class SelectorActionRelayA implements ActionListener {
    SelectorActionRelayA (SaveProfileDialog d) {
        dlog = d;
    }

    public final void actionPerformed (ActionEvent e) {
        dlog.deleteSelected (e);
    }

    private SaveProfileDialog dlog;
}
