/*
 * Round-trips ProgramSettings through save and load in a temporary file, including a preset, the
 * font, the allotment and the input device. It also checks that load returns false both for a
 * missing file and for a file cut to half its length.
 */
package evnerel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import javax.sound.sampled.AudioSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgramSettingsTest {
    @TempDir
    Path dir;

    @Test
    void savedSettingsLoadBackIntoANewInstance() throws Exception {
        ProgramSettings saved = new ProgramSettings();
        saved.voices = 3;
        saved.beatsTillEntry = 6;
        saved.tempo = 140;
        saved.fontSize = 14;
        saved.fontName = "Serif";
        saved.nextAllotment = 700;
        saved.latencyMs = 120;
        // The first mixer AudioSystem reports; assertSame below shows that load maps the stored
        // device back to that same Mixer.Info object.
        saved.inputDevice = AudioSystem.getMixerInfo()[0];
        saved.savePreset("Round");
        // Tempo changes after the preset is saved, so the file holds 90 while the Round preset
        // keeps 140.
        saved.tempo = 90;
        File file = dir.resolve("EvneRel.ini").toFile();
        assertTrue(saved.save(file));

        ProgramSettings loaded = new ProgramSettings();
        assertTrue(loaded.load(file));
        assertEquals(3, loaded.voices);
        assertEquals(6, loaded.beatsTillEntry);
        assertEquals(90, loaded.tempo);
        assertEquals(14, loaded.fontSize);
        assertEquals("Serif", loaded.fontName);
        assertEquals(700, loaded.nextAllotment);
        // Loading sets currentAllotment to the nextAllotment read from the file.
        assertEquals(700, loaded.currentAllotment);
        assertEquals(120, loaded.latencyMs);
        assertSame(saved.inputDevice, loaded.inputDevice);
        // The output device was never set, so it loads as null.
        assertNull(loaded.outputDevice);
        assertArrayEquals(new String[] {"Round"}, loaded.getPresetNames());
        loaded.loadPreset("Round");
        assertEquals(140, loaded.tempo);
    }

    @Test
    void missingOrTruncatedFileIsRefused() throws Exception {
        File file = dir.resolve("EvneRel.ini").toFile();
        assertFalse(new ProgramSettings().load(file));
        ProgramSettings saved = new ProgramSettings();
        saved.savePreset("Round");
        assertTrue(saved.save(file));
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Halving the length cuts the file mid-content, and load must refuse it.
            raf.setLength(raf.length() / 2);
        }
        assertFalse(new ProgramSettings().load(file));
    }
}
