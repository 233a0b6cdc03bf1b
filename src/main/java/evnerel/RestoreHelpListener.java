package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener for the click event on the Help button. */
final class RestoreHelpListener implements ActionListener
{
	// the dialog this listener belongs to
	private RestoreProfileDialog dialog;

	RestoreHelpListener(final RestoreProfileDialog owner)
	{
		this.dialog = owner;
	}

	/**
	 * Shows the "Profile" help topic, the same topic the save dialog uses.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// display the help for this dialog
		HelpBrowser.showHelp(null, this.dialog, "Profile");
	}
}
