package evnerel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Listener for list resize events. */
final class RestoreResizeListener extends ComponentAdapter
{
	// the dialog this listener belongs to
	private RestoreProfileDialog dialog;

	RestoreResizeListener(final RestoreProfileDialog owner)
	{
		super();

		this.dialog = owner;
	}

	/**
	 * Each resize recomputes the rows per column from the new viewport height and reinstalls the
	 * list.
	 */
	@Override
	public final void componentResized(final ComponentEvent e)
	{
		// recompute the number of rows and rebuild the list
		this.dialog.resizeList();
	}
}
