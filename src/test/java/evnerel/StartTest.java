/*
 * Starts the program in a fresh settings folder and checks the window title. It then checks that
 * the microphone meter lights up once a tone file is named in the standin.microphone property.
 */
package evnerel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    File dir;

    /** Rows of the microphone meter drawn in its lit colour. */
    private static int litRows(EvneRel frame) throws Exception {
        // Paints the meter into an 8 x 128 image and counts the rows whose pixel at x = 4 has the
        // lit colour.
        return TestSupport.onEdt(() -> {
            BufferedImage image = new BufferedImage(8, 128, BufferedImage.TYPE_INT_RGB);
            frame.micMeter.paint(image.getGraphics());
            int lit = 0;
            for (int y = 0; y < 128; y++) {
                if (image.getRGB(4, y) == new java.awt.Color(40, 200, 60).getRGB()) {
                    lit++;
                }
            }
            return lit;
        });
    }

    @Test
    void mainOpensTheWindowAndItsMicrophoneMeterFollowsTheMicrophone() throws Exception {
        EvneRel frame = TestSupport.start(dir);
        assertEquals("EvneRel 3.01", frame.getTitle());
        assertTrue(frame.isShowing());
        // Half a second with no microphone file set must leave the meter dark.
        Thread.sleep(500);
        assertEquals(0, litRows(frame));

        System.setProperty("standin.microphone", TestSupport.tone(new File(dir, "tone.wav"), 1, 16000).getPath());
        // A 16000 tone must raise micLevel above 15000 and then light more than 60 of the 128
        // rows.
        TestSupport.waitFor(() -> frame.micLevel > 15000, 5000);
        TestSupport.waitFor(() -> {
            try {
                return litRows(frame) > 60;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }
}
