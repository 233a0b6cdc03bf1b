/*
 * Builds a modal dialog that shows the running session's heap figures in megabytes and lets the
 * user choose the memory allotment for the next start, held in EvneRel.settings.nextAllotment. The
 * constructor lays out a settings-file panel above a memory panel and wires the spinner to
 * SpinnerChangeListener, which copies each value into allotment and enables OK only while it
 * differs from the stored allotment. OkListener commits the spinner edit, writes its value into
 * the settings and hides the dialog, while CancelListener only hides it. Once the dialog returns,
 * a caller can store allotment through applyAllotment, or use isChanged to learn whether the
 * stored allotment moved since construction.
 */
package evnerel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/** Dialog window for information on session memory and to reallocate it. */
public final class MemoryDialog extends JDialog {

	private javax.swing.JLabel   availableLabel;
	private javax.swing.JTextField    availableField;
	private javax.swing.JPanel   buttonPanel;

	private javax.swing.JButton  cancelButton;
	private javax.swing.JPanel   contentPanel;
	private javax.swing.JTextField    currentField;
	private javax.swing.JLabel   currentlyUsedLabel;

	private javax.swing.JLabel   currentlySetLabel;
	private javax.swing.JTextField    pathField;
	private javax.swing.JLabel   fullPathLabel;
	private javax.swing.JButton  helpButton;
	private javax.swing.JButton  settingsHelpButton;
	private javax.swing.JLabel   maxUsedLabel;
	private javax.swing.JPanel   memoryPanel;
	private javax.swing.JLabel   nextTimeLabel;
	/**
	 * Package-visible because OkListener reads the dialog through it and SpinnerChangeListener
	 * toggles its enabled state on every spinner change.
	 */
	javax.swing.JButton  okButton;
	private javax.swing.JCheckBox     readCheckBox;
	private javax.swing.JLabel   readLabel;
	private javax.swing.JPanel   settingsPanel;
	/**
	 * Spinner value as last seen by SpinnerChangeListener. The constructor seeds it with the
	 * stored next allotment, so it equals EvneRel.settings.nextAllotment until the spinner moves;
	 * applyAllotment writes it back.
	 */
	int allotment;
	/**
	 * The allotment stored when the dialog opened; isChanged compares the stored one with it.
	 */
	private final int openingAllotment = EvneRel.settings.nextAllotment;
	/**
	 * Package-visible so OkListener can commit and read it and SpinnerChangeListener can read it;
	 * its number model holds Integer values, which both listeners cast.
	 */
	JSpinner spinner;
	private javax.swing.JLabel   sessionLabel;
	private javax.swing.JTextField    totalField;
	private javax.swing.JLabel   unitsLabel;
	private javax.swing.JTextField    usedField;
	private javax.swing.JCheckBox     writeCheckBox;
	private javax.swing.JLabel   writeLabel;

