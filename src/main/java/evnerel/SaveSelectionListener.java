package evnerel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Listener for list selection change events. */
final class SaveSelectionListener implements ListSelectionListener
{
	// the dialog this listener belongs to
	private SaveProfileDialog dialog;

	SaveSelectionListener(final SaveProfileDialog owner)
	{
		this.dialog = owner;
	}

	@Override
	public final void valueChanged(final ListSelectionEvent e)
	{
		// reflect the selection state in the components
		final int[] indices = this.dialog.profileList.getSelectedIndices();
		// Delete is enabled for any non-empty selection.
		this.dialog.deleteButton.setEnabled(indices.length > 0);
		// Several selected items blank the name, which disables Create and Override. A single item
		// copies its name in, except when the field already holds it, so the field is not reset
		// needlessly.
		if (indices.length > 1)
			this.dialog.nameField.setText("");
		else
			if (indices.length == 1)
				if (!this.dialog.profiles[indices[0]].equals(this.dialog.nameField.getText()))
					this.dialog.nameField.setText(this.dialog.profiles[indices[0]]);

		// update the button states
		this.dialog.updateButtons();
	}
}
