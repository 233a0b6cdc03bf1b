/*
 * Checks how the canon and single voices are saved and loaded through the frame's buttons and menu
 * items. One frame is started in a temporary folder and records a short canon from a noise input,
 * and every test uses that recording. Before each test the frame must be idle, with 2 voices, 1
 * beat till entry, 0 extra periods and the WAVE format, so file lengths can be counted in beats.
 * saveResult deletes song.wav, presses Save, picks a name, waits for the success status and then
 * reads the written header with AudioSystem.
 */
package evnerel;

import static evnerel.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.swing.JTextField;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTest {
    @TempDir
    static File dir;
    /**
     * One window serves every test here, so spinner values, settings and files a test leaves in
     * dir are what the next test finds.
     */
    static EvneRel frame;
    /**
     * Frames in one beat; every frame-length assertion is a sum of multiples of it.
     */
    static final int BEAT = 11025;

    @BeforeAll
    static void record() throws Exception {
        frame = start(dir);
        // The 3-beat recording made here is what every save and load below writes out or compares
        // against.
        recordShortCanon(frame, noise(new File(dir, "noise.wav"), 1, 3000), 0);
    }

    @BeforeEach
    void idle() throws Exception {
        // Waits up to 10 seconds for recordState 0 before the spinners are changed.
        waitFor(() -> frame.recordState == 0, 10000);
        onEdt(() -> {
            frame.voicesSpinner.setValue(2);
            frame.beatsTillEntrySpinner.setValue(1);
            frame.extraPeriodsSpinner.setValue(0);
            // The combo index is WAVE's position in audioFileTypes, so the combo must list types
            // in that array's order; if WAVE were absent, indexOf gives -1 and the combo would
            // have no selection.
            frame.formatCombo.setSelectedIndex(java.util.Arrays.asList(frame.audioFileTypes).indexOf(AudioFileFormat.Type.WAVE));
            return null;
        });
    }

    private static AudioFileFormat saveResult(String name) throws Exception {
        // Without the delete, a song.wav left by an earlier test could be read as if this save had
        // written it.
        new File(dir, "song.wav").delete();
        press(frame, "saveButton");
        // The name may lack an extension: "song" is chosen and song.wav is read, so the extension
        // of the chosen format is added.
        choose(new File(dir, name));
        waitForStatus(frame, "Saved successfully");
        return AudioSystem.getAudioFileFormat(new File(dir, "song.wav"));
    }

    @Test
    void saveResultWritesTheCanonToTheChosenFile() throws Exception {
        AudioFileFormat format = saveResult("song");
        assertEquals(AudioFileFormat.Type.WAVE, format.getType());
        // The canon is written in stereo, while a single voice is written with 1 channel.
        assertEquals(2, format.getFormat().getChannels());
        // The recording, 3 beats, plus 2 voices and File extra periods 1 less 1, one beat apart.
        assertEquals(3 * BEAT + 2 * BEAT, format.getFrameLength());
        // Saving stores the chosen file's folder as lastDirectory.
        assertEquals(dir.getPath(), EvneRel.settings.lastDirectory);
        // Another file format writes another type, with its own extension.
        onEdt(() -> {
            frame.formatCombo.setSelectedIndex(java.util.Arrays.asList(frame.audioFileTypes).indexOf(AudioFileFormat.Type.AU));
            return null;
        });
        // Selecting AU in the combo alone updates settings.fileFormat, before any save.
        assertEquals("AU", EvneRel.settings.fileFormat);
        new File(dir, "song.au").delete();
        // The menu item saves the same result as the Save button.
        press(frame, "saveResultItem");
        choose(new File(dir, "song"));
        waitForStatus(frame, "Saved successfully");
        assertEquals(AudioFileFormat.Type.AU, AudioSystem.getAudioFileFormat(new File(dir, "song.au")).getType());
    }

    @Test
    void firstInUnisonAddsTheUnisonPassAndTheGap() throws Exception {
        onEdt(() -> {
            // doClick toggles the box, so the finally block clicks it again to leave it off for
            // later tests even if the assertion fails.
            frame.firstInUnisonCheck.doClick();
            // A gap of 5 gives 22050 frames, half a second, in the expected length below: 2·11025
            // + 22050 + 5·11025 = 99225 frames.
            frame.unisonGapSpinner.setValue(5);
            return null;
        });
        try {
            AudioFileFormat format = saveResult("song.wav");
            // The unison pass (the cycle of 2 beats) and half a second go before the canon.
            assertEquals(2 * BEAT + 22050 + 3 * BEAT + 2 * BEAT, format.getFrameLength());
        } finally {
            onEdt(() -> {
                frame.firstInUnisonCheck.doClick();
                return null;
            });
        }
    }

    @Test
    void anExistingFileIsOverwrittenOnlyWhenTheUserAgrees() throws Exception {
        File song = new File(dir, "song.wav");
        // A 3-byte file, so its length afterwards shows whether it was replaced.
        Files.write(song.toPath(), new byte[] {1, 2, 3});
        press(frame, "saveButton");
        choose(song);
        // Cancel on the overwrite question leaves the 3 bytes in place.
        answer("Cancel");
        waitForStatus(frame, "Saving cancelled");
        assertEquals(3, song.length());
        press(frame, "saveButton");
        choose(song);
        answer("OK");
        waitForStatus(frame, "Saved successfully");
        assertTrue(song.length() > 3);
        press(frame, "saveButton");
        // Cancelling the file chooser itself, rather than the overwrite question, also ends in
        // "Saving cancelled".
        javax.swing.JFileChooser chooser = dialogWith(javax.swing.JFileChooser.class);
        onEdt(() -> {
            chooser.cancelSelection();
            return null;
        });
        waitForStatus(frame, "Saving cancelled");
    }

    @Test
    void aSavedVoiceLoadsBack() throws Exception {
        // The copy is taken before saving, so the comparison after loading checks the file's
        // contents and not just the same array.
        short[] recorded = frame.audioEngine.samples.clone();
        File voice = new File(dir, "voice.wav");
        press(frame, "saveVoiceItem");
        choose(new File(dir, "voice"));
        waitForStatus(frame, "Saved successfully");
        AudioFileFormat format = AudioSystem.getAudioFileFormat(voice);
        assertEquals(1, format.getFormat().getChannels());
        // A voice is written in mono, one frame per sample.
        assertEquals(recorded.length, format.getFrameLength());

        onEdt(() -> {
            // Tempo 120 and an empty lastDirectory are set first, so the checks after loading show
            // that tempo 240, 2 voices and the folder all come from the loaded file.
            frame.tempoSpinner.setValue(120);
            return null;
        });
        EvneRel.settings.lastDirectory = "";
        press(frame, "loadVoiceItem");
        choose(voice);
        waitForStatus(frame, "Loading successful");
        assertEquals("240", TestSupport.<JTextField>get(frame, "currentTempoField").getText());
        assertEquals("2", TestSupport.<JTextField>get(frame, "voicesField").getText());
        assertArrayEquals(recorded, frame.audioEngine.samples);
        assertEquals(dir.getPath(), EvneRel.settings.lastDirectory);
        assertTrue(frame.playButton.isEnabled());
        click(frame, "playButton");
        assertEquals("Playing ... (press Stop to stop)", status(frame));
        click(frame, "stopButton");
    }

    @Test
    void aFailedSaveLeavesTheVolumeAndTheConductorAsTheyWere() throws Exception {
        // A folder can't be written as a file, so both exports fail; the engine must go on after each.
        AudioEngine engine = frame.audioEngine;
        double gain = engine.gain;
        // audibleBox is toggled here and back in finally; the capture in
        // failsAndTheConductorGoesOn expects to hear the conductor's clicks.
        click(frame, "audibleBox");
        try {
            // dir is a folder, so writing the export to it throws an IOException.
            failsAndTheConductorGoesOn(() -> engine.exportTrack(dir, false, 0, BEAT,
                    AudioFileFormat.Type.WAVE, 0, false, 0, 0, true));
            // A failed exportTrack leaves the engine's gain as it was.
            assertEquals(gain, engine.gain);
            failsAndTheConductorGoesOn(() -> {
                engine.exportAudio(dir, AudioFileFormat.Type.WAVE);
                return null;
            });
        } finally {
            click(frame, "audibleBox");
        }
    }

    /** Runs the export as the Save button does, between pauseEngine and resumeEngine. */
    private static void failsAndTheConductorGoesOn(java.util.concurrent.Callable<?> export) throws Exception {
        // assertThrows passes only if onEdt throws the export's IOException as an IOException.
        assertThrows(java.io.IOException.class, () -> onEdt(() -> {
            frame.pauseEngine();
            try {
                return export.call();
            } finally {
                // resumeEngine runs in finally because the export here always throws, and the
                // engine must be resumed after the failure.
                frame.resumeEngine();
            }
        }));
        // Captures the speaker with nothing pressed; any nonzero sample shows the engine is
        // running again.
        short[] heard = speaker(dir, () -> null, 800);
        assertTrue(java.util.stream.IntStream.range(0, heard.length).anyMatch(i -> heard[i] != 0), "the conductor clicks");
    }

    @Test
    void loadRefusesWhatDoesNotFit() throws Exception {
        File voice = new File(dir, "fit.wav");
        press(frame, "saveVoiceItem");
        choose(voice);
        waitForStatus(frame, "Saved successfully");
        onEdt(() -> {
            // A voice saved with 2 voices cannot be loaded while 3 voices are set.
            frame.voicesSpinner.setValue(3);
            return null;
        });
        press(frame, "loadVoiceItem");
        choose(voice);
        waitForStatus(frame, "Failure; the file cannot be matched with the current canon settings");
        File text = new File(dir, "notes.wav");
        // A .wav name with text content is refused as an unsupported type, so the name alone does
        // not decide.
        Files.writeString(text.toPath(), "no sound in here");
        press(frame, "loadVoiceItem");
        choose(text);
        waitForStatus(frame, "Failure: Unsupported file type");
    }
}
