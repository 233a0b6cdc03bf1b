/*
 * An InputStream that renders the mixed loops block by block and fades out the tail. The
 * constructor runs a silent pre-pass over one cycle to measure mixPeak and pick a normalising
 * gain, plus a unison gain when firstInUnison is set. It then resets playback, so read() starts
 * from the beginning. restoreVolume puts back the gain that the constructor replaced.
 */
package evnerel;

import java.io.InputStream;

final class FadingStream
	extends InputStream
{
	public int fadePercent = 0;
	private AudioEngine player;
	private int index;
	private boolean firstInUnison = false;
	private double unisonGain = 1.0D;
	/**
	 * Starts one block early, so the first refill moves it to 0.
	 */
	private int blockOffset = -8192;
	private long position = 0L;
	private long limit = 0L;
	private double fadeStep = 0.0D;
	private double savedVolume;

	public FadingStream(AudioEngine audioEngine, long lenFrames, int fadeLen, int interpolationType, boolean maxOutput, boolean firstInUnison, long canonStart, int amplification)
	{
		this.player = audioEngine;
		this.index = this.player.outBuffer.length;
		this.savedVolume = this.player.gain;
		this.firstInUnison = firstInUnison;
		// With lenFrames 100000 and fadeLen 10000, limit is 90000 and each frame of fade lowers
		// the scale by 0.0001.
		this.fadeStep = (1.0D / fadeLen);
		this.limit = (lenFrames - fadeLen);
		this.player.mixPeak = 0;
		this.player.gain = 1.0D;
		this.player.resetPlayback(interpolationType);
		// Moves each offset forward one cycle, stepping back by whole cycles until it lies inside
		// samples.
		for (int i = 0; i < this.player.segmentLength; i++) {
			audioEngine.loopOffsets[i] += this.player.cycleLength;
			while (audioEngine.loopOffsets[i] >= audioEngine.samples.length)
				audioEngine.loopOffsets[i] -= this.player.cycleLength;
		}
		long curLen = this.player.cycleLength;
		int numFrames;
		// One 8192-frame block per pass, so a cycle of 20000 frames takes 3 passes.
		for (; curLen > 0L; curLen -= numFrames) {
			numFrames = 8192;
			this.player.mixLoops(numFrames);
			this.player.trackPeaks(numFrames);
		}
		// For a mixPeak of 16383, norm is about 2.0.
		double norm = 32766.0D / this.player.mixPeak;

		// Gain is 1.0 here, so without maxOutput it only drops, when the peak exceeds 32766.
		if ((this.player.gain > norm) || (maxOutput))
			this.player.gain = norm;
		this.player.mixPeak = 0;
		if (this.firstInUnison) {
			double balance = this.player.computeBalance();
			double userGain = balance * (amplification + 100) / 100.0D;

			this.unisonGain = (this.player.gain * userGain);
			double peakNorm = 1.0D;
			if (this.player.trackPeak < 32767) {
				peakNorm = 32766.0D / this.player.trackPeak;
			}
			// When the capped unison gain wins, the loop gain is scaled back to match, and
			// fadePercent records the cut as a percentage.
			if (this.unisonGain > peakNorm) {
				this.unisonGain = peakNorm;
				double gainB = this.unisonGain / userGain;
				this.fadePercent = 100 - (int)(gainB * 100.0D / this.player.gain);
				this.player.gain = gainB;
			}
		}
		this.player.resetPlayback(interpolationType);
		if (this.firstInUnison)
			for (int i = 0; i < this.player.segmentLength; i++)
				audioEngine.loopOffsets[i] = (int)(audioEngine.loopOffsets[i] - canonStart);
	}

	public final int read() {
		this.index += 1;
		// index starts at outBuffer.length, so the first read triggers a refill.
		if (this.index >= this.player.outBuffer.length) {
			this.player.mixLoops(8192);
			if (this.firstInUnison) {
				this.blockOffset += 8192;
				this.player.mixMono(this.blockOffset, 8192, this.unisonGain);
			}
			this.position += 8192L;
			if (this.position > this.limit) {
				// With limit 90000, the block ending at 90112 gives delta 8080. The fade starts at
				// frame 8080 with scale 1.0. In the next block delta is -112, so the ramp carries
				// on without a jump.
				long delta = this.limit - (this.position - 8192L);
				int fadeStart = delta > 0L ? (int)delta : 0;
				for (int i = fadeStart; i < 8192; i++) {
					double scale = 1.0D - (i - delta) * this.fadeStep;
					this.player.leftMix[i] = (int)(this.player.leftMix[i] * scale);
					this.player.rightMix[i] = (int)(this.player.rightMix[i] * scale);
				}
			}
			this.player.convertToBytes(8192);
			this.index = 0;
		}

		// Masked to 0–255, as InputStream.read requires.
		return this.player.outBuffer[this.index] & 0xFF;
	}

	public final void restoreVolume() {
		this.player.gain = this.savedVolume;
	}
}
