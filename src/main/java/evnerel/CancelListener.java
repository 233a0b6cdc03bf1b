package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for Cancel button. Hides window.

	@see evnerel.MemoryDialog */
final class CancelListener implements ActionListener {
	/** Instance containing GUI elements. */
	private MemoryDialog dialog;

	/** Constructor.

		@param parent  Parent instance containing GUI elements. */
	CancelListener(final MemoryDialog parent) {
		dialog = parent;
	}

	@Override
	public final void actionPerformed(final ActionEvent eve) {
		// Hides the dialog without touching nextAllotment. This ends the modal wait in the caller.
		dialog.setVisible(false);
	}
}
