/*
 * Drives the recording side of the program through one frame shared by all its tests. Each test
 * sets the short canon or other controls on the event thread, presses buttons by field name, and
 * then polls the status line, the fields and the audio engine until the expected state appears.
 * Before each test, the path of a WAV tone is put in the standin.microphone property; the recorded
 * peaks match that tone's amplitude. Speaker output is captured to a file for the conductor
 * checks. The conductor test switches its toggles back, so later tests on the shared frame find
 * them off.
 */
package evnerel;

import static evnerel.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RecordTest {
    /**
     * Static, so the folder lasts as long as the static frame started in it.
     */
    @TempDir
    static File dir;
    static EvneRel frame;

    @BeforeEach
    void startOnce() throws Exception {
        if (frame == null) {
            frame = start(dir);
        }
        System.setProperty("standin.microphone", tone(new File(dir, "tone.wav"), 1, 16384).getPath());
        waitFor(() -> frame.recordState == 0, 10000);
    }

    /**
     * The short canon with no extra periods.
     */
    private static void shortCanon() throws Exception {
        TestSupport.shortCanon(frame, 0);
    }

    private static String text(String field) throws Exception {
        return onEdt(() -> TestSupport.<JTextField>get(frame, field).getText());
    }

    private static void click(String button) throws Exception {
        TestSupport.click(frame, button);
    }

    /**
     * Each setValue must reach EvneRel.settings at once. The next length field follows from the
     * canon settings: 0:14 at 120 bpm, half a second a beat, is 28 beats.
     */
    @Test
    void nextCanonSpinnersStoreTheirValuesAndShowTheLength() throws Exception {
        onEdt(() -> {
            frame.voicesSpinner.setValue(3);
            frame.extraPeriodsSpinner.setValue(1);
            frame.beatsTillEntrySpinner.setValue(4);
            frame.tempoSpinner.setValue(120);
            frame.fileExtraPeriodsSpinner.setValue(1);
            return null;
        });
        assertEquals(3, EvneRel.settings.voices);
        assertEquals(1, EvneRel.settings.extraPeriods);
        assertEquals(4, EvneRel.settings.beatsTillEntry);
        assertEquals(120, EvneRel.settings.tempo);
        assertEquals("0:14", text("nextLengthField"));
        // First in unison adds voices + extra periods entry steps and the gap: 45 beats + 2 s.
        onEdt(() -> {
            frame.firstInUnisonCheck.doClick();
            frame.unisonGapSpinner.setValue(20);
            return null;
        });
        assertEquals("0:24", text("nextLengthField"));
        onEdt(() -> {
            // Clicking the check again must drop the unison part and give the first length back.
            frame.firstInUnisonCheck.doClick();
            return null;
        });
        assertEquals("0:14", text("nextLengthField"));
    }

    @Test
    void recordTakesTheLengthOfTheCanonSettingsAndEnablesPlaying() throws Exception {
        shortCanon();
        click("recordButton");
        assertEquals("Recording ...", status(frame));
        assertFalse(get(frame, "recordButton", JButton.class).isEnabled());
        java.util.List<String> counts = new java.util.ArrayList<>();
        // Polls until success. The list gains a count only when it differs from the last one kept,
        // so it holds the displayed sequence without repeats. A count is read only while the
        // status line is non-empty.
        waitFor(() -> {
            String count = statusNow().isEmpty() ? "" : countText();
            if (!count.isEmpty() && (counts.isEmpty() || !counts.get(counts.size() - 1).equals(count))) {
                counts.add(count);
            }
            return "Recorded successfully".equals(statusNow());
        }, 10000);
        // The two taps are counted down to 0, then the beats of the recording up; on a busy
        // machine the display may pass over the first tap.
        assertEquals("0", counts.get(counts.indexOf("1") == 0 ? 1 : 0), counts.toString());
        // Skips the first 11025 frames, the lead beat, and requires the 16384 tone to come through
        // above 16000. At 240 bpm a beat is 0.25 s, which is 11025 frames at 44100 Hz.
        int loudest = 0;
        for (int i = 11025; i < frame.audioEngine.samples.length; i++) {
            loudest = Math.max(loudest, Math.abs(frame.audioEngine.samples[i]));
        }
        assertTrue(loudest > 16000, "recorded " + loudest);
        // One beat of lead plus 1 beat till entry times 2 voices, at 11025 frames a beat.
        assertEquals(3 * 11025, frame.audioEngine.samples.length);
        // The fields show the canon as it was recorded, not as the spinners may later change.
        assertEquals("2", text("voicesField"));
        assertEquals("1", text("beatsField"));
        assertEquals("0", text("extraPeriodsField"));
        assertEquals("240", text("currentTempoField"));
        // 16384 is half of 32768, shown as 50%.
        assertEquals("50%", frame.peakField.getText());
        // These controls are only turned on by a finished recording.
        for (String button : new String[] {"playButton", "unisonButton", "saveButton"}) {
            assertTrue(get(frame, button, JButton.class).isEnabled(), button);
        }
        assertTrue(TestSupport.<javax.swing.JMenuItem>get(frame, "saveResultItem").isEnabled());
        assertTrue(TestSupport.<javax.swing.JMenuItem>get(frame, "saveVoiceItem").isEnabled());
    }

    @Test
    void abortStopsTheRecordingAndLeavesNone() throws Exception {
        shortCanon();
        onEdt(() -> {
            // Eight taps lengthen the run, so there is time to abort while the engine is still
            // recording.
            frame.tapsSpinner.setValue(8);
            return null;
        });
        click("recordButton");
        // Waits until the record request is no longer pending and the engine records, so the abort
        // hits a running recording.
        waitFor(() -> frame.abortButton.isEnabled() && !frame.recordPending && frame.audioEngine.recording, 5000);
        click("abortButton");
        assertEquals("Recording aborted", status(frame));
        assertFalse(frame.playButton.isEnabled());
        assertFalse(frame.audioEngine.recording);
        // The status is read again three seconds later, so a late message from the aborted run
        // would show up.
        Thread.sleep(3000);
        assertEquals("Recording aborted", status(frame));
    }

    @Test
    void aFullScaleRecordingIsWarnedOf() throws Exception {
        // A 32767 tone is used for this test only; startOnce sets the default tone back before the
        // next test.
        System.setProperty("standin.microphone", tone(new File(dir, "loud.wav"), 1, 32767).getPath());
        shortCanon();
        click("recordButton");
        waitFor(() -> "Recorded successfully".equals(statusNow()), 10000);
        // A full-scale peak is reported as above 100% and marked in yellow.
        assertEquals("> 100%!", frame.peakField.getText());
        assertEquals(Color.YELLOW, frame.peakField.getBackground());
    }

    @Test
    void recordRefusesWhatTheSystemCannotDo() throws Exception {
        shortCanon();
        // A 1000 ms latency makes Record refuse with the "too quick" message. 50 ms is then set,
        // so the next refusal comes from the stopped input line alone.
        frame.audioEngine.setLatencyMs(1000);
        click("recordButton");
        assertEquals("Sorry, that is too quick for your system!", status(frame));
        frame.audioEngine.setLatencyMs(50);
        frame.audioEngine.inputLine.stop();
        click("recordButton");
        assertEquals("Your microphone line does not yield any data yet!", status(frame));
        // The line is restarted before the check, and recordState 0 shows that neither refusal
        // started a recording.
        frame.audioEngine.inputLine.start();
        assertEquals(0, frame.recordState);
    }

    @Test
    void theConductorBeatsTheTimeAndClicksWhenAudible() throws Exception {
        shortCanon();
        java.util.Set<Integer> beatColours = new java.util.HashSet<>();
        java.util.Set<Integer> meterHeights = new java.util.HashSet<>();
        // Samples the beat indicator and the conductor meter every 15 ms for 1.5 s.
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            beatColours.add(pixel(frame.beatIndicator, 1, 1));
            int lit = 0;
            // Sixteen pixel rows, every eighth from 0 to 120, are checked for the meter's lit
            // colour.
            for (int y = 0; y < 128; y += 8) {
                lit += pixel(frame.conductorMeter, 4, y) == 0xF0961E ? 1 : 0;
            }
            meterHeights.add(lit);
            Thread.sleep(15);
        }
        // The indicator must show exactly two colours. The meter must be seen both empty and with
        // at least half of the sampled rows lit.
        assertEquals(java.util.Set.of(0x283CA0, 0xC8D2EB), beatColours);
        assertTrue(meterHeights.contains(0) && meterHeights.stream().anyMatch(h -> h >= 8), meterHeights.toString());

        assertEquals(0, peak(speaker(), 0), "silent while not audible");
        onEdt(() -> {
            frame.conductorSlider.setValue(100);
            frame.audibleBox.doClick();
            return null;
        });
        // At full slider, both channels reach 32767.
        short[] heard = speaker();
        assertEquals(32767, peak(heard, 0));
        assertEquals(32767, peak(heard, 1));
        onEdt(() -> {
            frame.conductorSlider.setValue(50);
            frame.polarCheck.doClick();
            return null;
        });
        heard = speaker();
        // Half the slider gives 16383, matching 32767 / 2 = 16383.5 with the fraction dropped.
        // With polar on, every right sample is the negation of its left one.
        assertEquals(16383, peak(heard, 0));
        for (int i = 0; i < heard.length; i += 2) {
            assertEquals(heard[i], -heard[i + 1]);
        }
        // Both toggles go back, so later tests on the shared frame start with the conductor
        // inaudible and polar off.
        onEdt(() -> {
            frame.audibleBox.doClick();
            frame.polarCheck.doClick();
            return null;
        });
    }

    /** What the speaker plays in a second and a half. */
    private static short[] speaker() throws Exception {
        // No action runs; the capture only covers 1.5 s of what is playing.
        return TestSupport.speaker(dir, () -> null, 1500);
    }

    /**
     * The samples are interleaved: channel 0 reads the even indexes and channel 1 the odd ones.
     * The result is the largest absolute sample of that channel.
     */
    private static int peak(short[] stereo, int channel) {
        int peak = 0;
        for (int i = channel; i < stereo.length; i += 2) {
            peak = Math.max(peak, Math.abs(stereo[i]));
        }
        return peak;
    }

    /**
     * Reads the beat indicator's countText by reflection on the event thread. A failed read gives
     * "", which the polling loop treats as no count, since a BooleanSupplier cannot throw.
     */
    private static String countText() {
        try {
            return onEdt(() -> TestSupport.<String>get(frame.beatIndicator, "countText"));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A failed read gives "", so the polling lambdas need no checked exception.
     */
    private static String statusNow() {
        try {
            return status(frame);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A typed form of TestSupport.get that casts with the class given, so callers need no type
     * witness.
     */
    private static <T> T get(Object owner, String name, Class<T> type) throws Exception {
        return type.cast(TestSupport.get(owner, name));
    }
}
