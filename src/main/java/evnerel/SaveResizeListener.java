package evnerel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Listener for list resize events. */
final class SaveResizeListener extends ComponentAdapter
{
	// the dialog this listener belongs to
	private SaveProfileDialog dialog;

	SaveResizeListener(final SaveProfileDialog owner)
	{
		super();

		this.dialog = owner;
	}

	/**
	 * Recomputes the rows per column for the new height and reinstalls the list in the scroll
	 * pane.
	 */
	@Override
	public final void componentResized(final ComponentEvent e)
	{
		// recompute the number of rows and rebuild the list
		this.dialog.resizeList();
	}
}
