package evnerel;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//==============================================================================
/**
* Provides a <code>JDialog</code> window for viewing HTML help files.
*/
public final class HelpDialog extends JDialog
{

	// Instance variables
	//  ------------------

	// The browser model that supplies the pages and handles navigation:
	HelpBrowser model;

	//=========================================================================
	// The help content viewer:
	private JEditorPane editorPane = new JEditorPane();
	/**
	 * Filled once and shared by every dialog. The combo items are added in the same order, so a
	 * combo index is also an index into this list.
	 */
	static java.util.Vector<String> fontFamilyNames = null;

	/**
	 * A counter rather than a flag, so nested suppressing calls (init, showPage,
	 * setDividerLocation) restore the previous state when they finish.
	 */
	int suppressEvents = 0; // 0 -> respond normally; > 0 -> ignores events

	int pendingIndex = -1;

	// The application icon is loaded first; the result is not kept:
	static
	{
		new ImageIcon(EvneRel.class.getResource("Icons/EvneRel.png"));
	}

	// Toolbar and tree icons:
	private static ImageIcon
		tocIcon      = new ImageIcon(EvneRel.class.getResource(
				"Icons/Toc.png")),
		undoIcon     = new ImageIcon(EvneRel.class.getResource(
				"Icons/Undo.png")),
		redoIcon     = new ImageIcon(EvneRel.class.getResource(
				"Icons/Redo.png")),
		plusIcon     = new ImageIcon(EvneRel.class.getResource(
				"Icons/Plus.png")),
		minusIcon    = new ImageIcon(EvneRel.class.getResource(
				"Icons/Minus.png")),
		bulletIcon   = new ImageIcon(EvneRel.class.getResource(
				"Icons/Bullet.png")),
		openIcon     = new ImageIcon(EvneRel.class.getResource(
				"Icons/Open.png")),
		closedIcon   = new ImageIcon(EvneRel.class.getResource(
				"Icons/Closed.png"));

	// Our Tree of topics:
	JTree tree;
	/**
	 * A 1x1 rectangle at the origin: scrolling it into view returns the content to its top-left
	 * corner.
	 */
	private Rectangle visibleRect = new Rectangle(0,0,1,1);

	// Handling a maximized window:
	Dimension savedSize = null;
	/**
	 * A value of -1 means no divider location is waiting to be restored.
	 */
	int savedDividerLocation = -1;
	boolean maximized = false;
	Rectangle savedBounds = null;
	/**
	 * The largest bounds seen while maximized. MaximizeStateListener compares later resizes
	 * against it.
	 */
	Rectangle maximizedBounds = null;
	static ImageIcon
		maxIcon      = new ImageIcon(EvneRel.class.getResource(
				"Icons/Max.png")),
		maxOffIcon   = new ImageIcon(EvneRel.class.getResource(
				"Icons/MaxOff.png"));


	//==========================================================================
	// HelpDialog -- Constructor:
	//
	/**
	* Creates the HelpDialog, shows the given page and makes the dialog
	* visible.
	*/
	//..........................................................................
	public HelpDialog(HelpBrowser model, Frame owner, Dimension bounds,
		int dividerLocation, HelpPage page)
	{
		// Non-modal, so the setVisible(true) at the end of init() returns at once.
		super(owner, false);
		init(model, owner, bounds, null, dividerLocation, page);
	}

	public HelpDialog(HelpBrowser model, Dialog owner, Dimension bounds,
		int dividerLocation, HelpPage page)
	{
		super(owner, false);
		init(model, owner, bounds, null, dividerLocation, page);
	}

