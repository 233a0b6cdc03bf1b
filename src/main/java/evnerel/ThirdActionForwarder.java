package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the owner.
 */
final
class ThirdActionForwarder implements ActionListener
{
    private EvneRel  owner;

    ThirdActionForwarder(final EvneRel owner)
    {
        this.owner = owner;
    }

    public final void actionPerformed(ActionEvent e)
    {
        // Routes to maxOutputToggled, apart from the owner's other action handlers.
        EvneRel.maxOutputToggled(owner, e);
    }
}
