/*
 * Sends the description of each activated hyperlink to the owner model's goTo; hover enter and
 * exit events are ignored.
 */
package evnerel;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class HyperlinkOpener implements HyperlinkListener
{
	private HelpDialog owner;

	HyperlinkOpener(HelpDialog owner)
	{
		this.owner = owner;
	}

	public final void hyperlinkUpdate(HyperlinkEvent e)
	{
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		{
			try
			{
				this.owner.model.goTo(e.getDescription(), true);
			}
			catch (Throwable ex)
			{
				// Any failure, including one thrown by the first goTo, falls back to goTo("",
				// true).
				this.owner.model.goTo("", true);
			}
		}
	}
}
