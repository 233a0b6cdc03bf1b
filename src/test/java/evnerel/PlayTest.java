/*
 * Plays the recorded canon into a speaker capture and compares every frame against a mix computed
 * here from the engine's own samples. weights gives the left and right weight of each layer from
 * its offset along a curve set by gain and shape. playAndCheck sums copies of the voice that enter
 * one beat apart, with those weights, aligns them with the first sound heard, and checks each
 * channel. Tests that move sliders, radio buttons or the supplement box set them back at the end,
 * and stop() clicks Stop after each test so the next starts silent.
 */
package evnerel;

import static evnerel.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayTest {
    @TempDir
    static File dir;
    static EvneRel frame;
    static final int BEAT = 11025;

    /** Records 2 voices and 1 extra period at 240 bpm, 1 beat till entry, from a noise microphone. */
    @BeforeAll
    static void record() throws Exception {
        frame = start(dir);
        recordShortCanon(frame, noise(new File(dir, "noise.wav"), 1, 3000), 1);
    }

    @AfterEach
    void stop() throws Exception {
        click(frame, "stopButton");
    }

    /** Plays through the button and checks that the speaker got the layers of the recording with the given weights. */
    private static short[] playAndCheck(String button, double[] left, double[] right) throws Exception {
        // Clicks the button while the speaker is captured; samples arrive interleaved, left at
        // even and right at odd indices.
        short[] heard = speaker(dir, () -> {
            click(frame, button);
            return null;
        }, 2000);
        short[] voice = frame.audioEngine.samples;
        // Only voice.length minus one beat frames are compared.
        int cycle = voice.length - BEAT;
        int[][] expected = new int[2][cycle];
        int first = -1;
        for (int t = 0; t < cycle; t++) {
            for (int i = 0; i < left.length; i++) {
                // Layer i enters i beats late and adds nothing before that; at t = 11025 + 5,
                // layer 1 reads voice[5].
                if (t - i * BEAT >= 0) {
                    // Each layer's term is truncated to int on its own, and the tolerance below
                    // grows by one for each layer.
                    expected[0][t] += (int) (voice[t - i * BEAT] * left[i]);
                    expected[1][t] += (int) (voice[t - i * BEAT] * right[i]);
                }
            }
            // first is the first frame where the expected left channel is nonzero, used to line
            // the mix up with the capture.
            if (first < 0 && expected[0][t] != 0) {
                first = t;
            }
        }
        int start = 0;
        // Skips the silence at the start of the capture up to the first nonzero left sample, then
        // steps back by first so that start is where t = 0 of the mix falls.
        while (heard[2 * start] == 0) {
            start++;
        }
        start -= first;
        for (int t = 0; t < cycle; t++) {
            for (int c = 0; c < 2; c++) {
                int tolerance = left.length;
                int got = heard[2 * (start + t) + c];
                if (Math.abs(got - expected[c][t]) > tolerance) {
                    fail("frame " + t + " channel " + c + ": expected " + expected[c][t] + ", got " + got);
                }
            }
        }
        return heard;
    }

    /** The weights updateWeights gives: layer i sits at the given offset of the curve from the left. */
    static double[][] weights(int[] offsets, double gain, double shape) {
        // half is the offset of the outermost layer; at least two offsets are needed, since one
        // would make half 0 and divide by it.
        int half = offsets.length - 1;
        double linear = shape * 0.8 / half;
        // square takes up what linear leaves of a total drop of 0.8, so offset 0 weighs 0.9·gain
        // and offset half weighs 0.1·gain; with 2 layers and shape 0.2, linear is 0.16, square
        // 0.64, and the weights are left {0.9, 0.1}, right {0.1, 0.9}.
        double square = (0.8 - half * linear) / ((double) half * half);
        double[][] w = new double[2][offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            int l = offsets[i], r = half - offsets[i];
            w[0][i] = gain * (0.9 - l * linear - l * l * square);
            w[1][i] = gain * (0.9 - r * linear - r * r * square);
        }
        return w;
    }

    @Test
    void playSoundsTheCanonUntilStop() throws Exception {
        double[][] w = weights(new int[] {0, 1}, 1.0, 0.2);
        playAndCheck("playButton", w[0], w[1]);
        assertEquals("Playing ... (press Stop to stop)", status(frame));
        assertFalse(TestSupport.<javax.swing.JButton>get(frame, "recordButton").isEnabled());
        assertFalse(TestSupport.<JMenuItem>get(frame, "saveProfileItem").isEnabled());
        assertFalse(TestSupport.<JMenuItem>get(frame, "saveResultItem").isEnabled());
        assertTrue(frame.outputLevel > 0);
        click(frame, "stopButton");
        assertEquals(" ", status(frame));
        assertTrue(TestSupport.<javax.swing.JButton>get(frame, "recordButton").isEnabled());
        assertTrue(TestSupport.<JMenuItem>get(frame, "saveProfileItem").isEnabled());
        assertTrue(frame.playButton.isEnabled());
    }

    @Test
    void unisonPlaysTheVoiceAlone() throws Exception {
        // A single layer gets the same weight in both ears: 0.9 − 1.2·0.4/2 = 0.66.
        double balance = 0.9 - (0.2 + 1) * 0.4 / 2;
        playAndCheck("unisonButton", new double[] {balance}, new double[] {balance});
    }

    @Test
    void positionModelStereoAndVolumeDecideTheWeights() throws Exception {
        onEdt(() -> {
            frame.stereoSlider.setValue(60);
            frame.phonesSlider.setValue(50);
            TestSupport.<JRadioButton>get(frame, "order3124Radio").doClick();
            TestSupport.<javax.swing.JCheckBox>get(frame, "supplementCheck").doClick();
            return null;
        });
        assertEquals(3, EvneRel.settings.positionModel);
        // Stereo 60 gives shape 0.6 and volume 50 gives gain 2.0; model 3 with the supplement
        // voice places the three layers at offsets 1, 0 and 2.
        double[][] w = weights(new int[] {1, 0, 2}, 2.0, 0.6);
        playAndCheck("playButton", w[0], w[1]);
        // While playing, the volume slider changes the gain at once.
        short[] louder = speaker(dir, () -> null, 300);
        short[] softer = speaker(dir, () -> onEdt(() -> {
            frame.phonesSlider.setValue(25);
            return null;
        }), 800);
        // Compares the peak before the change with the peak of the second half of the capture
        // after volume 25, expecting about half, within 0.4 of a ratio of 2.
        assertEquals(2.0, (double) peak(louder, 0, louder.length) / peak(softer, softer.length / 2, softer.length), 0.4);
        click(frame, "stopButton");
        onEdt(() -> {
            // Stereo 20, order 1342 and no supplement are the settings the other tests' weights
            // assume, with shape 0.2.
            frame.stereoSlider.setValue(20);
            TestSupport.<JRadioButton>get(frame, "order1342Radio").doClick();
            TestSupport.<javax.swing.JCheckBox>get(frame, "supplementCheck").doClick();
            return null;
        });
    }

    @Test
    void supplementPlaysTheExtraPeriodsAsVoices() throws Exception {
        JTextField length = get(frame, "currentLengthField");
        onEdt(() -> {
            frame.fileExtraPeriodsSpinner.setValue(2);
            return null;
        });
        // 1 + (2 voices x 2 + 1 extra + 1) beats at 240 bpm is 1.75 s; as 3 voices 2 s.
        String withoutSupplement = length.getText();
        assertEquals("0:01", withoutSupplement);
        onEdt(() -> {
            TestSupport.<javax.swing.JCheckBox>get(frame, "supplementCheck").doClick();
            return null;
        });
        assertEquals("0:02", length.getText());
        // With the supplement on, the 2 voices and 1 extra period play as 3 voices, at offsets 0,
        // 2 and 1.
        assertEquals("3", TestSupport.<JTextField>get(frame, "supplementCountField").getText());
        double[][] w = weights(new int[] {0, 2, 1}, 1.0, 0.2);
        playAndCheck("playButton", w[0], w[1]);
        click(frame, "stopButton");
        onEdt(() -> {
            TestSupport.<javax.swing.JCheckBox>get(frame, "supplementCheck").doClick();
            return null;
        });
        assertEquals(withoutSupplement, length.getText());
    }

    @Test
    void updateWeightsPlacesTheLayersByModel() throws Exception {
        // A fresh engine, so weights are checked without playing through the frame.
        AudioEngine engine = new AudioEngine(frame, new RampTable());
        // Offsets per model for five layers: model 0 goes left to right, model 1 alternates outer
        // and inner positions, and model 3 puts layer 0 in the middle at 2.
        int[][] offsets = {{0, 1, 2, 3, 4}, {0, 4, 1, 3, 2}, {0, 2, 1, 3, 2}, {2, 1, 3, 0, 4}};
        for (int mode = 0; mode < 4; mode++) {
            engine.setGain(1.5, 0.5, mode);
            assertTrue(engine.startLoop(10, 6, 0, 1, 10, mode));
            double[][] w = weights(offsets[mode], 1.5, 0.5);
            assertArrayEquals(w[0], get(engine, "leftWeights"), 1e-9, "model " + mode);
            assertArrayEquals(w[1], get(engine, "rightWeights"), 1e-9, "model " + mode);
        }
        // One layer: both channels get the balance, 0.6 of the gain at shape 0.5.
        assertTrue(engine.startLoop(10, 2, 0, 1, 10, 0));
        assertArrayEquals(new double[] {0.9}, get(engine, "leftWeights"), 1e-9);
        assertArrayEquals(new double[] {0.9}, get(engine, "rightWeights"), 1e-9);
    }

    /**
     * Largest absolute sample in [from, to); Math.abs of a short works in int, so −32768 counts as
     * 32768.
     */
    private static int peak(short[] stereo, int from, int to) {
        int peak = 0;
        for (int i = from; i < to; i++) {
            peak = Math.max(peak, Math.abs(stereo[i]));
        }
        return peak;
    }
}
