package evnerel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ContentResizeListener extends ComponentAdapter
{
	//--------------------------------------------------------------------------

	// Instance variables
	//  ------------------
	private HelpDialog dialog;

	ContentResizeListener(HelpDialog dialog)
	{
		this.dialog = dialog;
	}

	/**
	 * Registered on the split pane by init(); the pane's own layout handles resizing, so no action
	 * is taken here.
	 */
	@Override
	public final void componentResized(ComponentEvent e)
	{
		// Resizing the split pane needs no handling.
	}

} //..................... end class ContentResizeListener
//.............................................................................
