// Stand-in for a sound card: these machines have none. The microphone: the stand-in's clock adds
// what it hears at the real-time rate; past the buffer size the oldest bytes are dropped.
package standin.sound;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

final class Microphone extends StandInLine implements TargetDataLine {
    Microphone(SoundCard card, DataLine.Info info) {
        super(card, info);
    }

    /** What has been captured and not read, in bytes. */
    public synchronized int available() {
        return count;
    }

    /** Blocks until len bytes are there; returns early when the line is stopped, flushed or closed. */
    public synchronized int read(byte[] b, int off, int len) {
        len -= len % 2;
        int read = 0;
        while (read < len && buffer != null) {
            if (count == 0) {
                if (!awaitClock()) {
                    break;
                }
                continue;
            }
            int n = Math.min(len - read, count);
            for (int i = 0; i < n; i++) {
                b[off + read + i] = buffer[(head + i) % buffer.length];
            }
            head = (head + n) % buffer.length;
            count -= n;
            read += n;
        }
        return read;
    }

    /** Adds what was heard in this tick. */
    synchronized void capture(byte[] heard) {
        if (buffer == null) {
            return;
        }
        for (byte value : heard) {
            if (count == buffer.length) {
                head = (head + 1) % buffer.length;
                count--;
            }
            buffer[(head + count) % buffer.length] = value;
            count++;
        }
        frames += heard.length / 2;
        notifyAll();
    }
}
