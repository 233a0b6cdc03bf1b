/*
 * Toggles the dialog between its normal bounds and the usable screen area, swapping the button
 * icon and tooltip and sharing the maximized, savedBounds and maximizedBounds fields with
 * MaximizeStateListener.
 */
package evnerel;

import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MaximizeListener implements ActionListener
{
	//--------------------------------------------------------------------------

	// Instance variables
	//  ------------------
	private HelpDialog dialog;

	MaximizeListener(HelpDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent)
	{
		dialog.maximized = !dialog.maximized;
		if (dialog.maximized) // maximize the dialog:
		{
			// The normal bounds are kept so that the restore branch can set them back.
			dialog.savedBounds = dialog.getBounds();
			GraphicsConfiguration gc = dialog.getGraphicsConfiguration();
			// The screen insets are subtracted to get the usable area: a 1920x1080 screen with a
			// 40-pixel bottom inset gives 1920x1040 at 0,0.
			Rectangle bounds = gc.getBounds(); // absolute bounds of desktop
			Insets insets = Toolkit.getDefaultToolkit().
				getScreenInsets(gc); // area occupied by borders, menubar, etc.
			bounds.x += insets.left;
			bounds.y += insets.top;
			bounds.width -= insets.left + insets.right;
			bounds.height -= insets.top + insets.bottom;
			dialog.setBounds(bounds);
			dialog.maximizeButton.setIcon(dialog.maxOffIcon);
			dialog.maximizeButton.setToolTipText(
				EvneRel.translate("Previous size"));
		}
		else // restore to normal
		{
			dialog.maximizeButton.setIcon(dialog.maxIcon);
			dialog.setBounds(dialog.savedBounds);
			// Clearing maximizedBounds makes MaximizeStateListener record the largest bounds
			// afresh on the next maximize.
			dialog.savedBounds =
			dialog.maximizedBounds = null;
			dialog.maximizeButton.setToolTipText(EvneRel.translate("Maximize"));
		}
	}

} //..................... end class MaximizeListener
//.............................................................................
