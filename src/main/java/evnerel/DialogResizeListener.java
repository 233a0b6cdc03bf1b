/*
 * Restores the split pane's divider once the dialog reaches the size that init() stored in
 * savedSize, then clears savedSize and savedDividerLocation so later resizes leave the divider
 * alone.
 */
package evnerel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class DialogResizeListener extends ComponentAdapter
{
	//--------------------------------------------------------------------------

	// Instance variables
	//  ------------------
	private HelpDialog dialog;

	DialogResizeListener(HelpDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void componentResized(ComponentEvent ce)
	{
		// Once the dialog has reached its saved size, restore the saved
		// divider location:
		if (dialog.savedSize != null)
		{
			// Sizes that differ from savedSize are skipped and the saved state kept, so only the
			// event that reaches the saved size triggers the one restore.
			if (dialog.getSize().equals(dialog.savedSize))
			{
				dialog.savedSize = null;
				if (dialog.splitPane.getDividerLocation() !=
					dialog.savedDividerLocation)
				{
					dialog.setDividerLocation(dialog.savedDividerLocation);
				}
				dialog.savedDividerLocation = -1;
			}
		}
	}

} //..................... end class DialogResizeListener
//.............................................................................
