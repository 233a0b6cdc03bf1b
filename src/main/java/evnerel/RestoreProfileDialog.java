/*
 * Shows a modal dialog that lists the stored profile names in collator order and lets the user
 * restore one of them or delete one or more. The listener classes hold a reference to the dialog
 * and call back into buildList, resizeList, updateButtons and restoreSelected, and they read the
 * package-visible profiles array and profileList directly. Both are replaced together on each
 * buildList call, so a list index is always an index into profiles. Once the dialog is hidden, the
 * caller reads wasRestored and getResultMessage, which depend only on restoredName.
 */
package evnerel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.text.Collator;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** To restore a previous profile. */
public final class RestoreProfileDialog extends JDialog
{
	// the collator for sorting list items
	private Collator collator;

	// the name of the restored profile, or null if none was restored
	private String restoredName;

	// the list of profile names
	String[] profiles;

	// component to show a list of profile names
	JList profileList;

	// automatically generated components
	private JButton cancelButton;
	private JButton deleteButton;
	private JButton helpButton;
	private JLabel messageLabel;
	private JPanel buttonPanel;
	/**
	 * Holds the message label and the Delete button in one row above the scrolling list.
	 */
	private JPanel listPanel;
	private JScrollPane listScroll;
	private JButton restoreButton;
	/**
	 * Stays empty unless the current settings differ from the stored profile, which the
	 * constructor checks.
	 */
	private JLabel warningLabel;

	/**
	 * The parent must not be null, because its bounds are used to center the dialog.
	 */
	public RestoreProfileDialog(JFrame parent)
	{
		// The true flag makes the dialog modal, so a caller that shows it waits until Cancel or a
		// successful restore hides it.
		super(parent, true);
		this.collator = Collator.getInstance();
		this.restoredName = null;
		this.listPanel = new JPanel();
		this.messageLabel = new JLabel();
		this.deleteButton = new JButton();
		this.listScroll = new JScrollPane();
		this.buttonPanel = new JPanel();
		this.cancelButton = new JButton();
		this.restoreButton = new JButton();
		this.helpButton = new JButton();
		this.warningLabel = new JLabel();

	setTitle(EvneRel.translate("EvneRel - Restore a profile"));
	this.getContentPane().setLayout(new GridBagLayout());
	this.listPanel.setLayout(new GridBagLayout());
	this.messageLabel.setText(EvneRel.translate("Existing profiles; select item(s) to restore or delete"));
	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
	// The grid numbers are only used for their order; GridBagLayout gives unused columns and rows
	// no size, so the gaps between values leave no space.
	gridBagConstraints1.gridx = 10;
	gridBagConstraints1.gridy = 5;
	gridBagConstraints1.anchor = GridBagConstraints.WEST;
	// A weight of 1 gives the label all spare width, which pushes the Delete button to the right
	// edge of the panel.
	gridBagConstraints1.weightx = 1.0D;
	this.listPanel.add(this.messageLabel, gridBagConstraints1);
	this.deleteButton.setText(EvneRel.translate("Delete"));
	this.deleteButton.addActionListener(new RestoreDeleteListener(this));
	GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
	gridBagConstraints2.gridx = 20;
	gridBagConstraints2.gridy = 5;
	this.listPanel.add(this.deleteButton, gridBagConstraints2);
	GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
	gridBagConstraints3.gridx = 10;
	gridBagConstraints3.gridy = 5;
	gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints3.insets = new Insets(5, 10, 3, 10);
	this.getContentPane().add(this.listPanel, gridBagConstraints3);
	// This preferred size is the starting size that pack uses for the list area.
	this.listScroll.setPreferredSize(new Dimension(600, 400));
	GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
	gridBagConstraints4.gridx = 10;
	gridBagConstraints4.gridy = 10;
	gridBagConstraints4.fill = GridBagConstraints.BOTH;
	gridBagConstraints4.weightx = 1.0D;
	gridBagConstraints4.weighty = 1.0D;
	gridBagConstraints4.insets = new Insets(0, 10, 0, 10);
	this.getContentPane().add(this.listScroll, gridBagConstraints4);
	this.buttonPanel.setLayout(new GridBagLayout());
	this.cancelButton.setText(EvneRel.translate("Cancel"));
	this.cancelButton.addActionListener(new RestoreCancelListener(this));
	GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
	// By column order, Restore (5) comes first, then Help (15), then Cancel (40). Help's weight
	// gives its column the spare width, so Restore sits at the left, Cancel at the right and Help
	// is centered between them.
	gridBagConstraints5.gridx = 40;
	gridBagConstraints5.gridy = 20;
	gridBagConstraints5.insets = new Insets(10, 10, 10, 10);
	this.buttonPanel.add(this.cancelButton, gridBagConstraints5);
	this.restoreButton.setText(EvneRel.translate("Restore"));
	this.restoreButton.addActionListener(new RestoreRestoreListener(this));
	GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
	gridBagConstraints6.gridx = 5;
	gridBagConstraints6.gridy = 20;
	gridBagConstraints6.insets = new Insets(10, 10, 10, 10);
	this.buttonPanel.add(this.restoreButton, gridBagConstraints6);
	this.helpButton.setText(EvneRel.translate("Help"));
	this.helpButton.addActionListener(new RestoreHelpListener(this));
	GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
	gridBagConstraints7.gridx = 15;
	gridBagConstraints7.gridy = 20;
	gridBagConstraints7.weightx = 1.0D;
	gridBagConstraints7.insets = new Insets(10, 10, 10, 10);
	this.buttonPanel.add(this.helpButton, gridBagConstraints7);
	GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
	gridBagConstraints8.gridx = 10;
	gridBagConstraints8.gridy = 20;
	gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints8.weightx = 1.0D;
	this.getContentPane().add(this.buttonPanel, gridBagConstraints8);
	this.warningLabel.setForeground(new Color(153, 0, 0));
	GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
	gridBagConstraints9.gridx = 10;
	gridBagConstraints9.gridy = 15;
	gridBagConstraints9.anchor = GridBagConstraints.WEST;
	gridBagConstraints9.insets = new Insets(2, 10, 0, 0);
	this.getContentPane().add(this.warningLabel, gridBagConstraints9);

		if (!EvneRel.settings.isPresetCurrent())
			this.warningLabel.setText(EvneRel.translate("The current settings have not been saved, they will be lost if you restore a profile now."));

		// buildList must run before updateButtons, which reads the selection of the profileList
		// that buildList creates, and both must run before pack so that the list is part of the
		// sizing.
		this.buildList();
		this.updateButtons();
		this.pack();
		HomePage.centerWindow(this, null, parent.getBounds());
		// Pressing Enter triggers Restore, which does nothing useful unless exactly one profile is
		// selected.
		this.getRootPane().setDefaultButton(this.restoreButton);
	}

