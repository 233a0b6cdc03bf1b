/*
 * Runs on a timer while a result is pending. It scans input peaks until 44100 frames have been
 * seen, then finishes the measure as a success, or as a failure after too many ticks. Each tick
 * fills the output line's free space with silence.
 */
package evnerel;

import java.util.TimerTask;

final class StreamDrainTask extends TimerTask
{
	private AudioEngine player;

	StreamDrainTask(AudioEngine audioEngine)
	{
		this.player = audioEngine;
	}

	public final void run()
	{
		synchronized (this) {
			if (this.player.result == null) {
				return;
			}
			int newFrames = this.player.inputLine.available() / 2;
			// With scanIndex 44000 and 300 new frames, only 100 are scanned.
			if (newFrames > 44100 - this.player.scanIndex) {
				newFrames = 44100 - this.player.scanIndex;
			}
			this.player.scanPeaks(newFrames);
			if (44100 == this.player.scanIndex)
				this.player.finishMeasure(true, true);
			else {
				this.player.fillCount += 1;
				// Gives up after MEASURE_TICKS ticks without reaching 44100 frames.
				if (this.player.fillCount > AudioEngine.MEASURE_TICKS) {
					this.player.finishMeasure(true, false);
				}
			}
			this.player.writeSilence(this.player.outputLine.available());
		}
	}
}
