/*
 * Saves the profile on a left-button double click, but only while profileList has a selection;
 * every other click is ignored.
 */
package evnerel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ListDoubleClickAdapter extends MouseAdapter {
    ListDoubleClickAdapter (SaveProfileDialog d) {
        dlog = d;
    }

    @Override
    public final void mouseClicked (MouseEvent me) {
        if (me.getClickCount () > 1  &&
            me.getButton () == MouseEvent.BUTTON1  &&
            dlog.profileList.getSelectedIndex () >= 0) {
            dlog.saveProfile ();
        }
    }

    private SaveProfileDialog dlog;
}
