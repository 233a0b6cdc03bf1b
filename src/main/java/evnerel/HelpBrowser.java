package evnerel;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
  * Provides a simple HTML browser for help that runs within a dialog.
  * The help content file is called Helpfile_[language].txt (English if the language is not found).
  * It is read as UTF-8 if it starts with a byte order mark, otherwise as windows-1252.
  * The help file is parsed on first use in a background thread and displayed from memory thereafter.
  */
   
public final class HelpBrowser
    {
	/**
	 * 0 means not loaded, 1 means loading in the background, and 2 means loaded; LoadCallback sets
	 * 2 even when errors occurred.
	 */
	static int loadState = 0;
	private static HelpBrowser instance = null;
	static String baseUrl;
	
	public static void open(String lang, Dimension windowSize, int dividerPos)
	    {
		instance = new HelpBrowser(windowSize, dividerPos);
		instance.language = lang;
	    }

	private HelpBrowser(Dimension windowSize, int dividerPos)
	    {
		this.windowSize = windowSize;
		this.dividerPos = dividerPos;
		baseUrl = EvneRel.class.getResource("Icons/Bg.png").toExternalForm();
		// Strips "Bg.png" (6 characters), leaving the Icons folder URL with its trailing slash, to
		// which image names are appended.
		baseUrl=baseUrl.substring(0,baseUrl.length()-6);
	    }
	
	


	/**
	 * Shows the help starting at the entry identified by <code>pageKey</code> in a new window
	 * @param frame is the parent frame
	 * @param owner is the parent dialog (used if <code>frame</code> is null)
	 * @param pageKey is the key of the help topic to show
	 */
	
	public static void showHelp(Frame frame, Dialog owner, String pageKey)
	{
		HelpBrowser browser = HelpBrowser.instance;
		try
		    {
			// A request made during loading is dropped; the loader shows the key it was started
			// with.
			if (loadState==1)											// If loading now, give up
			    return;
			
			if (browser.window != null)
				{														// Close old window if shown
				// The closing window's size and divider position carry over to the new one; a
				// non-negative pendingIndex wins over the current divider location.
				browser.windowSize=HelpBrowser.instance.window!=null ? HelpBrowser.instance.window.getSize() : HelpBrowser.instance.windowSize;
				browser.dividerPos=HelpBrowser.instance.window!=null ? (HelpBrowser.instance.window.pendingIndex>=0 ? HelpBrowser.instance.window.pendingIndex : HelpBrowser.instance.window.getDividerLocation()) : HelpBrowser.instance.dividerPos;
				browser.window.setVisible (false);
				browser.window.dispose ();
				}
			if (loadState==0)											// If help not yet loaded, do so in a hidden background loader
				{
				loadState=1;
				new HelpLoader(browser,frame,owner,pageKey).start();
				}
			else
				browser.showWindow(frame, owner, pageKey);				// Otherwise just show the help
		    }
		catch (Throwable e)
		    {
			// Any failure is shown in a message box and also copied to the clipboard.
			Window w=frame!=null?frame:owner;						// Use parent frame or owner dialog for box
			StringBuffer msg=new StringBuffer("Fehlermeldung, auch im Clipboard:");
			msg.append("\r\n").append (e.toString());
			for (StackTraceElement ste : e.getStackTrace())
				msg.append("\r\n").append (ste.toString());
			JOptionPane.showMessageDialog(w,msg,"EvneRel",JOptionPane.ERROR_MESSAGE);

			StringSelection ss = new StringSelection(msg.toString());
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss,ss);
		    }
	    }
	
	final void showWindow(Frame frame, Dialog owner, String pageKey)
	{
		// goTo must not touch window here, because the new dialog is created only afterwards.
		HelpPage firstPage = goTo (pageKey, false);
		if (frame != null)
		    window = new HelpDialog(this, frame, windowSize, dividerPos, firstPage);
		else
		    window = new HelpDialog(this, owner, windowSize, dividerPos, firstPage);

		updateButtons();
	}
	
	/**
	 * Reads and parses the help content from the resources and converts key substrings into the 
	 * appropriate entries from the messages bundle
	 * @return Vector of errors (empty if no errors)
	 */
	
	final Vector load()
	{
		Vector errors=new Vector();
		pages = new Vector();
		homePage=new HomePage(this);
		pagesByKey=new Hashtable();

		InputStream is=null;
		try
		{
			is = getClass().getResourceAsStream("Helpfile_"+language+".txt");				// Try translated file
			if (is==null)																	// If language not supported,
				is = getClass().getResourceAsStream("Helpfile_en.txt");						// use English
			byte[] bom=new byte[3];															// Read beginning of file encoded in code page
			// Without a BOM, these three bytes are decoded as windows-1252 and kept; with a BOM
			// they are dropped.
			is.read(bom, 0, bom.length);
			StringBuffer fileStr = new StringBuffer();										// String buffer for file content
			if (Arrays.equals(bom, utf8Bom))												// If the Byte Order Sequence for UTF8
			{																				// (BOM) found,
				BufferedReader r = null;													// Use UTF8 to protect accented characters
				r = new BufferedReader(new InputStreamReader(is, "UTF8"));
				char[] buf = new char[8192];
				int len;
				while ((len = r.read(buf)) >= 0 )
					fileStr.append(buf, 0, len);
				r.close();
			}
			else
			{
				int len=0;
				fileStr.append(new String(bom,0,bom.length,"windows-1252"));				// windows-1252 charset
				byte[] buf = new byte[8192];
				while ((len = is.read(buf)) >= 0 )
					fileStr.append(new String(buf,0,len,"windows-1252"));
			}
			try
			{
				is.close();
			}
			catch (Throwable e)
			{
			}

			helpText=new char[fileStr.length()];											// Data is better analysed in a char[]
			fileStr.getChars(0, fileStr.length(), helpText, 0);
			// An empty file counts as a read failure.
			if (helpText.length == 0)
				throw new Exception ("Length zero");

		}
		catch (Throwable e)
		{
			try
			{
				if (is!=null)
					is.close();
			}
			catch (Throwable e1)
			{
			}
			logError (errors, e, "Reading help "+language,	"Failed to read to character array");
			title = e.toString();
			return errors;
		}
		
		try
		    {
			/**
			 * The first character is the token delimiter and the initial escape character.
			 * Then follow pairs of a character to replace and its replacement text, ended by
			 * an empty token. Then come the link markers, the new escape and end characters,
			 * the title and the labels, followed by the topics.
			 */

			delimiter=helpText[0];
			readPos=1;
			replacements=new Hashtable();
			// The escape starts equal to the delimiter, and readToken tests for the delimiter
			// first, so header tokens get replacements but no message lookups.
			escapeChar=helpText[0];
			String s;
			// Replacement pairs end at the first empty token.
			while (!"".equals(s=readToken (true, errors)))
				replacements.put(s.charAt(0), readToken (true, errors));
			linkStart=readToken (true, errors);
			linkEnd=readToken (true, errors);
			char newEscape=readToken (true, errors).charAt(0);		// Escape character used for the topics
			endChar=readToken (true, errors).charAt(0);
			title=readToken (true, errors);
			parentLabel=readToken (true, errors);
			pathLabel=readToken (true, errors);
			childrenLabel=readToken (true, errors);
			seeAlsoLabel=readToken (true, errors);
			escapeChar=newEscape;
			rootPage=new HelpTopic (this);
			rootPage.level=0;
			rootPage.href="";
			rootPage.segment="";
			rootPage.title=title;
			HelpTopic lastTopic=rootPage;
			int lastLevel=0;
			// Indexed by level, this holds the latest topic of each level; nesting deeper than 19
			// levels runs past its end and lands in the catch below.
			HelpTopic parents[]=new HelpTopic[20];
			parents[0]=rootPage;
			// Each topic is five tokens: key, level, title, path segment and body; an empty key
			// ends the list.
			for (String href=readToken (true, errors); href.length()!=0; href=readToken (true, errors))
			    {
				HelpTopic newTopic=new HelpTopic(this);
				newTopic.href=href;
				String t1=readToken (true, errors);
				try
				    {
					newTopic.level=Integer.parseInt(t1);
				    }
				catch (NumberFormatException e)
				    {
					logError (errors, e, t1,	"Helpfile corrupt, parseInt");
				    }
				if (newTopic.level<=0)			// If no number or <1, assume 1
					newTopic.level=1;
				newTopic.title=readToken (false, errors);
				newTopic.segment=lookupString(readToken (true, errors), errors);
				newTopic.body=readToken (true, errors);
				pages.add(newTopic);
				// A duplicate key keeps both topics in pages, but lookups find only the later one.
				if (pagesByKey.put (newTopic.href, newTopic)!=null)
					System.out.println(newTopic.href+" double");
				// The root's related topic becomes the first topic.
				lastTopic.relatedTopic=newTopic;					// Each topic refers to the following one
				newTopic.nextSibling=null;
				newTopic.relatedTopic=null;
				// A level may rise by at most one; for example, 1 followed by 4 becomes 2.
				if (newTopic.level>lastLevel+1)
					newTopic.level=lastLevel+1;
				newTopic.parent=parents[newTopic.level-1];
				if (newTopic.level>lastLevel)						// If first child,
					newTopic.parent.firstChild=newTopic;
				else
					parents[newTopic.level].nextSibling=newTopic;	// Otherwise append to previous child
				lastLevel=newTopic.level;
				parents[lastLevel]=newTopic;
				lastTopic=newTopic;
			    }
			helpText=null;		// Help file no longer in RAM
			
			return errors;
		    }
		catch (Throwable e)
		    {
			try
			{
				is.close();
			}
			catch (Throwable e1)
			{
			}
			logError (errors, e, "Reading help "+language,	"Helpfile corrupt, tokens");
			title = e.toString();
			return errors;
		    }
	}
	
	private String readToken (boolean fInlineInserts, Vector errors)
	    {
		/**
		 * Read a single token enclosed by "delimiter" characters.
		 * A character found in "replacements" is replaced by its replacement text.
		 * <<escapeChar>>..text..<<endChar>> is replaced with lookupString (..text..).
		 * If fInlineInserts is set, such a lookup is underlined unless the escape character is doubled.
		 */

		String r="";
		char inChar;
		// Anything before the opening delimiter, such as line breaks, is skipped; a missing
		// delimiter runs past the end and throws, which load catches.
		while (helpText[readPos++]!=delimiter){}
		int blockStart=readPos;
		String replacement;
		while ((inChar=helpText[readPos++])!=delimiter)
		    {
			if (inChar==escapeChar)
			    {
				// Text before the escape is flushed, then the block up to endChar is looked up.
				r+=String.copyValueOf (helpText, blockStart, readPos-blockStart-1);
				boolean fEnableUnderline=true;
				if (helpText[readPos]==escapeChar)	// Doubled escape character suppresses underlining
				    {
					fEnableUnderline=false;
					readPos++;
				    }
				int langBlockStart=readPos;
				while (helpText[readPos++]!=endChar){}
				String langBlock=String.copyValueOf (helpText, langBlockStart, readPos-langBlockStart-1);
				blockStart=readPos;
				if (fInlineInserts && fEnableUnderline)
					r+="<u>"+lookupString (langBlock, errors)+"</u>";
				else
					r+=lookupString (langBlock, errors);
			    }
			else if ((replacement=(String)replacements.get(inChar))!=null)
			    {
				r+=String.copyValueOf (helpText, blockStart, readPos-blockStart-1);
				blockStart=readPos;
				r+=replacement;
			    }
		    }
		r+=String.copyValueOf (helpText, blockStart, readPos-blockStart-1);
		return r;
	    }
	
	/**
	 * Single characters, such as the "." segment, and empty blocks pass through unchanged; a
	 * failed lookup is recorded in errors.
	 */
	private static String lookupString(String substr, Vector errors)
	    {
		/**
		 * Blocks of at most one character are returned unchanged, others are looked up in the messages.
		 * If the lookup fails, the error is logged and the block itself is returned.
		 */

		if (substr.length()<=1)
			return substr;
		try
		    {
			return EvneRel.messages.getString(substr);
		    }
		catch (Throwable e)
		    {
			logError (errors, e, "",	"Helpfile corrupt");
			return substr;
		    }
	    }

	public final HelpPage goTo(String key, boolean trackHistory)
	{
		// Before the help is loaded there is nothing to show.
		if (pages == null)
			return null;

		HelpPage page = (HelpPage)pagesByKey.get(key);
		// Unknown keys fall back to the home page, whose key is empty.
		if (page == null)
		    {
			page=homePage;
			key="";
		    }

		boolean fPageChanged = !key.equals(currentKey);
		currentKey=key;
		if (trackHistory)
		    window.showPage(page);
		if (fPageChanged)
		{
			// An entry is added only if it differs from the current one, and entries after the
			// current position are dropped first; back and forward move historyIndex before
			// calling here, so they add nothing.
			if (historyIndex < 0 || !((HelpPage)history.get(historyIndex)).getKey().equals(key))
			    {
				int historySize = history.size();
				historyIndex++;
				while (historySize > historyIndex)
					history.removeElementAt(--historySize);
				history.add(page);
			    }
		}	

		if (trackHistory)
		    updateButtons();
		System.gc();
		return page;
	}
	
	public final void back ()
	    {
		if (historyIndex<=0)
			return;
		goTo (((HelpPage)history.get(--historyIndex)).getKey(), true);
	    }

	public final void forward ()
	    {
		if (historyIndex+1>=history.size())
			return;
		goTo (((HelpPage)history.get(++historyIndex)).getKey(), true);
	    }

	private void updateButtons()
	{
		// Back is enabled when there is an earlier entry, forward when there is a later one; the
		// last flag tells whether the home page is shown.
		window.setNavigationEnabled(historyIndex > 0, historyIndex + 1 < history.size(), "".equals(currentKey));
	}
	
	public final void reload()
	{
		if (instance.window != null)
			goTo(currentKey, true);
	}
	
	/**
	 * Font size stays within 3 to 30; the result is 1 at the maximum, -1 at the minimum and 0
	 * otherwise, so the caller can disable a zoom button.
	 */
	public final int zoom(boolean plus)
	{
		if (plus)
		{
			if (EvneRel.settings.fontSize == 30)
				return 1;
			EvneRel.settings.fontSize++;
		}
		else
		{
			if (EvneRel.settings.fontSize == 3)
				return -1;
			EvneRel.settings.fontSize--;
		}
		// Re-renders the current page at the new size.
		goTo(currentKey,true);
		return (EvneRel.settings.fontSize==3 ? -1 : (EvneRel.settings.fontSize==30 ? 1 : 0));
	}
	
	private static void logError (Vector cErrors, Throwable e, String url, String action)
	    {
		// Each entry is three lines: source, action, exception.
		cErrors.add(url + "\n"
			+ action + "\n"
			+ e.toString());
	    }
	
	// Data
	
	private Dimension windowSize;
	private int dividerPos;
	private String language;
	private String currentKey = null;
	/**
	 * Static, so the history outlives a browser instance replaced by open.
	 */
	private static Vector history = new Vector();
	private static Vector pending = null;
	private int historyIndex = -1;
	Hashtable pagesByKey;
	private HomePage homePage;
	HelpDialog window = null;
	HelpTopic rootPage;
	Vector pages;
	String parentLabel,pathLabel,childrenLabel, seeAlsoLabel, title;
	String linkStart, linkEnd;
	private char escapeChar, endChar, helpText[];
	private int readPos,delimiter;
	private Hashtable replacements;
    private static byte[] utf8Bom = new byte[]{(byte)0xEF,(byte)0xBB,(byte)0xBF};
    
	static String htmlHeader(String title, boolean forPrinting)
	    {
		/**
		 * Builds the page header with the style sheet (unless for printing) and the title.
		 */
		
		int h2FontSize=14*EvneRel.settings.fontSize/10;
		int h3FontSize=12*EvneRel.settings.fontSize/10;
		String header="<HTML>";
		if (!forPrinting)
		    {
			header+="<HEAD>"+
			"<style type=\"text/css\"> body { font-family: \""+EvneRel.settings.fontName+"\", sans-serif; font-size: "+String.valueOf(EvneRel.settings.fontSize)+"px; margin-left: "+"6px; margin-right: "+"6px; margin-top: "+"5px; margin-bottom: "+"5px }"+
				" h3 { font-size: "+String.valueOf(h3FontSize)+"px; font-weight: bold; }"+
				" h2 { font-size: "+String.valueOf(h2FontSize)+"px; font-weight: bold; }"+
				" code { font-size: "+String.valueOf(EvneRel.settings.fontSize)+"px; }"+
				"</style>"+
				"</HEAD>";
		    }
		return header+"<BODY BACKGROUND=\""+baseUrl+"Bg.png\"><H2>"+
			title+"</H2><br><hr width=100% noshade size=1><p>";
	    }
	    

    }
