package evnerel;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Vector;

import javax.swing.tree.TreePath;

/**
 * Implements the {@link HelpPage} for the table of contents, which lists all {@link HelpTopic}s.
 */

public class HomePage implements HelpPage
{
	final HelpBrowser help;
	
	/**
	 * Center a {@link Window} within a {@link Rectangle}, keeping it within the usable screen area.
	 * @param win The window to be centered
	 * @param size The size to use instead of the current one (packed if not positive)
	 * @param ref The rectangle to center within 
	 */
	
	public static void centerWindow(Window win, Dimension size, Rectangle ref)
	{
		if (size==null)
			size = win.getSize();
		else if (size.height<=0 || size.width<=0)
		{
			// A non-positive width or height means the packed size is used instead.
			win.pack();
			size = win.getSize();
		}
		
		// The window is capped to the usable area, centered on ref, then pushed back inside. For
		// example, with usable area 0,0,1920x1040, ref 1500,0,400x300 and size 800x600, x=1300 is
		// clamped to 1120 and y=-150 is clamped to 0.
		Rectangle b=getUsableBounds(win);

		Rectangle a=new Rectangle(size);
		if (a.width>b.width)
			a.width=b.width;
		if (a.height>b.height)
			a.height=b.height;
		a.x=ref.x+(ref.width-a.width)/2;
		if (a.x<b.x)
			a.x=b.x;
		else if (a.x>b.x+b.width-a.width) 
			a.x=b.x+b.width-a.width;
		a.y=ref.y+(ref.height-a.height)/2;
		if (a.y<b.y)
			a.y=b.y;
		else if (a.y>b.y+b.height-a.height) 
			a.y=b.y+b.height-a.height;

		win.setBounds(a);
	}
	
	/**
	 * Returns the screen area of the window's graphics configuration without the screen insets
	 * (e.g. task bars).
	 * 
     * @param win the <code>Window</code>
     * @return the largest area available for the <code>Window win</code>
	 */
	
	public static Rectangle getUsableBounds(Window win)
	{
	    // For a 1920x1080 screen with a 40-pixel task bar at the bottom, this gives 0,0,1920x1040.
	    Rectangle b=win.getGraphicsConfiguration().getBounds();
	    Insets i=Toolkit.getDefaultToolkit().getScreenInsets(win.getGraphicsConfiguration());
	    b.x+=i.left;
	    b.y+=i.top;
	    b.width-=i.left+i.right;
	    b.height-=i.top+i.bottom;
	    return b;
	}

	/**
	 * Constructor
	 * @param help The master help data
	 */
	
	HomePage(HelpBrowser help)
	{
		this.help=help;
	}
	
	
	/**
	 * Inherits method from {@link HelpPage}
	 */
	
	public String getKey()
	    {
		/**
		 * Home (Contents) page key is blank
		 */
		
		return "";
	    }

	/**
	 * Inherits method from {@link HelpPage}
	 */
	
	public TreePath getTreePath()
	    {
		// The contents page shares the root topic's tree path.
		return help.rootPage.getTreePath();
	    }

	/**
	 * Inherits method from {@link HelpPage}
	 */
	
	public String toHtml(boolean forPrinting)
	    {
		/**
		 * Display the table of content
		 */
		
		String html=HelpBrowser.htmlHeader("<img width=16 height=16 src=\""+HelpBrowser.baseUrl+"EvneRel.png\">&nbsp;"+help.title, false);
		for (HelpTopic page : (Vector<HelpTopic>) help.pages)
		{
			// Each level below 1 indents by six spaces, and top-level topics are bold.
			for (int i=1 ; i<page.level ; i++)
				html+="&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
			if (page.level==1)
				html+="<b>"+page.toLink()+"</b><BR>";
			else
				html+=page.toLink()+"<BR>";
		}
		html+="<br><hr width=100% noshade size=1><br>";
		html+="</BODY></HTML>";
		return html;
	    }
}
