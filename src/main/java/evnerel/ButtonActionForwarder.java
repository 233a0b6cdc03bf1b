package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owner.
 */
final
class ButtonActionForwarder implements ActionListener
{
    private EvneRel  owner;

    ButtonActionForwarder(final EvneRel owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
        // Routes to unisonPressed, not the general saveButtonPressed handler.
        EvneRel.unisonPressed(owner, e);
    }
}
