package evnerel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the owner's help model: Again.
 */
final class SecondActionListener implements ActionListener
{
	private HelpDialog owner;

	SecondActionListener(HelpDialog owner)
	{
		this.owner = owner;
	}

	public final void actionPerformed(ActionEvent e)
	{
		this.owner.model.forward();
	}
}
