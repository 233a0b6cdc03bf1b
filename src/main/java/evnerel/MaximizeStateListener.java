package evnerel;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class MaximizeStateListener extends ComponentAdapter
{
	//--------------------------------------------------------------------------

	// Instance variables
	//  ------------------
	private HelpDialog dialog;

	MaximizeStateListener(HelpDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void componentResized(ComponentEvent ce)
	{
		// Leave the maximized state when the dialog gets bounds other than
		// the largest ones seen while maximized:
		// Registered on the main panel, but it checks the dialog's own bounds.
		if (dialog.maximized)
		{
			Rectangle bounds = dialog.getBounds();
			// Growth after maximizing, such as when the window settles in steps, only updates the
			// largest bounds.
			if (dialog.maximizedBounds == null ||
				bounds.width > dialog.maximizedBounds.width ||
				bounds.height > dialog.maximizedBounds.height)
			{
				dialog.maximizedBounds = bounds; // remember the largest bounds
			}
			else if (!bounds.equals(dialog.maximizedBounds))
			{
				// Bounds smaller than or different from the largest ones mean the window was
				// resized some other way, so the normal state and its button are restored.
				dialog.maximized = false;
				dialog.maximizedBounds = null;
				dialog.savedBounds = null;
				dialog.maximizeButton.setIcon(dialog.maxIcon);
				dialog.maximizeButton.setToolTipText(
					EvneRel.translate("Maximize"));
			}
		}
	}

} //..................... end class MaximizeStateListener


//.............................................................................
