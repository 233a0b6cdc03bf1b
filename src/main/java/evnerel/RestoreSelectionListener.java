package evnerel;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Listener for list selection change events. */
final class RestoreSelectionListener implements ListSelectionListener
{
	// the dialog this listener belongs to
	private RestoreProfileDialog dialog;

	/**
	 * Keeps the dialog so each selection change can refresh its buttons.
	 */
	RestoreSelectionListener(final RestoreProfileDialog owner)
	{
		this.dialog = owner;
	}

	/**
	 * This fires for selection changes made in code as well as by the user.
	 */
	@Override
	public final void valueChanged(final ListSelectionEvent e)
	{
		// update the button states
		this.dialog.updateButtons();
	}
}
