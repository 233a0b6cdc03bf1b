package evnerel;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Forwards every key release to nameKeyReleased on the given dialog.
 */
final class SelectorKeyReleaseAdapter extends KeyAdapter {
    SelectorKeyReleaseAdapter (SaveProfileDialog d) {
        dlog = d;
    }

    @Override
    public final void keyReleased (KeyEvent ke) {
        dlog.nameKeyReleased (ke);
    }

    private SaveProfileDialog dlog;
}
