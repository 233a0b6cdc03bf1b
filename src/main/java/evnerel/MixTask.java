/*
 * Runs on a timer while recording. It copies newly available input into samples at samplePos and
 * updates trackPeak. When samples is full, it stops capture and queues completionTask on the Swing
 * thread. Otherwise it mixes every loop offset into the output and writes it.
 */
package evnerel;

import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class MixTask extends TimerTask
{
	private AudioEngine player;

	MixTask(AudioEngine audioEngine)
	{
		this.player = audioEngine;
	}

	public final void run() {
		synchronized (this) {
			if (!this.player.recording) {
				return;
			}
			// Input counts 2 bytes per frame: 1000 bytes give 500 frames.
			int availFrames = this.player.inputLine.available() / 2;

			if (this.player.samplePos + availFrames >= this.player.samples.length) {
				availFrames = this.player.samples.length - this.player.samplePos;
			}
			// A negative samplePos is a lead-in that is only peak-read, not stored. With samplePos
			// -300 and 500 frames available, 300 are skipped and 200 are stored from index 0.
			if (this.player.samplePos < 0) {
				int skip = -this.player.samplePos;
				if (availFrames < skip) {
					skip = availFrames;
				}
				if (skip > 0) {
					this.player.readPeak(skip);
					availFrames -= skip;
					this.player.samplePos += skip;
				}
			}
			if (availFrames > 0) {
				this.player.readSamples(availFrames, this.player.samplePos);

				if (this.player.recentPeak > this.player.trackPeak) {
					this.player.trackPeak = this.player.recentPeak;
				}
			}
			if (this.player.samplePos == this.player.samples.length) {
				if (this.player.stopCapture()) {
					SwingUtilities.invokeLater(this.player.app.completionTask);
				}
				return;
			}
			int writeLen = this.player.outputLine.available() / 4;
			if (writeLen > 8192) {
				writeLen = 8192;
			}
			// Keeps playback of the first loop from passing what has been recorded.
			if (writeLen > this.player.samplePos - this.player.loopOffsets[0]) {
				writeLen = this.player.samplePos - this.player.loopOffsets[0];
			}
			this.player.clearMix();
			for (int i = 0; i < this.player.loopOffsets.length; i++) {
				this.player.mixChannel(this.player.loopOffsets[i], writeLen, i);
				// Each offset moves on by exactly what was mixed, so the next tick continues
				// seamlessly.
				this.player.loopOffsets[i] += writeLen;
			}
			this.player.trackPeaks(writeLen);
			this.player.advanceMix(writeLen);
			this.player.convertToBytes(writeLen);
			this.player.writeOutput(writeLen);
		}
	}
}
