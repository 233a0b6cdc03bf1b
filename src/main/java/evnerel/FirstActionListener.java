package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event unchanged to the owner's firstAction method.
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
		this.owner.firstAction(e);
	}
}