	/** Constructor.

		@param frame  Owning window. */
	public MemoryDialog(final JFrame frame) {
		// Modal, so setVisible(true) blocks the caller until OK or Cancel hides the dialog.
		super(frame, true);
		// Becomes 1 only when the path and both check boxes were filled without an exception; 0
		// leads to the invalid-parameter text further down.
		int fileOkFlg = 0;
		// Whether the settings file can be written; it stays false when there is no file or the
		// check throws, and it alone decides whether the spinner is enabled.
		boolean memEnabled = false;

		contentPanel = new JPanel();
		memoryPanel = new JPanel();
		totalField = new JTextField();
		currentlySetLabel = new JLabel();
		maxUsedLabel = new JLabel();
		currentField = new JTextField();
		spinner = new JSpinner();
		nextTimeLabel = new JLabel();
		currentlyUsedLabel = new JLabel();
		usedField = new JTextField();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		helpButton = new JButton();
		availableLabel = new JLabel();
		availableField = new JTextField();
		unitsLabel = new JLabel();
		sessionLabel = new JLabel();
		settingsPanel = new JPanel();
		fullPathLabel = new JLabel();
		pathField = new JTextField();
		readCheckBox = new JCheckBox();
		writeCheckBox = new JCheckBox();
		readLabel = new JLabel();
		writeLabel = new JLabel();
		settingsHelpButton = new JButton();

		setTitle(EvneRel.translate("EvneRel - Memory allotment"));
		getContentPane().setLayout(new GridBagLayout());
		contentPanel.setBorder(BorderFactory.createEmptyBorder(11, 11, 12, 12));
		contentPanel.setLayout(new GridBagLayout());
		memoryPanel.setBorder(BorderFactory.createTitledBorder(EvneRel.translate("Memory allotment")));
		memoryPanel.setLayout(new GridBagLayout());

		totalField.setColumns(7);
		totalField.setEditable(false);
		totalField.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gridBagConstraints;

		// Grid coordinates go in steps of 10, and GridBagLayout gives empty rows and columns no
		// size, so the gaps cost nothing. Rows in the memory panel: 5 units note, 10 currently set
		// and available, 20 used, total and session note, 40 spinner, 100 buttons.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 40;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 10);
		memoryPanel.add(totalField, gridBagConstraints);

		currentlySetLabel.setText(EvneRel.translate("Currently set"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 10, 0, 5);
		memoryPanel.add(currentlySetLabel, gridBagConstraints);

		maxUsedLabel.setText(EvneRel.translate("Maximally used"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 30;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 10, 0, 5);
		memoryPanel.add(maxUsedLabel, gridBagConstraints);

		currentField.setColumns(7);
		currentField.setEditable(false);
		currentField.setHorizontalAlignment(SwingConstants.TRAILING);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 10);
		memoryPanel.add(currentField, gridBagConstraints);

		// SpinnerChangeListener keeps allotment and the OK button's enabled state in step with the
		// spinner.
		spinner.addChangeListener(new SpinnerChangeListener(this));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 40;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 10);
		memoryPanel.add(spinner, gridBagConstraints);

		nextTimeLabel.setText(EvneRel.translate("Set for next time"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 40;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 10, 0, 5);
		memoryPanel.add(nextTimeLabel, gridBagConstraints);

		currentlyUsedLabel.setText(EvneRel.translate("Currently used"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 10, 0, 5);
		memoryPanel.add(currentlyUsedLabel, gridBagConstraints);

		usedField.setColumns(7);
		usedField.setEditable(false);
		usedField.setHorizontalAlignment(SwingConstants.TRAILING);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 10);
		memoryPanel.add(usedField, gridBagConstraints);

		buttonPanel.setLayout(new GridBagLayout());

		okButton.setText("OK");
		// OkListener writes the spinner value straight into EvneRel.settings.nextAllotment without
		// going through applyAllotment, then hides the dialog.
		okButton.addActionListener(new OkListener(this));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 100;
		buttonPanel.add(okButton, gridBagConstraints);

		cancelButton.setText(EvneRel.translate("Cancel"));
		// Cancel only hides the dialog; allotment may still hold a moved spinner value, but the
		// settings stay untouched unless a caller then calls applyAllotment.
		cancelButton.addActionListener(new CancelListener(this));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 30;
		gridBagConstraints.gridy = 100;
		buttonPanel.add(cancelButton, gridBagConstraints);

		helpButton.setText(EvneRel.translate("Help"));
		helpButton.addActionListener(new MemoryHelpListener(this));
		gridBagConstraints = new GridBagConstraints();
		// Help sits in column 20 between OK in column 10 and Cancel in column 30; its weightx of 1
		// gives that column all spare width, pushing OK and Cancel outward.
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 100;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 20, 0, 20);
		buttonPanel.add(helpButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 100;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		// The button panel spans every remaining column of the memory panel at row 100, below the
		// spinner row.
		memoryPanel.add(buttonPanel, gridBagConstraints);

		availableLabel.setText(EvneRel.translate("Actually available"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 30;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 10, 0, 5);
		memoryPanel.add(availableLabel, gridBagConstraints);

		availableField.setColumns(7);
		availableField.setEditable(false);
		availableField.setHorizontalAlignment(SwingConstants.TRAILING);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 40;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 10);
		memoryPanel.add(availableField, gridBagConstraints);

		unitsLabel.setText(EvneRel.translate("All values are given in Megabytes (MB)"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 10, 5, 5);
		memoryPanel.add(unitsLabel, gridBagConstraints);

		sessionLabel.setText(EvneRel.translate("(in this session)"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 50;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 0, 0, 10);
		memoryPanel.add(sessionLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		contentPanel.add(memoryPanel, gridBagConstraints);

		settingsPanel.setBorder(BorderFactory.createTitledBorder(EvneRel.translate("Settings file")));
		settingsPanel.setLayout(new GridBagLayout());

		fullPathLabel.setText(EvneRel.translate("Full path:"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(5, 10, 0, 0);
		settingsPanel.add(fullPathLabel, gridBagConstraints);

		pathField.setEditable(false);
		pathField.setPreferredSize(new Dimension(400, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 10, 5, 10);
		settingsPanel.add(pathField, gridBagConstraints);

		// Both check boxes are disabled because they only display the state set further down,
		// never take user input.
		readCheckBox.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 30;
		gridBagConstraints.insets = new Insets(0, 10, 0, 0);
		settingsPanel.add(readCheckBox, gridBagConstraints);

		writeCheckBox.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 30;
		gridBagConstraints.gridy = 30;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 15, 0, 0);
		settingsPanel.add(writeCheckBox, gridBagConstraints);

		readLabel.setText(EvneRel.translate("Was read"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 30;
		settingsPanel.add(readLabel, gridBagConstraints);

		writeLabel.setText(EvneRel.translate("Can be written"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 40;
		gridBagConstraints.gridy = 30;
		gridBagConstraints.insets = new Insets(0, 0, 0, 10);
		settingsPanel.add(writeLabel, gridBagConstraints);

		settingsHelpButton.setText(EvneRel.translate("Help"));
		settingsHelpButton.addActionListener(new StartHelpListener(this));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 50;
		gridBagConstraints.gridy = 30;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 20, 10, 10);
		settingsPanel.add(settingsHelpButton, gridBagConstraints);

		// Row 10 puts the settings panel above the memory panel, which sits at row 20.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 5, 0);
		contentPanel.add(settingsPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		getContentPane().add(contentPanel, gridBagConstraints);

		// Enter triggers OK, which starts disabled until the spinner value differs from the stored
		// allotment.
		getRootPane().setDefaultButton(okButton);
		// With no settings file, fileOkFlg stays 0 and the invalid-parameter text is shown.
		if (EvneRel.settingsFile != null) {
			if (!EvneRel.settingsFile.exists()) {
				try {
					// A missing file is created so the writability check below tests a real file;
					// a failed creation is ignored and then shows up as not writable.
					EvneRel.settingsFile.createNewFile();
				} catch (final Exception ignore) {
				}
			}
			try {
				pathField.setText(EvneRel.settingsFile.getAbsolutePath());
				// The assignment inside the call records writability for the spinner's enabled
				// state set near the end.
				writeCheckBox.setSelected(memEnabled = EvneRel.settingsFile.canWrite());
				readCheckBox.setSelected(EvneRel.memoryOk);
				fileOkFlg = 1;
			} catch (final Exception ignore) {
			}
		}
		// Reached when there is no settings file or filling the fields threw; both boxes are
		// cleared so neither claims a state that was not read.
		if (fileOkFlg == 0) {
			pathField.setText(EvneRel.translate("- Invalid parameter! -"));
			readCheckBox.setSelected(false);
			writeCheckBox.setSelected(false);
		}
		// The current allotment is shown as stored, while the three fields below convert bytes to
		// megabytes.
		currentField.setText(Integer.toString(EvneRel.settings.currentAllotment));
		// maxMemory is the heap limit in bytes; integer division by 0x100000 (1048576) gives whole
		// megabytes, truncating, so 268435456 bytes shows 256.
		availableField.setText(Long.toString(Runtime.getRuntime().maxMemory() / 0x100000L));
		{
			final long tot;
			// totalMemory is read once so used and total come from the same reading; used is total
			// minus free, so 128 MB total with 48 MB free shows 80.
			tot = Runtime.getRuntime().totalMemory();
			usedField.setText(Long.toString((tot - Runtime.getRuntime().freeMemory()) / 0x100000L));
			totalField.setText(Long.toString(tot / 0x100000L));
		}
		// the allotment can only be changed if the settings file is writable
		spinner.setModel(new SpinnerNumberModel(allotment = EvneRel.settings.nextAllotment, 50, 6000, 10));
		// The model above limits the value to 50 through 6000 in steps of 10 and seeds spinner and
		// allotment with the stored next allotment; SpinnerNumberModel throws
		// IllegalArgumentException if that stored value lies outside those bounds.
		spinner.setEnabled(memEnabled);
		// OK starts disabled because the spinner still shows the stored allotment;
		// SpinnerChangeListener enables it once the value differs.
		okButton.setEnabled(false);
		// pack sizes the dialog from the preferred sizes, including the 400 by 20 path field, so
		// centering below works with the final size.
		pack();
		// The owning frame must be non-null here because its bounds are read.
		HomePage.centerWindow(this, null, frame.getBounds());
	}

	/** Stores the selected allotment as preference.

		@return True if the allotment was changed, false if unchanged. */
	public final boolean applyAllotment() {
		// Compares the value last seen by SpinnerChangeListener with the stored one: with 500
		// stored and the spinner at 520 it stores 520 and returns true; back at 500 it stores
		// nothing. After OK has run, both already match, so it returns false.
		if (allotment != EvneRel.settings.nextAllotment) {
			EvneRel.settings.nextAllotment = allotment;
			return true;
		}
		return false;
	}

	/** Tells whether OK stored a new allotment.

		@return True if the stored allotment differs from the one at opening. */
	public final boolean isChanged() {
		// openingAllotment was captured at construction, so after OK stores 520 over an opening
		// 500 this returns true; after Cancel it stays false unless the setting was changed
		// elsewhere.
		return EvneRel.settings.nextAllotment != openingAllotment;
	}
}
