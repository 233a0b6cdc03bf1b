/*
 * Tests the audio system dialog, the memory dialog and the relaunch with a new heap, all against
 * one program frame started once for the class. Dialogs are opened from menu items by field name
 * and their controls changed on the event thread. The outcome is checked in EvneRel.settings, in
 * the status line and in the dialog's own fields. A measurement is awaited by polling the dialog's
 * measuring flag and then flushing the event queue; any help window a button opens is checked for
 * its topic and disposed. The last test builds a jar from the program's classes and runs it in a
 * separate process.
 */
package evnerel;

import static evnerel.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import javax.sound.sampled.Mixer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsDialogTest {
    @TempDir
    static File dir;
    /**
     * Shared by every test; each test that stops the input line starts it again.
     */
    static EvneRel frame;

    @BeforeAll
    static void startProgram() throws Exception {
        frame = start(dir);
    }

    /**
     * Polls for a showing HelpDialog whose model holds the key as currentKey, read by reflection;
     * a failed read counts as not yet. Disposing the window afterwards keeps a later call from
     * matching it.
     */
    private static void helpShows(String key) throws Exception {
        waitFor(() -> {
            HelpDialog help = showing(HelpDialog.class);
            try {
                return help != null && key.equals(TestSupport.get(help.model, "currentKey"));
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        onEdt(() -> {
            showing(HelpDialog.class).dispose();
            return null;
        });
    }

    @Test
    void audioSystemDialogChoosesDevicesAndMeasuresTheTimeShift() throws Exception {
        AudioOptionsDialog d = open(frame, "audioSettingsItem", AudioOptionsDialog.class);
        JComboBox<?> input = get(d, "inputCombo");
        JComboBox<?> output = get(d, "outputCombo");
        // The first entry is the default, and each combo lists one more device.
        assertEquals("- default -", input.getItemAt(0));
        assertEquals(2, input.getItemCount());
        assertEquals(2, output.getItemCount());
        assertEquals(0, input.getSelectedIndex());
        onEdt(() -> {
            input.setSelectedIndex(1);
            return null;
        });
        Mixer.Info standIn = EvneRel.settings.inputDevice;
        assertNotNull(standIn, "the choice is applied at once");
        assertTrue(d.useButton.isEnabled());

        click(d, "measureButton");
        // Once measuring is false, an empty task on the event thread lets the updates already
        // posted there run before the fields are read.
        waitFor(() -> !d.measuring, 10000);
        onEdt(() -> null);
        int shift = Integer.parseInt(d.measuredValueField.getText());
        // The measured shift must lie from 0 to 49 ms, and the spinner takes it as its value.
        assertTrue(shift >= 0 && shift < 50, "measured " + shift);
        assertEquals("100%", d.strengthField.getText());
        assertFalse(d.markednessField.getText().isEmpty());
        assertEquals(shift, d.timeShiftSpinner.getValue());
        onEdt(() -> {
            // Adding 30 ms and pressing Use stores shift + 30 as latencyMs and keeps the device
            // chosen earlier.
            d.timeShiftSpinner.setValue(shift + 30);
            return null;
        });
        click(d, "useButton");
        waitForStatus(frame, "Settings changed");
        assertEquals(shift + 30, EvneRel.settings.latencyMs);
        assertSame(standIn, EvneRel.settings.inputDevice);

        // Cancel puts the devices back that the dialog opened with.
        AudioOptionsDialog again = open(frame, "audioSettingsItem", AudioOptionsDialog.class);
        // Reopened, the combo shows the stored device. Changing both combos applies them at once
        // (input back to null). Cancel must restore what the dialog opened with: the stored input
        // and a null output.
        assertEquals(1, TestSupport.<JComboBox<?>>get(again, "inputCombo").getSelectedIndex());
        onEdt(() -> {
            TestSupport.<JComboBox<?>>get(again, "inputCombo").setSelectedIndex(0);
            TestSupport.<JComboBox<?>>get(again, "outputCombo").setSelectedIndex(1);
            return null;
        });
        assertNull(EvneRel.settings.inputDevice);
        click(again, "helpButton");
        helpShows("MSystem");
        click(again, "cancelButton");
        waitForStatus(frame, "No change of settings");
        assertSame(standIn, EvneRel.settings.inputDevice);
        assertNull(EvneRel.settings.outputDevice);
    }

    @Test
    void useIsEnabledOnlyOnAChangeAndNoSignalIsSaid() throws Exception {
        AudioOptionsDialog d = open(frame, "audioSettingsItem", AudioOptionsDialog.class);
        assertFalse(d.useButton.isEnabled());
        int latency = EvneRel.settings.latencyMs;
        onEdt(() -> {
            d.timeShiftSpinner.setValue(latency + 1);
            return null;
        });
        assertTrue(d.useButton.isEnabled());
        onEdt(() -> {
            d.timeShiftSpinner.setValue(latency);
            return null;
        });
        assertFalse(d.useButton.isEnabled());
        // A microphone that yields nothing gives no signal.
        frame.audioEngine.inputLine.stop();
        click(d, "measureButton");
        waitFor(() -> !d.measuring, 10000);
        onEdt(() -> null);
        // The line is started again before the assertion, so a failure does not leave the shared
        // frame without input.
        frame.audioEngine.inputLine.start();
        assertEquals("No signal!", d.measuredValueField.getText());
        click(d, "cancelButton");
        waitForStatus(frame, "No change of settings");
    }

    /**
     * The dialog is built directly, not opened from the menu. The input line stays stopped while
     * the private scanPeakIndex is set by reflection and finishMeasure runs.
     */
    @Test
    void finishMeasureTurnsThePeakIndexIntoMilliseconds() throws Exception {
        AudioOptionsDialog d = onEdt(() -> new AudioOptionsDialog(frame, frame.audioEngine));
        AudioEngine engine = frame.audioEngine;
        engine.inputLine.stop();
        try {
            // Each pair is a peak index and its expected shift in milliseconds. 444, 3 and 4413
            // give 10, 0 and 100, matching 44.1 frames a millisecond: 4413 / 44.1 ≈ 100.07 gives
            // 100.
            for (int[] c : new int[][] {{444, 10}, {3, 0}, {4413, 100}}) {
                MeasureTask task = new MeasureTask(d);
                engine.startMeasure(task);
                java.lang.reflect.Field index = AudioEngine.class.getDeclaredField("scanPeakIndex");
                index.setAccessible(true);
                index.setInt(engine, c[0]);
                engine.finishMeasure(true, true);
                assertEquals(c[1], task.timeShift, "index " + c[0]);
                assertTrue(task.hasSignal);
            }
        } finally {
            engine.inputLine.start();
            onEdt(() -> {
                d.dispose();
                return null;
            });
        }
    }

    @Test
    void memoryDialogSetsTheAllotmentForTheNextStart() throws Exception {
        MemoryDialog d = open(frame, "memoryItem", MemoryDialog.class);
        // Available memory is the JVM's maximum heap in units of 0x100000 bytes (MiB). The current
        // field is the allotment in use, and the path field is the absolute settings file.
        assertEquals(Long.toString(Runtime.getRuntime().maxMemory() / 0x100000L),
                TestSupport.<JTextField>get(d, "availableField").getText());
        assertEquals(Integer.toString(EvneRel.settings.currentAllotment), TestSupport.<JTextField>get(d, "currentField").getText());
        assertFalse(TestSupport.<JTextField>get(d, "usedField").getText().isEmpty());
        assertFalse(TestSupport.<JTextField>get(d, "totalField").getText().isEmpty());
        assertEquals(EvneRel.settingsFile.getAbsolutePath(), TestSupport.<JTextField>get(d, "pathField").getText());
        assertTrue(TestSupport.<JCheckBox>get(d, "writeCheckBox").isSelected());
        // OK stays off until the spinner changes.
        assertFalse(d.okButton.isEnabled());
        // Each help button must open the help on its own topic.
        click(d, "helpButton");
        helpShows("MMemory");
        click(d, "settingsHelpButton");
        helpShows("Start");
        onEdt(() -> {
            d.spinner.setValue(300);
            return null;
        });
        assertTrue(d.okButton.isEnabled());
        // OK stores 300 as nextAllotment for the next start and reports a change.
        click(d, "okButton");
        waitForStatus(frame, "Settings changed");
        assertEquals(300, EvneRel.settings.nextAllotment);
        assertTrue(d.isChanged());

        // Cancel discards 400, so 300 stays.
        MemoryDialog again = open(frame, "memoryItem", MemoryDialog.class);
        onEdt(() -> {
            again.spinner.setValue(400);
            return null;
        });
        click(again, "cancelButton");
        waitForStatus(frame, "No change of settings");
        assertEquals(300, EvneRel.settings.nextAllotment);
        assertFalse(again.isChanged());

        // Closing the window acts as Cancel: 500 is discarded, and no change is reported.
        MemoryDialog closed = open(frame, "memoryItem", MemoryDialog.class);
        onEdt(() -> {
            closed.spinner.setValue(500);
            closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
        waitForStatus(frame, "No change of settings");
        assertFalse(closed.isChanged());
        assertEquals(300, EvneRel.settings.nextAllotment);
    }

    /** The program's jar, as the build makes it: the classes and resources with EvneRel as main class. */
    private static File jar() throws Exception {
        // The classes directory is the code source location of EvneRel. Every regular file under
        // it goes in under its relative path, with separators turned into '/' as jar entry names
        // require.
        Path classes = Path.of(EvneRel.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        File jar = new File(dir, "EvneRel.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "evnerel.EvneRel");
        // Try-with-resources closes both the jar stream and the Files.walk stream.
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
                Stream<Path> files = Files.walk(classes)) {
            // The stream is looped through as an Iterable, so Files.readAllBytes, which throws
            // IOException, runs in a plain loop rather than in a lambda.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                out.putNextEntry(new JarEntry(classes.relativize(p).toString().replace(File.separatorChar, '/')));
                out.write(Files.readAllBytes(p));
            }
        }
        return jar;
    }

    @Test
    void aLargerAllotmentStartsACopyWithThatHeap() throws Exception {
        // A settings file in a folder of its own holds nextAllotment 200, while the parent runs
        // with -Xmx64m.
        File folder = new File(dir, "relaunch");
        folder.mkdirs();
        ProgramSettings settings = new ProgramSettings();
        settings.nextAllotment = 200;
        assertTrue(settings.save(new File(folder, "EvneRel.ini")));
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Xmx64m", "-jar", jar().getPath(), "-I" + folder.getPath());
        // JDK_JAVA_OPTIONS is read by the java launcher. It appends the jar named in the
        // standin.jar property to the boot class path of the parent and of any JVM started with
        // the same environment.
        pb.environment().put("JDK_JAVA_OPTIONS", "-Xbootclasspath/a:" + System.getProperty("standin.jar"));
        // Output goes to relaunch.log, so the parent does not block on a full pipe.
        Process parent = pb.redirectErrorStream(true).redirectOutput(new File(dir, "relaunch.log")).start();
        try {
            // Polls up to 20 s for a descendant whose arguments include -Xmx200m.
            waitFor(() -> parent.descendants().anyMatch(h -> h.info().arguments()
                    .map(a -> List.of(a).contains("-Xmx200m")).orElse(false)), 20000);
            ProcessHandle copy = parent.descendants().findFirst().get();
            // The copy must be started with -Final and the absolute path of the settings file.
            List<String> args = List.of(copy.info().arguments().get());
            assertTrue(args.contains("-Final"), args.toString());
            assertTrue(args.contains(new File(folder, "EvneRel.ini").getAbsolutePath()), args.toString());
            // Three seconds later, both processes must still run.
            Thread.sleep(3000);
            assertTrue(copy.isAlive() && parent.isAlive(), "the copy runs the program; the parent waits for it");
        } finally {
            // Descendants are killed first so that none outlives the parent; the parent is then
            // awaited for up to 10 s.
            parent.descendants().forEach(ProcessHandle::destroyForcibly);
            parent.destroyForcibly();
            parent.waitFor(10, TimeUnit.SECONDS);
        }
    }
}
