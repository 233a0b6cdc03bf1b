// Stand-in for a sound card: these machines have none. The speaker: what is written is played at
// the real-time rate by the stand-in's clock.
package standin.sound;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

final class Speaker extends StandInLine implements SourceDataLine {
    Speaker(SoundCard card, DataLine.Info info) {
        super(card, info);
    }

    /** The free part of the buffer, in bytes. */
    public synchronized int available() {
        return buffer == null ? 0 : buffer.length - count;
    }

    /** Blocks while the buffer is full; returns early when the line is stopped, flushed or closed. */
    public synchronized int write(byte[] b, int off, int len) {
        len -= len % 4;
        int written = 0;
        while (written < len && buffer != null) {
            if (count == buffer.length) {
                if (!awaitClock()) {
                    break;
                }
                continue;
            }
            int n = Math.min(len - written, buffer.length - count);
            for (int i = 0; i < n; i++) {
                buffer[(head + count + i) % buffer.length] = b[off + written + i];
            }
            count += n;
            written += n;
        }
        return written;
    }

    /** Plays the queued frames due in this tick into air (stereo, interleaved); silence when there are none. */
    synchronized void play(int[] air) {
        int n = Math.min(air.length, count / 2);
        for (int i = 0; i < n; i++) {
            air[i] += (short) ((buffer[head] & 0xFF) | (buffer[(head + 1) % buffer.length] << 8));
            head = (head + 2) % buffer.length;
        }
        count -= n * 2;
        frames += air.length / 2;
        notifyAll();
    }
}
