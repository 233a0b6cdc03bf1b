// Stand-in for a sound card: these machines have none. A mixer with a speaker (SourceDataLine,
// 44.1 kHz 16 bit stereo) and a microphone (TargetDataLine, 44.1 kHz 16 bit mono), both run by one
// clock at the real-time rate. The microphone hears the WAV file named by the system property
// standin.microphone (looped) or, without it, what the speaker plays (mono). The system property
// standin.speaker names a WAV file that receives what the speaker plays. Both are followed while it runs.
package standin.sound;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public final class SoundCard implements Mixer {
    static final float RATE = 44100f;
    static final AudioFormat STEREO = new AudioFormat(RATE, 16, 2, true, false);
    static final AudioFormat MONO = new AudioFormat(RATE, 16, 1, true, false);
    static final Mixer.Info INFO = new Mixer.Info("Stand-in sound card", "EvneRel developers",
            "Speaker and microphone of no device", "1.0") { };
    private static final DataLine.Info SPEAKER_INFO = new DataLine.Info(SourceDataLine.class, STEREO);
    private static final DataLine.Info MICROPHONE_INFO = new DataLine.Info(TargetDataLine.class, MONO);
    private static SoundCard card;

    /** The open lines; the clock serves those that are running. */
    final List<StandInLine> lines = new CopyOnWriteArrayList<>();
    private Thread clock;
    private String microphoneName;
    private short[] microphoneFile;
    private int microphonePos;
    private String speakerName;
    private RandomAccessFile speakerFile;

    static synchronized SoundCard get() {
        if (card == null) {
            card = new SoundCard();
        }
        return card;
    }

    /** Starts the clock when the first line opens. */
    synchronized void opened(StandInLine line) {
        lines.add(line);
        if (clock != null) {
            return;
        }
        clock = new Thread(this::run, "Stand-in sound card clock");
        clock.setDaemon(true);
        clock.start();
    }

    /** Counts frames at 44.1 kHz and moves them through the running lines every 5 ms. */
    private void run() {
        long start = System.nanoTime(), done = 0;
        while (true) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
            long due = (System.nanoTime() - start) * 44100L / 1_000_000_000L;
            tick((int) (due - done));
            done = due;
        }
    }

    /** Follows the system properties standin.microphone and standin.speaker, also when they change. */
    private void follow() {
        try {
            String mic = System.getProperty("standin.microphone");
            if (!Objects.equals(mic, microphoneName)) {
                microphoneName = mic;
                microphoneFile = null;
                microphonePos = 0;
                if (mic != null) {
                    AudioInputStream in = AudioSystem.getAudioInputStream(MONO,
                            AudioSystem.getAudioInputStream(new File(mic)));
                    byte[] b = in.readAllBytes();
                    short[] samples = new short[b.length / 2];
                    for (int i = 0; i < samples.length; i++) {
                        samples[i] = (short) ((b[2 * i] & 0xFF) | (b[2 * i + 1] << 8));
                    }
                    microphoneFile = samples;
                }
            }
            String speaker = System.getProperty("standin.speaker");
            if (!Objects.equals(speaker, speakerName)) {
                speakerName = speaker;
                if (speakerFile != null) {
                    speakerFile.close();
                }
                speakerFile = null;
                if (speaker != null) {
                    speakerFile = new RandomAccessFile(speaker, "rw");
                    speakerFile.setLength(0);
                    speakerFile.write(wavHeader(0));
                }
            }
        } catch (Exception e) {
            System.err.println("Stand-in sound card: " + e);
        }
    }

    private void tick(int frames) {
        follow();
        int[] air = new int[frames * 2];
        boolean speaking = false;
        for (StandInLine line : lines) {
            if (line instanceof Speaker && line.isRunning()) {
                ((Speaker) line).play(air);
                speaking = true;
            }
        }
        byte[] heard = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            int sample;
            if (microphoneFile != null) {
                sample = microphoneFile.length == 0 ? 0 : microphoneFile[microphonePos];
                microphonePos = microphoneFile.length == 0 ? 0 : (microphonePos + 1) % microphoneFile.length;
            } else if (microphoneName != null) {
                sample = 0;
            } else {
                sample = clip((air[2 * i] + air[2 * i + 1]) / 2);
            }
            heard[2 * i] = (byte) sample;
            heard[2 * i + 1] = (byte) (sample >> 8);
        }
        for (StandInLine line : lines) {
            if (line instanceof Microphone && line.isRunning()) {
                ((Microphone) line).capture(heard);
            }
        }
        if (speaking && speakerFile != null) {
            byte[] out = new byte[frames * 4];
            for (int i = 0; i < air.length; i++) {
                int sample = clip(air[i]);
                out[2 * i] = (byte) sample;
                out[2 * i + 1] = (byte) (sample >> 8);
            }
            try {
                speakerFile.seek(speakerFile.length());
                speakerFile.write(out);
                speakerFile.seek(0);
                speakerFile.write(wavHeader((int) speakerFile.length() - 44));
            } catch (Exception e) {
                speakerFile = null;
            }
        }
    }

    private static int clip(int sample) {
        return Math.max(-32768, Math.min(32767, sample));
    }

    private static byte[] wavHeader(int dataBytes) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataBytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4)
                .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(dataBytes);
        return b.array();
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] { SPEAKER_INFO };
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[] { MICROPHONE_INFO };
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return info.matches(SPEAKER_INFO) ? getSourceLineInfo() : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return info.matches(MICROPHONE_INFO) ? getTargetLineInfo() : new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        return info.matches(SPEAKER_INFO) || info.matches(MICROPHONE_INFO);
    }

    @Override
    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (info.matches(SPEAKER_INFO)) {
            return new Speaker(this, SPEAKER_INFO);
        }
        if (info.matches(MICROPHONE_INFO)) {
            return new Microphone(this, MICROPHONE_INFO);
        }
        throw new IllegalArgumentException("Not supported: " + info);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return lines.stream().filter(l -> l instanceof Speaker).toArray(Line[]::new);
    }

    @Override
    public Line[] getTargetLines() {
        return lines.stream().filter(l -> l instanceof Microphone).toArray(Line[]::new);
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization is not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    /**
     * open and close do nothing in this stub, and isOpen always returns true, so the mixer reports
     * itself open before open is called and after close; a javax.sound Mixer's isOpen instead
     * follows its open and close calls.
     */
    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("No controls");
    }

    /**
     * Listeners are dropped here, so this mixer never sends a LineEvent, whereas a javax.sound
     * line calls each registered listener's update method whenever its status changes, such as on
     * open or close.
     */
    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }
}
