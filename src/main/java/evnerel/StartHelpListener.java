package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for Help button (settings file).

	@see evnerel.MemoryDialog */
final class StartHelpListener implements ActionListener {
	/** Instance containing GUI elements. */
	private MemoryDialog dialog;

	/** Constructor.

		@param parent  Parent instance containing GUI elements. */
	StartHelpListener(final MemoryDialog parent) {
		dialog = parent;
	}

	@Override
	public final void actionPerformed(final ActionEvent eve) {
		// Shows the help topic "Start" for the settings file panel. It passes this dialog and a
		// null first argument.
		HelpBrowser.showHelp(null, dialog, "Start");
	}
}
