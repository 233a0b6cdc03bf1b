package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events to the owner.
 */
final
class StateChangeForwarder implements ChangeListener
{
    private EvneRel  owner;

    StateChangeForwarder(final EvneRel owner)
    {
        this.owner = owner;
    }

    public final void stateChanged(ChangeEvent e)
    {
        // Each change event reaches fileExtraPeriodsChanged; a second forwarder uses fadeOutChanged
        // instead.
        EvneRel.fileExtraPeriodsChanged(owner, e);
    }
}
