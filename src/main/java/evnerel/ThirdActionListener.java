package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the owner's help model: Contents.
 */
final class ThirdActionListener implements ActionListener
{
	private HelpDialog owner;

	ThirdActionListener(HelpDialog owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		this.owner.model.goTo("", true);
	}
}
