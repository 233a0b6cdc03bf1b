package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Listener for the click event on the Cancel button. */
final class SaveCancelListener implements ActionListener
{
	// the dialog this listener belongs to
	private SaveProfileDialog dialog;

	SaveCancelListener(final SaveProfileDialog owner)
	{
		this.dialog = owner;
	}

	/**
	 * Hiding without saving leaves savedName null, so getResultMessage reports that nothing was
	 * saved.
	 */
	@Override
	public final void actionPerformed(final ActionEvent e)
	{
		// close the dialog
		this.dialog.setVisible(false);
	}
}
