package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener for the click event on the Restore button. */
final class RestoreRestoreListener implements ActionListener
{
	// the dialog this listener belongs to
	private RestoreProfileDialog dialog;

	RestoreRestoreListener(final RestoreProfileDialog owner)
	{
		this.dialog = owner;
	}

	/**
	 * Also reached through Enter, because Restore is the dialog's default button.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// restore the selected profile
		this.dialog.restoreSelected();
	}
}
