package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// a listener for the click event on the Cancel button
final class RestoreCancelListener implements ActionListener
{
	// the dialog this listener belongs to
	private RestoreProfileDialog dialog;

	RestoreCancelListener(final RestoreProfileDialog owner)
	{
		this.dialog = owner;
	}

	/**
	 * Hiding the dialog without restoring leaves restoredName null, so the caller sees that no
	 * profile was restored.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// close the dialog
		this.dialog.setVisible(false);
	}
}
