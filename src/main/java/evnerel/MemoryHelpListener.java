package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for Help button (memory allotment).

	@see evnerel.MemoryDialog */
final class MemoryHelpListener implements ActionListener {
	/** Instance containing GUI elements. */
	private MemoryDialog dialog;

	/** Constructor.

		@param parent  Parent instance containing GUI elements. */
	MemoryHelpListener(final MemoryDialog parent) {
		dialog = parent;
	}

	@Override
	public final void actionPerformed(final ActionEvent eve) {
		// Shows the help topic "MMemory" for the memory panel. It passes this dialog and a null
		// first argument.
		HelpBrowser.showHelp(null, dialog, "MMemory");
	}
}
