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
        // The Stop button's events go to stopPressed, apart from the other button handlers.
        EvneRel.stopPressed(owner, e);
    }
}
