package evnerel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Listener for mouse events on the list of profiles. */
final class RestoreListMouseAdapter extends MouseAdapter
{
	// the dialog this listener belongs to
	private RestoreProfileDialog dialog;

	RestoreListMouseAdapter(final RestoreProfileDialog owner)
	{
		super();

		this.dialog = owner;
	}

	/** Listener for mouse double-click events on this component. */
	@Override
	public final void mouseClicked(final MouseEvent event)
	{
		// A left double click restores. A click count above 1 also covers triple clicks, and the
		// index check ignores clicks when nothing is selected.
		if (event.getClickCount() > 1 && event.getButton() == MouseEvent.BUTTON1 && this.dialog.profileList.getSelectedIndex() >= 0)
			this.dialog.restoreSelected();
	}
}
