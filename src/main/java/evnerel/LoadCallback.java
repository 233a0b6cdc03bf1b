/*
 * Runs on the event dispatch thread after HelpLoader has finished. It marks the help as loaded,
 * shows any load errors and copies them to the clipboard, then opens the help window.
 */
package evnerel;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
  * Callback for HelpLoader when help loading completes
  */
 
final class LoadCallback implements Runnable 
    {
	private Frame frame;
	private Dialog dialog;
	private String key;
	private Vector errors;
	private HelpBrowser helpManager;
	
	public LoadCallback (HelpBrowser hb, Vector v, Frame frame, Dialog dialog, String key)
	    {
		helpManager=hb;
		errors=v;
		this.frame=frame;
		this.dialog=dialog;
		this.key=key;
	    }
	
	public final void run ()
	    {
		// With state 2, later showHelp calls open the window directly instead of loading again.
		HelpBrowser.loadState=2;
		if (!errors.isEmpty ())
		    {
			JOptionPane.showMessageDialog(helpManager.window, errors.toString (), "Error",	JOptionPane.ERROR_MESSAGE);
			StringSelection ss = new StringSelection(errors.toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss,ss);
		    }
		// The window opens even after errors. In that case the home page shows the error text as
		// its title.
		helpManager.showWindow(frame, dialog,key);
	    }
    }
