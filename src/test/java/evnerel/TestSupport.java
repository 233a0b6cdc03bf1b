package evnerel;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;

/** Starts the program as its user does and waits for what it shows; each test class runs in a JVM of its own. */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs EvneRel.main with the settings folder given by -I and returns its visible frame. */
    static EvneRel start(File settingsDir) throws Exception {
        EvneRel.main(new String[] {"-I" + settingsDir.getPath()});
        waitFor(() -> frame() != null, 20000);
        // A frame is listed, and counts as visible, while its constructor is still running on the
        // event thread; asked there, it is the finished and shown frame.
        return onEdt(TestSupport::frame);
    }

    static EvneRel frame() {
        for (Frame f : Frame.getFrames()) {
            if (f instanceof EvneRel && f.isVisible()) {
                return (EvneRel) f;
            }
        }
        return null;
    }

    /** Writes a mono 44.1 kHz WAV file holding a 440 Hz tone of the given amplitude. */
    static File tone(File file, double seconds, int amplitude) throws Exception {
        return wav(file, seconds, i -> (int) Math.round(amplitude * Math.sin(2 * Math.PI * 440 * i / 44100.0)));
    }

    /** Writes a mono 44.1 kHz WAV file of noise of the given amplitude, the same each time. */
    static File noise(File file, double seconds, int amplitude) throws Exception {
        java.util.Random random = new java.util.Random(7);
        return wav(file, seconds, i -> random.nextInt(2 * amplitude + 1) - amplitude);
    }

    private static File wav(File file, double seconds, java.util.function.IntUnaryOperator sample) throws Exception {
        int frames = (int) (44100 * seconds);
        byte[] b = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            int s = sample.applyAsInt(i);
            b[2 * i] = (byte) s;
            b[2 * i + 1] = (byte) (s >> 8);
        }
        AudioFormat format = new AudioFormat(44100f, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), format, frames),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Reads a field of the program, private ones too, as the user sees the control it holds. */
    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    /** The status line's text. */
    static String status(EvneRel frame) throws Exception {
        return onEdt(() -> TestSupport.<javax.swing.JLabel>get(frame, "statusLabel").getText());
    }

    /** The colour of a pixel of a component painted into an image. */
    static int pixel(java.awt.Component component, int x, int y) throws Exception {
        return onEdt(() -> {
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(component.getWidth(),
                    component.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            component.paint(image.getGraphics());
            return image.getRGB(x, y) & 0xFFFFFF;
        });
    }

    /** Reads the 16-bit samples of a WAV file, interleaved as they stand. */
    static short[] samples(File file) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            byte[] b = in.readAllBytes();
            short[] s = new short[b.length / 2];
            for (int i = 0; i < s.length; i++) {
                s[i] = (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
            }
            return s;
        }
    }

    /** Clicks a button or menu item, held in the named field of the window, on the event thread. */
    static void click(Object owner, String name) throws Exception {
        onEdt(() -> {
            TestSupport.<javax.swing.AbstractButton>get(owner, name).doClick();
            return null;
        });
    }

    /** The showing window of the given type, or null. */
    static <T extends java.awt.Window> T showing(Class<T> type) {
        for (java.awt.Window w : java.awt.Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** Presses the frame's menu item when the program is idle, and returns the modal window it opens. */
    static <T extends java.awt.Window> T open(EvneRel frame, String item, Class<T> type) throws Exception {
        waitFor(() -> frame.recordState == 0, 10000);
        press(frame, item);
        waitFor(() -> showing(type) != null, 10000);
        return showing(type);
    }

    /** What the stand-in speaker plays while the action runs and for the given time after it. */
    static short[] speaker(File dir, Callable<?> action, long millis) throws Exception {
        File file = File.createTempFile("speaker", ".wav", dir);
        System.setProperty("standin.speaker", file.getPath());
        Thread.sleep(50);
        action.call();
        Thread.sleep(millis);
        System.clearProperty("standin.speaker");
        Thread.sleep(100);
        return samples(file);
    }

    /** Sets the short canon through the spinners: 240 bpm, 2 voices, 1 beat till entry, 2 taps. */
    static void shortCanon(EvneRel frame, int extraPeriods) throws Exception {
        onEdt(() -> {
            frame.tempoSpinner.setValue(240);
            frame.voicesSpinner.setValue(2);
            frame.beatsTillEntrySpinner.setValue(1);
            frame.extraPeriodsSpinner.setValue(extraPeriods);
            frame.tapsSpinner.setValue(2);
            return null;
        });
    }

    /** Records the short canon from the microphone file given. */
    static void recordShortCanon(EvneRel frame, File microphone, int extraPeriods) throws Exception {
        System.setProperty("standin.microphone", microphone.getPath());
        shortCanon(frame, extraPeriods);
        click(frame, "recordButton");
        waitFor(() -> frame.canonReady && frame.recordState == 0 && frame.playButton.isEnabled(), 10000);
    }

    /** Presses a control whose action opens a modal dialog, without waiting for it. */
    static void press(EvneRel frame, String name) throws Exception {
        javax.swing.AbstractButton control = get(frame, name);
        SwingUtilities.invokeLater(control::doClick);
    }

    /** Waits for a visible dialog holding a component of the given type, and returns that component. */
    static <T extends java.awt.Component> T dialogWith(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof java.awt.Dialog && w.isShowing()) {
                    T c = find(w, type);
                    if (c != null) {
                        found.set(c);
                        return true;
                    }
                }
            }
            return false;
        }, 10000);
        return found.get();
    }

    static <T extends java.awt.Component> T find(java.awt.Component c, Class<T> type) {
        if (type.isInstance(c)) {
            return type.cast(c);
        }
        if (c instanceof java.awt.Container) {
            for (java.awt.Component child : ((java.awt.Container) c).getComponents()) {
                T t = find(child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Chooses the file in the file chooser that is showing and approves it. */
    static void choose(File file) throws Exception {
        javax.swing.JFileChooser chooser = dialogWith(javax.swing.JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    /** Clicks the button with the given text in the message dialog that is showing. */
    static void answer(String text) throws Exception {
        javax.swing.JOptionPane pane = dialogWith(javax.swing.JOptionPane.class);
        onEdt(() -> {
            for (javax.swing.AbstractButton b : buttons(pane)) {
                if (text.equals(b.getText())) {
                    b.doClick();
                    return null;
                }
            }
            throw new AssertionError("No button " + text);
        });
    }

    static java.util.List<javax.swing.AbstractButton> buttons(java.awt.Container c) {
        java.util.List<javax.swing.AbstractButton> list = new java.util.ArrayList<>();
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof javax.swing.AbstractButton) {
                list.add((javax.swing.AbstractButton) child);
            }
            if (child instanceof java.awt.Container) {
                list.addAll(buttons((java.awt.Container) child));
            }
        }
        return list;
    }

    /** Waits until the status line shows the text. */
    static void waitForStatus(EvneRel frame, String text) throws Exception {
        try {
            waitFor(() -> {
                try {
                    return text.equals(status(frame));
                } catch (Exception e) {
                    return false;
                }
            }, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("Status: " + status(frame), e);
        }
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out after " + millis + " ms");
            }
            Thread.sleep(20);
        }
    }
}
