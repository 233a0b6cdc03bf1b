package evnerel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.Collator;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/** To specify the name of a profile. */
public final class SaveProfileDialog extends JDialog
{
	// the collator for sorting list items
	private Collator collator;

	// the name of the saved profile, or null if not saved
	private String savedName;

	// the list of profile names
	String[] profiles;

	// component to show a list of profile names
	JList profileList;

	// automatically generated components
	private JButton cancelButton;
	JButton deleteButton;
	private JButton helpButton;
	private JLabel listLabel;
	private JPanel buttonPanel;
	private JPanel listPanel;
	private JScrollPane listScroll;
	private JButton overrideButton;
	private JPanel namePanel;
	private JLabel nameLabel;
	JTextField nameField;
	private JButton createButton;
	private JLabel spacerLabel1;
	private JLabel spacerLabel2;
	private JLabel spacerLabel3;

	/**
	 * Modal dialog; after it closes, getResultMessage reports whether the settings were saved and
	 * under what name.
	 */
	public SaveProfileDialog(JFrame parent)
	{
		// The true flag makes the dialog modal, so showing it blocks the caller until it is
		// hidden.
		super(parent, true);
		this.collator = Collator.getInstance();
		// This stays null until saveProfile stores a preset.
		this.savedName = null;
		this.listPanel = new JPanel();
		this.listLabel = new JLabel();
		this.deleteButton = new JButton();
		this.listScroll = new JScrollPane();
		this.namePanel = new JPanel();
		this.nameLabel = new JLabel();
		this.nameField = new JTextField();
		this.buttonPanel = new JPanel();
		this.createButton = new JButton();
		this.spacerLabel1 = new JLabel();
		this.overrideButton = new JButton();
		this.spacerLabel2 = new JLabel();
		this.helpButton = new JButton();
		this.spacerLabel3 = new JLabel();
		this.cancelButton = new JButton();

	setTitle(EvneRel.translate("EvneRel - Save the current profile"));
	this.getContentPane().setLayout(new GridBagLayout());
	this.listPanel.setLayout(new GridBagLayout());
	this.listLabel.setText(EvneRel.translate("Existing profiles; select item(s) to override or delete"));
	GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
	gridBagConstraints1.gridx = 10;
	gridBagConstraints1.gridy = 5;
	gridBagConstraints1.anchor = GridBagConstraints.WEST;
	gridBagConstraints1.weightx = 1.0D;
	this.listPanel.add(this.listLabel, gridBagConstraints1);
	this.deleteButton.setText(EvneRel.translate("Delete"));
	this.deleteButton.addActionListener(new SelectorActionRelayA(this));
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
	this.listScroll.setPreferredSize(new Dimension(600, 400));
	GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
	gridBagConstraints4.gridx = 10;
	gridBagConstraints4.gridy = 10;
	gridBagConstraints4.fill = GridBagConstraints.BOTH;
	gridBagConstraints4.weightx = 1.0D;
	gridBagConstraints4.weighty = 1.0D;
	gridBagConstraints4.insets = new Insets(0, 10, 0, 10);
	this.getContentPane().add(this.listScroll, gridBagConstraints4);
	this.namePanel.setLayout(new GridBagLayout());
	this.nameLabel.setText(EvneRel.translate("Name of the profile (song):"));
	GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
	gridBagConstraints5.gridx = 20;
	gridBagConstraints5.gridy = 10;
	gridBagConstraints5.insets = new Insets(0, 0, 0, 5);
	this.namePanel.add(this.nameLabel, gridBagConstraints5);
	this.nameField.addActionListener(new SelectorActionRelayB(this));
	this.nameField.addKeyListener(new SelectorKeyReleaseAdapter(this));
	GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
	gridBagConstraints6.gridx = 30;
	gridBagConstraints6.gridy = 10;
	gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints6.weightx = 1.0D;
	this.namePanel.add(this.nameField, gridBagConstraints6);
	GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
	gridBagConstraints7.gridx = 10;
	gridBagConstraints7.gridy = 17;
	gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints7.weightx = 1.0D;
	gridBagConstraints7.insets = new Insets(10, 10, 0, 10);
	this.getContentPane().add(this.namePanel, gridBagConstraints7);
	this.buttonPanel.setLayout(new GridBagLayout());
	this.createButton.setText(EvneRel.translate("Create"));
	this.createButton.addActionListener(new SelectorActionRelayC(this));
	GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
	gridBagConstraints8.gridx = 10;
	gridBagConstraints8.gridy = 20;
	this.buttonPanel.add(this.createButton, gridBagConstraints8);
	// Spacer labels with weightx 1 take the spare width between the buttons, spreading Create,
	// Override, Help and Cancel across the row.
	GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
	gridBagConstraints9.gridx = 15;
	gridBagConstraints9.gridy = 20;
	gridBagConstraints9.weightx = 1.0D;
	this.buttonPanel.add(this.spacerLabel1, gridBagConstraints9);
	this.overrideButton.setText(EvneRel.translate("Override"));
	this.overrideButton.addActionListener(new SelectorActionRelayD(this));
	GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
	gridBagConstraints10.gridx = 20;
	gridBagConstraints10.gridy = 20;
	this.buttonPanel.add(this.overrideButton, gridBagConstraints10);
	GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
	gridBagConstraints11.gridx = 25;
	gridBagConstraints11.gridy = 20;
	gridBagConstraints11.weightx = 1.0D;
	this.buttonPanel.add(this.spacerLabel2, gridBagConstraints11);
	this.helpButton.setText(EvneRel.translate("Help"));
	this.helpButton.addActionListener(new SelectorActionRelayE(this));
	GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
	gridBagConstraints12.gridx = 30;
	gridBagConstraints12.gridy = 20;
	this.buttonPanel.add(this.helpButton, gridBagConstraints12);
	GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
	gridBagConstraints13.gridx = 35;
	gridBagConstraints13.gridy = 20;
	gridBagConstraints13.weightx = 1.0D;
	this.buttonPanel.add(this.spacerLabel3, gridBagConstraints13);
	this.cancelButton.setText(EvneRel.translate("Cancel"));
	this.cancelButton.addActionListener(new SaveCancelListener(this));
	GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
	gridBagConstraints14.gridx = 40;
	gridBagConstraints14.gridy = 20;
	this.buttonPanel.add(this.cancelButton, gridBagConstraints14);
	GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
	gridBagConstraints15.gridx = 10;
	gridBagConstraints15.gridy = 20;
	gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
	gridBagConstraints15.weightx = 1.0D;
	gridBagConstraints15.insets = new Insets(10, 10, 10, 10);
	this.getContentPane().add(this.buttonPanel, gridBagConstraints15);

		// build the list of profiles
		this.buildList();

		// name the current parameter set according to the settings
		boolean found = false;
		// An empty preset name has nothing to look up, so the field below is simply left empty.
		if (EvneRel.settings.presetName.length() > 0)
		{
			// attempt to find the name in the list of profiles
			final int index = Arrays.binarySearch(this.profiles, EvneRel.settings.presetName, this.collator);
			if (index >= 0)
			{
				// select the profile in the list
				this.profileList.setSelectedIndex(index);
				// Setting the text in the branch below fires no selection event, so that branch
				// updates the buttons itself.
				found = true;
			}
		}

		// if not found in the list, suggest using the current profile name
		if (!found)
		{
			// use the current preset name
			this.nameField.setText(EvneRel.settings.presetName);

			// update the buttons to reflect the name field
			this.updateButtons();

			// disable the Delete button since no profile is selected
			this.deleteButton.setEnabled(false);
		}

		this.pack();
		HomePage.centerWindow(this, null, parent.getBounds());

		// set the default button and the focus
		this.getRootPane().setDefaultButton(this.createButton.isEnabled() ? this.createButton : this.overrideButton);
		// With the text selected, the user can type over the suggested name at once.
		this.nameField.selectAll();
		this.nameField.requestFocusInWindow();
	}

