/*
 * Turns a user's choice in the topic tree into navigation by passing the selected topic's href to
 * model.goTo(), while ignoring selections made programmatically.
 */
package evnerel;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

final class TreeSelectionHandler implements TreeSelectionListener
{
	//--------------------------------------------------------------------------

	// Instance variables
	//  ------------------
	private HelpDialog dialog;

	TreeSelectionHandler(HelpDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void valueChanged(
		javax.swing.event.TreeSelectionEvent selectionEvent)
	{
		// showPage() raises suppressEvents while it sets the tree selection itself, so that
		// selection does not call goTo() a second time.
		if (dialog.suppressEvents != 0)
			return;

		// Find the selected topic in the tree:
		TreePath treePath;
		// A cleared selection has no path and needs no navigation.
		if ((treePath = dialog.tree.getSelectionPath()) == null)
			return;
		DefaultMutableTreeNode node;
		if ((node = (DefaultMutableTreeNode) treePath.getLastPathComponent())
			== null)
		{
			return;
		}
		HelpTopic treeTopic;
		// Each node's user object is the page that buildTree() stored in it.
		if ((treeTopic = (HelpTopic)node.getUserObject()) != null)
		{
			dialog.model.goTo(treeTopic.href, true);
		}
	}

} //..................... end class TreeSelectionHandler
//.............................................................................
