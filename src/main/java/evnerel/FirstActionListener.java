package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the owner's help model: Back.
 */
final class FirstActionListener implements ActionListener
{
	private HelpDialog owner;

	FirstActionListener(HelpDialog owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		this.owner.model.back();
	}
}
