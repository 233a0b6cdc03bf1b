package evnerel;

import javax.swing.tree.TreePath;

/**
  * Common interface of the pages shown by the help browser, which are either
  * the {@link HomePage} or a {@link HelpTopic}
 */

public interface HelpPage
    {
	/**
	 * Identifies the page for history and links; the home page returns "".
	 */
	String getKey();
	String toHtml(boolean forPrinting);
	TreePath getTreePath();
    }
