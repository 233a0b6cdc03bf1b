/*
 * Drives the save and restore profile dialogs, the check for a writable settings file, and the
 * settings written when the program quits. Before each test the frame must be idle, every preset
 * is removed and presetName is emptied, so each test starts with an empty list. type and
 * doubleClick send the key and mouse events a user would produce, and the button-state assertions
 * rely on them. child runs QuitDriver in a separate JVM with the child subfolder of dir and logs
 * its output to a file named after the quit path, and the quit test reads back the ini file it
 * leaves.
 */
package evnerel;

import static evnerel.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileTest {
    @TempDir
    static File dir;
    static EvneRel frame;

    @BeforeAll
    static void startProgram() throws Exception {
        frame = start(dir);
    }

    @org.junit.jupiter.api.BeforeEach
    void noProfiles() throws Exception {
        // Waits up to 10 seconds for recordState 0 before the presets are cleared.
        waitFor(() -> frame.recordState == 0, 10000);
        for (String name : EvneRel.settings.getPresetNames()) {
            EvneRel.settings.removePreset(name);
        }
        EvneRel.settings.presetName = "";
    }

    private static SaveProfileDialog openSave() throws Exception {
        return open(frame, "saveProfileItem", SaveProfileDialog.class);
    }

    private static RestoreProfileDialog openRestore() throws Exception {
        return open(frame, "restoreItem", RestoreProfileDialog.class);
    }

    /** Types a name into the field as a user does, ending with a key release. */
    private static void type(SaveProfileDialog d, String name) throws Exception {
        onEdt(() -> {
            d.nameField.setText(name);
            // setText alone is followed by a key release, which is what the enabled states of
            // Create and Override are checked after.
            d.nameField.dispatchEvent(new KeyEvent(d.nameField, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
            return null;
        });
    }

    private static void select(JList<?> list, int... indices) throws Exception {
        onEdt(() -> {
            list.setSelectedIndices(indices);
            return null;
        });
    }

    private static void doubleClick(JList<?> list) throws Exception {
        onEdt(() -> {
            // One MOUSE_CLICKED event with a click count of 2 at (5, 5), inside the first row.
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    @Test
    void saveProfileCreatesOverridesAndDeletes() throws Exception {
        SaveProfileDialog d = openSave();
        type(d, "Bells");
        click(d, "createButton");
        waitForStatus(frame, "Saved the profile as Bells");
        assertTrue(EvneRel.settings.hasPreset("Bells"));

        d = openSave();
        // The current profile's name is suggested and selected in the list.
        assertEquals("Bells", d.nameField.getText());
        assertEquals(0, d.profileList.getSelectedIndex());
        type(d, "alder");
        // Enter in the name field creates a profile, just as the Create button does.
        d.nameField.postActionEvent();
        waitForStatus(frame, "Saved the profile as alder");

        onEdt(() -> {
            frame.tempoSpinner.setValue(133);
            return null;
        });
        d = openSave();
        // Names are listed without regard to case, so "alder" comes before "Bells".
        assertArrayEquals(new String[] {"alder", "Bells"}, d.profiles);
        // Selecting a row copies its name into the field.
        select(d.profileList, 1);
        assertEquals("Bells", d.nameField.getText());
        click(d, "overrideButton");
        waitForStatus(frame, "Saved the profile as Bells");
        // Loading the preset shows that the override stored the new tempo of 133.
        EvneRel.settings.loadPreset("Bells");
        assertEquals(133, EvneRel.settings.tempo);

        d = openSave();
        select(d.profileList, 0);
        // Double-clicking a row saves over that profile.
        doubleClick(d.profileList);
        waitForStatus(frame, "Saved the profile as alder");

        d = openSave();
        // Selecting two rows empties the field and disables Create, and Enter with the empty name
        // keeps the dialog open.
        select(d.profileList, 0, 1);
        assertEquals("", d.nameField.getText());
        assertFalse(TestSupport.<JButton>get(d, "createButton").isEnabled());
        d.nameField.postActionEvent();
        assertTrue(d.isShowing(), "an empty name saves nothing");
        // Delete removes every selected profile, here both.
        click(d, "deleteButton");
        assertEquals(0, d.profiles.length);
        assertFalse(EvneRel.settings.hasPresets());
        // The Help button opens the help window at the Profile topic.
        click(d, "helpButton");
        waitFor(() -> showing(HelpDialog.class) != null, 10000);
        assertEquals("Profile", TestSupport.<String>get(showing(HelpDialog.class).model, "currentKey"));
        onEdt(() -> {
            showing(HelpDialog.class).dispose();
            return null;
        });
        click(d, "cancelButton");
        waitForStatus(frame, "The profile was not saved.");
    }

    @Test
    void saveProfileNeedsAWritableSettingsFile() throws Exception {
        // settingsFile is static, so the finally block puts it back for the other tests.
        File kept = EvneRel.settingsFile;
        // A path inside a folder that does not exist, so the settings file cannot be written.
        EvneRel.settingsFile = new File(dir, "missing/EvneRel.ini");
        try {
            press(frame, "saveProfileItem");
            javax.swing.JOptionPane pane = dialogWith(javax.swing.JOptionPane.class);
            assertEquals("EvneRel cannot write to its settings file.", pane.getMessage());
            answer("OK");
        } finally {
            EvneRel.settingsFile = kept;
        }
    }

    @Test
    void restoreProfileLoadsTheSelectedProfileIntoTheSpinners() throws Exception {
        // Waits for a save dialog left by another test to close.
        waitFor(() -> showing(SaveProfileDialog.class) == null, 10000);
        onEdt(() -> {
            frame.voicesSpinner.setValue(5);
            frame.beatsTillEntrySpinner.setValue(3);
            frame.extraPeriodsSpinner.setValue(2);
            frame.tempoSpinner.setValue(90);
            frame.tapsSpinner.setValue(3);
            frame.fileExtraPeriodsSpinner.setValue(4);
            frame.fadeOutSpinner.setValue(2);
            // Both presets take the values set above; updateButtons then enables the Restore item.
            EvneRel.settings.savePreset("Round");
            EvneRel.settings.savePreset("Other");
            frame.updateButtons();
            // The spinners change after saving, and the warning label has text while they differ;
            // after the restore it is empty.
            frame.voicesSpinner.setValue(7);
            frame.tempoSpinner.setValue(180);
            return null;
        });
        assertTrue(TestSupport.<JMenuItem>get(frame, "restoreItem").isEnabled());
        RestoreProfileDialog d = openRestore();
        assertFalse(TestSupport.<JLabel>get(d, "warningLabel").getText().isEmpty());
        click(d, "cancelButton");
        waitForStatus(frame, "No profile was restored.");
        assertEquals(7, frame.voicesSpinner.getValue());

        d = openRestore();
        select(d.profileList, 0, 1);
        // Restore needs exactly one selected profile.
        assertFalse(TestSupport.<JButton>get(d, "restoreButton").isEnabled());
        select(d.profileList, 0);
        click(d, "deleteButton");
        // "Other" sorts before "Round", so index 0 was Other and only Round is left.
        assertArrayEquals(new String[] {"Round"}, d.profiles);
        select(d.profileList, 0);
        click(d, "restoreButton");
        waitForStatus(frame, "Restored the profile Round");
        assertEquals(5, frame.voicesSpinner.getValue());
        assertEquals(3, frame.beatsTillEntrySpinner.getValue());
        assertEquals(2, frame.extraPeriodsSpinner.getValue());
        assertEquals(90, frame.tempoSpinner.getValue());
        assertEquals(3, frame.tapsSpinner.getValue());
        assertEquals(4, frame.fileExtraPeriodsSpinner.getValue());
        assertEquals(2, frame.fadeOutSpinner.getValue());

        d = openRestore();
        assertEquals("", TestSupport.<JLabel>get(d, "warningLabel").getText());
        select(d.profileList, 0);
        doubleClick(d.profileList);
        // A double-click restores and closes the dialog.
        waitFor(() -> showing(RestoreProfileDialog.class) == null, 5000);
        assertEquals("Restored the profile Round", status(frame));
    }

    @Test
    void namesOfProfilesDecideButtonsAndMessages() throws Exception {
        EvneRel.settings.savePreset("Known");
        SaveProfileDialog d = openSave();
        JButton create = get(d, "createButton");
        JButton override = get(d, "overrideButton");
        // Blank names enable neither button; " Known " matches the saved profile after trimming,
        // so only Override is enabled.
        type(d, "  ");
        assertFalse(create.isEnabled() || override.isEnabled());
        type(d, " Known ");
        assertTrue(override.isEnabled());
        assertFalse(create.isEnabled());
        type(d, "New");
        assertTrue(create.isEnabled());
        assertFalse(override.isEnabled());
        String longName = "A canon with a name of fifty characters, or more";
        type(d, longName);
        click(d, "createButton");
        // The status shows at most the first 38 characters of a long name, followed by "...".
        waitForStatus(frame, "Saved the profile as " + longName.substring(0, 38) + "...");
        // The profile counts as current just after saving, but not once a spinner changes or when
        // presetName names no saved profile.
        assertTrue(EvneRel.settings.isPresetCurrent());
        onEdt(() -> {
            frame.tapsSpinner.setValue(EvneRel.settings.taps + 1);
            return null;
        });
        assertFalse(EvneRel.settings.isPresetCurrent());
        EvneRel.settings.presetName = "Unknown";
        assertFalse(EvneRel.settings.isPresetCurrent());
    }

    /** Starts the program in a child JVM with the sound card stand-in, as the README does. */
    private static Process child(String how) throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        // Appends the jar named by the standin.jar property to the boot class path and reuses this
        // JVM's class path; output and errors both go to the log file.
        return new ProcessBuilder(java, "-Xbootclasspath/a:" + System.getProperty("standin.jar"),
                "-cp", System.getProperty("java.class.path"), "evnerel.QuitDriver", dir.getPath() + "/child", how)
                .redirectErrorStream(true).redirectOutput(new File(dir, how + ".log")).start();
    }

    @Test
    void quitWritesTheSettingsThatTheNextStartReads() throws Exception {
        File folder = new File(dir, "child");
        folder.mkdirs();
        Process p = child("menu");
        // Allows the child 60 seconds and requires exit code 0.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        ProgramSettings written = new ProgramSettings();
        assertTrue(written.load(new File(folder, "EvneRel.ini")));
        // These values come from the ini file the child wrote when it quit through the menu.
        assertEquals(9, written.voices);
        assertEquals(150, written.tempo);
        assertEquals(2, written.positionModel);
        assertTrue(written.hasPreset("Kept"));

        // Closing the window also writes the file: beatsTillEntry 11 appears, and voices reads 9
        // again.
        p = child("close");
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        written = new ProgramSettings();
        assertTrue(written.load(new File(folder, "EvneRel.ini")));
        assertEquals(11, written.beatsTillEntry);
        assertEquals(9, written.voices);
    }
}
