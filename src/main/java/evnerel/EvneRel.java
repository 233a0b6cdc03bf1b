/*
 * Records one voice and plays or exports it as a canon of several delayed voices, keeping its
 * parameters in the shared static settings object and showing them in Swing controls. main loads
 * the settings file, may start a new JVM with a larger heap, and then has the window built on the
 * event thread. The constructor builds the controls, fills them from settings, creates the
 * AudioEngine and starts a 20 ms refresh timer. All timing is kept in engine units counted from
 * startTimeMillis, with beat n starting at startOffset + n * beatFrames; applyTempo,
 * resyncPlayback and recordingStarted move that grid. recordState controls what is allowed (0
 * idle, 2 recording, 3 playing, 4 paused while a dialog is open), and each dialog action calls
 * pauseEngine before its dialog and resumeEngine after it. The static methods near the end take
 * the window as their first parameter and carry out user actions, copying control values into
 * settings and refreshing the lengths and the status line.
 */
package evnerel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.event.ChangeEvent;

/**
 * The main window of EvneRel: records one voice and plays it back as a canon.
 */

public class EvneRel extends JFrame {

    /** All localization data (translations of user-visible texts) */
    public static ResourceBundle messages;

    /** Result of loading the settings file */
    public static boolean memoryOk = false;

    /** Program-internal settings */
    public static ProgramSettings settings;

    /** The settings file */
    public static File settingsFile = null; 

    /** Suppresses the format combo box listener while the box is being filled */
    boolean updatingFields = false;
        
    /** Microphone level meter */
    GradientBarPanel micMeter = null;
    
    /** Level of the listening output */
    GradientBarPanel outputMeter = null;
    
    /** Beat phase meter of the conductor */
    GradientBarPanel conductorMeter = null;
    
    /** Beat number display */
    BeatCounterPanel beatIndicator = null;
    
    /** Reference to the mixing logic */
    AudioEngine audioEngine = null;
    
    /** Helper bound to this window */
    public RecordCompletionTask completionTask = new RecordCompletionTask(this);

    /** Types of files we can save to */
    AudioFileFormat.Type[] audioFileTypes = AudioSystem.getAudioFileTypes();
    
    /** Volume control of the conductor */
    RampTable volumeControl = null;

    /** Number of voices of the current recording */
    int canonVoices = 0;
    
    /** Extra periods of the current recording */
    int extraPeriods = 0;
    
    /** Beats till entry of the current recording */
    int beatsTillEntry = 0;
    
    /** Tempo in beats per minute of the current recording */
    private int tempoBpm = 0;
    
    /** Taps before start of the current recording */
    int tapsBeforeStart = 0;    
    
    /** Beat duration in engine time units */
    int beatFrames = 10;
    
    /** Beat duration at the time of the current recording */
    int recordedBeatFrames = 0;
    
    /** 0: idle, 2: recording, 3: playing, 4: paused for a dialog */
    int recordState = 0;  
    /** A recording is available */
    boolean canonReady = false;
    
    /** Recording has been requested but is not running yet */
    boolean recordPending = false;
    
    /** Current time in engine time units */
    long elapsedTime = 0;

    /** Current beat number */
    long beatCounter = 0;
    
    /** If peak saturation warning was once shown */
    boolean peakWarned = false;

    /** Wall clock time offset, in milliseconds */
    public static long startTimeMillis;

    /** Reference timepoint of beat 0 */
    long startOffset = 0;

    /** GUI refresh at regular intervals */
    private Timer refreshTimer = null;

    /** Maps sample levels to logarithmic meter heights */
    byte[] volumeTable = new byte[0x8000];

    /** Current microphone level */
    public int micLevel;

    /** Current output level */
    public int outputLevel;

    /** Peak sound level */
    public int peakLevel;

    private boolean layoutDone = false;

    /** The Abort button */
    JButton abortButton;

    /** The Play button */
    JButton playButton;

    /** The Record button */
    private JButton recordButton;

    /** The Restore profile menu item */
    private JMenuItem restoreItem;

    /** The Save profile menu item */
    private JMenuItem saveProfileItem;

    /** The Stop button */
    private JButton stopButton;

    /** The Unison button */
    private JButton unisonButton;

    /** The About menu item */
    private JMenuItem aboutItem;

    /** The Amplified (%) spinner box */
    JSpinner amplifiedSpinner;

    /** The beat number display panel */
    private JPanel beatPanel;

    /** The Beats till entry spinner box */
    JSpinner beatsTillEntrySpinner;

    /** The current Beats till entry field */
    private JTextField beatsField;

    /** The panel with the Play, Stop and Unison buttons */
    private JPanel buttonPanel;

    /** The panel with the Record and Abort buttons */
    private JPanel recordPanel;

    /** The Canon panel */
    private JPanel canonPanel;

    /** The Stereo slider */
    JSlider stereoSlider;

    /** The panel holding all titled panels */
    private JPanel mainPanel;

    /** The Audible checkbox */
    JCheckBox audibleBox;

    /** The conductor volume slider */
    JSlider conductorSlider;

    /** The Conductor panel */
    private JPanel conductorPanel;

    /** The meter panel inside the Conductor panel */
    private JPanel conductorMeterPanel;

    /** The beat phase bar of the Conductor */
    private JPanel conductorMeterBar;

    /** The Length field below Next */
    private JTextField nextLengthField;
    
    /** The Length field below Current */
    private JTextField currentLengthField;

    /** The Extra periods spinner box in the File panel */
    JSpinner fileExtraPeriodsSpinner;
    
    /** The Extra periods label in the Canon panel */
    private JLabel extraPeriodsLabel;

    /** The current Extra periods field */
    private JTextField extraPeriodsField;

    /** The Fade-out spinner box */
    JSpinner fadeOutSpinner;

    /** The File format combo box */
    JComboBox formatCombo;
       
    /** The File panel */
    private JPanel filePanel;

    /** The Supplement checkbox */
    private JCheckBox supplementCheck;
    
    /** The voices label to the right of the Supplement count field */
    private JLabel voicesUnitLabel;

    /** The Supplement count field */
    private JTextField supplementCountField;
    
    /** The Gap (decisec.) spinner box */
    JSpinner unisonGapSpinner;

    /** The Help menu item */
    private JMenuItem helpItem;
    
    /** The Next label in the Canon panel */
    private JLabel nextVoiceLabel;
    
    /** The Extra periods label in the File panel */
    private JLabel extraPeriodsFileLabel;
    
    /** The Fade-out label */
    private JLabel fadeOutLabel;
    
    /** The (beats) label on the Fade-out panel */
    private JLabel beatsUnitLabel;
    
    /** The Length label above the Length fields */
    private JLabel lengthTitleLabel;
    
    /** The Current label above the Length field */
    private JLabel currentLengthLabel;
    
    /** The (%) label below the Amplified label */
    private JLabel amplifiedUnitLabel;
    
    /** The Amplified label */
    private JLabel amplifiedLabel;
    
    /** The Maximal gain label above the peak field */
    private JLabel maxGainLabel;
    
    /** The Center icon next to the Stereo slider */
    private JLabel centerIcon;
    
    /** The Broad icon next to the Stereo slider */
    private JLabel broadIcon;

    /** The Current label in the Canon panel */
    private JLabel currentVoiceLabel;
    
    /** The Next label in the Tempo panel */
    private JLabel nextBeatLabel;
    
    /** The Current label in the Tempo panel */
    private JLabel currentBeatLabel;
    
    /** The "of the 2nd voice" label */
    private JLabel secondVoiceLabel;
    
    /** The Beats till entry label */
    private JLabel beatsTillEntryLabel;
    
    /** The Phones icon next to the volume slider */
    private JLabel phonesIcon;
    
    /** The Next label above the Length field */
    private JLabel nextLengthLabel;
    
    /** The Number of voices label */
    private JLabel voicesLabel;
    
    /** The Gap label */
    private JLabel gapLabel;
       
    /** The Gap unit label below the Gap label */
    private JLabel gapUnitLabel;

    /** The Beats per minute label */
    private JLabel beatsPerMinuteLabel;

    /** The Taps label */
    private JLabel tapsLabel;

    /** The Volume icon below the conductor slider */
    private JLabel volumeIcon;

    /** The File format label */
    private JLabel fileFormatLabel;
    
    /** The File menu */
    private JMenu fileMenu;

    /** The Help menu */
    private JMenu helpMenu;

    /** The Settings menu */
    private JMenu settingsMenu;

    /** The Profile menu */
    private JMenu profileMenu;

    /** The menu bar at the top of the window */
    private JMenuBar menuBar;
    
    /** The Supplement panel */
    private JPanel supplementPanel;
    
    /** The Amplified label panel */
    private JPanel amplifiedPanel;
    
    /** The Fade-out label panel */
    private JPanel fadeOutPanel;
    
    /** The Playing panel */
    private JPanel playingPanel;
    
    /** The inner panel of the Conductor panel */
    private JPanel conductorInnerPanel;
    
    /** The inner panel of the Recording panel */
    private JPanel recordingInnerPanel;
    
    /** The file length panel */
    private JPanel lengthPanel;
    
    /** The multivoice parameters panel */
    private JPanel unisonPanel;
    
    /** The Beats till entry label panel */
    private JPanel secondVoicePanel;
    
    /** The border panel for the multivoice parameters panel */
    private JPanel unisonBorderPanel;
    
    /** The Gap label panel */
    private JPanel gapPanel;

    /** The voice position model panel */
    private JPanel positionPanel;
    
    
    /** The first separator of the File menu */
    private JSeparator fileSeparator;

    /** The separator line above the Status text */
    private JSeparator bottomSeparator;

    /** The second separator of the File menu */
    private JPopupMenu.Separator fileMenuSeparator;

    /** The Audio system settings menu item */
    private JMenuItem audioSettingsItem;

    /** The microphone level bar */
    private JPanel micLevelBar;

    /** The output level bar */
    private JPanel outputLevelBar;

    /** The output level panel */
    private JPanel phonesLevelPanel;

    /** The microphone level panel */
    private JPanel recordMeterPanel;

    /** The Load one voice menu item */
    private JMenuItem loadVoiceItem;

    /** The panel under the menu */
    private JPanel contentPanel;

    /** The peak gain field */
    JTextField peakField;

    /** The Maximal output checkbox */
    JCheckBox maxOutputCheck;

    /** The Memory allotment menu item */
    private JMenuItem memoryItem;

    /** The microphone icon */
    private JLabel micIcon;

    /** The Beats per minute (tempo) spinner box */
    JSpinner tempoSpinner;
    
    /** The current beats-per-minute field */
    private JTextField currentTempoField;

    /** The Number of voices spinner */
    JSpinner voicesSpinner;

    /** The current Number of voices field */
    private JTextField voicesField;

    /** The 1234 voice position order radio button */
    private JRadioButton order1234Radio;

    /** The 1342 voice position order radio button */
    private JRadioButton order1342Radio;

    /** The 1324 voice position order radio button */
    private JRadioButton order1324Radio;

    /** The 3124 voice position order radio button */
    private JRadioButton order3124Radio;

    /** The Voice position model label */
    private JLabel positionLabel;

    /** The playback volume slider */
    JSlider phonesSlider;

    /** The inner panel of the Playing panel */
    private JPanel playPanel;

    /** The Extra periods spinner of the Canon panel */
    JSpinner extraPeriodsSpinner;

    /** The Polar checkbox */
    JCheckBox polarCheck;

    /** A ButtonGroup for the voice position */
    private ButtonGroup positionGroup;

    /** The Quit menu item */
    private JMenuItem quitItem;

    /** The Recording panel */
    private JPanel recordingPanel;

    /** The Save button of the File panel */
    private JButton saveButton;

    /** The Save result menu item */
    private JMenuItem saveResultItem;

    /** The Save one voice menu item */
    private JMenuItem saveVoiceItem;

    /** The status line */
    private JLabel statusLabel;

    /** The Taps before start spinner */
    JSpinner tapsSpinner;

    /** The Tempo panel */
    private JPanel tempoPanel;

    /** The upper part of the main panel */
    private JPanel leftPanel;

    /** The First in unison checkbox */
    JCheckBox firstInUnisonCheck;


