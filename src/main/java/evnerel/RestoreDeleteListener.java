package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener for the click event on the Delete button. */
final class RestoreDeleteListener implements ActionListener
{
	// the dialog this listener belongs to
	private RestoreProfileDialog dialog;

	RestoreDeleteListener(final RestoreProfileDialog owner)
	{
		this.dialog = owner;
	}

	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// get the selected items
		final int[] indices = this.dialog.profileList.getSelectedIndices();
		// The indices map straight into profiles, the array behind the list; the list is rebuilt
		// only after every delete, so the indices stay valid throughout the loop.
		for (final int index : indices)
		{
			// get the item
			final String name = this.dialog.profiles[index];

			// delete the selected profile
			EvneRel.settings.removePreset(name);
		}

		// rebuild the list
		this.dialog.buildList();
	}
}
