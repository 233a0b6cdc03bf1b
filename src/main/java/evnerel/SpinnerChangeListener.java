package evnerel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Change listener for spinner value. Activates or deactivates OK button.

	@see evnerel.MemoryDialog */
final class SpinnerChangeListener implements ChangeListener {
	/** Instance containing GUI elements. */
	private MemoryDialog dialog;

	/** Constructor.

		@param parent  Parent instance containing GUI elements. */
	SpinnerChangeListener(final MemoryDialog parent) {
		dialog = parent;
	}

	@Override
	public final void stateChanged(final ChangeEvent eve) {
		// The cast holds because the model was built from int values.
		dialog.allotment = (Integer)dialog.spinner.getValue();
		// OK is enabled only while the chosen value differs from the stored nextAllotment.
		dialog.okButton.setEnabled(EvneRel.settings.nextAllotment != dialog.allotment);
	}
}
