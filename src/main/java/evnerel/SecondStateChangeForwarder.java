/*
 * Receives Swing change events and passes each one, together with the stored owner, to the static
 * EvneRel.fadeOutChanged handler.
 */
package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards change events to the owner's fade-out handler.
 */
final
class SecondStateChangeForwarder implements ChangeListener
{
    private EvneRel  owner;

    SecondStateChangeForwarder(final EvneRel owner)
    {
        this.owner = owner;
    }

    public final void stateChanged(ChangeEvent e)
    {
        EvneRel.fadeOutChanged(owner, e);
    }
}
