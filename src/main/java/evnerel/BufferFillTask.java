/*
 * Keeps the output line fed while the engine is neither recording nor playing and no result is
 * pending. It splits the line's free space into chunks no larger than outBuffer, and runs each
 * through clearMix, advanceMix, convertToBytes and writeOutput. readAvailable is called after
 * every full chunk and once more at the end.
 */
package evnerel;

import java.util.TimerTask;

final class BufferFillTask extends TimerTask
{
	private AudioEngine player;

	BufferFillTask(AudioEngine audioEngine)
	{
		this.player = audioEngine;
	}

	public final void run() {
		synchronized (this) {
			if ((this.player.recording) || (this.player.playing) || (this.player.result != null)) {
				return;
			}
			if (this.player.outputLine == null) {
				return;
			}
			int freeSpace = this.player.outputLine.available();
			// Strict comparison: free space equal to the buffer length is handled below as one
			// remainder chunk.
			while (freeSpace > this.player.outBuffer.length) {
				processChunk(this.player.outBuffer.length);
				freeSpace -= this.player.outBuffer.length;
				this.player.readAvailable();
			}
			if (freeSpace > 0) {
				processChunk(freeSpace);
			}

			this.player.readAvailable();
		}
	}

	private void processChunk(int numBytes) {
		// Each frame counts as 4 bytes, so 1000 bytes give 250 frames.
		int frames = numBytes / 4;
		this.player.clearMix();
		this.player.advanceMix(frames);
		this.player.convertToBytes(frames);
		this.player.writeOutput(frames);
	}
}
