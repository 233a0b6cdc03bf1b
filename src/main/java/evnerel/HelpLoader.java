package evnerel;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
  * Loads the help in a background thread and passes the result to a
  * LoadCallback on the event dispatch thread when done
 */
 
final class HelpLoader extends Thread
    {
	private Frame frame;
	private Dialog dialog;
	private String pendingKey;
	private HelpBrowser helpManager;
	
	public HelpLoader (HelpBrowser hb, Frame frame, Dialog dialog, String pendingKey)
	    {
		helpManager=hb;
		this.frame=frame;
		this.dialog=dialog;
		this.pendingKey=pendingKey;
	    }
	
	/**
	 * Loads off the event thread; any throwable becomes an error list, so the callback always runs
	 * and loadState leaves 1.
	 */
	@Override
	public final void run ()
	    {
		Vector v;
		try
		    {
			v=helpManager.load();
		    }
		catch (Throwable e)
		    {
			v=new Vector();
			v.add("FEHLER (Meldung auch im Clipboard:");
			v.add("\r\n"+e.toString());
			for (StackTraceElement ste : e.getStackTrace())
				v.add("\r\n"+ste.toString());
		    }
		// showWindow must run on the event dispatch thread.
		SwingUtilities.invokeLater(new LoadCallback(helpManager, v, frame, dialog, pendingKey));
	    }
    }
