package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Action listener for OK button. Stores the spinner value and hides window.

	@see evnerel.MemoryDialog */
final class OkListener implements ActionListener {
	/** Instance containing GUI elements. */
	private MemoryDialog dialog;

	/** Constructor.

		@param parent  Parent instance containing GUI elements. */
	OkListener(final MemoryDialog parent) {
		dialog = parent;
	}

	@Override
	public final void actionPerformed(final ActionEvent eve) {
		try {
			// Pushes text typed into the editor into the model. An unparsable entry is ignored and
			// the last valid value is kept.
			dialog.spinner.commitEdit();
		} catch (final Throwable ignore) {
		}
		// Writes the stored allotment directly, then hides the dialog, which ends its modal wait.
		EvneRel.settings.nextAllotment = (Integer)dialog.spinner.getValue();
		dialog.setVisible(false);
	}
}
