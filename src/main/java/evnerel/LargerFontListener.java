/*
 * Handles the larger-characters button by calling updateZoomButtons(true), which calls
 * model.zoom(true) and enables the larger button only when the result is at most 0.
 */
package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class LargerFontListener implements ActionListener
{
	//--------------------------------------------------------------------------

	// Instance variables
	//  ------------------
	private HelpDialog dialog;

	LargerFontListener(HelpDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent)
	{
		// With a result of 0 both buttons stay enabled.
		dialog.updateZoomButtons(true);
	}

} //..................... end class LargerFontListener
//.............................................................................
