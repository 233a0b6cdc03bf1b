/*
 * Handles the smaller-characters button by calling updateZoomButtons(false), which calls
 * model.zoom(false) and enables the smaller button only when the result is at least 0.
 */
package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SmallerFontListener implements ActionListener
{
	//--------------------------------------------------------------------------

	// Instance variables
	//  ------------------
	private HelpDialog dialog;

	SmallerFontListener(HelpDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent)
	{
		// With a result of 0 both zoom buttons stay enabled.
		dialog.updateZoomButtons(false);
	}

} //..................... end class SmallerFontListener
//.............................................................................
