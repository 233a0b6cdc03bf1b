// Stand-in for a sound card: these machines have none. What the speaker and microphone lines share:
// a ring buffer that the stand-in's clock empties (speaker) or fills (microphone) in real time.
package standin.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;

abstract class StandInLine implements DataLine {
    private final SoundCard card;
    private final DataLine.Info info;
    /** A quarter of a second, as sound cards offer by default. */
    private final int defaultBufferSize;
    byte[] buffer;
    int head;
    int count;
    long frames;
    private boolean running;

    StandInLine(SoundCard card, DataLine.Info info) {
        this.card = card;
        this.info = info;
        defaultBufferSize = (int) SoundCard.RATE / 4 * getFormat().getFrameSize();
    }

    public void open(AudioFormat format, int bufferSize) {
        synchronized (this) {
            if (buffer != null) {
                return;
            }
            if (!format.matches(getFormat())) {
                throw new IllegalArgumentException("Format not supported: " + format);
            }
            buffer = new byte[bufferSize - bufferSize % getFormat().getFrameSize()];
            head = count = 0;
        }
        card.opened(this);
    }

    public void open(AudioFormat format) {
        open(format, defaultBufferSize);
    }

    public void open() {
        open(getFormat());
    }

    public synchronized void close() {
        card.lines.remove(this);
        buffer = null;
        running = false;
        notifyAll();
    }

    public synchronized boolean isOpen() {
        return buffer != null;
    }

    public synchronized void start() {
        running = buffer != null;
        notifyAll();
    }

    public synchronized void stop() {
        running = false;
        notifyAll();
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public boolean isActive() {
        return isRunning();
    }

    public synchronized void flush() {
        count = 0;
        notifyAll();
    }

    public synchronized void drain() {
        while (count > 0 && this instanceof Speaker && awaitClock()) {
            // awaitClock waits for the clock to take the queued bytes.
        }
    }

    /** Waits for the clock or a change of state; false when the line is not running or the wait is interrupted. */
    synchronized boolean awaitClock() {
        if (!running) {
            return false;
        }
        try {
            wait();
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    public synchronized int getBufferSize() {
        return buffer == null ? defaultBufferSize : buffer.length;
    }

    public AudioFormat getFormat() {
        return info.getFormats()[0];
    }

    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    public synchronized long getLongFramePosition() {
        return frames;
    }

    public long getMicrosecondPosition() {
        return getLongFramePosition() * 1_000_000L / (long) SoundCard.RATE;
    }

    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    public Line.Info getLineInfo() {
        return info;
    }

    public Control[] getControls() {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("No controls");
    }

    public void addLineListener(LineListener listener) {
    }

    public void removeLineListener(LineListener listener) {
    }
}