    /**
     * Initializes the class including the GUI.
     */
    public EvneRel(boolean memoryOk)
    {
        // The whole version test sits in one try, so an unexpected property value, such as a
        // second part that is not a number, is swallowed and startup goes on.
        try
        {
            // If the Java version is too old, complain
            String ver = System.getProperty("java.version");
            String[] verElements;
            // Only old-style version strings starting with "1." are tested. "1.4.2" splits into 1,
            // 4 and 2, and 4 < 5 opens the dialog. "9" has one part and "11.0.2" does not start
            // with "1", so both skip it. The assignment inside the condition keeps the split parts
            // for the next test.
            if (ver != null && (verElements = ver.split("\\.")).length > 1 && verElements[0].equals("1"))
            {
                if (Integer.valueOf(verElements[1]).intValue() < 5)
                {
                    // The text is in two languages and hard-coded because the resource bundle is
                    // loaded only after this check, so translate cannot be used yet. Any answer
                    // other than OK, including closing the dialog, ends the process.
                    if (JOptionPane.showConfirmDialog(
                                this,
                                "Your JAVA version " + ver + " is too old, 1.5 is needed at least. Try anyway?\r\n" +
                                "Ihre JAVA-Version " + ver + " ist zu alt, 1.5 ist mindestens erforderlich. Dennoch probieren?\r\n",
                                "EvneRel - ERROR",
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.ERROR_MESSAGE) != JOptionPane.OK_OPTION)
                    {
                        System.exit(0);
                    }
                }
            }
        }
        catch (Throwable th)
        {
        }

        // Load the localized texts
        messages = ResourceBundle.getBundle("evnerel/EvneRel");

        // If setting the look and feel fails, Swing's default stays in place. The conductor
        // background check further down adapts to whichever look and feel is active.
        try
        {
            // Use the system look and feel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Throwable th)
        {
            // Looks and feels not found
        }

        // Add the frame title
        this.setTitle("EvneRel 3.01");

        // Set the window icon
        this.setIconImage(new ImageIcon(EvneRel.class.getResource("Icons/EvneRel.png")).getImage());

        // The window should not be resizable
        this.setResizable(false);

        // Precalculate the volume table: linear near zero, logarithmic above
        volumeTable[0] = 0;
        // The mic meter table has 0x8000 entries. With these constants, ln(32767) is about 10.397
        // and exponentialBase is exp(9.413), about 12245. Indexes below that limit rise linearly
        // from 1 to about 65. From there up they rise with the logarithm, and both formulas give
        // about 65 at the crossover, so the meter height does not jump there.
        double logInterval = Math.log(32767);
        double exponentialBase = Math.exp(1 + logInterval - 1.984375);
        int exponentialLimit = (int)exponentialBase;
        int vol;
        for (int index = 1; index < exponentialLimit; index++)
        {
            // Linear part, traced: index 1 gives 1, and index 6000 gives (int)(1 + 6000 * 64 /
            // 12245) = (int)32.4 = 32.
            vol = (int)(1 + index * 64.0 / exponentialBase);
            this.volumeTable[index] = (byte)vol;
        }
        // The adjustment makes the second formula equal 128 + 64 * ln(index / 32767). It therefore
        // reaches 128 only at index 32767. Index 16383 gives about 128 - 44.4, stored as 83, and
        // index 32766 gives 127.998, stored as 127.
        double adjustment = 128 - 64 * Math.log(32767);
        for (int index = exponentialLimit; index <= 0x7FFF; index++)
        {
            vol = (int)(adjustment + 64 * Math.log(index));
            // Values up to 127 fit a byte unchanged. Only index 32767 computes 128, and
            // refreshDisplay reads the table only for levels below 32767.
            this.volumeTable[index] = (byte)vol;
        }

        // Set up the UI
        buildUi();

        // showStatus needs statusLabel, so this must follow buildUi. Here memoryOk is the
        // constructor parameter, which hides the static field of the same name.
        if (!memoryOk)
        {
            showStatus(translate("Your memory requirements could not be met"));
        }

        // Set up the microphone level display
        this.micMeter = new GradientBarPanel(this, micLevelBar, new ImageIcon(EvneRel.class.getResource("Icons/MikeGain.png")).getImage(), false);

        // Set up the output level display
        this.outputMeter = new GradientBarPanel(this, outputLevelBar, new ImageIcon(EvneRel.class.getResource("Icons/Output.png")).getImage(), false);

        // Set up the conductor meter
        this.conductorMeter = new GradientBarPanel(this, conductorMeterBar, new ImageIcon(EvneRel.class.getResource("Icons/Cond.png")).getImage(), true);

        // Set up the beat number display
        this.beatIndicator = new BeatCounterPanel(this, beatPanel);

        // Update settings in the GUI
        this.voicesSpinner.setModel(new SpinnerNumberModel(settings.voices, 2, 40, 1));
        // The spinner bounds limit what the user can enter: voices 2 to 40, extra periods 0 to 40,
        // beats till entry 1 to 2000, tempo 30 to 240, and taps 2 to 50. SpinnerNumberModel throws
        // IllegalArgumentException when the stored setting lies outside its bounds, and nothing
        // here catches it, so settings must already hold values in these ranges.
        this.extraPeriodsSpinner.setModel(new SpinnerNumberModel(settings.extraPeriods, 0, 40, 1));
        this.beatsTillEntrySpinner.setModel(new SpinnerNumberModel(settings.beatsTillEntry, 1, 2000, 1));
        this.tempoSpinner.setModel(new SpinnerNumberModel(settings.tempo, 30, 240, 1));
        // The Canon and Tempo panels share one column of leftPanel. Copying the beats spinner's
        // preferred size gives their spinners the same width.
        this.tempoSpinner.setPreferredSize(this.beatsTillEntrySpinner.getPreferredSize());
        this.tapsSpinner.setModel(new SpinnerNumberModel(settings.taps, 2, 50, 1));
        // positionModel 0..3 selects one of the four position orders. Any other value selects no
        // button.
        switch (settings.positionModel)
        {
          case 0:
              this.order1234Radio.setSelected(true);
              break;
          case 1:
              this.order1342Radio.setSelected(true);
              break;
          case 2:
              this.order1324Radio.setSelected(true);
              break;
          case 3:
              this.order3124Radio.setSelected(true);
              break;
          default:
              break;
        }
        // setSelected on a check box does not fire its action listeners, so settings.polar and
        // settings.firstInUnison stay as they were loaded.
        this.polarCheck.setSelected(settings.polar);
        this.firstInUnisonCheck.setSelected(settings.firstInUnison);
        // The gap is in deciseconds from 0 to 50 and the amplification in percent from 0 to 999.
        // The gap spinner copies the amplified spinner's size so the two line up in the unison
        // panel.
        this.unisonGapSpinner.setModel(new SpinnerNumberModel(settings.unisonGap, 0, 50, 1));
        this.amplifiedSpinner.setModel(new SpinnerNumberModel(settings.amplification, 0, 999, 1));
        this.unisonGapSpinner.setPreferredSize(this.amplifiedSpinner.getPreferredSize());
        this.unisonGapSpinner.setMinimumSize(this.amplifiedSpinner.getPreferredSize());
        // The file extra periods spinner has a minimum of 1, which showLength and saveFile rely on
        // when they subtract 1. The fade-out runs from 1 to 10 beats.
        this.fileExtraPeriodsSpinner.setModel(new SpinnerNumberModel(settings.fileExtraPeriods, 1, 20, 1));
        this.fadeOutSpinner.setModel(new SpinnerNumberModel(settings.fadeOutBeats, 1, 10, 1));
        this.maxOutputCheck.setSelected(settings.maxOutput);

        // Insert audio file types into the combo box
        updatingFields = true;
        AudioFileFormat.Type type;
        int formatIndex = 0;
        for (int index = 0; index < this.audioFileTypes.length; index++)
        {
            type = this.audioFileTypes[index];
            // An item reads like "*.wav (WAVE)", built from the type's extension and name. The
            // item index equals the index in audioFileTypes, and saveFile and formatSelected rely
            // on this when they turn getSelectedIndex back into a type.
            String item = "*." + type.getExtension() + " (" + type.toString() + ")";
            this.formatCombo.addItem(item);
            // Types are matched by their toString name. An unknown or empty fileFormat leaves the
            // first type selected.
            if (type.toString().equals(settings.fileFormat))
            {
                formatIndex = index;
            }
        }
        // updatingFields is still true during this call, so the selection event it fires is
        // ignored too.
        this.formatCombo.setSelectedIndex(formatIndex);
        updatingFields = false;

        // Refine the appearance of the Conductor
        Color color = this.conductorMeterPanel.getBackground();
        // The sum of the three color channels decides. A dark background of (80, 80, 80) sums to
        // 240 and is replaced by light gray (200, 200, 200); a light (238, 238, 238) sums to 714
        // and is kept.
        if (color.getGreen() + color.getRed() + color.getBlue() < 300)
        {
            this.conductorMeterPanel.setBackground(new Color(200, 200, 200));
        }
        // One Dimension, with its height set to 30, becomes the preferred size of both vertical
        // sliders. Their grid cells use vertical fill with weighty 1, so they still stretch to the
        // cell's height.
        Dimension dimension = this.conductorSlider.getPreferredSize();
        dimension.height = 30;
        this.conductorSlider.setPreferredSize(dimension);
        this.phonesSlider.setPreferredSize(dimension);

        // Refine the appearance of the Stereo slider
        dimension = this.stereoSlider.getPreferredSize();
        // A preferred width of 50 keeps the stereo slider short by default. Its cell uses
        // horizontal fill with weightx 1, so it still widens with the panel.
        dimension.width = 50;
        this.stereoSlider.setPreferredSize(dimension);

        // Update enabled states of buttons and menu items
        updateButtons();

        // Prepare the help browser
        HelpBrowser.open(getLocale().getLanguage(), new Dimension(800, 600), 150);

        // Create the audio engine
        try
        {
            // The RampTable is created before the engine because the engine receives it. The same
            // object later takes conductor slider levels in conductorVolumeChanged.
            this.volumeControl = new RampTable();
            this.audioEngine = new AudioEngine(this, this.volumeControl);
        }
        catch (Throwable th)
        {
            // Any Throwable from creating the engine ends the program after two error dialogs. The
            // first shows a general message. The second shows the exception and its stack trace,
            // one frame per line.
            JOptionPane.showMessageDialog(
                        this,
                        translate("EvneRel regrets to appear unfit for your audio system!"),
                        "EvneRel",
                        JOptionPane.ERROR_MESSAGE);

            StringBuffer text = new StringBuffer(translate("Error message:"));
            text.append("\r\n").append(th.toString());
            for (StackTraceElement stackEl : th.getStackTrace())
            {
                text.append("\r\n").append(stackEl.toString());
            }
            JOptionPane.showMessageDialog(
                        this,
                        text,
                        "EvneRel",
                        JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
        // startTimeMillis becomes the zero point for every millisToFrames conversion here;
        // applyTempo, resyncPlayback, refreshDisplay and recordingStarted all subtract it. It is
        // set after the engine exists and before the first applyTempo, which calls setTiming on
        // that engine.
        EvneRel.startTimeMillis = System.currentTimeMillis();
        // The first call runs while beatFrames still holds its initial 10, so the phase
        // computation has a nonzero divisor.
        applyTempo(true, settings.tempo, settings.beatsTillEntry);

        // Set initial values
        this.phonesSlider.setValue(25);
        // Both slider values are set only once the engine exists, because setValue fires the
        // sliders' change listeners when the value changes. A phones value of 25 is the one
        // applyVolume turns into exponent 1.0.
        this.stereoSlider.setValue(settings.stereoWidth);

        // Place the window
        pack();
        // A second pack is needed because the models, slider sizes and selections changed after
        // buildUi packed. The frame must fit the final preferred sizes before it is centered.
        HomePage.centerWindow(this, null, HomePage.getUsableBounds(this));

        // Create the refresh timer
        LematineCloseListener refreshListener = new LematineCloseListener(this);
        // A Swing Timer calls its listener on the event dispatch thread, here every 20 ms. The
        // same 20 ms appears as the look-ahead in refreshDisplay and resyncPlayback.
        this.refreshTimer = new Timer(20, refreshListener);

        // Start the refresh timer
        this.refreshTimer.start();

        // Focus on the Record button
        this.recordButton.requestFocusInWindow();
    }


    /**
     * Derives the beat number from the current time; -1 before beat 0.
     */
    final void updateBeatCounter()
    {
        // Example with startOffset 5000 and beatFrames 1000: elapsedTime 7999 gives beat 2, 8000
        // gives beat 3, and 4999 gives -1. Integer division truncates, so each beat number lasts
        // exactly beatFrames units.
        long difference = this.elapsedTime - this.startOffset;
        if (difference >= 0)
        {
            this.beatCounter = difference / this.beatFrames;
        }
        else
        {
            this.beatCounter = -1;
        }
    }


    /**
     * Applies new tempo and entry delay.
     * @param setInHardware whether to recompute the beat duration while keeping the beat phase
     * @param bpm beats per minute
     * @param delay beats till entry
     */
    final void applyTempo(boolean setInHardware, int bpm, int delay)
    {
        // With setInHardware false, beatFrames and startOffset stay as they are. Only the stored
        // tempo and delay change, and the engine is sent the same grid again.
        if (setInHardware)
        {
            // Deduce the offset as relative within one tick
            long elapsedMillis = System.currentTimeMillis() - EvneRel.startTimeMillis;
            // elapsedFrames is the time since startTimeMillis in engine units. playbackFrames is
            // that time measured from beat 0 of the current grid.
            long elapsedFrames = AudioEngine.millisToFrames(elapsedMillis);
            long playbackFrames = elapsedFrames - this.startOffset;
            // Fraction of the current beat already passed, from 0 to below 1. Example: beat 1000,
            // 250 into it, gives 0.25. The initial beatFrames of 10 gives a nonzero divisor on the
            // first call from the constructor.
            double offset = (playbackFrames % this.beatFrames) / (double)this.beatFrames;

            // Change the beat duration and keep the phase
            this.beatFrames = AudioEngine.millisToFrames((60000L + bpm / 2) / bpm);
            // The beat length is rounded to whole milliseconds before conversion: 120 bpm gives
            // (60000 + 60) / 120 = 500 ms, and 70 bpm gives 60035 / 70 = 857 ms. startOffset then
            // moves back by the same fraction of the new beat. With fraction 0.25 and a new
            // beatFrames of 2000, startOffset lands 500 units before now, so the phase is still a
            // quarter beat.
            this.startOffset = elapsedFrames - (long)(offset * this.beatFrames);
            updateBeatCounter();
        }
        // Both values are stored on every call, with or without setInHardware. settings.tempo is
        // the value recordPressed later hands to showCanon, and updateTempoFields reads both for
        // the Next length.
        settings.tempo = bpm;
        settings.beatsTillEntry = delay;

        // Pass the timing to the engine
        this.audioEngine.setTiming(this.beatFrames, this.startOffset, setInHardware);

        // Update the Length fields
        updateTempoFields();
    }


    /**
     * Displays the parameters of the current recording and marks it as available.
     * @param bpm the tempo of the recording
     */
    private void showCanon(int bpm)
    {
        // Set fields from the settings object
        this.voicesField.setText(Integer.toString(this.canonVoices = settings.voices));
        // Each assignment inside setText stores the recording's value and displays it at once.
        // canonVoices, extraPeriods and beatsTillEntry thus hold what was set when Record was
        // pressed or a voice was loaded. Later spinner changes alter only the Next values.
        this.extraPeriodsField.setText(Integer.toString(this.extraPeriods = settings.extraPeriods));
        this.beatsField.setText(Integer.toString(this.beatsTillEntry = settings.beatsTillEntry));
        // bpm is settings.tempo after a recording, or the value returned by loadVoice after
        // loading.
        this.currentTempoField.setText(Integer.toString(this.tempoBpm = bpm));
        // The Supplement count is voices plus extra periods; 4 voices with 2 extra periods shows
        // 6.
        this.supplementCountField.setText(Integer.toString(this.canonVoices + this.extraPeriods));
        // recordedBeatFrames keeps the beat length at this moment. saveFile multiplies the
        // fade-out beats by it, and recordingStarted aligns the count-in with it. For a loaded
        // voice it is the beatFrames of the current tempo setting, not one computed from the
        // detected bpm.
        this.recordedBeatFrames = this.beatFrames;
        this.canonReady = true;

        // Update the Length fields
        updateTempoFields();

        // tapsBeforeStart is taken from settings here, when a recording starts, and
        // recordingStarted reads it to size the count-in. Changing the Taps spinner later does not
        // affect a running count-in.
        this.tapsBeforeStart = settings.taps;
    }


    /**
     * Clears the fields of the current recording and marks it as unavailable.
     * @param message the message to show, e.g., the cause of error(s)
     */
    private void resetAfterError(String message)
    {
        // Clear the fields
        this.voicesField.setText("");
        // Only the displayed values are cleared. canonVoices, beatsTillEntry and tempoBpm keep
        // their numbers, but with canonReady false updateTempoFields never reads them.
        // extraPeriods is zeroed because updateButtons enables the Supplement controls only when
        // it is nonzero.
        this.extraPeriodsField.setText("");
        this.beatsField.setText("");
        this.currentTempoField.setText("");
        this.extraPeriods = 0;
        this.supplementCountField.setText("");
        this.currentLengthField.setText("");

        // Modify the state
        this.canonReady = false;
        // Any state, recording or paused included, returns to idle here, so updateButtons enables
        // Record and the menu items again.
        this.recordState = 0;
        this.beatIndicator.clearCount();

        // Inform the user
        showStatus(message);
        updateButtons();

        // Focus on the Record button
        this.recordButton.requestFocusInWindow();
    }


    /**
     * Clears the peak value and the warning flag.
     */
    final void clearPeak()
    {
        this.peakWarned = false;
        // Clearing the background removes the yellow that refreshDisplay sets on saturation.
        // Resetting peakWarned lets the next saturation warn again.
        this.peakField.setBackground(null);
        this.peakField.setText("");
    }


    /**
     * Displays the peak gain if the warning flag is not set.
     */
    final void updatePeakDisplay()
    {
        // savePeaks runs before peakLevel is read, as it does in refreshDisplay. While peakWarned
        // is set, the "> 100%!" text stays in the field instead of a number.
        this.audioEngine.savePeaks();
        if (!this.peakWarned)
        {
            // The percentage of full scale is truncated: a peak of 16384 gives (int)(100 * 16384 /
            // 32767) = 50, shown as "50%".
            int percent = (int)(100D * this.peakLevel / 32767);
            this.peakField.setText(Integer.toString(percent) + "%");
        }
    }


    /**
     * Starts the playback.
     * @param unisonChecked whether the Unison button started it
     */
    private void startPlaying(boolean unisonChecked)
    {
        // Only when idle and a recording exists
        if (this.recordState != 0 || !this.canonReady)
        {
            // Nothing happens while busy or when no recording has been made or loaded.
            return;
        }
        // A null engine or a false result from startPlayback gives a beep and a status message and
        // leaves the state idle. The engine receives the position order, whether Unison started
        // it, and whether Supplement is ticked.
        if (this.audioEngine == null || !this.audioEngine.startPlayback(settings.positionModel, unisonChecked, this.supplementCheck.isSelected()))
        {
            Toolkit.getDefaultToolkit().beep();
            showStatus(translate("Unknown error, sorry. Please report the circumstances"));
            return;
        }

        // refreshDisplay stops updating the conductor meter in state 3, so it is zeroed here;
        // otherwise it would keep its last height through the whole playback.
        resetConductorMeter();

        // Update state and inform the user
        this.recordState = 3;
        showStatus(translate("Playing ... (press Stop to stop)"));
        // Focus moves to Stop so the keyboard can end playback at once.
        this.stopButton.requestFocusInWindow();
        updateButtons();
    }


    /**
     * Passes the playback volume and the stereo width to the engine.
     * @param index the volume slider value
     */
    private void applyVolume(final int index)
    {
        // The slider value is divided by 25: 0 gives 0, 25 gives 1.0 and 50 gives 2.0. With the
        // JSlider default range of 0 to 100 the exponent reaches at most 4.0.
        final double exponent = (double)index / 25d;

        // settings.stereoWidth is the stereo slider value. Dividing by 100 turns its default 0..100
        // range into 0..1.
        this.audioEngine.setGain(exponent, settings.stereoWidth / 100.0, settings.positionModel);
    }


    /**
     * Resets the Conductor meter.
     */
    private void resetConductorMeter()
    {
        this.conductorMeter.setPosition(0);
    }


    /**
     * Synchronizes beat positions between audio and display.
     */
    final void resyncPlayback()
    {
        // Beat 0 is placed half a beat before a point 20 ms from now. With beatFrames 1000, the
        // next refresh sees phase 0.5, so the conductor meter is at zero, and the next beat number
        // arrives 500 units later. Passing true makes the engine take over the new grid.
        long playbackMillis = System.currentTimeMillis() + 20 - EvneRel.startTimeMillis;
        long playbackFrame = (long)AudioEngine.millisToFrames(playbackMillis) - this.beatFrames / 2;
        this.startOffset = playbackFrame;
        updateBeatCounter();

        this.audioEngine.setTiming(this.beatFrames, this.startOffset, true);
    }


    /**
     * Updates enabled state of all buttons and similar controls.
     * Depends on the main state.
     */
    final void updateButtons()
    {
        // Recording can only start when idle
        this.recordButton.setEnabled(this.recordState == 0);

        // Aborting is possible once the recording is running
        this.abortButton.setEnabled(this.recordState == 2 && !this.recordPending);

        // Playing needs an idle state and a recording
        this.playButton.setEnabled(this.recordState == 0 && this.canonReady);
        // Play and Unison follow the same rule, and startPlaying checks the same state again for
        // both.
        this.unisonButton.setEnabled(this.recordState == 0 && this.canonReady);

        // Stopping only during playback
        this.stopButton.setEnabled(this.recordState == 3);

        // The tempo can be changed except during recording
        this.tempoSpinner.setEnabled(this.recordState != 2);

        // The position order can only be changed when idle
        this.order1234Radio.setEnabled(this.recordState == 0);
        // The position buttons and their label are disabled in every state except idle, so the
        // voice order cannot change while recording, playing or during a dialog.
        this.order1342Radio.setEnabled(this.recordState == 0);
        this.order1324Radio.setEnabled(this.recordState == 0);
        this.order3124Radio.setEnabled(this.recordState == 0);
        this.positionLabel.setEnabled(this.recordState == 0);

        // The supplement only applies with extra periods
        boolean enabled = this.recordState == 0 && this.extraPeriods != 0;
        // With extraPeriods 0 there is nothing to add as voices, so the Supplement controls are
        // disabled. The check box keeps its ticked state, and updateTempoFields and startPlaying
        // still read isSelected.
        this.supplementCheck.setEnabled(enabled);
        this.supplementCountField.setEnabled(enabled);
        this.voicesUnitLabel.setEnabled(enabled);

        // The multivoice parameters only apply with First in unison
        this.unisonGapSpinner.setEnabled(settings.firstInUnison);
        // These controls follow the setting alone, not recordState. When First in unison is on,
        // Gap and Amplified stay usable during recording and playback.
        this.amplifiedSpinner.setEnabled(settings.firstInUnison);
        this.gapLabel.setEnabled(settings.firstInUnison);
        this.gapUnitLabel.setEnabled(settings.firstInUnison);
        this.amplifiedLabel.setEnabled(settings.firstInUnison);
        this.amplifiedUnitLabel.setEnabled(settings.firstInUnison);

        // File operations only when idle
        this.saveResultItem.setEnabled(this.recordState == 0 && this.canonReady);
        // Saving needs an available recording, while loading only needs the idle state because it
        // replaces whatever is there.
        this.saveVoiceItem.setEnabled(this.recordState == 0 && this.canonReady);
        this.saveButton.setEnabled(this.recordState == 0 && this.canonReady);
        this.loadVoiceItem.setEnabled(this.recordState == 0);

        // Profiles only when idle
        this.saveProfileItem.setEnabled(this.recordState == 0);
        // Restore also needs at least one stored profile, as settings.hasPresets reports.
        this.restoreItem.setEnabled(this.recordState == 0 && settings.hasPresets());

        // Settings dialogs only when idle
        this.audioSettingsItem.setEnabled(this.recordState == 0);
        this.memoryItem.setEnabled(this.recordState == 0);

        // Help and About except during recording
        this.helpItem.setEnabled(this.recordState != 2);

        // Help and About stay enabled during playback and dialogs. Their handlers check the state
        // again, and aboutSelected acts only when idle.
        this.aboutItem.setEnabled(this.recordState != 2);
    }


    /**
     * Saves settings and exits.
     */
    final void quit()
    {
        // Overwrite the settings file with current settings
        if (settings != null)
        {
            // Commit pending spinner edits
            try
            {
                // commitEdit parses the text typed into a spinner's editor and, if it is valid,
                // sets it as the value, which fires the spinner's change listeners. Text that does
                // not parse throws a ParseException, which is ignored here, and the last valid
                // value stays.
                this.voicesSpinner.commitEdit();
            }
            catch (Throwable th)
            {
            }
            try
            {
                this.beatsTillEntrySpinner.commitEdit();
            }
            catch (Throwable th)
            {
            }
            try
            {
                this.extraPeriodsSpinner.commitEdit();
            }
            catch (Throwable th)
            {
            }
            try
            {
                this.tempoSpinner.commitEdit();
            }
            catch (Throwable th)
            {
            }
            try
            {
                this.tapsSpinner.commitEdit();
            }
            catch (Throwable th)
            {
            }
            try
            {
                this.fileExtraPeriodsSpinner.commitEdit();
            }
            catch (Throwable th)
            {
            }
            try
            {
                this.fadeOutSpinner.commitEdit();
            }
            catch (Throwable th)
            {
            }
            // The settings are written to settingsFile, which main set from a -I argument, from
            // the relaunch arguments or to the default EvneRel.ini.
            settings.save(settingsFile);
        }
        // settings is cleared before the exit, so the null check above skips a second save if quit
        // is entered again before the process ends.
        settings = null;

        // Exit the whole app immediately
        System.exit(0);
    }


    /**
     * Translates a text to the current locale, or returns the text itself
     * if there's a lookup error.
     */
    public static String translate(String text)
    {
        try
        {
            String translation;
            // ResourceBundle.getString throws MissingResourceException for an unknown key instead
            // of returning null, and a null bundle throws NullPointerException. Both end in the
            // catch, so a text without a translation is shown in English as written.
            return (translation = messages.getString(text)) != null ? translation : text;
        }
        catch (Exception e)
        {
            return text;
        }
    }


    /**
     * Invokes the File Saving dialog and saves.
     * @param saveResult whether to save the result or one voice
     */
    private void saveFile(boolean saveResult)
    {
        // Only when idle
        if (this.recordState != 0)
        {
            return;
        }

        // Clear the status line
        showStatus(translate(" "));

        // No sound will be played during the dialog
        pauseEngine();

        // Commit pending spinner edits
        try
        {
            // The four File panel spinners are committed first, so values typed but not yet
            // confirmed are applied before the export reads its parameters from settings.
            this.unisonGapSpinner.commitEdit();
        }
        catch (Throwable th)
        {
        }
        try
        {
            this.amplifiedSpinner.commitEdit();
        }
        catch (Throwable th)
        {
        }
        try
        {
            this.fileExtraPeriodsSpinner.commitEdit();
        }
        catch (Throwable th)
        {
        }
        try
        {
            this.fadeOutSpinner.commitEdit();
        }
        catch (Throwable th)
        {
        }

        // Remember the cursor
        Cursor oldCursor = this.getCursor();
        // Every failure below is raised as an Exception whose message becomes the status text. The
        // catch beeps and shows it, and the cursor and engine are restored after the catch either
        // way. Cancelling is reported the same way as an error.
        try
        {
            // No audio file format types?
            if (this.audioFileTypes.length == 0)
            {
                throw new Exception(translate("No audio file support"));
            }

            // Get the selected audio format to know the extension and filter title
            AudioFileFormat.Type fileType = this.audioFileTypes[this.formatCombo.getSelectedIndex()];
            // The combo box index can be used directly on audioFileTypes because the constructor
            // added one item per type, in the same order.
            String extension = "." + fileType.getExtension();

            JFileChooser fileChooser = new JFileChooser();

            // Start in the last used directory
            try
            {
                // lastDirectory holds the directory of the last successful save or load. An empty
                // one keeps the chooser's default directory.
                if (settings.lastDirectory.length() != 0)
                {
                    fileChooser.setCurrentDirectory(new File(settings.lastDirectory));
                }
            }
            catch (Throwable th)
            {
            }
            // Make an array containing a single file extension
            String[] fileExtensions = {extension};
            // The chooser lists only files with the selected format's extension, under a filter
            // titled with the type name.
            fileChooser.setFileFilter(new ExtensionFileFilter(fileExtensions, fileType.toString()));
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.setDialogTitle(saveResult ? translate("Save result") : translate("Save one voice"));
            int result = fileChooser.showDialog(this, translate("Save"));
            if (result != JFileChooser.APPROVE_OPTION)
            {
                throw new Exception(translate("Saving cancelled"));
            }

            File fileSaving = fileChooser.getSelectedFile();
            String fileName = fileSaving.getName().toLowerCase();

            // Append the extension if missing
            if (!fileName.endsWith(extension.toLowerCase()))
            {
                // Example with WAVE: "take1" becomes "take1.wav", while "take1.WAV" is kept
                // because the test compares in lower case.
                fileSaving = new File(fileSaving.getAbsolutePath() + extension);
            }
            // Adding the extension can produce the name of an existing folder, such as one called
            // take1.wav; that case is treated as a cancel.
            if (fileSaving.isDirectory())
            {
                throw new Exception(translate("Saving cancelled"));
            }
            if (fileSaving.exists())
            {
                // An existing file must be writable before the user is asked anything. After the
                // user confirms, it is deleted so that createNewFile below can succeed.
                if (!fileSaving.canWrite())
                {
                    throw new Exception(translate("Cannot overwrite this file"));
                }

                // Show confirmation dialog if the file already exists
                result = JOptionPane.showConfirmDialog(
                            this,
                            translate("Overwrite the file ") + fileSaving.getAbsolutePath() + "?",
                            "EvneRel",
                            JOptionPane.OK_CANCEL_OPTION);
                if (result != JOptionPane.OK_OPTION)
                {
                    throw new Exception(translate("Saving cancelled"));
                }

                // Delete the original file
                try
                {
                    // File.delete reports failure by returning false rather than throwing. This
                    // catch therefore handles only exceptions such as SecurityException, and a
                    // file that could not be deleted makes createNewFile return false below.
                    fileSaving.delete();
                }
                catch (Throwable th)
                {
                    throw new Exception(translate("Saving failed: Could not overwrite"));
                }
            }

            // Create the file
            try
            {
                // createNewFile returns false when the file already exists. The exception with the
                // empty message is caught right away and replaced by the translated create error.
                if (!fileSaving.createNewFile())
                {
                    throw new Exception("");
                }
            }
            catch (Throwable th)
            {
                throw new Exception(translate("Saving failed: Could not create the file"));
            }

            // Show the wait cursor
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // realGain stays 0 for a single voice. Only exportTrack returns a value, and any
            // nonzero value is reported as a percentage in the status line.
            int realGain = 0;

            // Save result or voice
            if (saveResult)
            {
                // One less than the file extra periods setting is passed, so the spinner minimum
                // of 1 becomes 0. The fade-out length is beats times recordedBeatFrames, measured
                // at the recording's tempo: 3 beats at 1000 units per beat gives 3000.
                realGain = this.audioEngine.exportTrack(
                            fileSaving,
                            this.supplementCheck.isSelected(),
                            settings.fileExtraPeriods - 1,
                            settings.fadeOutBeats * this.recordedBeatFrames,
                            this.audioFileTypes[this.formatCombo.getSelectedIndex()],
                            settings.positionModel,
                            settings.firstInUnison,
                            settings.unisonGap,
                            settings.amplification,
                            settings.maxOutput);
            }
            else
            {
                this.audioEngine.exportAudio(fileSaving, this.audioFileTypes[this.formatCombo.getSelectedIndex()]);
            }

            // Inform the user
            if (realGain == 0)
            {
                showStatus(translate("Saved successfully"));
            }
            else
            {
                showStatus(translate("Saved successfully; unison amplification dimmed the multivoice part by ") + String.valueOf(realGain) + "%");
            }
            // This line runs only when nothing above threw, so lastDirectory changes only after a
            // successful save, and the next save or load chooser starts in that folder.
            settings.lastDirectory = fileSaving.getParent();
        }
        catch (Throwable ex)
        {
            // Give the user an audible cue
            Toolkit.getDefaultToolkit().beep();
            // An exception without a message gives a null text, which leaves the status line
            // empty.
            showStatus(ex.getMessage());
        }
        // Restore the original cursor
        this.setCursor(oldCursor);

        // Resume sound playback
        resumeEngine();
    }


    /**
     * Displays the message given.
     */
    private void showStatus(String message)
    {
        this.statusLabel.setText(message);
    }


    /**
     * Updates the length mm:ss fields.
     */
    final void updateTempoFields()
    {
        // Length for the next recording
        if (this.supplementCheck.isSelected())
        {
            // With Supplement ticked, the extra periods count as more voices with no extra periods
            // left: 4 voices and 2 extra periods are measured as 6 voices and 0 extra periods.
            showLength(this.nextLengthField, settings.voices + settings.extraPeriods, 0, settings.beatsTillEntry, settings.tempo);
        }
        else
        {
            showLength(this.nextLengthField, settings.voices, settings.extraPeriods, settings.beatsTillEntry, settings.tempo);
        }
        // Without an available recording only the Next length is shown.
        if (!this.canonReady)
        {
            this.currentLengthField.setText("");
            return;
        }

        // Length for the current recording
        if (this.supplementCheck.isSelected())
        {
            // The Current length uses the values fixed by showCanon. It changes only through
            // Supplement and the settings that showLength reads itself: First in unison, file
            // extra periods and the gap.
            showLength(this.currentLengthField, this.canonVoices + this.extraPeriods, 0, this.beatsTillEntry, this.tempoBpm);
        }
        else
        {
            showLength(this.currentLengthField, this.canonVoices, this.extraPeriods, this.beatsTillEntry, this.tempoBpm);
        }
    }


    /**
     * Displays the length of the result as minutes:seconds.
     * @param field the text field to display the length
     * @param voices number of voices
     * @param extraPeriods number of extra periods
     * @param beatsTillEntry number of beats till entry
     * @param bpm beats per minute
     */
    private static void showLength(JTextField field, int voices, int extraPeriods, int beatsTillEntry, int bpm)
    {
        // Worked case: 3 voices, 1 extra period, fileExtraPeriods 1 and 4 beats till entry give 1
        // + 2 * 3 = 7 steps and 1 + (7 + 1 - 1) * 4 = 29 beats.
        int beatCount = extraPeriods + 2 * voices;
        if (settings.firstInUnison)
        {
            // First in unison adds extraPeriods + voices more steps, so the example becomes 11 steps
            // and 45 beats.
            beatCount += extraPeriods + voices;
        }
        // settings.fileExtraPeriods comes from a spinner with minimum 1, so fileExtraPeriods - 1 is
        // never negative.
        int playingTimeUniform = 1 + (beatCount + settings.fileExtraPeriods - 1) * beatsTillEntry;
        // Beats divided by beats per minute gives minutes. The 45 beats at 60 bpm make 0.75
        // minutes.
        double dlen = (double)playingTimeUniform / bpm;
        // The gap is in deciseconds and dividing by 600 turns it into minutes: 30 deciseconds add
        // 0.05 minutes, which is 3 seconds.
        if (settings.firstInUnison)
        {
            dlen += (double)settings.unisonGap / 600; // Gap in deciseconds
        }

        // Whole minutes
        int minutes = (int)Math.floor(dlen);

        // Remaining seconds
        int seconds = (int)((dlen - minutes) * 60);
        // Seconds are truncated, not rounded, and padded to two digits. 0.75 minutes shows as
        // 0:45, adding the 3 second gap gives 0.8 minutes and 0:48, and 5 seconds shows as 0:05.
        String secondsString = seconds >= 10 ? Integer.toString(seconds) : '0' + Integer.toString(seconds);
        field.setText(Integer.toString(minutes) + ':' + secondsString);
    }


    /**
     * Pauses the engine while a dialog is open.
     */
    final void pauseEngine()
    {
        // In state 4 refreshDisplay updates only the microphone meter. The conductor meter is
        // zeroed because it is not refreshed while paused.
        this.recordState = 4;

        this.audioEngine.pausePlayback();

        this.resetConductorMeter();
    }


    /**
     * Resumes the engine after a dialog.
     */
    final void resumeEngine()
    {
        // The state always returns to idle, whatever it was before pauseEngine; each caller in
        // this class checks for idle before pausing. resyncPlayback then restarts the beat grid
        // from the current time, since the clock kept running while the dialog was open.
        this.recordState = 0;

        this.audioEngine.resumePlayback();

        this.resyncPlayback();
    }


    /**
     * Creates and lays out the controls. Called from the constructor.
     */
    private void buildUi()
    {
        // positionGroup keeps the four order buttons mutually exclusive. It must exist before they
        // are added to it further down.
        this.positionGroup = new ButtonGroup();
        GridBagConstraints gridBagConstraints;
        
        // Prepare the elements
        this.contentPanel = new JPanel();
        // All components are created before any of them is configured or placed, so the layout
        // code below can refer to any of them in any order.
        this.mainPanel = new JPanel();
        this.leftPanel = new JPanel();
        this.canonPanel = new JPanel();
        this.nextVoiceLabel = new JLabel();
        this.currentVoiceLabel = new JLabel();
        this.voicesLabel = new JLabel();
        this.voicesSpinner = new JSpinner();
        this.voicesField = new JTextField();
        this.beatsTillEntrySpinner = new JSpinner();
        this.beatsField = new JTextField();
        this.extraPeriodsSpinner = new JSpinner();
        this.extraPeriodsField = new JTextField();
        this.extraPeriodsLabel = new JLabel();
        this.secondVoicePanel = new JPanel();
        this.secondVoiceLabel = new JLabel();
        this.beatsTillEntryLabel = new JLabel();
        this.tempoPanel = new JPanel();
        this.beatsPerMinuteLabel = new JLabel();
        this.tempoSpinner = new JSpinner();
        this.currentTempoField = new JTextField();
        this.nextBeatLabel = new JLabel();
        this.currentBeatLabel = new JLabel();
        this.recordingPanel = new JPanel();
        this.recordingInnerPanel = new JPanel();
        this.tapsLabel = new JLabel();
        this.tapsSpinner = new JSpinner();
        this.micIcon = new JLabel();
        this.peakField = new JTextField();
        this.maxGainLabel = new JLabel();
        this.recordPanel = new JPanel();
        this.abortButton = new JButton();
        this.recordButton = new JButton();
        this.recordMeterPanel = new JPanel();
        this.micLevelBar = new JPanel();
        this.conductorPanel = new JPanel();
        this.conductorInnerPanel = new JPanel();
        this.conductorSlider = new JSlider();
        this.volumeIcon = new JLabel();
        this.audibleBox = new JCheckBox();
        this.polarCheck = new JCheckBox();
        this.conductorMeterPanel = new JPanel();
        this.conductorMeterBar = new JPanel();
        this.beatPanel = new JPanel();
        this.playingPanel = new JPanel();
        this.playPanel = new JPanel();
        this.phonesSlider = new JSlider();
        this.phonesIcon = new JLabel();
        this.phonesLevelPanel = new JPanel();
        this.outputLevelBar = new JPanel();
        this.positionPanel = new JPanel();
        this.positionLabel = new JLabel();
        this.order1234Radio = new JRadioButton();
        this.order1342Radio = new JRadioButton();
        this.order1324Radio = new JRadioButton();
        this.order3124Radio = new JRadioButton();
        this.centerIcon = new JLabel();
        this.broadIcon = new JLabel();
        this.stereoSlider = new JSlider();
        this.supplementPanel = new JPanel();
        this.supplementCheck = new JCheckBox();
        this.supplementCountField = new JTextField();
        this.voicesUnitLabel = new JLabel();
        this.buttonPanel = new JPanel();
        this.playButton = new JButton();
        this.stopButton = new JButton();
        this.unisonButton = new JButton();
        this.filePanel = new JPanel();
        this.formatCombo = new JComboBox();
        this.fileFormatLabel = new JLabel();
        this.extraPeriodsFileLabel = new JLabel();
        this.fileExtraPeriodsSpinner = new JSpinner();
        this.fadeOutSpinner = new JSpinner();
        this.fadeOutPanel = new JPanel();
        this.beatsUnitLabel = new JLabel();
        this.fadeOutLabel = new JLabel();
        this.maxOutputCheck = new JCheckBox();
        this.saveButton = new JButton();
        this.lengthPanel = new JPanel();
        this.lengthTitleLabel = new JLabel();
        this.nextLengthField = new JTextField();
        this.nextLengthLabel = new JLabel();
        this.currentLengthLabel = new JLabel();
        this.currentLengthField = new JTextField();
        this.unisonBorderPanel = new JPanel();
        this.unisonPanel = new JPanel();
        this.firstInUnisonCheck = new JCheckBox();
        this.unisonGapSpinner = new JSpinner();
        this.amplifiedSpinner = new JSpinner();
        this.gapPanel = new JPanel();
        this.gapLabel = new JLabel();
        this.gapUnitLabel = new JLabel();
        this.amplifiedPanel = new JPanel();
        this.amplifiedLabel = new JLabel();
        this.amplifiedUnitLabel = new JLabel();
        this.bottomSeparator = new JSeparator();
        this.statusLabel = new JLabel();
        this.menuBar = new JMenuBar();
        this.fileMenu = new JMenu();
        this.saveResultItem = new JMenuItem();
        this.saveVoiceItem = new JMenuItem();
        this.fileSeparator = new JSeparator();
        this.loadVoiceItem = new JMenuItem();
        this.fileMenuSeparator = new JPopupMenu.Separator();
        this.quitItem = new JMenuItem();
        this.profileMenu = new JMenu();
        this.saveProfileItem = new JMenuItem();
        this.restoreItem = new JMenuItem();
        this.settingsMenu = new JMenu();
        this.audioSettingsItem = new JMenuItem();
        this.memoryItem = new JMenuItem();
        this.helpMenu = new JMenu();
        this.helpItem = new JMenuItem();
        this.aboutItem = new JMenuItem();

        // Define the default close operation; add a cleanup handler
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        // DO_NOTHING_ON_CLOSE means the close box alone never hides or disposes the frame. What
        // happens on closing is left to the window listener added here.
        addWindowListener(new WindowCloseHandler(this));

        // Every container uses GridBagLayout. Grid numbers such as 10, 20 and 30 only set the
        // relative order; unused rows and columns take no space, which leaves room to put controls
        // between existing ones.
        getContentPane().setLayout(new GridBagLayout());
        this.contentPanel.setLayout(new GridBagLayout());
        this.mainPanel.setLayout(new GridBagLayout());
        this.leftPanel.setLayout(new GridBagLayout());
        this.canonPanel.setBorder(BorderFactory.createTitledBorder(translate("Canon")));
        this.canonPanel.setLayout(new GridBagLayout());
        this.nextVoiceLabel.setText(translate("Next"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        // The Canon panel has three columns: labels in column 10, the Next spinners in column 20
        // and the read-only Current fields in column 30, with row 10 holding the two headings.
        this.canonPanel.add(this.nextVoiceLabel, gridBagConstraints);
        this.currentVoiceLabel.setText(translate("Current"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.insets = new Insets(5, 10, 0, 4);
        this.canonPanel.add(this.currentVoiceLabel, gridBagConstraints);
        this.voicesLabel.setText(translate("Number of voices"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 5, 0, 0);
        this.canonPanel.add(this.voicesLabel, gridBagConstraints);
        // Each spinner and button gets its own listener object, which is given this window.
        this.voicesSpinner.addChangeListener(
                    new LematineChangeRelayB(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 5, 0, 0);
        this.canonPanel.add(this.voicesSpinner, gridBagConstraints);
        // The Current fields are read-only. showCanon fills them and resetAfterError empties them;
        // four columns leave room for beat counts up to 2000.
        this.voicesField.setColumns(4);
        this.voicesField.setEditable(false);
        this.voicesField.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 10, 0, 4);
        this.canonPanel.add(this.voicesField, gridBagConstraints);
        this.beatsTillEntrySpinner.addChangeListener(
                    new LematineChangeRelayD(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(7, 5, 0, 0);
        this.canonPanel.add(this.beatsTillEntrySpinner, gridBagConstraints);
        this.beatsField.setColumns(4);
        this.beatsField.setEditable(false);
        this.beatsField.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(7, 10, 0, 4);
        this.canonPanel.add(this.beatsField, gridBagConstraints);
        this.extraPeriodsSpinner.addChangeListener(
                    new LematineChangeRelayE(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 36;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(7, 5, 10, 0);
        this.canonPanel.add(this.extraPeriodsSpinner, gridBagConstraints);
        this.extraPeriodsField.setColumns(4);
        this.extraPeriodsField.setEditable(false);
        this.extraPeriodsField.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 36;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(7, 10, 10, 4);
        this.canonPanel.add(this.extraPeriodsField, gridBagConstraints);
        this.extraPeriodsLabel.setText(translate("Extra periods"));
        this.extraPeriodsLabel.setToolTipText(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 36;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(7, 5, 10, 0);
        this.canonPanel.add(this.extraPeriodsLabel, gridBagConstraints);
        // secondVoicePanel stacks "Beats till entry" above "of the 2nd voice", so the two-line
        // label fills the cell left of the spinner in row 30.
        this.secondVoicePanel.setLayout(new GridBagLayout());
        this.secondVoiceLabel.setText(translate("of the 2nd voice"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        this.secondVoicePanel.add(this.secondVoiceLabel, gridBagConstraints);
        this.beatsTillEntryLabel.setText(translate("Beats till entry"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        this.secondVoicePanel.add(this.beatsTillEntryLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(7, 5, 0, 0);
        this.canonPanel.add(this.secondVoicePanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 2, 4);
        // Canon (row 10) and Tempo (row 15) share column 5 of leftPanel, and Recording and
        // Conductor sit in columns 10 and 20. Those two use gridheight 0, which equals
        // GridBagConstraints.REMAINDER, so they extend down to the last row.
        this.leftPanel.add(this.canonPanel, gridBagConstraints);
        this.tempoPanel.setBorder(BorderFactory.createTitledBorder(translate("Tempo")));
        this.tempoPanel.setLayout(new GridBagLayout());
        this.beatsPerMinuteLabel.setText(translate("Beats per minute"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 40;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 5, 10, 0);
        this.tempoPanel.add(this.beatsPerMinuteLabel, gridBagConstraints);
        this.tempoSpinner.addChangeListener(
                    new LematineChangeRelayF(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 40;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 5, 10, 0);
        this.tempoPanel.add(this.tempoSpinner, gridBagConstraints);
        this.currentTempoField.setColumns(4);
        this.currentTempoField.setEditable(false);
        this.currentTempoField.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 40;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(3, 10, 10, 4);
        this.tempoPanel.add(this.currentTempoField, gridBagConstraints);
        this.nextBeatLabel.setText(translate("Next"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 10;
        this.tempoPanel.add(this.nextBeatLabel, gridBagConstraints);
        this.currentBeatLabel.setText(translate("Current"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.insets = new Insets(0, 10, 0, 4);
        this.tempoPanel.add(this.currentBeatLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        this.leftPanel.add(this.tempoPanel, gridBagConstraints);
        this.recordingPanel.setBorder(BorderFactory.createTitledBorder(translate("Recording")));
        this.recordingPanel.setLayout(new GridBagLayout());
        this.recordingInnerPanel.setLayout(new GridBagLayout());
        this.tapsLabel.setText(translate("Taps before start"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        this.recordingInnerPanel.add(this.tapsLabel, gridBagConstraints);
        this.tapsSpinner.addChangeListener(
                    new LematineChangeRelayG(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        this.recordingInnerPanel.add(this.tapsSpinner, gridBagConstraints);
        this.micIcon.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Mike.png")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 40;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 18, 3, 12);
        this.recordingInnerPanel.add(this.micIcon, gridBagConstraints);
        // The peak field is read-only. updatePeakDisplay writes a percentage into it and
        // refreshDisplay writes the saturation warning.
        this.peakField.setColumns(5);
        this.peakField.setEditable(false);
        this.peakField.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 70;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        this.recordingInnerPanel.add(this.peakField, gridBagConstraints);
        this.maxGainLabel.setText(translate("Maximal gain"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 60;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(8, 0, 4, 0);
        this.recordingInnerPanel.add(this.maxGainLabel, gridBagConstraints);
        this.recordPanel.setLayout(new GridBagLayout());
        this.abortButton.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Stop.png")));
        this.abortButton.setText(translate("Abort"));
        // Record sits in row 8 of recordPanel and Abort in row 10, 10 pixels below it. Abort
        // shares the Stop icon with the Stop button.
        this.abortButton.addActionListener(
                    new LematineActionRelayM(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        this.recordPanel.add(this.abortButton, gridBagConstraints);
        this.recordButton.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Record.png")));
        this.recordButton.setText(translate("Record"));
        this.recordButton.addActionListener(
                    new LematineActionRelayN(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.recordPanel.add(this.recordButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 100;
        gridBagConstraints.gridwidth = 30;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weighty = 1.0;
        this.recordingInnerPanel.add(this.recordPanel, gridBagConstraints);
        this.recordMeterPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        this.recordMeterPanel.setLayout(new GridBagLayout());
        // The level bars are held at 8 by 128 pixels by equal minimum, preferred and maximum
        // sizes. The meters created in the constructor draw into them, and 128 is the largest
        // position refreshDisplay gives them.
        this.micLevelBar.setBackground(new Color(255, 160, 170));
        this.micLevelBar.setMaximumSize(new Dimension(8, 128));
        this.micLevelBar.setMinimumSize(new Dimension(8, 128));
        this.micLevelBar.setPreferredSize(new Dimension(8, 128));
        this.micLevelBar.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.insets = new Insets(4, 2, 4, 2);
        this.recordMeterPanel.add(this.micLevelBar, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 40;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 20, 0, 13);
        this.recordingInnerPanel.add(this.recordMeterPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.insets = new Insets(0, 7, 0, 0);
        this.recordingPanel.add(this.recordingInnerPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        this.leftPanel.add(this.recordingPanel, gridBagConstraints);
        this.conductorPanel.setBorder(BorderFactory.createTitledBorder(translate("Conductor")));
        this.conductorPanel.setLayout(new GridBagLayout());
        this.conductorInnerPanel.setRequestFocusEnabled(false);
        this.conductorInnerPanel.setLayout(new GridBagLayout());
        this.conductorSlider.setOrientation(SwingConstants.VERTICAL);
        // The sliders cannot take focus, so keyboard focus stays on the buttons that request it,
        // such as Record and Stop.
        this.conductorSlider.setFocusable(false);
        this.conductorSlider.addChangeListener(
                    new LematineChangeRelayH(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        this.conductorInnerPanel.add(this.conductorSlider, gridBagConstraints);
        this.volumeIcon.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Volume.png")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        this.conductorInnerPanel.add(this.volumeIcon, gridBagConstraints);
        this.audibleBox.setText(translate("Audible"));
        this.audibleBox.addActionListener(
                    new LematineActionRelayO(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.insets = new Insets(5, 0, 0, 3);
        this.conductorInnerPanel.add(this.audibleBox, gridBagConstraints);
        this.polarCheck.setText(translate("Polar"));
        this.polarCheck.addActionListener(
                    new LematineActionRelayP(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 15;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 2, 3);
        this.conductorInnerPanel.add(this.polarCheck, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(3, 0, 5, 0);
        this.conductorPanel.add(this.conductorInnerPanel, gridBagConstraints);
        this.conductorMeterPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        this.conductorMeterPanel.setLayout(new GridBagLayout());
        this.conductorMeterBar.setBackground(new Color(153, 153, 153));
        this.conductorMeterBar.setMaximumSize(new Dimension(8, 128));
        this.conductorMeterBar.setMinimumSize(new Dimension(8, 128));
        this.conductorMeterBar.setPreferredSize(new Dimension(8, 128));
        this.conductorMeterBar.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 10;
        gridBagConstraints.insets = new Insets(4, 0, 0, 0);
        this.conductorMeterPanel.add(this.conductorMeterBar, gridBagConstraints);
        // The 40 by 40 dark panel under the conductor bar holds the beat number drawn by the
        // BeatCounterPanel made in the constructor.
        this.beatPanel.setBackground(new Color(102, 102, 102));
        this.beatPanel.setMaximumSize(new Dimension(40, 40));
        this.beatPanel.setMinimumSize(new Dimension(40, 40));
        this.beatPanel.setPreferredSize(new Dimension(40, 40));
        this.beatPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(0, 2, 4, 2);
        this.conductorMeterPanel.add(this.beatPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.insets = new Insets(3, 5, 5, 5);
        this.conductorPanel.add(this.conductorMeterPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.leftPanel.add(this.conductorPanel, gridBagConstraints);
        
        // leftPanel spans the first row of mainPanel. Playing sits below it in column 10, and File
        // is to its right in column 20, reaching down with gridheight 0.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 2, 0);
        this.mainPanel.add(this.leftPanel, gridBagConstraints);
        
        this.playingPanel.setBorder(BorderFactory.createTitledBorder(translate("Playing")));
        this.playingPanel.setLayout(new GridBagLayout());
        this.playPanel.setLayout(new GridBagLayout());
        this.phonesSlider.setOrientation(SwingConstants.VERTICAL);
        this.phonesSlider.setFocusable(false);
        this.phonesSlider.addChangeListener(
                    new LematineChangeRelayI(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 50;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        this.playPanel.add(this.phonesSlider, gridBagConstraints);
        this.phonesIcon.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Phones.png")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 40;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(0, 0, 3, 15);
        this.playPanel.add(this.phonesIcon, gridBagConstraints);
        this.phonesLevelPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        this.phonesLevelPanel.setLayout(new GridBagLayout());
        this.outputLevelBar.setBackground(new Color(140, 150, 255));
        this.outputLevelBar.setMaximumSize(new Dimension(8, 128));
        this.outputLevelBar.setMinimumSize(new Dimension(8, 128));
        this.outputLevelBar.setPreferredSize(new Dimension(8, 128));
        this.outputLevelBar.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.insets = new Insets(4, 2, 4, 2);
        this.phonesLevelPanel.add(this.outputLevelBar, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 40;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 0, 15);
        this.playPanel.add(this.phonesLevelPanel, gridBagConstraints);
        this.positionPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        this.positionPanel.setLayout(new GridBagLayout());
        this.positionLabel.setText(translate("Voice position model"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(3, 5, 3, 5);
        this.positionPanel.add(this.positionLabel, gridBagConstraints);
        // Each radio button joins positionGroup before it is placed, so selecting one clears the
        // others. Their action listeners fire on user clicks, not on the setSelected calls in the
        // constructor.
        this.positionGroup.add(this.order1234Radio);
        // The labels name the four orders, and the constructor's switch maps positionModel 0 to 3
        // onto them in this order.
        this.order1234Radio.setText("1234");
        this.order1234Radio.addActionListener(
                    new LematineActionRelayQ(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.weightx = 1.0;
        this.positionPanel.add(this.order1234Radio, gridBagConstraints);
        this.positionGroup.add(this.order1342Radio);
        this.order1342Radio.setText("1342");
        this.order1342Radio.addActionListener(
                    new LematineActionRelayR(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        this.positionPanel.add(this.order1342Radio, gridBagConstraints);
        this.positionGroup.add(this.order1324Radio);
        this.order1324Radio.setText("1324");
        this.order1324Radio.addActionListener(
                    new LematineActionRelayS(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.weightx = 1.0;
        this.positionPanel.add(this.order1324Radio, gridBagConstraints);
        this.positionGroup.add(this.order3124Radio);
        this.order3124Radio.setText("3124");
        this.order3124Radio.addActionListener(
                    new LematineActionRelayT(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 30;
        this.positionPanel.add(this.order3124Radio, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 10, 18);
        this.playPanel.add(this.positionPanel, gridBagConstraints);
        this.centerIcon.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Center.png")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        this.playPanel.add(this.centerIcon, gridBagConstraints);
        this.broadIcon.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Broad.png")));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 13;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.insets = new Insets(0, 2, 0, 18);
        this.playPanel.add(this.broadIcon, gridBagConstraints);
        this.stereoSlider.setFocusable(false);
        this.stereoSlider.addChangeListener(
                    new LematineChangeRelayJ(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 11;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.playPanel.add(this.stereoSlider, gridBagConstraints);
        this.supplementPanel.setLayout(new GridBagLayout());
        this.supplementCheck.setText(translate("Supplement to"));
        this.supplementCheck.addActionListener(
                    new LematineActionRelayU(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.gridwidth = 2;
        this.supplementPanel.add(this.supplementCheck, gridBagConstraints);
        this.supplementCountField.setColumns(3);
        this.supplementCountField.setEditable(false);
        this.supplementCountField.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 30;
        this.supplementPanel.add(this.supplementCountField, gridBagConstraints);
        this.voicesUnitLabel.setText(translate("voices"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.supplementPanel.add(this.voicesUnitLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(7, 0, 0, 10);
        this.playPanel.add(this.supplementPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        this.playingPanel.add(this.playPanel, gridBagConstraints);
        this.buttonPanel.setLayout(new GridBagLayout());
        // Unison uses the same Start icon as Play; the two differ only in the flag startPlaying
        // receives.
        this.playButton.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Start.png")));
        this.playButton.setText(translate("Play"));
        this.playButton.addActionListener(
                    new LematineActionRelayA(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 15;
        gridBagConstraints.gridy = 10;
        this.buttonPanel.add(this.playButton, gridBagConstraints);
        this.stopButton.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Stop.png")));
        this.stopButton.setText(translate("Stop"));
        this.stopButton.addActionListener(
                    new ToolbarActionForwarder(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.weightx = 1.0;
        this.buttonPanel.add(this.stopButton, gridBagConstraints);
        this.unisonButton.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Start.png")));
        this.unisonButton.setText(translate("Unison"));
        this.unisonButton.addActionListener(
                    new ButtonActionForwarder(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 30;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.buttonPanel.add(this.unisonButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 100;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 5, 5);
        this.playingPanel.add(this.buttonPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        this.mainPanel.add(this.playingPanel, gridBagConstraints);
        this.filePanel.setBorder(BorderFactory.createTitledBorder(translate("File")));
        this.filePanel.setLayout(new GridBagLayout());
        // A JComboBox fires action events when its first item is added and when the index is set
        // by code. That is why the constructor sets updatingFields while filling it.
        this.formatCombo.addActionListener(
                    new MenuActionForwarder(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 10, 5);
        this.filePanel.add(this.formatCombo, gridBagConstraints);
        this.fileFormatLabel.setText(translate("File format"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 10, 0);
        this.filePanel.add(this.fileFormatLabel, gridBagConstraints);
        this.extraPeriodsFileLabel.setText(translate("Extra periods"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.filePanel.add(this.extraPeriodsFileLabel, gridBagConstraints);
        this.fileExtraPeriodsSpinner.addChangeListener(
                    new StateChangeForwarder(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.filePanel.add(this.fileExtraPeriodsSpinner, gridBagConstraints);
        this.fadeOutSpinner.addChangeListener(
                    new SecondStateChangeForwarder(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.filePanel.add(this.fadeOutSpinner, gridBagConstraints);
        this.fadeOutPanel.setLayout(new GridBagLayout());
        this.beatsUnitLabel.setText(translate("(beats)"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 31;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        this.fadeOutPanel.add(this.beatsUnitLabel, gridBagConstraints);
        this.fadeOutLabel.setText(translate("Fade-out over"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 5, 1, 0);
        this.fadeOutPanel.add(this.fadeOutLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        this.filePanel.add(this.fadeOutPanel, gridBagConstraints);
        this.maxOutputCheck.setText(translate("Maximal output"));
        this.maxOutputCheck.addActionListener(
                    new ThirdActionForwarder(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 50;
        gridBagConstraints.gridwidth = 41;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 5, 0, 5);
        this.filePanel.add(this.maxOutputCheck, gridBagConstraints);
        this.saveButton.setIcon(new ImageIcon(getClass().getResource("/evnerel/Icons/Save.png")));
        this.saveButton.setText(translate("Save"));
        this.saveButton.addActionListener(
                    new ActionForwarder(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 50;
        gridBagConstraints.gridy = 50;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new Insets(10, 0, 5, 5);
        this.filePanel.add(this.saveButton, gridBagConstraints);
        this.lengthPanel.setLayout(new GridBagLayout());
        this.lengthTitleLabel.setText(translate("Length (minutes:seconds)"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 25;
        gridBagConstraints.gridwidth = 30;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.lengthPanel.add(this.lengthTitleLabel, gridBagConstraints);
        this.nextLengthField.setColumns(6);
        this.nextLengthField.setEditable(false);
        this.nextLengthField.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 31;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        this.lengthPanel.add(this.nextLengthField, gridBagConstraints);
        this.nextLengthLabel.setText(translate("Next"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.insets = new Insets(1, 0, 1, 5);
        this.lengthPanel.add(this.nextLengthLabel, gridBagConstraints);
        this.currentLengthLabel.setText(translate("Current"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.insets = new Insets(1, 0, 1, 0);
        this.lengthPanel.add(this.currentLengthLabel, gridBagConstraints);
        this.currentLengthField.setColumns(6);
        this.currentLengthField.setEditable(false);
        this.currentLengthField.setHorizontalAlignment(SwingConstants.RIGHT);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 31;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.lengthPanel.add(this.currentLengthField, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 40;
        gridBagConstraints.gridwidth = 11;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.filePanel.add(this.lengthPanel, gridBagConstraints);
        this.unisonBorderPanel.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        this.unisonBorderPanel.setLayout(new GridBagLayout());
        this.unisonPanel.setLayout(new GridBagLayout());
        this.firstInUnisonCheck.setText(translate("First in unison"));
        this.firstInUnisonCheck.addActionListener(
                    new LematineActionRelayB(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        this.unisonPanel.add(this.firstInUnisonCheck, gridBagConstraints);
        this.unisonGapSpinner.addChangeListener(
                    new LematineChangeRelayA(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.unisonPanel.add(this.unisonGapSpinner, gridBagConstraints);
        this.amplifiedSpinner.addChangeListener(
                    new LematineChangeRelayC(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        this.unisonPanel.add(this.amplifiedSpinner, gridBagConstraints);
        this.gapPanel.setLayout(new GridBagLayout());
        this.gapLabel.setText(translate("Gap"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);
        this.gapPanel.add(this.gapLabel, gridBagConstraints);
        this.gapUnitLabel.setText(translate("(decisec.)"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        this.gapPanel.add(this.gapUnitLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weighty = 1.0;
        this.unisonPanel.add(this.gapPanel, gridBagConstraints);
        this.amplifiedPanel.setLayout(new GridBagLayout());
        this.amplifiedLabel.setText(translate("Amplified"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 1, 0);
        this.amplifiedPanel.add(this.amplifiedLabel, gridBagConstraints);
        this.amplifiedUnitLabel.setText("(%)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        this.amplifiedPanel.add(this.amplifiedUnitLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 30;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        this.unisonPanel.add(this.amplifiedPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 9, 7, 9);
        this.unisonBorderPanel.add(this.unisonPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 40;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.gridwidth = 11;
        gridBagConstraints.gridheight = 30;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 15, 0, 5);
        this.filePanel.add(this.unisonBorderPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 20;
        gridBagConstraints.gridy = 20;
        gridBagConstraints.gridheight = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        this.mainPanel.add(this.filePanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        this.contentPanel.add(this.mainPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 110;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        this.contentPanel.add(this.bottomSeparator, gridBagConstraints);
        this.statusLabel.setText(" "); // Ensure nonzero height
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 120;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 2, 0);
        this.contentPanel.add(this.statusLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(this.contentPanel, gridBagConstraints);
        this.fileMenu.setText(translate("File"));
        // Ctrl+S saves the result, Ctrl+Q quits, Alt+S and Alt+R save and restore profiles, and F1
        // opens help. A disabled menu item ignores its accelerator, so updateButtons also decides
        // which of these keys work.
        this.saveResultItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.Event.CTRL_MASK));
        this.saveResultItem.setMnemonic('s');
        this.saveResultItem.setText(translate("Save result as ..."));
        this.saveResultItem.addActionListener(
                    new LematineActionRelayC(this));
        this.fileMenu.add(this.saveResultItem);
        this.saveVoiceItem.setMnemonic('e');
        this.saveVoiceItem.setText(translate("Save one voice as ..."));
        this.saveVoiceItem.addActionListener(
                    new LematineActionRelayD(this));
        this.fileMenu.add(this.saveVoiceItem);
        this.fileMenu.add(this.fileSeparator);
        this.loadVoiceItem.setText(translate("Load one voice ..."));
        this.loadVoiceItem.addActionListener(
                    new LematineActionRelayE(this));
        this.fileMenu.add(this.loadVoiceItem);
        this.fileMenu.add(this.fileMenuSeparator);
        this.quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, java.awt.Event.CTRL_MASK));
        this.quitItem.setText(translate("Quit"));
        this.quitItem.addActionListener(
                    new LematineActionRelayF(this));
        this.fileMenu.add(this.quitItem);
        this.menuBar.add(this.fileMenu);
        this.profileMenu.setText(translate("Profile"));
        this.saveProfileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, java.awt.Event.ALT_MASK));
        this.saveProfileItem.setText(translate("Save ..."));
        this.saveProfileItem.addActionListener(
                    new LematineActionRelayG(this));
        this.profileMenu.add(this.saveProfileItem);
        this.restoreItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, java.awt.Event.ALT_MASK));
        this.restoreItem.setText(translate("Restore ..."));
        this.restoreItem.addActionListener(
                    new LematineActionRelayH(this));
        this.profileMenu.add(this.restoreItem);
        this.menuBar.add(this.profileMenu);
        this.settingsMenu.setText(translate("Settings"));
        this.audioSettingsItem.setText(translate("Audio system ..."));
        this.audioSettingsItem.addActionListener(
                    new LematineActionRelayI(this));
        this.settingsMenu.add(this.audioSettingsItem);
        this.memoryItem.setText(translate("Memory allotment ..."));
        this.memoryItem.addActionListener(
                    new LematineActionRelayJ(this));
        this.settingsMenu.add(this.memoryItem);
        this.menuBar.add(this.settingsMenu);
        this.helpMenu.setText(translate("Help"));
        this.helpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        this.helpItem.setMnemonic('h');
        this.helpItem.setText(translate("Help"));
        this.helpItem.addActionListener(
                    new LematineActionRelayL(this));
        this.helpMenu.add(this.helpItem);
        this.aboutItem.setText(translate("About ..."));
        this.aboutItem.addActionListener(
                    new LematineActionRelayK(this));
        this.helpMenu.add(this.aboutItem);
        this.menuBar.add(this.helpMenu);
        setJMenuBar(this.menuBar);
        // This pack gives a first size. The constructor packs again after it has filled the models
        // and resized the sliders.
        pack();
    }

   
    /**
     * Program entry point. Loads the settings and, if more memory is configured
     * than available, tries to relaunch the program with a larger heap.
     */
    public static void main(final String[] args)
    {
        // Set the application name in the Mac OS menu bar
        String osName = "";
        // os.name is read inside a try, so a SecurityException leaves osName empty and the Mac
        // branch is skipped.
        try
        {
            osName = System.getProperty("os.name");
        }
        catch (Throwable th)
        {
        }
        if (osName.startsWith("Mac OS"))
        {
            try
            {
                // These properties are read when the toolkit starts, so they are set at the start
                // of main, before any window exists.
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", "EvneRel");
            }
            catch (Throwable th)
            {
            }
            try
            {
                System.setProperty("apple.laf.useScreenMenuBar", "true");
            }
            catch (Throwable th)
            {
            }
            try
            {
                System.setProperty("apple.awt.showGrowBox", "false");
            }
            catch (Throwable th)
            {
            }
        }

        // When relaunched with more memory, start directly
        final String finalFlag = "-Final";
        // A copy started by the relaunch below gets "-Final" and the settings path as its first
        // two arguments. This branch skips the memory check, so such a copy never relaunches
        // itself, even if its heap is still below nextAllotment.
        if (args.length > 1 && args[0].equals(finalFlag))
        {
            settings = new ProgramSettings();
            // An empty path from the parent means EvneRel.ini in the working directory.
            String path = args[1].length() > 0 ? args[1] : "EvneRel.ini";
            try
            {
                settingsFile = new File(path);
            }
            catch (final Exception e)
            {
            }

            // memoryOk keeps the result of loading the settings for the window to report. The
            // window itself is created later on the event dispatch thread, and main returns at
            // once.
            memoryOk = settings.load(settingsFile);
            EventQueue.invokeLater(new LematineLauncherA(args));
            return;
        }

        // Load settings in order to detect how much memory EvneRel needs
        settings = new ProgramSettings();
        // The path is relative to the working directory unless an argument starting with -I gives
        // another. Only the first such argument counts: -Iconf/my.ini gives conf/my.ini.
        String path = "EvneRel.ini";

        // Use settings file path given through command-line
        for (String arg : args)
        {
            if (arg.startsWith("-I"))
            {
                path = arg.substring(2);
                break;
            }
        }

        try
        {
            settingsFile = new File(path);
        }
        catch (final Exception e)
        {
        }
        // A directory given with -I stands for EvneRel.ini inside it.
        if (settingsFile != null && settingsFile.isDirectory())
        {
            settingsFile = new File(settingsFile, "EvneRel.ini");
        }
        // Loaded before the memory check, because the check needs settings.nextAllotment.
        memoryOk = settings.load(settingsFile);

        // If the configured memory is not available, start a copy with a larger heap
        long currentRuntimeLimit = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        // maxMemory is in bytes, so currentRuntimeLimit is in MiB. The 10 MiB margin avoids
        // relaunching when the heap is only slightly smaller: with a limit of 245, an allotment of
        // 256 relaunches and one of 250 does not.
        if (settings.nextAllotment > currentRuntimeLimit + 10)
        {
            // Locate the jar file, or fall back to the dist directory
            String jarPath;
            int excl;
            // The resource URL tells whether the program runs from a jar, e.g.
            // jar:file:/C:/dir/EvneRel.jar!/evnerel/Helpfile_de.txt.
            String jar = EvneRel.class.getResource("Helpfile_de.txt").toExternalForm();
            if ((excl = jar.indexOf('!')) > 0 && jar.startsWith("jar:file:/"))
            {
                // Index 10 is the first character after "jar:file:/". With a drive letter (':' at
                // index 11) the slash is dropped, giving C:/dir/EvneRel.jar. Otherwise the
                // slash is kept, as in /home/u/EvneRel.jar. Everything from '!' on is cut
                // off. A path that does not exist on disk skips the relaunch and starts normally.
                jarPath = jar.substring(10 + (jar.charAt(11) == ':' ? 0 : -1), excl);
            }
            else
            {
                jarPath = "dist/EvneRel.jar";
            }
            // getAbsoluteFile resolves the dist fallback against the working directory. If no such
            // jar file exists, the program starts normally in this process.
            File file = new File(jarPath).getAbsoluteFile();
            if (file.exists() && file.isFile())
            {
                // Java executable, "-jar", heap size, jar file, -Final flag, settings file path, original args
                String[] launchArgs = new String[args.length + 6];
                // Slot 0 is filled later with the java executable to try. With the argument
                // -Iconf/my.ini and an allotment of 512 the array reads: java, -jar, -Xmx512m, the
                // jar path, -Final, the absolute settings path, -Iconf/my.ini.
                launchArgs[1] = "-jar";
                launchArgs[2] = "-Xmx" + settings.nextAllotment + 'm';
                launchArgs[3] = file.getAbsolutePath();
                launchArgs[4] = finalFlag;
                // An empty path tells the child to use the default EvneRel.ini, as handled
                // in the -Final branch.
                launchArgs[5] = settingsFile == null ? "" : settingsFile.getAbsolutePath();
                // offset starts at 5 and is incremented before each use, so the program's own
                // arguments fill indexes 6 onward, which matches the six extra slots.
                int offset = 5;
                for (String arg : args)
                {
                    launchArgs[++offset] = arg;
                }

                // First try the Java executable of the running runtime
                if (!System.getProperty("os.name").toLowerCase().contains("netware"))
                {
                    try
                    {
                        File javaHome = new File(System.getProperty("java.home"));
                        File binPath = new File(javaHome, "bin");
                        File javaExe;
                        if ((javaExe = new File(binPath, "java.exe")).exists() && javaExe.isFile() ||
                                (javaExe = new File(binPath, "java")).exists() && javaExe.isFile())
                        {
                            launchArgs[0] = javaExe.getCanonicalPath();
                            // runProcess blocks until the new process exits. A true result ends
                            // main without opening a window here, so this process lasts only as
                            // long as the new one.
                            if (runProcess(launchArgs))
                            {
                                return;
                            }
                        }
                    }
                    catch (Throwable th)
                    {
                    }
                }

                // Then try "java" from the path
                try
                {
                    // The fallback uses whatever java the system path finds. Runtime.exec with an
                    // array runs the program directly, without a shell.
                    launchArgs[0] = "java";
                    if (runProcess(launchArgs))
                    {
                        return;
                    }
                }
                catch (Throwable th)
                {
                }

                // Otherwise start in this process
                EventQueue.invokeLater(new LematineLauncherB(args));
                return;
            }
        }

        // Show the GUI on the Event Dispatch thread
        EventQueue.invokeLater(new LematineLauncherC(args));
    }


    /**
     * Runs the command and waits for it; true if it exited with code 0 or the wait was interrupted.
     */
    private static boolean runProcess(String[] launchArgs)
    {
        Process process;
        try
        {
            // A null environment and a null directory give the new process this process's
            // environment and working directory. If the process cannot be started at all, the
            // result is false.
            process = Runtime.getRuntime().exec(launchArgs, null, null);
        }
        catch (Throwable th)
        {
            return false;
        }
        int exitValue;
        try
        {
            // waitFor blocks the main thread until the new process exits. An interrupted wait
            // counts as success, so main does not start a second copy. A nonzero exit code returns
            // false and lets main try the next way to start.
            exitValue = process.waitFor();
            if (exitValue == 0)
            {
                return true;
            }
        }
        catch (InterruptedException e)
        {
            return true;
        }
        return false;
    }


    /**
     * Refreshes the meters and the beat display; called by the refresh timer.
     */
    static void refreshDisplay(EvneRel lematine)
    {
        // All the work is inside one try, so any exception only skips this refresh, and the next
        // timer tick tries again.
        try
        {
            // Called before micLevel, outputLevel and peakLevel are read, as in
            // updatePeakDisplay.
            lematine.audioEngine.savePeaks();
            // Levels from 0 to 32766 index volumeTable and give heights 0 to 127. Anything else,
            // full scale 32767 or a negative value included, pins the meter at 128.
            if (lematine.micLevel < 32767 && lematine.micLevel >= 0)
            {
                lematine.micMeter.setPosition(lematine.volumeTable[lematine.micLevel]);
            }
            else
            {
                lematine.micMeter.setPosition(128);
            }
            // While a dialog has paused the engine, only the microphone meter moves.
            if (lematine.recordState == 4)
            {
                return;
            }
            if (lematine.outputLevel < 32767 && lematine.outputLevel >= 0)
            {
                // The output meter is linear: shifting right by 8 divides by 256, so 16384 gives
                // 64 and 32766 gives 127.
                lematine.outputMeter.setPosition(lematine.outputLevel >> 8);
            }
            else
            {
                lematine.outputMeter.setPosition(128);
            }
            // During playback the beat grid, the conductor meter and the peak warning are not
            // updated. stopPressed resyncs the grid afterwards.
            if (lematine.recordState == 3)
            {
                return;
            }
            long previousBeat = lematine.beatCounter;
            // elapsedTime is taken 20 ms ahead of the clock, the same look-ahead resyncPlayback
            // uses.
            lematine.elapsedTime = AudioEngine.millisToFrames(System.currentTimeMillis() + 20L - startTimeMillis);
            lematine.updateBeatCounter();
            // On the tick where the beat number changes, the beat display is updated and the meter
            // keeps its height. On the other ticks the meter follows the phase.
            if (previousBeat != lematine.beatCounter)
            {
                lematine.beatIndicator.showBeat(lematine.beatCounter);
            }
            else
            {
                // Parabola over the beat phase: full at the beat, zero halfway between beats
                double phase = (double)(lematine.elapsedTime - lematine.startOffset - lematine.beatCounter * lematine.beatFrames) / lematine.beatFrames;
                double distance = phase - 0.5;
                // The height is (phase - 0.5) squared times 512: phase 0 gives 128, 0.25 gives 32,
                // 0.5 gives 0, and 0.9 gives 81.
                lematine.conductorMeter.setPosition((int)(distance * distance * 4.0 * 128.0));
            }
            // The warning appears only while recording, and only once per recording, because
            // recordPressed calls clearPeak to reset peakWarned. The yellow text then stays until
            // the next clearPeak.
            if (lematine.recordState == 2 && !lematine.peakWarned && lematine.peakLevel >= 32767)
            {
                lematine.peakField.setBackground(Color.YELLOW);
                lematine.peakField.setText("> 100%!");
                lematine.peakWarned = true;
            }
        }
        catch (Throwable th)
        {
        }
    }


    /**
     * Called when the recording has started or failed to start.
     * @param error the error message, or null on success
     */
    static void recordingStarted(EvneRel lematine, String error)
    {
        // recordPending is cleared first, whatever the outcome, so abortPressed accepts presses
        // from here on.
        lematine.recordPending = false;
        if (error == null)
        {
            // sinceStart is the current position measured from beat 0 of the grid, in engine
            // units.
            long sinceStart = AudioEngine.millisToFrames(System.currentTimeMillis() - startTimeMillis) - lematine.startOffset;
            // showCanon set recordedBeatFrames to beatFrames when Record was pressed, and the tempo
            // spinner stays disabled in state 2. So this is the start of the current beat in whole
            // beats.
            long aligned = sinceStart / lematine.beatFrames * lematine.recordedBeatFrames;
            long remainder = sinceStart - aligned;
            // Worked case with beatFrames and recordedBeatFrames both 1000, startOffset 0 and
            // sinceStart 5300: aligned is 5000, the remainder is 300, and startOffset moves to
            // 5000. The current beat becomes beat 0, which began 300 units ago.
            lematine.startOffset += sinceStart - remainder;
            lematine.updateBeatCounter();
            // Count-in length for the same case with 4 taps: (4 + 1) * 1000 - 300 - 1000 = 3700
            // units. That is the 700 units left in the current beat plus three whole beats.
            int length = (lematine.tapsBeforeStart + 1) * lematine.recordedBeatFrames - (int)remainder - lematine.beatFrames;
            // A false result from startCapture becomes the memory error message and goes through
            // the same beep and reset as an error passed in.
            if (!lematine.audioEngine.startCapture(length))
            {
                error = translate("Space problems; use the Memory menu item");
            }
        }
        if (error != null)
        {
            Toolkit.getDefaultToolkit().beep();
            lematine.resetAfterError(error);
            return;
        }
        // On success only the Abort button changes. recordState stays 2, as recordPressed set it.
        lematine.abortButton.setEnabled(true);
    }


    /**
     * Returns to the idle state.
     */
    static int clearRecordState(EvneRel lematine, int state)
    {
        lematine.recordState = 0;
        return 0;
    }


    /**
     * Displays the message given.
     */
    static void postStatus(EvneRel lematine, String message)
    {
        lematine.showStatus(message);
    }


    static void windowClosing(EvneRel lematine, WindowEvent event)
    {
        // Closing the window goes through quit, so settings are saved the same way as with the
        // Quit menu item.
        lematine.quit();
    }


    static void voicesChanged(EvneRel lematine, ChangeEvent event)
    {
        // The Integer value is unboxed into settings.voices. Only the Next length changes, since
        // the current recording keeps the counts fixed by showCanon.
        settings.voices = (Integer)lematine.voicesSpinner.getValue();
        lematine.updateTempoFields();
        lematine.showStatus(" ");
    }


    static void entryDelayChanged(EvneRel lematine, ChangeEvent event)
    {
        // With false, applyTempo stores the new delay and refreshes the lengths without touching
        // the beat grid. The tempo passed is the stored one, so it stays the same.
        lematine.applyTempo(false, settings.tempo, ((Integer)lematine.beatsTillEntrySpinner.getValue()).intValue());
        lematine.showStatus(" ");
    }


    static void extraPeriodsChanged(EvneRel lematine, ChangeEvent event)
    {
        // Only settings and the Next length change here. The Supplement controls follow the
        // recorded extraPeriods, so they change only after the next Record or load.
        settings.extraPeriods = (Integer)lematine.extraPeriodsSpinner.getValue();
        lematine.updateTempoFields();
        lematine.showStatus(" ");
    }


    static void tempoChanged(EvneRel lematine, ChangeEvent event)
    {
        // A tempo change rebuilds the beat grid while keeping its phase. The spinner stays enabled
        // during playback and dialogs, so this also reaches setTiming in those states.
        lematine.applyTempo(true, ((Integer)lematine.tempoSpinner.getValue()).intValue(), settings.beatsTillEntry);
        lematine.showStatus(" ");
    }


    static void tapsChanged(EvneRel lematine, ChangeEvent event)
    {
        // Taps reach a recording only through showCanon, which copies settings.taps when Record is
        // pressed.
        settings.taps = (Integer)lematine.tapsSpinner.getValue();
        lematine.showStatus(" ");
    }


    static void abortPressed(EvneRel lematine, ActionEvent event)
    {
        // Abort acts only while a recording is running and no longer pending, and only if
        // stopCapture reports success; any other press is ignored. The peak display then shows the
        // level reached before the abort.
        if (lematine.recordState == 2 && !lematine.recordPending && lematine.audioEngine.stopCapture())
        {
            lematine.resetAfterError(translate("Recording aborted"));
            lematine.updatePeakDisplay();
        }
    }


    static void recordPressed(EvneRel lematine, ActionEvent event)
    {
        // Commit pending spinner edits
        try
        {
            // Text still being typed in a spinner is committed first, so the checks and showCanon
            // below use what the user entered.
            lematine.voicesSpinner.commitEdit();
        }
        catch (Throwable th)
        {
        }
        try
        {
            lematine.beatsTillEntrySpinner.commitEdit();
        }
        catch (Throwable th)
        {
        }
        try
        {
            lematine.extraPeriodsSpinner.commitEdit();
        }
        catch (Throwable th)
        {
        }
        try
        {
            lematine.tempoSpinner.commitEdit();
        }
        catch (Throwable th)
        {
        }
        try
        {
            lematine.tapsSpinner.commitEdit();
        }
        catch (Throwable th)
        {
        }
        // An entry delay no longer than the engine's frame delay is refused. With beatFrames 500
        // and 2 beats till entry, the product 1000 must be greater than getFrameDelay.
        if (lematine.beatFrames * settings.beatsTillEntry <= lematine.audioEngine.getFrameDelay())
        {
            lematine.showStatus(translate("Sorry, that is too quick for your system!"));
            return;
        }
        // Recording needs microphone data already flowing, which the engine reports through
        // isCapturing.
        if (!lematine.audioEngine.isCapturing())
        {
            lematine.showStatus(translate("Your microphone line does not yield any data yet!"));
            return;
        }
        // showCanon runs while still idle, fixing the canon values and recordedBeatFrames. The
        // state then becomes 2, which disables the tempo spinner through updateButtons.
        lematine.showCanon(settings.tempo);
        lematine.recordState = 2;
        lematine.clearPeak();
        lematine.showStatus(translate("Recording ..."));
        lematine.updateButtons();
        // recordPending stays true until recordingStarted clears it, and abortPressed ignores
        // presses until then.
        lematine.recordPending = true;
        // SpaceCheckThread gets this window and the position model and is started here.
        // recordPressed returns right away without waiting for it.
        new SpaceCheckThread(lematine, settings.positionModel).start();
    }


    static void conductorVolumeChanged(EvneRel lematine, ChangeEvent event)
    {
        // The conductor slider value goes to the RampTable that the engine also holds.
        lematine.volumeControl.setLevel(lematine.conductorSlider.getValue());
    }


    static void audibleToggled(EvneRel lematine, ActionEvent event)
    {
        // The engine always receives both flags together; here Polar comes from the stored
        // setting.
        lematine.audioEngine.setPlaybackState(lematine.audibleBox.isSelected(), settings.polar);
    }


    static void polarToggled(EvneRel lematine, ActionEvent event)
    {
        // Stores Polar in settings.polar as part of the call.
        lematine.audioEngine.setPlaybackState(lematine.audibleBox.isSelected(), settings.polar = lematine.polarCheck.isSelected());
    }


    static void phonesVolumeChanged(EvneRel lematine, ChangeEvent event)
    {
        lematine.applyVolume(lematine.phonesSlider.getValue());
    }


    static void order1234Selected(EvneRel lematine, ActionEvent event)
    {
        // These numbers match the constructor's switch: 0 for 1234 up to 3 for 3124. The next
        // startPlaying, exportTrack or applyVolume call uses the new order.
        settings.positionModel = 0;
    }


    static void order1342Selected(EvneRel lematine, ActionEvent event)
    {
        settings.positionModel = 1;
    }


    static void order1324Selected(EvneRel lematine, ActionEvent event)
    {
        settings.positionModel = 2;
    }


    static void order3124Selected(EvneRel lematine, ActionEvent event)
    {
        settings.positionModel = 3;
    }


    static void stereoChanged(EvneRel lematine, ChangeEvent event)
    {
        // The stored width reaches the engine only through applyVolume, which is called again with
        // the current phones slider value.
        settings.stereoWidth = lematine.stereoSlider.getValue();
        lematine.applyVolume(lematine.phonesSlider.getValue());
    }


    static void supplementToggled(EvneRel lematine, ActionEvent event)
    {
        // Here Supplement only changes how the lengths are computed. startPlaying and saveFile
        // read the check box themselves.
        lematine.updateTempoFields();
    }


    static void playPressed(EvneRel lematine, ActionEvent event)
    {
        lematine.startPlaying(false);
    }


    static void stopPressed(EvneRel lematine, ActionEvent event)
    {
        // Stop acts only during playback. resyncPlayback rebuilds the beat grid because
        // refreshDisplay left it alone while playing.
        if (lematine.recordState == 3)
        {
            lematine.audioEngine.stopPlayback();
            lematine.recordState = 0;
            lematine.resyncPlayback();
            lematine.showStatus(" ");
            lematine.updateButtons();
            lematine.playButton.requestFocusInWindow();
        }
    }


    static void unisonPressed(EvneRel lematine, ActionEvent event)
    {
        lematine.startPlaying(true);
    }


    static void formatSelected(EvneRel lematine, ActionEvent event)
    {
        // The type name stored here is what the constructor compares against when it fills the
        // combo box on the next start. While updatingFields is set, a selection made by code is
        // not stored.
        if (!lematine.updatingFields)
        {
            settings.fileFormat = lematine.audioFileTypes[lematine.formatCombo.getSelectedIndex()].toString();
        }
    }


    static void fileExtraPeriodsChanged(EvneRel lematine, ChangeEvent event)
    {
        // The file extra periods count enters showLength and the exportTrack call in saveFile.
        settings.fileExtraPeriods = (Integer)lematine.fileExtraPeriodsSpinner.getValue();
        lematine.updateTempoFields();
        lematine.showStatus(" ");
    }


    static void fadeOutChanged(EvneRel lematine, ChangeEvent event)
    {
        // saveFile converts these beats to engine units with recordedBeatFrames.
        settings.fadeOutBeats = (Integer)lematine.fadeOutSpinner.getValue();
        lematine.showStatus(" ");
    }


    static void maxOutputToggled(EvneRel lematine, ActionEvent event)
    {
        settings.maxOutput = lematine.maxOutputCheck.isSelected();
    }


    static void saveButtonPressed(EvneRel lematine, ActionEvent event)
    {
        // The Save button and the Save result menu item both save the full result, not one voice.
        lematine.saveFile(true);
    }


    static void firstInUnisonToggled(EvneRel lematine, ActionEvent event)
    {
        // updateButtons follows because the Gap and Amplified controls are enabled from this
        // setting.
        settings.firstInUnison = lematine.firstInUnisonCheck.isSelected();
        lematine.updateTempoFields();
        lematine.updateButtons();
    }


    static void unisonGapChanged(EvneRel lematine, ChangeEvent event)
    {
        settings.unisonGap = (Integer)lematine.unisonGapSpinner.getValue();
        // The gap changes the length shown. The amplification does not enter showLength, so
        // amplifiedChanged only stores it.
        lematine.updateTempoFields();
    }


    static void amplifiedChanged(EvneRel lematine, ChangeEvent event)
    {
        settings.amplification = (Integer)lematine.amplifiedSpinner.getValue();
    }


    static void saveResultSelected(EvneRel lematine, ActionEvent event)
    {
        lematine.saveFile(true);
    }


    static void saveVoiceSelected(EvneRel lematine, ActionEvent event)
    {
        lematine.saveFile(false);
    }


    /**
     * Loads one voice from an audio file.
     */
    static void loadVoiceSelected(EvneRel lematine, ActionEvent event)
    {
        // Loading runs only when idle. The engine is paused, a file is chosen, and detectTempo is
        // asked to match it against the current voices, extra periods and beats till entry.
        if (lematine.recordState == 0)
        {
            // Commit pending spinner edits
            try
            {
                // Only the three canon spinners are committed, since their settings are what
                // detectTempo receives.
                lematine.voicesSpinner.commitEdit();
            }
            catch (Throwable th)
            {
            }
            try
            {
                lematine.beatsTillEntrySpinner.commitEdit();
            }
            catch (Throwable th)
            {
            }
            try
            {
                lematine.extraPeriodsSpinner.commitEdit();
            }
            catch (Throwable th)
            {
            }
            lematine.pauseEngine();
            Cursor oldCursor = lematine.getCursor();
            try
            {
                if (lematine.audioFileTypes.length == 0)
                {
                    throw new Exception(translate("No audio file support"));
                }

                // Accept all supported extensions
                String[] fileExtensions = new String[lematine.audioFileTypes.length];
                // The filter accepts one extension per type the audio system can write, all under
                // one filter titled "Audio files".
                int index = 0;
                for (AudioFileFormat.Type fileType : lematine.audioFileTypes)
                {
                    fileExtensions[index++] = "." + fileType.getExtension();
                }
                JFileChooser fileChooser = new JFileChooser();
                try
                {
                    if (settings.lastDirectory.length() != 0)
                    {
                        fileChooser.setCurrentDirectory(new File(settings.lastDirectory));
                    }
                }
                catch (Throwable th)
                {
                }
                fileChooser.setFileFilter(new ExtensionFileFilter(fileExtensions, translate("Audio files")));
                fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setDialogTitle(translate("Load one voice"));
                if (fileChooser.showDialog(lematine, translate("Load")) != JFileChooser.APPROVE_OPTION)
                {
                    throw new Exception(translate("Loading cancelled"));
                }
                File fileLoading = fileChooser.getSelectedFile();
                // A chosen name that is not an existing, readable file counts as a cancel.
                if (!fileLoading.isFile() || !fileLoading.canRead())
                {
                    throw new Exception(translate("Loading cancelled"));
                }
                // lastDirectory is stored before loading, so even a failed load makes the next
                // chooser start in this folder.
                settings.lastDirectory = fileLoading.getParent();
                lematine.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                lematine.showStatus(translate("Loading ..."));
                // The peak is cleared so that updatePeakDisplay after a successful load shows the
                // loaded voice's level.
                lematine.clearPeak();
                // Going by the messages below: -2 is a read error, -1 an unsupported type, and 0 a
                // file that does not fit the canon settings. Any other result is the detected
                // tempo, which showCanon displays as the recording's beats per minute.
                int result = lematine.audioEngine.detectTempo(fileLoading, settings.voices, settings.extraPeriods, settings.beatsTillEntry);
                switch (result)
                {
                  case -2:
                      // A read error drops the current recording: resetAfterError clears the
                      // fields and sets idle, without a beep. For -1 and 0 the previous fields and
                      // canonReady stay as they were, and the exception message goes to the status
                      // line.
                      lematine.canonReady = false;
                      lematine.resetAfterError(translate("Error while loading the file"));
                      break;
                  case -1:
                      throw new Exception(translate("Failure: Unsupported file type"));
                  case 0:
                      throw new Exception(translate("Failure; the file cannot be matched with the current canon settings"));
                  default:
                      lematine.showCanon(result);
                      lematine.updatePeakDisplay();
                      lematine.showStatus(translate("Loading successful"));
                      break;
                }
            }
            catch (Throwable ex)
            {
                Toolkit.getDefaultToolkit().beep();
                lematine.showStatus(ex.getMessage());
            }
            // The cursor, engine and buttons are restored on every path, after an exception too.
            lematine.setCursor(oldCursor);
            lematine.resumeEngine();
            lematine.updateButtons();
        }
    }


    static void quitSelected(EvneRel lematine, ActionEvent event)
    {
        lematine.quit();
    }


    /**
     * Saves the current settings as a profile.
     */
    static void saveProfileSelected(EvneRel lematine, ActionEvent event)
    {
        if (lematine.recordState == 0)
        {
            // A missing settings file is created first, because File.canWrite returns false for a
            // file that does not exist. Any exception during these steps leaves writable false.
            boolean writable = false;
            if (settingsFile != null)
            {
                if (!settingsFile.exists())
                {
                    try
                    {
                        settingsFile.createNewFile();
                    }
                    catch (Exception e)
                    {
                    }
                }
                try
                {
                    writable = settingsFile.canWrite();
                }
                catch (Exception e)
                {
                }
            }
            // The engine is paused whichever dialog opens, the profile dialog or the error
            // message.
            lematine.pauseEngine();
            if (writable)
            {
                SaveProfileDialog dialog = new SaveProfileDialog(lematine);
                dialog.setVisible(true);
                String message = dialog.getResultMessage();
                dialog.dispose();
                lematine.showStatus(message);
            }
            else
            {
                JOptionPane.showMessageDialog(lematine, translate("EvneRel cannot write to its settings file."),
                        "EvneRel", JOptionPane.ERROR_MESSAGE);
            }
            lematine.resumeEngine();
            lematine.updateButtons();
        }
    }


    /**
     * Restores a profile and shows its values.
     */
    static void restoreProfileSelected(EvneRel lematine, ActionEvent event)
    {
        if (lematine.recordState == 0)
        {
            lematine.pauseEngine();
            RestoreProfileDialog dialog = new RestoreProfileDialog(lematine);
            dialog.setVisible(true);
            String message = dialog.getResultMessage();
            boolean restored = dialog.wasRestored();
            dialog.dispose();
            if (restored)
            {
                // The restored values are written into the spinners. setValue fires a spinner's
                // change listeners only when its value actually changes.
                lematine.voicesSpinner.setValue(settings.voices);
                lematine.beatsTillEntrySpinner.setValue(settings.beatsTillEntry);
                lematine.extraPeriodsSpinner.setValue(settings.extraPeriods);
                lematine.tempoSpinner.setValue(settings.tempo);
                lematine.tapsSpinner.setValue(settings.taps);
                lematine.fileExtraPeriodsSpinner.setValue(settings.fileExtraPeriods);
                lematine.fadeOutSpinner.setValue(settings.fadeOutBeats);
            }
            lematine.showStatus(message);
            lematine.resumeEngine();
            lematine.updateButtons();
        }
    }


    static void audioSettingsSelected(EvneRel lematine, ActionEvent event)
    {
        if (lematine.recordState == 0)
        {
            lematine.pauseEngine();
            AudioOptionsDialog dialog = new AudioOptionsDialog(lematine, lematine.audioEngine);
            dialog.setVisible(true);
            // restoreDevicesIfNotAccepted reports whether the settings changed. The engine resumes
            // before the status message is shown.
            boolean changed = dialog.restoreDevicesIfNotAccepted();
            dialog.dispose();
            lematine.resumeEngine();
            lematine.showStatus(translate(changed ? "Settings changed" : "No change of settings"));
        }
    }


    static void memorySelected(EvneRel lematine, ActionEvent event)
    {
        if (lematine.recordState == 0)
        {
            lematine.pauseEngine();
            // This follows the same pause, dialog and resume order as the audio settings item, and
            // reports through the same two status messages.
            MemoryDialog dialog = new MemoryDialog(lematine);
            dialog.setVisible(true);
            boolean changed = dialog.isChanged();
            dialog.dispose();
            lematine.resumeEngine();
            lematine.showStatus(translate(changed ? "Settings changed" : "No change of settings"));
        }
    }


    static void helpSelected(EvneRel lematine, ActionEvent event)
    {
        if (lematine.recordState != 2)
        {
            // Help opens without pausing the engine, and it is allowed while playing or paused but
            // not while recording.
            HelpBrowser.showHelp(lematine, null, "");
        }
    }


    static void aboutSelected(EvneRel lematine, ActionEvent event)
    {
        if (lematine.recordState == 0)
        {
            lematine.pauseEngine();
            // The engine stays paused while the About dialog is in use and resumes once setVisible
            // returns.
            new AboutDialog(lematine).setVisible(true);
            lematine.resumeEngine();
        }
    }
}
