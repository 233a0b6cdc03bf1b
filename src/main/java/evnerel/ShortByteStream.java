package evnerel;

import java.io.InputStream;

final class ShortByteStream
	extends InputStream
{
	private AudioEngine player;
	private int index = 0;
	/**
	 * While true, the next byte returned is the low byte.
	 */
	private boolean lowByteNext = true;

	ShortByteStream(AudioEngine audioEngine) {
		this.player = audioEngine;
	}

	// Emits each 16-bit sample as two bytes, low byte first.
	public final int read() {
		if (this.lowByteNext) {
			this.lowByteNext = false;
			return this.player.samples[this.index] & 0xFF;
		}

		this.lowByteNext = true;
		// The sample index advances only after both bytes are returned.
		return this.player.samples[this.index++] >> 8 & 0xFF;
	}
}
