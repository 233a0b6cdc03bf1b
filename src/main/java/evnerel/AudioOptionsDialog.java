/*
 * Modal dialog for choosing the recording mixer, the playback mixer and the latency in
 * milliseconds of an AudioEngine. A device choice is applied to the engine as soon as it is
 * picked, while the latency is written only when Use is pressed. The constructor lists the mixers
 * that support the engine's target and source line infos and fills both combos with a leading
 * default entry. It also records the devices active at opening, and later choices are compared
 * with them to set the changed flags that, with timeShift, drive updateUseButton. A measure run
 * hands a MeasureTask to the engine, which writes its result back into this dialog's fields. After
 * the dialog is hidden, restoreDevicesIfNotAccepted ends a running measure and puts back the
 * opening devices unless Use was pressed.
 */
package evnerel;

import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;
import javax.swing.JDialog;
import javax.swing.SpinnerNumberModel;

public final class AudioOptionsDialog extends JDialog {
	
	AudioEngine audioSystem;
	/**
	 * True from a Measure click until MeasureTask.run or restoreDevicesIfNotAccepted clears it; it
	 * blocks a second start and tells restoreDevicesIfNotAccepted whether finishMeasure must be
	 * called.
	 */
	boolean measuring = false;
	
	/**
	 * Future latency in milliseconds, set by the spinner and by MeasureTask; only the Use button
	 * writes it to the engine, and any difference from the engine's value enables Use.
	 */
	int timeShift;
	
	// Mixers able to record (input) and to play (output), in the order shown in the combos
	private Vector inputMixers = new Vector<>();
	/**
	 * Index i in either vector matches combo index i+1, because combo index 0 is the default
	 * entry.
	 */
	private Vector outputMixers = new Vector<>();
	/**
	 * Devices in use when the dialog opened, where null stands for the engine's default; they are
	 * the baseline for the changed flags and the values restored when the dialog is not accepted.
	 */
	private Mixer.Info initialInput;
	private Mixer.Info initialOutput;
	/**
	 * Set while this code itself fills or reselects a combo, so the combo action handlers skip
	 * applying a device during that time.
	 */
	boolean updatingCombos = false;
	/**
	 * True when the applied input device differs from initialInput; it is one of the conditions
	 * that enable Use.
	 */
	private boolean inputChanged = false;
	private boolean outputChanged = false;
	
	/**
	 * Set only by the Use button, and read by restoreDevicesIfNotAccepted to decide whether to
	 * revert the devices.
	 */
	boolean accepted = false;
	
