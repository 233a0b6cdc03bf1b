/*
 * Listens for action events and hands each one, together with the stored owner, to the static
 * EvneRel.saveButtonPressed handler.
 */
package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards an action event.
 */
final
class ActionForwarder implements ActionListener
{
    private EvneRel  owner;

    ActionForwarder(final EvneRel owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
        EvneRel.saveButtonPressed(owner, e);
    }
}