	// build the list of profiles
	final void buildList()
	{
		// build and sort the list of profiles
		this.profiles = EvneRel.settings.getPresetNames();
		// Sorting with the collator keeps profiles ready for the binary search in the constructor,
		// and list indices equal to array indices.
		Arrays.sort(this.profiles, this.collator);

		// rebuild the list component
		this.profileList = new JList(this.profiles);
		this.profileList.setLayoutOrientation(JList.VERTICAL_WRAP);
		this.profileList.addListSelectionListener(new SaveSelectionListener(this));
		this.profileList.addComponentListener(new SaveResizeListener(this));
		this.profileList.addMouseListener(new ListDoubleClickAdapter(this));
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
			// For example, a 400-pixel viewport with 16-pixel rows gives 25 rows per column;
			// integer division drops a partial row.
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
		// evaluate whether the typed name is viable
		final String proposedName = this.nameField.getText().trim();
		// The text is trimmed, so a name of only spaces counts as empty and disables both buttons.
		if (proposedName.length() == 0)
		{
			// disable buttons
			this.overrideButton.setEnabled(false);
			this.createButton.setEnabled(false);
		}
		else
		{
			// enable/disable buttons depending on the presence of the typed name
			final boolean nameFound = EvneRel.settings.hasPreset(proposedName);
			// For a non-empty name exactly one of Override and Create is enabled, depending on
			// whether the preset exists.
			this.overrideButton.setEnabled(nameFound);
			this.createButton.setEnabled(!nameFound);
		}
	}