	/**
	 * Creates new form AudioOptionsDialog
	 */
	public AudioOptionsDialog(EvneRel parent, AudioEngine audioSystem) {
		// Modal, so a caller's setVisible(true) blocks until Use or Cancel hides the dialog, and
		// only then can the caller call restoreDevicesIfNotAccepted.
		super(parent, true);
		this.audioSystem = audioSystem;
		// Captured before any combo is filled or applied, so the apply methods always have a
		// baseline to compare against.
		initialInput = audioSystem.getInputDevice();
		initialOutput = audioSystem.getOutputDevice();
		initComponents();
		
		// Get available devices
		Mixer.Info[] mixers = AudioSystem.getMixerInfo();
		// Each mixer is probed for both line types, so a device that can both record and play
		// appears in both lists.
		for (Mixer.Info info : mixers) {
			Mixer mixer = AudioSystem.getMixer(info);
			if (mixer.isLineSupported(AudioEngine.targetInfo)) inputMixers.add(info);
			if (mixer.isLineSupported(AudioEngine.sourceInfo)) outputMixers.add(info);
		}
		
		// Raised before the first addItem, because adding an item to an empty combo selects it and
		// fires an action event, which would otherwise apply a device while the list is still
		// incomplete.
		updatingCombos = true;
		inputCombo.addItem ("- default -");
		// The "- default -" case is represented by a null value
		LabelHolder matchingObject = null;
		// Each entry is labelled with name and description, and matchingObject keeps the entry for
		// the device currently in use so that it can be selected once the list is complete.
		for (Mixer.Info info : (Vector<Mixer.Info>)inputMixers) {
			LabelHolder value = new LabelHolder(info.getName() + " - " + info.getDescription());
			if (info.equals(initialInput)) matchingObject = value;
			inputCombo.addItem(value);
		}
		// If no listed mixer equals initialInput, the combo stays on the default entry at index 0.
		if (matchingObject != null) inputCombo.setSelectedItem(matchingObject);
		
		outputCombo.addItem ("- default -");
		matchingObject = null;
		for (Mixer.Info info : (Vector<Mixer.Info>)outputMixers) {
			LabelHolder value = new LabelHolder(info.getName() + " - " + info.getDescription());
			if (info.equals(initialOutput)) matchingObject = value;
			outputCombo.addItem(value);
		}
		if (matchingObject != null) outputCombo.setSelectedItem(matchingObject);
		
		// Cleared before the apply calls below, which must reach the engine.
		updatingCombos = false;
		
		// Make sure the selection controls in the panel correspond to actually selected device
		if (initialInput == null) this.applyInputDevice();
		// With a null opening device the combo already shows the default entry; the apply call
		// sets the engine to null to match it, and computes changed as false (null compared with
		// null).
		if (initialOutput == null) this.applyOutputDevice();

		timeShift = audioSystem.getLatencyMs();
		// The range is 0 to 1000 ms in steps of 1; getLatencyMs must lie in that range, or the
		// SpinnerNumberModel constructor throws IllegalArgumentException.
		timeShiftSpinner.setModel(new SpinnerNumberModel(timeShift,0,1000,1));
		currentValueField.setText(Integer.toString(timeShift));
		
		this.pack();
		HomePage.centerWindow(this, null, parent.getBounds());
		// Run last, after the flags and timeShift are set; at opening neither changed flag has
		// become true, so Use starts enabled only if the engine's latency differs from timeShift.
		updateUseButton();
	}
	
	/**
	 * Applies the input combo's selection to the engine at once: index 0, or -1 when nothing is
	 * selected, maps to null (the default device), and index n maps to inputMixers[n-1]; for
	 * example, with inputs A and B, index 2 selects B.
	 */
	final void applyInputDevice() {
		int selected = inputCombo.getSelectedIndex();
		Mixer.Info info;
		if (selected<=0) info = null;
		else info = (Mixer.Info)inputMixers.get(selected-1);
		
		try {
			audioSystem.setInputDevice(info);
		}
		catch (Exception e) {
			// If any exception is raised, revert to the 'default' value
			try { info = null; audioSystem.setInputDevice( null ); } catch (Exception f) {}
			// The guard keeps setSelectedIndex from firing the handler and re-entering this
			// method.
			updatingCombos = true;
			inputCombo.setSelectedIndex(0);
			updatingCombos = false;
		}
		// Earlier measurement results no longer describe the new device pair, so they are blanked.
		measuredValueField.setText("");
		markednessField.setText("");
		// Using the 'equals' method, compare the result with the original input device
		if (info==null) inputChanged = (initialInput != null);
		else inputChanged = !info.equals(initialInput);
		updateUseButton();
	}
	
	/**
	 * Mirror of applyInputDevice for the playback side, using outputMixers, initialOutput and
	 * outputChanged.
	 */
	final void applyOutputDevice() {
		int selected = outputCombo.getSelectedIndex();
		Mixer.Info info;
		if (selected<=0) info = null;
		else info = (Mixer.Info)outputMixers.get(selected-1);
		
		try {
			audioSystem.setOutputDevice(info);
		}
		catch (Exception e) {
			// If any exception is raised, revert to the 'default' value
			try { info = null; audioSystem.setOutputDevice( null ); } catch (Exception f) {}
			updatingCombos = true;
			outputCombo.setSelectedIndex(0);
			updatingCombos = false;
		}
		measuredValueField.setText("");
		markednessField.setText("");
		// Using the 'equals' method, compare the result with the original output device
		if (info==null) outputChanged = (initialOutput != null);
		else outputChanged = !info.equals(initialOutput);
		updateUseButton();
	}
	
