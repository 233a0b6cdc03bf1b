package evnerel;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Forwards the window closing event to the owner.
 */
final
class WindowCloseHandler extends WindowAdapter
{
    private EvneRel  owner;

    WindowCloseHandler(final EvneRel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void windowClosing(WindowEvent e)
    {
        // The owner decides how to quit; this handler only passes the event on.
        EvneRel.windowClosing(owner, e);
    }
}
