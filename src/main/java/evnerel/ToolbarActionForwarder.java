package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owner.
 */
final
class ToolbarActionForwarder implements ActionListener
{
    private EvneRel  owner;

    ToolbarActionForwarder(final EvneRel owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
        // Toolbar events go to stopPressed, apart from the menu and button handlers.
        EvneRel.stopPressed(owner, e);
    }
}
