/*
 * Runs on a timer while playing. It fills the output line's free space in buffer-sized chunks,
 * each mixed by mixLoops, peak-tracked, converted and written. Unlike the idle filler, it calls
 * readAvailable after the remainder only when a remainder exists.
 */
package evnerel;

import java.util.TimerTask;

final class RenderTask extends TimerTask
{
	private AudioEngine player;

	RenderTask(AudioEngine audioEngine)
	{
		this.player = audioEngine;
	}

	public final void run() {
		synchronized (this) {
			if (!this.player.playing) {
				return;
			}
			int freeSpace = this.player.outputLine.available();
			while (freeSpace > this.player.outBuffer.length) {
				processChunk(this.player.outBuffer.length);
				freeSpace -= this.player.outBuffer.length;
				this.player.readAvailable();
			}
			if (freeSpace > 0) {
				processChunk(freeSpace);

				this.player.readAvailable();
			}
		}
	}

	private void processChunk(int numBytes) {
		int frames = numBytes / 4;
		this.player.mixLoops(frames);
		this.player.trackPeaks(frames);
		this.player.convertToBytes(frames);

		this.player.writeOutput(frames);
	}
}