	final void updateUseButton() {
		// Example: with engine latency 120, a spinner value of 150 enables Use, and returning to
		// 120 disables it again unless a device has changed.
		useButton.setEnabled(inputChanged || outputChanged || timeShift != audioSystem.getLatencyMs());
	}
	
	/**
	 * Ends a running measure by calling finishMeasure with both flags false. Unless Use was
	 * pressed, it then sets each device back to its opening value when the two differ, and returns
	 * accepted so the caller knows whether the settings were taken.
	 */
	public final boolean restoreDevicesIfNotAccepted() {
		if (measuring) {
			audioSystem.finishMeasure(false, false);
			measuring = false;
		}
		
		try {
			// Objects.equals accepts null on either side, so a default (null) opening device
			// compares without a NullPointerException, and a device that was not changed is not
			// set again.
			if (!accepted && !java.util.Objects.equals(initialInput, audioSystem.getInputDevice()))
				audioSystem.setInputDevice(initialInput);
		}
		catch (Exception e1) {
			// Failures while reverting are ignored
		}
		try {
			if (!accepted && !java.util.Objects.equals(initialOutput, audioSystem.getOutputDevice()))
				audioSystem.setOutputDevice(initialOutput);
		}
		catch (Exception e2) {
			// Failures while reverting are ignored
		}
		
		return accepted;
	}

