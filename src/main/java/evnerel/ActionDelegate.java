package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener.
 */
final
class ActionDelegate implements ActionListener
{
    private AboutDialog  owner;

    ActionDelegate(final AboutDialog owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
        // The about dialog closes itself in closeDialog.
        owner.closeDialog(e);
    }
}
