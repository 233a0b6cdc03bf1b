package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the file format combo box's action events to the owner.
 */
final
class MenuActionForwarder implements ActionListener
{
    private EvneRel  owner;

    MenuActionForwarder(final EvneRel owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
        EvneRel.formatSelected(owner, e);
    }
}