	/**
	 * Builds the components and the layout of the dialog.
	 */
	private void initComponents() {
		java.awt.GridBagConstraints gridBagConstraints;

		contentPanel = new javax.swing.JPanel();
		buttonPanel = new javax.swing.JPanel();
		useButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		helpButton = new javax.swing.JButton();
		devicePanel = new javax.swing.JPanel();
		inputCombo = new javax.swing.JComboBox();
		outputCombo = new javax.swing.JComboBox();
		microphoneLabel = new javax.swing.JLabel();
		outputLabel = new javax.swing.JLabel();
		timeShiftPanel = new javax.swing.JPanel();
		timeShiftHelpPanel = new javax.swing.JPanel();
		timeShiftHelpLabel = new javax.swing.JLabel();
		measuredValueField = new javax.swing.JTextField();
		markednessField = new javax.swing.JTextField();
		measureButton = new javax.swing.JButton();
		timeShiftSpinner = new javax.swing.JSpinner();
		markednessLabel = new javax.swing.JLabel();
		measuredValueLabel = new javax.swing.JLabel();
		markednessWarningLabel = new javax.swing.JLabel();
		strengthPanel = new javax.swing.JPanel();
		unitsLabel = new javax.swing.JLabel();
		currentValueLabel = new javax.swing.JLabel();
		currentValueField = new javax.swing.JTextField();
		futureValueLabel = new javax.swing.JLabel();
		strengthLabel = new javax.swing.JLabel();
		strengthField = new javax.swing.JTextField();

		setTitle(EvneRel.translate("EvneRel - Audio system options"));
		getContentPane().setLayout(new java.awt.GridBagLayout());

		contentPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
		contentPanel.setLayout(new java.awt.GridBagLayout());

		buttonPanel.setLayout(new java.awt.GridBagLayout());

		useButton.setText(EvneRel.translate("Use"));
		useButton.setToolTipText(EvneRel.translate("Use the <Future value>, end the dialog"));
		// Each listener here only forwards to a private handler further down.
		useButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				useButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		buttonPanel.add(useButton, gridBagConstraints);

		cancelButton.setText(EvneRel.translate("Cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 30;
		gridBagConstraints.gridy = 0;
		buttonPanel.add(cancelButton, gridBagConstraints);

		helpButton.setText(EvneRel.translate("Help"));
		helpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				helpButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 0;
		// Help sits in the column between Use (0) and Cancel (30), and its weightx 1.0 takes the
		// spare width, which pushes Cancel to the right edge.
		gridBagConstraints.weightx = 1.0;
		buttonPanel.add(helpButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 100;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		contentPanel.add(buttonPanel, gridBagConstraints);

		devicePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(EvneRel.translate("Device access")));
		devicePanel.setLayout(new java.awt.GridBagLayout());

		// The combo handlers apply a device only when updatingCombos is false, so items added or
		// selected by code do not reach the engine.
		inputCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				inputComboActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 10, 5);
		devicePanel.add(inputCombo, gridBagConstraints);

		outputCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				outputComboActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 10, 5);
		devicePanel.add(outputCombo, gridBagConstraints);

		microphoneLabel.setText(EvneRel.translate("Microphone"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 10, 0);
		devicePanel.add(microphoneLabel, gridBagConstraints);

		outputLabel.setText(EvneRel.translate("Output"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 10, 0);
		devicePanel.add(outputLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		contentPanel.add(devicePanel, gridBagConstraints);

		timeShiftPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(EvneRel.translate("Time shift")));
		timeShiftPanel.setLayout(new java.awt.GridBagLayout());

		timeShiftHelpPanel.setLayout(new java.awt.GridBagLayout());

		timeShiftHelpLabel.setText(EvneRel.translate("To measure the time shift of the current configuration, hold your mike near the speaker used"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 15, 5);
		timeShiftHelpPanel.add(timeShiftHelpLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 10;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		timeShiftPanel.add(timeShiftHelpPanel, gridBagConstraints);

		measuredValueField.setColumns(10);
		measuredValueField.setEditable(false);
		measuredValueField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 50;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		timeShiftPanel.add(measuredValueField, gridBagConstraints);

		markednessField.setColumns(10);
		markednessField.setEditable(false);
		markednessField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 60;
		gridBagConstraints.gridy = 50;
		timeShiftPanel.add(markednessField, gridBagConstraints);

		measureButton.setText(EvneRel.translate("Measure"));
		measureButton.setToolTipText(EvneRel.translate("Determine the time shift of your system between playing and recording"));
		measureButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				measureButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 10, 0);
		timeShiftPanel.add(measureButton, gridBagConstraints);

		// Change events keep timeShift in step with the shown value, including values set by
		// MeasureTask through setValue.
		timeShiftSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(javax.swing.event.ChangeEvent evt) {
				timeShiftSpinnerStateChanged(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 70;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
		timeShiftPanel.add(timeShiftSpinner, gridBagConstraints);

		markednessLabel.setText(EvneRel.translate("Markedness"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 50;
		gridBagConstraints.gridy = 50;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
		timeShiftPanel.add(markednessLabel, gridBagConstraints);

		measuredValueLabel.setText(EvneRel.translate("Measured value"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 50;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
		timeShiftPanel.add(measuredValueLabel, gridBagConstraints);

		markednessWarningLabel.setText(EvneRel.translate("Mistrust any value of markedness below 50"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 60;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(10, 5, 15, 5);
		timeShiftPanel.add(markednessWarningLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 70;
		gridBagConstraints.gridy = 50;
		gridBagConstraints.weightx = 1.0;
		timeShiftPanel.add(strengthPanel, gridBagConstraints);

		unitsLabel.setText(EvneRel.translate("Values are in milliseconds (e.g., 100 means 1/10 of a second)"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 20;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 5);
		timeShiftPanel.add(unitsLabel, gridBagConstraints);

		currentValueLabel.setText(EvneRel.translate("Current value"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 40;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 5, 10, 5);
		timeShiftPanel.add(currentValueLabel, gridBagConstraints);

		currentValueField.setColumns(10);
		currentValueField.setEditable(false);
		currentValueField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 20;
		gridBagConstraints.gridy = 40;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
		timeShiftPanel.add(currentValueField, gridBagConstraints);

		futureValueLabel.setText(EvneRel.translate("Future value"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 70;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 10, 5);
		timeShiftPanel.add(futureValueLabel, gridBagConstraints);

		strengthLabel.setText(EvneRel.translate("Strength"));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 30;
		gridBagConstraints.gridy = 50;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 5);
		timeShiftPanel.add(strengthLabel, gridBagConstraints);

		strengthField.setColumns(7);
		strengthField.setEditable(false);
		strengthField.setHorizontalAlignment(javax.swing.JTextField.TRAILING);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 40;
		gridBagConstraints.gridy = 50;
		timeShiftPanel.add(strengthField, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 50;
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(10, 0, 20, 0);
		contentPanel.add(timeShiftPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
		getContentPane().add(contentPanel, gridBagConstraints);

		pack();
	}

	private void helpButtonActionPerformed(java.awt.event.ActionEvent evt) {
		HelpBrowser.showHelp(null, this, "MSystem");
	}

	private void useButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// commitEdit pushes text typed in the spinner editor into the model, which fires a change
		// event and updates timeShift before it is written; text that fails to parse is ignored,
		// and the last valid value is used.
		try { timeShiftSpinner.commitEdit(); } catch (Throwable t) {}
		// Only the latency is written here, since the devices were already applied when chosen;
		// accepted then stops restoreDevicesIfNotAccepted from reverting them.
		audioSystem.setLatencyMs(timeShift);
		accepted = true;
		this.setVisible(false);
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Only hides the dialog; accepted stays false, so the later restoreDevicesIfNotAccepted
		// call reverts any device changes.
		this.setVisible(false);
	}

	private void inputComboActionPerformed(java.awt.event.ActionEvent evt) {
		if (!updatingCombos) applyInputDevice();
	}

	private void outputComboActionPerformed(java.awt.event.ActionEvent evt) {
		if (!updatingCombos) applyOutputDevice();
	}

	private void measureButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The flag and the disabled Measure button prevent a second start. MeasureTask.run
		// re-enables Measure and recomputes Use through updateUseButton once it is run.
		if (!measuring) {
			measuring = true;
			measureButton.setEnabled(false);
			useButton.setEnabled(false);
			audioSystem.startMeasure( new MeasureTask(this) );
		}
	}

	private void timeShiftSpinnerStateChanged(javax.swing.event.ChangeEvent evt) {
		// The model holds Integer values because it was built from int arguments.
		timeShift = ((Integer)timeShiftSpinner.getValue()).intValue();
		updateUseButton();
	}
	
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton helpButton;
	private javax.swing.JLabel microphoneLabel;
	private javax.swing.JLabel outputLabel;
	private javax.swing.JLabel currentValueLabel;
	private javax.swing.JLabel futureValueLabel;
	private javax.swing.JLabel markednessLabel;
	private javax.swing.JLabel markednessWarningLabel;
	private javax.swing.JLabel strengthLabel;
	private javax.swing.JLabel unitsLabel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel devicePanel;
	private javax.swing.JPanel timeShiftHelpPanel;
	private javax.swing.JPanel timeShiftPanel;
	private javax.swing.JPanel strengthPanel;
	private javax.swing.JComboBox inputCombo;
	private javax.swing.JComboBox outputCombo;
	javax.swing.JTextField markednessField;
	javax.swing.JTextField measuredValueField;
	private javax.swing.JTextField currentValueField;
	javax.swing.JTextField strengthField;
	javax.swing.JButton useButton;
	javax.swing.JButton measureButton;
	private javax.swing.JLabel timeShiftHelpLabel;
	private javax.swing.JLabel measuredValueLabel;
	javax.swing.JSpinner timeShiftSpinner;
}