	// build the list of profiles
	final void buildList()
	{
		// build and sort the list of profiles
		this.profiles = EvneRel.settings.getPresetNames();
		// Sorting the same array that backs the JList keeps the list positions and the profiles
		// indices in step.
		Arrays.sort(this.profiles, this.collator);

		// rebuild the list component
		this.profileList = new JList(this.profiles);
		// Vertical wrap fills columns from top to bottom, so resizeList's visible row count
		// decides how many names each column holds.
		this.profileList.setLayoutOrientation(JList.VERTICAL_WRAP);
		// A new JList is made on every rebuild, so it needs new listeners; resizeList then swaps
		// it into the scroll pane in place of the old one.
		this.profileList.addListSelectionListener(new RestoreSelectionListener(this));
		this.profileList.addComponentListener(new RestoreResizeListener(this));
		this.profileList.addMouseListener(new RestoreListMouseAdapter(this));
		this.resizeList();
	}

	// recompute the number of visible rows
	final void resizeList()
	{
		// update the number of visible rows to match the component height
		if (this.profiles.length > 0)
		{
			// determine the height of each row
			this.profileList.getCellBounds(0, 0);
			// The row height is taken from the first cell. For example, a 400-pixel viewport with
			// 16-pixel rows gives 25 rows per column, and the integer division drops a partly
			// visible row. An empty list skips this step and keeps the default row count.
			final Rectangle bounds = this.profileList.getCellBounds(0, 0);
			final int rowHeight = bounds.height;

			// update the number of visible rows
			this.profileList.setVisibleRowCount(this.listScroll.getViewport().getHeight() / rowHeight);
		}

		// rebuild and resize the list
		this.listScroll.setViewportView(this.profileList);
	}

	// update the button states
	final void updateButtons()
	{
		// enable/disable buttons depending on the selection
		final int profileCount = this.profileList.getSelectedIndices().length;
		// Delete works on any number of selected profiles, but Restore needs exactly one.
		this.deleteButton.setEnabled(profileCount > 0);
		this.restoreButton.setEnabled(profileCount == 1);
	}

	// restore the selected profile
	final void restoreSelected()
	{
		// get the selected item
		final int index = this.profileList.getSelectedIndex();
		// The index is -1 when nothing is selected. restoredName is set before the dialog hides,
		// so wasRestored and getResultMessage see the restored profile.
		if (index >= 0)
		{
			// get the item
			final String name = this.profiles[index];

			// restore the selected profile
			EvneRel.settings.loadPreset(this.restoredName = name);

			// close the dialog
			this.setVisible(false);
		}
		else
			// restore is not possible
			this.updateButtons();
	}

	// report whether a profile was restored
	public final boolean wasRestored()
	{
		// indicate whether a profile was restored
		if (this.restoredName != null)
			return true;
		else
			return false;
	}

	// get the result message
	public final String getResultMessage()
	{
		// build an appropriate message
		if (this.restoredName == null)
			return(EvneRel.translate("No profile was restored."));
		else
		{
			// A name longer than 40 characters is cut to its first 38 characters plus "...". For
			// example, a 50-character name is shown as 41 characters.
			final String begin = EvneRel.translate("Restored the profile ");
			if (this.restoredName.length() > 40)
				return(begin + this.restoredName.substring(0, 38) + "...");
			else
				return(begin + this.restoredName);
		}
	}
}