	//--------------------------------------------------------------------------
	// init()  --  Create and initialize the dialog and all its components:
	//
	private void init(HelpBrowser model, Window owner, Dimension size,
			Rectangle bounds, int dividerLocation, HelpPage page)
	{
		//-----------------------------------------------------
		this.model = model;
		// Blocks listener reactions while components are built and the tree is filled.
		++suppressEvents; // ignore events until init completes

		//-----------------------------------------------------
		String title = "EvneRel - Help";
		this.setTitle(EvneRel.translate(title));
		this.addComponentListener(new DialogResizeListener(this));
		mainPanel = new javax.swing.JPanel();
		toolBar = new javax.swing.JToolBar();
		largerButton = new javax.swing.JButton();
		smallerButton = new javax.swing.JButton();
		fontCombo = new JComboBox();
		backButton = new javax.swing.JButton();
		againButton = new javax.swing.JButton();
		contentsButton = new javax.swing.JButton();
		maximizeButton = new javax.swing.JButton();
		splitPane = new javax.swing.JSplitPane();
		treeScroll = new javax.swing.JScrollPane();
		contentScroll = new javax.swing.JScrollPane();

		//-----------------------------------------------------
		mainPanel.setBorder(
				BorderFactory.createEmptyBorder(1,1,1,1)); // add no visible
			// border but 1 pixel empty inside
		mainPanel.addComponentListener(new MaximizeStateListener(this));
		mainPanel.setLayout(new GridBagLayout());
		toolBar.setFloatable(false);
		largerButton.setToolTipText(EvneRel.translate("Larger characters"));
		largerButton.addActionListener(new LargerFontListener(this));
		toolBar.add(largerButton);
		smallerButton.setToolTipText(EvneRel.translate("Smaller characters"));
		smallerButton.addActionListener(new SmallerFontListener(this));
		toolBar.add(smallerButton);
		fontCombo.setToolTipText(EvneRel.translate("Font"));
		// A width of 32767 lets the combo stretch in the toolbar, while the height stays at 20.
		fontCombo.setMaximumSize(new Dimension(32767, 20));
		fontCombo.setMinimumSize(new Dimension(250, 20));
		fontCombo.setOpaque(false);
		fontCombo.setPreferredSize(new Dimension(270, 20));
		fontCombo.addActionListener(new FontChoiceListener(this));
		toolBar.add(fontCombo);
		backButton.setText(EvneRel.translate("Back"));
		backButton.setToolTipText(EvneRel.translate("Page shown before"));
		backButton.addActionListener(new FirstActionListener(this));
		toolBar.add(backButton);
		againButton.setText(EvneRel.translate("Again"));
		againButton.setToolTipText(
			EvneRel.translate("The page from which Back was pressed"));
		againButton.addActionListener(new SecondActionListener(this));
		toolBar.add(againButton);
		contentsButton.setText(EvneRel.translate("Contents"));
		contentsButton.setToolTipText(EvneRel.translate("Table of contents"));
		contentsButton.addActionListener(new ThirdActionListener(this));
		toolBar.add(contentsButton);
		// The button text is centered below the icon.
		maximizeButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		maximizeButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		maximizeButton.addActionListener(new MaximizeListener(this));
		toolBar.add(maximizeButton);
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		// The toolbar sits in row 0 and is anchored to the east of its cell.
		gridBagConstraints.gridx = 100;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		mainPanel.add(toolBar, gridBagConstraints);
		splitPane.setPreferredSize(new Dimension(820, 600));
		splitPane.addComponentListener(new ContentResizeListener(this));
		// A zero minimum lets the divider be dragged all the way to either edge.
		treeScroll.setMinimumSize(new java.awt.Dimension(0, 0));
		splitPane.setLeftComponent(treeScroll);
		contentScroll.setHorizontalScrollBarPolicy(
				javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		contentScroll.setVerticalScrollBarPolicy(
				javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		contentScroll.setMinimumSize(new java.awt.Dimension(0, 0));
		splitPane.setRightComponent(contentScroll);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		mainPanel.add(splitPane, gridBagConstraints);
		getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);

		// pack() sizes the dialog from the preferred sizes, such as the split pane's 820x600.
		pack();
		//-----------------------------------------------------
		// Initialize the tree first:
		buildTree(model);
		--suppressEvents; // end ignoring events

		//-----------------------------------------------------
		// Set the toolbar button icons:
		contentsButton.setIcon(tocIcon);
		backButton.setIcon(undoIcon);
		againButton.setIcon(redoIcon);
		largerButton.setIcon(plusIcon);
		smallerButton.setIcon(minusIcon);

		//-----------------------------------------------------
		// Initialize the `editorPane`:

		contentScroll.setViewportView(editorPane);

		// Get the available fonts that can display Latin letters:
		if (fontFamilyNames == null)
		{
			fontFamilyNames = new java.util.Vector<String>();
			GraphicsEnvironment ge =
				GraphicsEnvironment.getLocalGraphicsEnvironment();
			String[] names = ge.getAvailableFontFamilyNames();

			for (String n : names)
			{
				Font font = new Font(n, Font.PLAIN, 10);
				// canDisplayUpTo returns -1 when every character can be shown, so only fonts that
				// render "Zz" are listed.
				if (font.canDisplayUpTo("Zz") < 0)
				{
					fontFamilyNames.add(n);
				}
			}
		}

		//-----------------------------------------------------
		// Fill the font list while ignoring events:
		suppressEvents++;

		// Each entry is shown in its own font; select the font from the settings:
		if (fontFamilyNames.size() != 0)
		{
			int comboIndex = -1;
			int counter = 0;
			for (String n : fontFamilyNames)
			{
				// Preselects the entry whose name equals settings.fontName, the value
				// FontChoiceListener stores.
				if (EvneRel.settings.fontName.equals(n))
				{
					comboIndex = counter;
				}
				counter++;
				// Each entry is HTML that shows the family name in that family, e.g. font-family:
				// "Serif", sans-serif at 10px, without wrapping.
				StringBuilder entryHtml = new StringBuilder("<html>" +
					"<head>" +
					"<style type=\"text/css\"> " +
						"body { font-family: \"");
				entryHtml.append(n);
				entryHtml.append("\", sans-serif; " +
							"font-size: ");
				entryHtml.append("10");
				entryHtml.append("px; " +
							"line-height: ");
				entryHtml.append("12");
				entryHtml.append("px; " +
							"white-space: nowrap" +
							"}" +
					"</style>" +
					"</head>" +
					"<body>");
				entryHtml.append(n);
				LabelHolder lh = new LabelHolder(entryHtml.toString());
				fontCombo.addItem(lh);
			}
			// If no name matched, comboIndex stays -1 and the combo has no selection.
			fontCombo.setSelectedIndex(comboIndex);
		}
		else
		{
			// With no usable fonts the combo stays empty and is disabled.
			fontCombo.setEnabled(false);
		}

		//-----------------------------------------------------
		suppressEvents--;
		editorPane.setEditable(false);
		editorPane.setContentType("text/html");
		// The filled light-gray color has 235 for each R,G,B primary component:
		editorPane.setBackground(new Color(235,235,235));
		editorPane.addHyperlinkListener(new HyperlinkOpener(this));

		editorPane.setMinimumSize(new Dimension(0,0));

		//-----------------------------------------------------
		// Display the given page:
		this.showPage(page);
		//-----------------------------------------------------
		// Set the dimensions of the dialog: if the `size` is given, center
		// the dialog on its owner, else use `bounds`:

		if (size != null)
		{
			// Centers the dialog on its owner at the given size.
			HomePage.centerWindow(this, size, owner.getBounds());
		}
		else
		{
			this.setBounds(bounds);
		}
		// This may be overridden once the dialog is shown and laid out, so it is also saved below.
		this.setDividerLocation(dividerLocation);

		// Keep the divider location until the dialog has reached its size:
		Dimension currentSize;
		if ((currentSize = this.getSize()).equals(null))
		{
			this.setDividerLocation(dividerLocation);
		}
		else
		{
			// DialogResizeListener reapplies this divider location when a resize event reports
			// exactly this size, and then clears both values.
			savedDividerLocation = dividerLocation;
			savedSize = currentSize;
		}
		//..........................................................................
		// Start in the normal (not maximized) state:
		maximized = false;
		savedBounds = null;
		maximizeButton.setIcon(maxIcon);
		maximizeButton.setToolTipText(EvneRel.translate("Maximize"));

		//-----------------------------------------------------
		// Finally, display the dialog on the screen:
		contentScroll.requestFocusInWindow();
		// Shown only after everything is set up and the first page is displayed.
		this.setVisible(true);

	} //............ end init()
	public final int getDividerLocation()
	{
		return splitPane.getDividerLocation();
	}

	//==========================================================================
	// Dialog components:
	private javax.swing.JButton againButton;
	private javax.swing.JButton backButton;
	private javax.swing.JButton contentsButton;
	private javax.swing.JScrollPane contentScroll;
	JComboBox fontCombo;
	private javax.swing.JPanel mainPanel;
	JButton maximizeButton;
	private javax.swing.JButton largerButton;
	private javax.swing.JButton smallerButton;
	JSplitPane splitPane;
	private javax.swing.JToolBar toolBar;
	private javax.swing.JScrollPane treeScroll;


	//==========================================================================
	// buildTree() - Construct the tree of topics from the pages of the model.

	private void buildTree(HelpBrowser model)
	{

		// Holds the latest node per level, so topic levels must stay between 0 and 9. A higher
		// level throws ArrayIndexOutOfBoundsException.
		DefaultMutableTreeNode[] treeNodes = new DefaultMutableTreeNode[10];
		DefaultMutableTreeNode top;
		top = treeNodes[0] =
			new DefaultMutableTreeNode(model.rootPage);
		model.rootPage.treeNode = top;

		// The pages are in tree order; each one is added under the latest
		// node one level up:
		for (HelpTopic t : (java.util.Vector<HelpTopic>) model.pages)
		{
			DefaultMutableTreeNode n =
				new DefaultMutableTreeNode(t);
			int level = t.level;
			t.treeNode = n;
			// Each level must be at most one deeper than the previous topic's level, or the topic
			// hangs under an older node.
			treeNodes[level] = n;
			// A level-0 topic is not added under any node; it only becomes the parent of the
			// level-1 topics that follow it.
			if (t.level > 0)
			{
				treeNodes[t.level - 1].add(n);
			}
		}

		tree = new JTree(top);
		tree.setMinimumSize(new Dimension(0,0)); // allow resizing to small size
		tree.setMaximumSize(new Dimension(32767,32767)); // allow full resizing
		tree.setRootVisible(true); // display the root node
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		renderer.setLeafIcon(bulletIcon);
		renderer.setClosedIcon(closedIcon);
		renderer.setOpenIcon(openIcon);
		// When the theme uses non-black selection text, black text is forced and the selection
		// background is brightened to keep it readable.
		if (!renderer.getTextSelectionColor().equals(Color.black))
		{
			// Enforce a readable background:
			renderer.setTextSelectionColor(Color.black);
			float[] c; // RGB components ranging 0.0 to 1.0
			if ((c=scaleColorComponents(renderer.getBackgroundSelectionColor()))
				!= null)
			{
				renderer.setBackgroundSelectionColor(
					new Color(c[0], c[1], c[2]));
			}
		}
		// 240/255 per component sums to about 2.82, so the brightening check below leaves this
		// gray unchanged.
		if (renderer.getBackgroundNonSelectionColor().equals(Color.white))
		{
			// Use a light gray instead of a white background:
			renderer.setBackgroundNonSelectionColor(new Color(240,240,240));
		}
		if (!renderer.getTextNonSelectionColor().equals(Color.black))
		{
			// Enforce a readable background:
			renderer.setTextNonSelectionColor(Color.black);
			float[] c; // RGB components ranging 0.0 to 1.0
			if ((c=scaleColorComponents(renderer.getBackgroundNonSelectionColor()))
							!= null)
			{
				renderer.setBackgroundNonSelectionColor(
					new Color(c[0], c[1], c[2]));
			}
		}
		// Matches the tree background to the cells so no bands of another color appear.
		tree.setBackground(renderer.getBackgroundNonSelectionColor());
		tree.setCellRenderer(renderer);
		javax.swing.tree.TreeSelectionModel selectionModel =
			tree.getSelectionModel();
		// TreeSelectionHandler reads only one selection path.
		selectionModel.setSelectionMode(
			TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addTreeSelectionListener(new TreeSelectionHandler(this));
		treeScroll.setViewportView(tree);
	}



	//--------------------------------------------------------------------------
	// scaleColorComponents() -- brighten a dark color so that its RGB
	//   components sum up to 2.1; returns null if the color is light enough:

	private static float[] scaleColorComponents(Color c) {
		float[] components;
		float colorSum =
			(components = c.getRGBComponents(null))[0] +
			components[1] + components[2];
		// Example: (0.2, 0.3, 0.5) sums to 1.0, so the factor is 2.1. This gives (0.42, 0.63,
		// 1.05), and the last value is clamped to 1.0. Because of the clamping, the final sum can
		// end up below 2.1.
		if (colorSum < 2.1f)
		{
			// Scaling a sum near zero would blow the components up, so a flat 0.7 gray (sum 2.1)
			// is used instead.
			if (colorSum < 0.1)
			{
				// Nearly black: use a uniform gray
				components[2] = 0.7f;
				components[1] = 0.7f;
				components[0] = 0.7f;
			}
			else
			{
				// Scale the components so colorSum=2.1
				float factor = 2.1f / colorSum;
				if ((components[0] *= factor) > 1.0)
					components[0] = 1.0f;
				if ((components[1] *= factor) > 1.0)
					components[1] = 1.0f;
				if ((components[2] *= factor) > 1.0)
					components[2] = 1.0f;
			}
			// Element 3 still holds alpha, but callers build the Color only from the first three
			// elements.
			return components;
		}
		return null;
	}


	//---------------------------------------------------------------------------
	/**
	* Display the HTML content of this topic in the JEditorPane.
	*/
	public final void showPage(HelpPage page)
	{
		++suppressEvents; // Ignore events while initializing
		//-----------------------------------------------------
		// Set the tree selection:

		TreePath treePath = page.getTreePath();

		tree.setSelectionPath(treePath);
		// Scrolls only when the tree is taller than its viewport, or when the selected row lies at
		// or below the row at the viewport's bottom edge.
		if (tree.getHeight() >= treeScroll.getHeight() ||
			tree.getClosestRowForLocation(0,treeScroll.getHeight()) <=
			tree.getMinSelectionRow())
		{
			tree.scrollPathToVisible(treePath); // show current selection
		}

		//-----------------------------------------------------
		// Display the new html content and scroll to the beginning:
		editorPane.setText(page.toHtml(false));

		// Clear the text selection and scroll to the beginning:
		editorPane.setSelectionStart(0);
		editorPane.setSelectionEnd(0);
		// Returns the new page to its top, because the viewport may still be scrolled from the
		// previous page.
		editorPane.scrollRectToVisible(visibleRect);

		//-----------------------------------------------------
		--suppressEvents; // now OK to process events normally
	}
	void setDividerLocation(int dl)
	{
		// Setting the divider programmatically must not be handled as a user change.
		suppressEvents++;
		splitPane.setDividerLocation(dl);
		suppressEvents--;
	}

	public final void setNavigationEnabled(boolean back, boolean again,
		boolean contents)
    {
		backButton.setEnabled(back);
		againButton.setEnabled(again);
		contentsButton.setEnabled(!contents);
    }

	void updateZoomButtons(boolean plus)
	{
		int i = model.zoom(plus);
		// A positive zoom result disables Larger and a negative one disables Smaller; zero leaves
		// both enabled.
		largerButton.setEnabled(i <= 0);
		smallerButton.setEnabled(i >=0);
	}

} //..................... end class HelpDialog
//.............................................................................