	// save the current settings under the typed name
	final void saveProfile()
	{
		// check the name of the profile
		final String name = this.nameField.getText().trim();
		// The same trimmed check as updateButtons applies; a blank name beeps and the dialog stays
		// open.
		if (name.length() > 0)
		{
			// save the profile
			EvneRel.settings.savePreset(this.savedName = name);

			// close the dialog
			this.setVisible(false);
		}
		else
			// make a beep
			Toolkit.getDefaultToolkit().beep();
	}

	// delete the selected profiles
	final void deleteSelected(final ActionEvent e)
	{
		// get the selected items
		final int[] indices = this.profileList.getSelectedIndices();
		// The indices map straight into profiles; the list is rebuilt only after the loop, so they
		// stay valid.
		for (final int index : indices)
		{
			// delete the profile
			EvneRel.settings.removePreset(this.profiles[index]);
		}

		// rebuild the list and reset the buttons
		this.buildList();
		this.updateButtons();
		// Rebuilding drops the selection, and updateButtons never touches Delete, so Delete is
		// disabled here.
		this.deleteButton.setEnabled(false);
		// Focus returns to the name field so the user can keep typing.
		this.nameField.selectAll();
		this.nameField.requestFocusInWindow();
	}

	// react to typing in the name field
	final void nameKeyReleased(final KeyEvent e)
	{
		// drop the selection when the typed name differs from the selected profile
		if (this.profileList.getSelectedIndex() >= 0 && !this.profiles[this.profileList.getSelectedIndex()].equals(this.nameField.getText()))
		{
			// The comparison uses the raw, untrimmed text. Clearing the selection fires the
			// selection listener with no indices, which refreshes the buttons; hence the early
			// return.
			this.profileList.clearSelection();
			this.deleteButton.setEnabled(false);
			return;
		}

		// update the button states
		this.updateButtons();
	}

	// display the help for this dialog
	final void showHelp(final ActionEvent e)
	{
		HelpBrowser.showHelp(null, this, "Profile");
	}

	// get the result message
	public final String getResultMessage()
	{
		// build an appropriate message
		if (this.savedName == null)
			return(EvneRel.translate("The profile was not saved."));
		else
		{
			// Names over 40 characters are cut to their first 38 plus "...", so a 50-character
			// name shows 38 characters and the ellipsis.
			final String begin = EvneRel.translate("Saved the profile as ");
			if (this.savedName.length() > 40)
				return(begin + this.savedName.substring(0, 38) + "...");
			else
				return(begin + this.savedName);
		}
	}
}
