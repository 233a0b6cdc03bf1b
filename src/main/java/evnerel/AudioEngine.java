package evnerel;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.SwingUtilities;

/**
 * This class handles all functions related to the storage, playback, and
 * import / export of audio.
 */
public final class AudioEngine
{
	/** The recording audio format. */
	private static AudioFormat monoFormat =
		new AudioFormat( 44100f, 16, 1, true, false );

	/** The playback audio format. */
	private static AudioFormat stereoFormat =
		new AudioFormat( 44100f, 16, 2, true, false );

	/** The recording data line info. */
	static final DataLine.Info targetInfo =
		new DataLine.Info( TargetDataLine.class, monoFormat );

	/** The playback data line info. */
	static final DataLine.Info sourceInfo =
		new DataLine.Info( SourceDataLine.class, stereoFormat );

	/** Buffer delay offset, in milliseconds. */
	private int delayOffset;

	/** Buffer delay, frames. */
	private int frameDelay;

	/** Buffer filling period. */
	private static int timerPeriod = 20;

	/** Buffer filler timer. */
	private Timer timer = null;

	/** Main application. */
	EvneRel app;

	/** Original loop length, measures. */
	private int baseLength = 0;

	/** Extended loop length, measures. */
	private int extendedLength = 0;

	/** Current loop length, measures. */
	int segmentLength = 0;

	/** Measure length, frames. */
	private int segmentStride = 0;

	/** Mixing ramp table, played samples. */
	private RampTable rampTable;

	/** Set while the transport should play. */
	private boolean wantPlay = false;

	/** Set while ramps are mixed into the output. */
	private boolean sliding = false;

	/** Flag passed to the ramp mixer. */
	private boolean reverse = false;

	/** Output frame position. */
	private long playedFrames = 0;

	/** Frame time of transport start. */
	private long startFrame = 0;

	/** Current transport time loop period. */
	private long period = 1;

	/** Set while recording audio. */
	boolean recording = false;

	/** Set when the loop edges need fading. */
	private boolean fadeOutPending = false;

	/** Set while playing audio. */
	boolean playing = false;

	/** Recording stream. */
	TargetDataLine inputLine = null;

	/** Playback stream. */
	SourceDataLine outputLine = null;

	/** Loop audio samples. */
	short[] samples = null;

	/** Current recording sample position. */
	int samplePos;

	/** Current loop queue write offsets. */
	int[] loopOffsets = null;

	/** Audio input byte buffer. */
	private byte[] readBuffer = new byte[ 8192 ];

	/** Left channel mix buffer. */
	int[] leftMix = new int[ 8192 ];

	/** Right channel mix buffer. */
	int[] rightMix = new int[ 8192 ];

	/** Audio output interleaved bytes buffer. */
	byte[] outBuffer = new byte[ 32768 ];

	/** Recent peak samples. */
	private int[] peakHistory = new int[ 10 ];

	/** Recent peak buffer index. */
	private int historyIndex = 0;

	/** Current peak sample value. */
	public int recentPeak = 0;

	/** Recorded track peak sample value. */
	public int trackPeak = 0;

	/** Output sample peak value. */
	public int mixPeak = 0;

	/** Layer mixing shape parameter. */
	private double shape = 0.5;

	/** Layering level. */
	double gain = 1.0;

	/** Left channel layer weights. */
	private double[] leftWeights = null;

	/** Right channel layer weights. */
	private double[] rightWeights = null;

	/** Current loop cycle length, frames. */
	int cycleLength = 0;

	/** Ramp interpolation pending frame count. */
	private int pendingFrames = 0;

	/** Measurement tone samples. */
	private byte[] toneTable = new byte[ 52 ];

	/** Timer periods a measurement may take before it gives up. */
	static final int MEASURE_TICKS = 20 << 2;

	/** Pending measurement result. */
	MeasureTask result = null;

	/**
	 * Creates a new <CODE>AudioEngine</CODE> instance.
	 *
	 * @param  rampTable the mixer ramp table
	 */
	public AudioEngine( EvneRel app, RampTable rampTable )
		throws LineUnavailableException
	{
		this.app = app;
		this.rampTable = rampTable;

		initTones();

		setInputDevice( EvneRel.settings.inputDevice );
		setOutputDevice( EvneRel.settings.outputDevice );
		setLatencyMs( EvneRel.settings.latencyMs );

		// The lines are opened above, so the fill task never sees them null.
		this.timer = new Timer();
		this.timer.schedule( new BufferFillTask( this ),
			0, timerPeriod );
	}

	/**
	 * Returns the current capture state.
	 *
	 * @return			true if the input is capturing audio
	 */
	public final boolean isCapturing() {
		return this.inputLine.isRunning();
	}

	/**
	 * Starts or stops transport playback.
	 *
	 * @param  start    true to start playback, false to stop
	 * @param  reverse  flag passed to the ramp mixer
	 */
	public final void setPlaybackState( boolean start, boolean reverse ) {
		synchronized( this ) {
			this.wantPlay = start;
			// Ramps in only when a start is requested while nothing is playing.
			this.sliding = this.wantPlay && !this.playing;
			this.reverse = reverse;

			// flush output while idle
			if ( !this.playing && !this.recording ) {
				flushOutput();
			}
		}
	}

	/**
	 * Changes the current audio input device.
	 *
	 * @param  device   the Mixer.Info representing the desired device
	 * @throws LineUnavailableException if the device is unavailable
	 */
	public final void setInputDevice( Mixer.Info device )
		throws LineUnavailableException
	{
		synchronized( this ) {
			// close old line
			if ( this.inputLine != null ) {
				this.inputLine.stop();
				this.inputLine.close();
			}

			// open new input line
			if ( device == null ) {
				this.inputLine = AudioSystem.getTargetDataLine( monoFormat );
			}
			else {
				this.inputLine = (TargetDataLine) AudioSystem.getMixer( device )
					.getLine( targetInfo );
			}
			// Ensures at least 22050 bytes, a quarter second of mono 16-bit audio.
			if ( this.inputLine.getBufferSize() >= 22050 ) {
				this.inputLine.open( monoFormat );
			}
			else {
				this.inputLine.open( monoFormat, 22050 );
			}
			this.inputLine.start();

			// store device in persisted settings
			EvneRel.settings.inputDevice = device;
		}
	}

	/**
	 * Returns the current audio output device.
	 *
	 * @return          the Mixer.Info representing the desired device
	 */
	public static Mixer.Info getOutputDevice() {
		return EvneRel.settings.outputDevice;
	}

	/**
	 * Returns the current audio input device.
	 *
	 * @return          the Mixer.Info representing the desired device
	 */
	public static Mixer.Info getInputDevice() {
		return EvneRel.settings.inputDevice;
	}

	/**
	 * Changes the current audio output device.
	 *
	 * @param  device   the Mixer.Info representing the desired device
	 * @throws LineUnavailableException if the device is unavailable
	 */
	public final void setOutputDevice( Mixer.Info device )
		throws LineUnavailableException
	{
		synchronized( this ) {
			// close old line
			if ( this.outputLine != null ) {
				this.outputLine.stop();
				this.outputLine.close();
			}

			// open new output line
			if ( device == null ) {
				this.outputLine = AudioSystem.getSourceDataLine( stereoFormat );
			}
			else {
				this.outputLine = (SourceDataLine) AudioSystem.getMixer( device )
					.getLine( sourceInfo );
			}
			// 44100 bytes is a quarter second of stereo 16-bit audio.
			if ( this.outputLine.getBufferSize() >= 44100 ) {
				this.outputLine.open( stereoFormat );
			}
			else {
				this.outputLine.open( stereoFormat, 44100 );
			}
			this.outputLine.start();
			flushOutput();

			// store device in persisted settings
			EvneRel.settings.outputDevice = device;
		}
	}

	/**
	 * This method converts milliseconds to audio frames.
	 *
	 * @param  milliseconds the time in milliseconds
	 * @return              the corresponding number of frames
	 */
	public static int millisToFrames( long milliseconds ) {
		// Rounds to the nearest frame. 20 ms gives (882000 + 500) / 1000 = 882 and 1 ms gives 44.
		// The product is computed as a long, so large inputs do not overflow before the division.
		return (int) ( ( ( milliseconds * 44100 ) + 500 ) / 1000 );
	}

	/**
	 * Returns buffer latency in milliseconds.
	 *
	 * @return               the buffer latency in milliseconds
	 */
	public static int getLatencyMs() {
		return EvneRel.settings.latencyMs;
	}

	/**
	 * Returns output delay in frames.
	 *
	 * @return               the output buffer delay in frames
	 */
	public final int getFrameDelay() {
		return this.frameDelay;
	}

	/**
	 * Changes the output buffer delay.
	 *
	 * @param  latencyMs the buffer delay in milliseconds
	 */
	public final void setLatencyMs( int latencyMs ) {
		synchronized( this ) {
			// store latency in persisted settings
			EvneRel.settings.latencyMs = latencyMs;

			// set buffer delay and offset
			this.frameDelay = millisToFrames(
				EvneRel.settings.latencyMs );

			// The offset is the latency minus at most 40 ms, or minus half of it. 100 ms gives 60
			// and 50 ms gives 25.
			int mod = EvneRel.settings.latencyMs > 80 ? 40 :
				EvneRel.settings.latencyMs / 2;
			this.delayOffset = EvneRel.settings.latencyMs - mod;

			// re-buffer the output
			flushOutput();
		}
	}

	/**
	 * Saves audio peak status.
	 */
	public final void savePeaks() {
		synchronized( this ) {
			this.app.micLevel = this.recentPeak;
			this.app.outputLevel = this.mixPeak;
			this.app.peakLevel = this.trackPeak;
		}
	}

	/**
	 * Prepares a new loop for recording.
	 *
	 * @param  intro     the extra buffer length in frames
	 * @param  length    the original loop length in measures
	 * @param  extra     the next extra loop measure length
	 * @param  beatsPerMeasure the number of beats per measure
	 * @param  beatSpan  the beat length in frames
	 * @param  interpolationType the waveform interpolation type
	 * @return           true if the buffers were prepared, false otherwise
	 */
	public final boolean startLoop( int intro, int length,
		int extra, int beatsPerMeasure, int beatSpan, int interpolationType)
	{
		// quick check before locking
		if ( this.playing || this.recording ) {
			return false;
		}

		synchronized( this ) {
			// recheck under the lock
			if ( this.playing || this.recording ) {
				return false;
			}

			this.trackPeak = 0;

			// set loop length
			this.samples = null;
			this.baseLength = length;
			this.segmentLength = length;
			this.extendedLength = this.segmentLength + extra;
			this.segmentStride = beatsPerMeasure * beatSpan;
			this.period = beatSpan;
			this.cycleLength = this.segmentStride * this.extendedLength;

			// allocate recording buffer
			try {
				// On success the timer stays cancelled until startCapture schedules mixing. A
				// failure below restores the idle fill task.
				this.timer.cancel();
				this.samples = null;
				this.samples = new short[ this.cycleLength + intro ];

				// Recording keeps one layer fewer than the loop length. A length below 1 throws
				// here, and the catch turns that into a false return.
				this.leftWeights = new double[ this.segmentLength - 1 ];
				this.rightWeights = new double[ this.segmentLength - 1 ];

				// distribute loop weights
				updateWeights( interpolationType );

				// read any available audio
				readAvailable();

				// erase any previously rendered audio
				flushOutput();

				return true;

			}
			catch ( Throwable t ) {
			}

			this.timer = new Timer();
			this.timer.schedule(
				new BufferFillTask( this ), 0, timerPeriod );

			this.samples = null;
			return false;
		}
	}

	/**
	 * Starts recording into the prepared loop.
	 *
	 * @param  leadIn  the period of recording leftward into the past
	 * @return         true if recording started, false otherwise
	 */
	public final boolean startCapture( int leadIn ) {
		// quick check before locking
		if ( this.playing || this.recording ) {
			return false;
		}

		synchronized( this ) {
			// recheck under the lock
			if ( this.playing || this.recording ) {
				return false;
			}

			try {
				// compute recording fence
				int readCount;
				// Recording starts leadIn frames back. The fence sits one measure earlier and moves
				// forward by the output delay.
				this.samplePos = -leadIn;
				int marker = this.samplePos - this.segmentStride;
				marker += this.frameDelay;

				// fill the output buffer
				flushOutput();
				// Stereo 16-bit is 4 bytes per frame. The prefill is capped at one measure minus
				// the delay.
				if ( ( readCount = this.outputLine.available() / 4 ) > this.samplePos - marker ) {
					readCount = this.samplePos - marker;
				}
				marker += readCount;
				// 8192 is the size of the mix buffers; 32768 bytes of outBuffer hold exactly that
				// many stereo frames.
				for ( ; readCount > 8192; readCount -= 8192 )
				{
					clearMix();
					trackPeaks( 8192 );
					advanceMix( 8192 );
					convertToBytes( 8192 );
					writeOutput( 8192 );
				}
				clearMix();
				trackPeaks( readCount );
				advanceMix( readCount );
				convertToBytes( readCount );
				writeOutput( readCount );

				// read any available audio
				readAvailable();

				// reset loop queues
				this.loopOffsets = new int[ this.segmentLength - 1 ];
				// Each older layer starts one measure further back.
				for ( int i = 0; i < this.loopOffsets.length; ++i ) {
					this.loopOffsets[ i ] = marker;
					marker -= this.segmentStride;
				}

				// start recording
				this.recording = true;
				this.trackPeak = 0;
				// Relies on startLoop having already cancelled the previous timer.
				this.timer = new Timer();
				this.timer.schedule(
					new MixTask( this ), 0, timerPeriod );

				return true;

			}
			catch ( Throwable t ) {
			}

			this.timer = new Timer();
			this.timer.schedule(
				new BufferFillTask( this ), 0, timerPeriod );

			this.samples = null;
			return false;
		}
	}

	/**
	 * Stops loop fill.
	 *
	 * @return         true if recording stopped, false if it was not running
	 */
	public final boolean stopCapture() {
		synchronized( this ) {
			if ( !this.recording ) {
				return false;
			}

			// stop filling
			this.timer.cancel();
			this.recording = false;
			// Makes the next resetPlayback fade the loop edges once.
			this.fadeOutPending = true;
			this.mixPeak = 0;
			System.gc();
			flushOutput();

			this.timer = new Timer();
			this.timer.schedule(
				new BufferFillTask( this ), 0, timerPeriod );

			return true;
		}
	}

	/**
	 * This method reads the specified number of audio samples.
	 *
	 * @param  readCount  the number of samples to read
	 * @param  writePos   the loop position to store them at
	 */
	void readSamples( int readCount, int writePos ) {
		for ( ; readCount > 4096; readCount -= 4096, writePos += 4096 ) {
			readSamples( 4096, writePos );
		}

		// Mono 16-bit is 2 bytes per frame, and chunks of 4096 frames fill the 8192-byte
		// readBuffer exactly.
		this.inputLine.read( this.readBuffer, 0, readCount << 1 );
		int peak = 0, sample, read = 0;
		for ( int write = writePos, end = writePos + readCount; write < end; ++write )
		{
			// Little-endian decode: the low byte is masked and the high byte keeps its sign.
			// -32768 gives an absolute peak of 32768.
			sample = this.readBuffer[ read++ ] & 0xFF;
			sample += this.readBuffer[ read++ ] << 8;
			if ( ( sample > 0 ? sample : -sample ) > peak ) {
				peak = sample > 0 ? sample : -sample;
			}
			this.samples[ write ] = (short) sample;
		}

		updatePeak( peak );
		this.samplePos += readCount;
	}

	/**
	 * This method updates the recent peak sample history.
	 *
	 * @param  peak  the leading peak sample in the current buffer
	 */
	private void updatePeak( int peak ) {
		// A ring of the last ten buffer peaks; recentPeak becomes their maximum.
		if ( ++this.historyIndex == this.peakHistory.length ) {
			this.historyIndex = 0;
		}
		this.peakHistory[ this.historyIndex ] = peak;
		if ( peak > this.recentPeak ) {
			this.recentPeak = peak;
		}
		else {
			peak = this.recentPeak;
		}

		// compute recent maximum peak sample
		this.recentPeak = 0;
		for ( int i : this.peakHistory ) {
			if ( i > this.recentPeak ) {
				this.recentPeak = i;
			}
		}
	}

	/**
	 * Reads any available audio from the capture line.
	 */
	final void readAvailable() {
		// available() counts bytes; dividing by 2 gives mono frames.
		readPeak( this.inputLine.available() / 2 );
	}

	/**
	 * This method reads the specified number of audio samples.
	 *
	 * @param  readCount  the number of samples to read
	 */
	final void readPeak( int readCount ) {
		for ( ; readCount > 4096; readCount -= 4096 ) {
			readPeak( 4096 );
		}
		this.inputLine.read( this.readBuffer, 0, readCount << 1 );
		int peak = 0, sample, read = 0;
		for ( int i = 0; i < readCount; ++i )
		{
			sample = this.readBuffer[ read++ ] & 0xFF;
			sample += this.readBuffer[ read++ ] << 8;
			if ( ( sample > 0 ? sample : -sample ) > peak ) {
				peak = sample > 0 ? sample : -sample;
			}
		}
		updatePeak( peak );
	}

	/**
	 * Changes the ensemble output level.
	 *
	 * @param  gain     the gain on a linear scale
	 * @param  shape     the mixing shape parameter
	 * @param  interpolationType the waveform interpolation type
	 */
	public final void setGain( double gain, double shape,
		int interpolationType )
	{
		// while stopped only store the new gain value
		this.shape = shape;
		// While idle only gain is stored; the weights are rebuilt by the next start.
		if ( !this.playing && !this.recording ) {
			this.gain = gain;
		}

		// mixing render needs an update event
		else {
			synchronized( this ) {
				// scale peak value
				if ( this.gain > 1E-3 ) {
					this.mixPeak = (int) ( this.mixPeak * ( gain / this.gain ) );
				}

				// scale loop weights
				this.gain = gain;
				if ( this.playing || this.recording ) {
					updateWeights( interpolationType );
				}
			}
		}
	}

	/**
	 * Computes the correct channel balance.
	 *
	 * @return          the correct channel balance for the current shape
	 */
	final double computeBalance() {
		// Maps shape 0 to 0.7 and shape 1 to 0.5.
		return 0.9 - ( ( this.shape + 1 ) * 0.4 / 2 );
	}

	/**
	 * Creates a new loop weight distribution.
	 *
	 * @param  interpolationType the waveform interpolation type
	 */
	private void updateWeights( int interpolationType ) {
		// compute default width offsets
		int length;
		int[] offsets = new int[ length = this.leftWeights.length ];
		int half = length - 1;
		// With one layer there is no curve to spread, and half would be zero in the divisions
		// below. Both channels get the balance value instead: shape 0.5 gives 0.6 × gain.
		if ( length == 1 ) {
			this.rightWeights[ 0 ] = this.leftWeights[ 0 ]
				= this.gain * computeBalance();
			return;
		}

		switch ( interpolationType ) {
			// layers in order
			case 0:
				for ( int i = 0; i < length; ++i ) {
					offsets[ i ] = i;
				}
				break;

			// alternating from both ends
			case 1:
				for ( int i = 0; i < length; ++i ) {
					// Takes offsets alternately from the front and the back: length 5 gives 0, 4,
					// 1, 3, 2.
					offsets[ i ] = (i & 1) == 0 ? i / 2 : half - ( i / 2 );
				}
				break;

			// interleaving both halves
			case 2:
				for ( int i = 0; i < length; ++i ) {
					offsets[ i ] = (i & 1) == 0 ? i / 2 : ( i + half ) / 2;
				}
				break;

			// alternating from both ends, reversed
			default:
				for ( int i = 0; i < length; ++i ) {
					// Length 5 gives 2, 1, 3, 0, 4.
					offsets[ half - i ] = (i & 1) == 1 ? i / 2 : half - ( i / 2 );
				}
				break;
		}

		// compute loop weight distribution curve parameters
		double linearWeight = shape * 0.8 / half;
		// The weights fall from 0.9 at offset 0 to exactly 0.1 at offset half, whatever the shape.
		// Shape only splits the 0.8 drop between the linear and square terms. With half 4 and
		// shape 0.5, linearWeight is 0.1 and squareWeight is 0.025, so offset 2 gets 0.6.
		double squareWeight = ( 0.8 - half * linearWeight )
			/ ( (double) half * half );

		// distribute loop weights
		for ( int offset, i = 0; i < length; ++i ) {
			offset = offsets[ i ];
			this.leftWeights[ i ] = this.gain *
				( 0.9 - ( offset * linearWeight )
				- ( (double) offset * offset * squareWeight ) );
			// The right channel uses the mirrored offset, so a layer that is loud on the left is
			// quiet on the right.
			offset = half - offset;
			this.rightWeights[ i ] = this.gain *
				( 0.9 - ( offset * linearWeight )
				- ( (double) offset * offset * squareWeight ) );
		}
	}

	/**
	 * Starts loop playback.
	 *
	 * @param  interpolationType the waveform interpolation type
	 * @param  unison true for a single measure loop render period
	 * @param  useExtendedLoop true for an extended loop render period
	 * @return         true if the playbar started, false if it stopped
	 */
	public final boolean startPlayback(
		int interpolationType, boolean unison, boolean useExtendedLoop )
	{
		if ( this.playing || this.recording ) {
			return false;
		}

		try {
			// stop the idle task
			this.timer.cancel();
			flushOutput();

			// compute playback loop length
			this.segmentLength = unison ?
				1 : useExtendedLoop ?
				this.extendedLength : this.baseLength;

			// setup playback
			resetPlayback( interpolationType );

			// start looping
			this.playing = true;
			this.sliding = false;
			this.timer = new Timer();
			this.timer.schedule(
				new RenderTask( this ), 0, timerPeriod );

			return true;

		}
		catch ( Throwable t ) {
			if ( this.timer != null ) {
				this.timer.cancel();
			}
			this.mixPeak = 0;
			this.timer = new Timer();
			this.timer.schedule(
				new BufferFillTask( this ), 0, timerPeriod );

			this.playing = false;
			return false;
		}
	}

	/**
	 * Resets the loop mix.
	 *
	 * @param  interpolationType the waveform interpolation type
	 */
	final void resetPlayback( int interpolationType ) {
		// fade loop head and tail
		if ( this.fadeOutPending ) {
			// Fades only once after a capture. The array needs at least 1000 samples.
			applyFade( this.samples, 0, 1000, 0, 1 );
			applyFade( this.samples, this.samples.length - 1000, 1000, 1, 0 );
	
			this.fadeOutPending = false;
		}

		// distribute loop weights
		this.leftWeights = new double[ this.segmentLength ];
		this.rightWeights = new double[ this.segmentLength ];
		updateWeights( interpolationType );

		// refresh loop queues
		this.loopOffsets = new int[ this.segmentLength ];
		for ( var i = 0; i < this.segmentLength; ++i ) {
			// Layer i starts i measures behind the newest.
			this.loopOffsets[ i ] = -i * this.segmentStride;
		}
	}

	/**
	 * Applies a linear envelope to a loop section.
	 *
	 * @param  buffer	the buffer to fade
	 * @param  j		the start of the fade period
	 * @param  k		the length of the fade period
	 * @param  start	the beginning gain on a linear scale
	 * @param  end		the ending gain on a linear scale
	 */
	private static void applyFade( short[] buffer, int j, int k,
		double start, double end )
	{
		// The step is fixed at 1/1000, so the level reaches end only when k is 1000.
		double factor = ( end - start ) / 1000.0;
		double level = start;
		while ( k-- > 0 ) {
			// The compound assignment truncates the scaled value back to a short.
			buffer[ j ] *= level;
			level += factor;
			++j;
		}
	}

	/**
	 * Halts loop playback.
	 */
	public final void stopPlayback() {
		synchronized( this ) {
			if ( !this.playing ) {
				return;
			}

			// launch immediate stop
			this.playing = false;
			// Keeps sliding set if a start is still wanted, so a later restart ramps in.
			this.sliding = this.wantPlay;

			// stop mixing
			this.timer.cancel();
			this.mixPeak = 0;
			flushOutput();

			this.timer = new Timer();
			this.timer.schedule(
				new BufferFillTask( this ), 0, timerPeriod );
		}
	}

	/**
	 * Prepares a buffer to mix loop samples.
	 */
	final void clearMix() {
		Arrays.fill( this.leftMix, 0 );
		Arrays.fill( this.rightMix, 0 );
	}

	/**
	 * Mixes loop samples into a buffer.
	 *
	 * @param  start        the loop position of the first sample
	 * @param  writeCount   the number of frames to mix
	 * @param  bufferIndex  the layer whose weights are used
	 */
	void mixChannel( int start, int writeCount, int bufferIndex ) {
		int write = 0;
		// Negative positions are not yet audible. The leading part of the buffer is skipped, and
		// the whole call does nothing if the buffer ends before position 0.
		if ( start < 0 ) {
			if ( start + writeCount <= 0 ) {
				return;
			}
			write = -start;
			writeCount += start;
			start = 0;
		}

		// write sample frames
		for ( ; writeCount > 0; --writeCount ) {
			// loop at queue end
			if ( start >= this.samples.length ) {
				// Wraps by cycleLength, not by the array length. Playback resumes at index intro,
				// so the first intro frames sound only on the first pass.
				start -= this.cycleLength;
			}

			// mix sample to left and right buffers
			short sample = this.samples[ start++ ];
			// Mixed sums stay in int and may exceed 16 bits; convertToBytes clips them.
			this.leftMix[ write ] += (int) ( sample *
				this.leftWeights[ bufferIndex ] );
			this.rightMix[ write++ ] += (int) ( sample *
				this.rightWeights[ bufferIndex ] );
		}
	}

	/**
	 * Mixes all loop layers into the mix buffers.
	 *
	 * @param  mixCount  the number of frames to mix
	 */
	final void mixLoops( int mixCount ) {
		clearMix();
		for ( int i = 0; i < this.segmentLength; ++i ) {
			mixChannel( this.loopOffsets[ i ], mixCount, i );
			// Mixes the same layer one cycle earlier. This only contributes while the offset lies
			// past cycleLength, so the tail beyond the cycle overlaps the start of the next pass.
			mixChannel( this.loopOffsets[ i ] - this.cycleLength, mixCount, i );
			this.loopOffsets[ i ] += mixCount;
			// Keeps every queue offset below samples.length, which the wrap in mixChannel needs.
			while ( this.loopOffsets[ i ] >= this.samples.length ) {
				this.loopOffsets[ i ] -= this.cycleLength;
			}
		}
	}

	/**
	 * Mixes one full buffer of loop samples equally into both channels,
	 * fading out over the last hundred samples of the loop.
	 *
	 * @param  start     the loop position of the first sample
	 * @param  mixCount  not used; a full buffer is always mixed
	 * @param  level     the gain on a linear scale
	 */
	final void mixMono( int start, int mixCount, double level ) {
		// Always mixes a full 8192-frame buffer; mixCount is ignored.
		int count = 8192;
		int write = 0;
		if ( start < 0 ) {
			if ( start + count <= 0 ) {
				return;
			}
			write = -start;
			count += start;
			start = 0;
		}
		if ( start + count > this.samples.length ) {
			count = this.samples.length - start;
		}
		for ( ; count > 0; --count ) {
			double scale = level;
			int remaining;
			// Fades linearly over the last 100 samples: 50 samples left gives half the level.
			if ( ( remaining = this.samples.length - start ) < 100 ) {
				scale = level * ( remaining / 100.0 );
			}
			int scaledSample = (int) ( this.samples[ start++ ] * scale );
			this.leftMix[ write ] += scaledSample;
			this.rightMix[ write++ ] += scaledSample;
		}
	}

	/**
	 * Rescans the left and right mix buffers.
	 */
	final void trackPeaks( int mixCount ) {
		int sample;

		// scan for peak sample
		for ( int i = 0; i < mixCount; ++i ) {
			sample = this.leftMix[ i ];
			if ( ( sample > 0 ? sample : -sample ) > this.mixPeak ) {
				this.mixPeak = sample > 0 ? sample : -sample;
			}
			sample = this.rightMix[ i ];
			if ( ( sample > 0 ? sample : -sample ) > this.mixPeak ) {
				this.mixPeak = sample > 0 ? sample : -sample;
			}
		}
	}

	/**
	 * Checks and interpolates the playbar position.
	 * 
	 * @param  mixCount	the number of frames to mix
	 */
	final void advanceMix( int mixCount ) {
		// advance current position
		long played = -( ( this.playedFrames - this.startFrame )
			% this.period );
		double fence = -100;

		// process pending ramp output
		if ( this.pendingFrames != 0 ) {
			// continue the pending ramp
			if ( this.pendingFrames > 0 ) {
				// While a ramp is still running, boundaries closer than its remaining frames plus
				// 5000 are skipped, so a new ramp never cuts into the current one.
				fence = this.pendingFrames + 5000;
				this.pendingFrames = this.rampTable.applyRamp( this.leftMix,
					this.rightMix, this.pendingFrames - 100, mixCount,
					this.reverse );
			}

			// ramp-in during slide restart
			else if ( this.sliding ) {
				// wait for a gap in playback
				if ( played > -900 ) {
					this.pendingFrames = this.rampTable.applyRamp(
						this.leftMix, this.rightMix, 0, mixCount, this.reverse );
					fence = 100;
				}

				// resume slide time update
				else {
					fence = 0;
				}
			}
		}

		// process top of measure render offset
		if ( !this.sliding ) {
			return;
		}
		// These two loops bring played into the range fence to fence + period. Without them a ramp
		// could start before the fence or a whole period late.
		while ( played > fence + this.period ) {
			played -= this.period;
		}
		while ( played < fence ) {
			played += this.period;
		}

		// ramp slide transitions
		while ( played < mixCount ) {
			// interpolate offset slide update
			this.pendingFrames = this.rampTable.applyRamp( this.leftMix,
				this.rightMix, (int) played, mixCount, this.reverse );
			played += this.period;
		}
	}

	/**
	 * Converts audio samples to bytes.
	 */
	final void convertToBytes( int writeCount ) {
		// interlace left and right samples
		int write = 0, read = 0, sample;
		for ( ; read < writeCount; ++read ) {
			// clip left and right samples and interleave left sample
			sample = this.leftMix[ read ];
			// Clips to the 16-bit range before splitting into bytes.
			if ( sample > 32767 ) {
				sample = 32767;
			}
			else if ( sample < -32768 ) {
				sample = -32768;
			}
			this.outBuffer[ write++ ] = (byte) ( sample );
			this.outBuffer[ write++ ] = (byte) ( sample >> 8 & 0xFF );

			// interleave right sample
			sample = this.rightMix[ read ];
			if ( sample > 32767 ) {
				sample = 32767;
			}
			else if ( sample < -32768 ) {
				sample = -32768;
			}
			this.outBuffer[ write++ ] = (byte) ( sample );
			this.outBuffer[ write++ ] = (byte) ( sample >> 8 & 0xFF );
		}
	}

	/**
	 * This method writes the stream to the audio output.
	 */
	final void writeOutput( int writeCount ) {
		// send the bytes to the playback line
		this.outputLine.write( this.outBuffer, 0, ( writeCount << 1 ) << 1 );
		// Counts frames handed to the line; advanceMix derives the measure phase from this.
		this.playedFrames += writeCount;
	}

	/**
	 * This method writes silence to the audio output.
	 *
	 * @param  writeCount  the number of bytes to write
	 */
	final void writeSilence( int writeCount ) {
		// Takes bytes and converts them to stereo frames.
		for ( writeCount /= 4; writeCount > 8192; writeCount -= 8192 ) {
			writeOutput( 8192 );
		}
		writeOutput( writeCount );
	}

	/**
	 * Clears the audio output buffer.
	 */
	private void flushOutput() {
		// drain pending audio
		this.outputLine.flush();
		// Rebases the output position on wall-clock time since application start plus delayOffset.
		// Measure phases in advanceMix then line up with what is heard, not with what was queued.
		this.playedFrames = millisToFrames(
			( System.currentTimeMillis() - EvneRel.startTimeMillis )
			+ this.delayOffset );
		// -1 means no ramp is running but keeps pendingFrames nonzero. That lets the sliding
		// branch in advanceMix start a ramp at the next gap.
		this.pendingFrames = -1;
	}

	/**
	 * Starts the transport.
	 *
	 * @param  period    the sample loop period in frames
	 * @param  framePos  the frame time for the transport start
	 * @param  clearAudio true if the audio buffer should be cleared
	 * @return           false while recording, true otherwise
	 */
	public final boolean setTiming( int period, long framePos,
		boolean clearAudio )
	{
		synchronized( this ) {
			// cancel sequence while recording
			if ( this.recording ) {
				return false;
			}

			// reset transport timing offsets
			this.startFrame = framePos;
			// period must be positive: advanceMix takes it modulo and steps by it.
			this.period = period;

			// clear audio output buffer while stopped
			if ( clearAudio && !this.playing && !this.recording ) {
				flushOutput();
			}

			// resume transport timing 
			return true;
		}
	}

	/**
	 * Halts actual audio playback during processing.
	 */
	public final void pausePlayback() {
		if ( this.sliding ) {
			this.sliding = false;
			flushOutput();
		}
	}

	/**
	 * Undoes the effect of <CODE>pausePlayback</CODE>.
	 */
	public final void resumePlayback() {
		if ( this.wantPlay ) {
			this.sliding = true;
			flushOutput();
		}
	}

	/**
	 * Initializes the output tone table.
	 */
	private void initTones() {
		// ramp up in three steps
		for ( int i = 0; i < 3; ++i ) {
			// Thirteen stereo frames of 4 bytes fill the 52-byte table: an attack of 0, 10922 and
			// 21844, then a decay from 32767 in tenths down to 3277.
			fillTone( i, i * 32767 / 3 );
		}

		// ramp down in ten steps
		for ( int i = 0; i < 10; ++i ) {
			fillTone( i + 3, 32767 - ( i * 32767 / 10 ) );
		}
	}

	/**
	 * Fills a tone table segment.
	 *
	 * @param tone         the desired tone index
	 * @param volume       the fill value
	 */
	private void fillTone( int tone, int volume ) {
		int i = tone * 4;
		// Both channels get the same value, low byte first, to match the little-endian stereo
		// format.
		this.toneTable[ i + 2 ] = this.toneTable[ i ] = (byte) volume;
		this.toneTable[ i + 3 ] = this.toneTable[ i + 1 ] = (byte) ( volume >> 8 );
	}

	/**
	 * Runs a tone measurement.
	 */
	public final void startMeasure( MeasureTask result ) {
		// avoid writing concurrently
		synchronized( this ) {
			this.result = result;
			this.timer.cancel();

			// clear scan fields
			this.scanPeak = -1;
			this.scanPeakIndex = -1;
			this.scanIndex = 0;
			this.sumAbs = 0.0;
			this.sumIndexAbs = 0.0;
			this.sumIndexSq = 0.0;
			this.fillCount = 0;

			// clear input and output buffers
			readAvailable();
			flushOutput();
			// Writes the tone and fills the rest of the free output space with silence, so the
			// tone is the only sound in the buffer.
			int count = this.outputLine.available();
			int audioWritten = this.toneTable.length > count ?
				count : this.toneTable.length;
			this.outputLine.write( this.toneTable, 0, audioWritten );
			// writeSilence sends outBuffer's contents, so outBuffer must be zeroed first.
			Arrays.fill( this.outBuffer, (byte) 0 );
			writeSilence( count - audioWritten );

			// launch the measurement
			this.timer = new Timer();
			this.timer.schedule(
				new StreamDrainTask( this ), 0, timerPeriod );
		}
	}

	/** Measurement sample index. */
	int scanIndex;

	/** Absolute audio signal sum. */
	private double sumAbs;

	/** Absolute audio signal index sum. */
	private double sumIndexAbs;

	/** Squared audio signal index sum. */
	private double sumIndexSq;

	/** Leading audio sample. */
	private int scanPeak;

	/** Leading audio sample index. */
	private int scanPeakIndex;

	/** Measurement counter, reset when a measurement starts. */
	int fillCount;

	/**
	 * Scans for leading audio peaks.
	 *
	 * @param  readCount  the number of samples to read
	 */
	final void scanPeaks( int readCount ) {
		for ( ; readCount > 4096; readCount -= 4096 ) {
			scanPeaks( 4096 );
		}

		// fill the audio buffer
		this.inputLine.read( this.readBuffer, 0, readCount << 1 );
		int read = 0, sample;
 
		// scanIndex keeps counting across calls, so indices are measured from the start of the
		// measurement.
		for ( int end = this.scanIndex + readCount; this.scanIndex < end; ) {
			// read the next sample
			sample = this.readBuffer[ read++ ] & 0xFF;
			sample += this.readBuffer[ read++ ] << 8;

			// compute the absolute sample and index value
			int amplitude;
			if ( ( amplitude = sample > 0 ? sample : -sample ) > this.scanPeak ) {
				this.scanPeak = amplitude;
				this.scanPeakIndex = this.scanIndex;
			}
			this.sumAbs += amplitude;
			this.sumIndexAbs += ( (double) this.scanIndex * amplitude );
			this.sumIndexSq += ( (double) this.scanIndex *
				amplitude * this.scanIndex );
			++this.scanIndex;
		}
	}

	/**
	 * Ends the current measurement.
	 *
	 * @param  accept  true to publish the measurement result
	 * @param  hasSignal the value stored as the result's signal flag
	 */
	public final void finishMeasure( boolean accept, boolean hasSignal ) {
		// avoid interrupting writeOutput
		synchronized( this ) {
			// Does nothing when no measurement is running; the timer is left as it is.
			if ( this.result == null ) {
				return;
			}

			// publish the measurement
			if ( accept ) {
				// compute time shift to center of leading audio sample
				this.result.hasSignal = hasSignal;
				// Converts the peak index to rounded milliseconds. The 3 subtracts the tone
				// table's loudest frame, tone 3 at 32767. Index 444 gives (441000 + 22050) / 44100
				// = 10 ms.
				this.result.timeShift = ( ( this.scanPeakIndex - 3 ) *
					1000 + 22050 ) / 44100;
				this.result.peakLevel = this.scanPeak;
				// No signal at all gives infinity, which avoids dividing by a zero peak.
				if ( this.scanPeak <= 0 ) {
					this.result.markedness = Double.POSITIVE_INFINITY;
				}
				else {
					double x = 2.858773460235E13
						- 3.2412765E08 * this.scanPeakIndex
						+ 44100.0 * this.scanPeakIndex * this.scanPeakIndex;
					this.result.markedness = ( this.sumIndexSq
						- 2.0 * this.scanPeak * this.sumIndexAbs
						+ (double) this.scanPeak * this.scanPeak * this.sumAbs )
						/ ( this.scanPeak * x );
				}

				// Runs the result on the Swing event thread.
				SwingUtilities.invokeLater( this.result );
			}

			// stop the buffer drain
			this.timer.cancel();
			flushOutput();
			this.timer = new Timer();
			this.timer.schedule(
				new BufferFillTask( this ), 0, timerPeriod );

			// Clearing the result makes a second call a no-op.
			this.result = null;
		}
	}

	/**
	 * Exports the current loop to an audio file.
	 *
	 * @param  file     the output file
	 * @param  useExtendedLoop true to render the extended loop
	 * @param  type     Type audio file type
	 * @return          the fade percentage of the rendered stream
	 * @throws IOException if an I/O error occurs
	 */
	public final int exportTrack( File file, boolean useExtendedLoop, int additional,
		int fadeOutFrames, AudioFileFormat.Type type, int interpolationType,
		boolean firstInUnison, int unisonGap, int amplification, boolean maxOutput )
		throws IOException
	{
		// stop all audio playback
		this.timer.cancel();
		// Changes the live loop length, and the value stays changed after export.
		this.segmentLength = useExtendedLoop ? this.extendedLength : this.baseLength;

		// create the temporary filter stream
		long canonStart = 0;
		if ( firstInUnison ) {
			// unisonGap is in tenths of a second past the cycle end: 5 gives 22050 frames.
			canonStart = this.cycleLength + ( unisonGap * 44100 / 10 );
		}
		long frameTotal = canonStart + this.samples.length
			+ ( this.segmentLength + additional ) * this.segmentStride;
		FadingStream inputStream = new FadingStream(
			this, frameTotal, fadeOutFrames, interpolationType, maxOutput,
			firstInUnison, canonStart, amplification );

		try {
			// render the audio
			AudioInputStream audioInputStream = new AudioInputStream( inputStream,
				stereoFormat, frameTotal );
			int fadePercent = inputStream.fadePercent;
			AudioSystem.write( audioInputStream, type, file );
			return fadePercent;
		}
		finally {
			// put the volume back and resume playback where stopped, also after a failed write
			inputStream.restoreVolume();
			flushOutput();
			this.timer = new Timer();
			this.timer.schedule(
				new BufferFillTask( this ), 0, timerPeriod );
		}
	}

	/**
	 * Exports the current loop to plain audio format.
	 *
	 * @param  file     the output file
	 * @param  type     Type audio file type
	 * @throws IOException if an I/O error occurs
	 */
	public final void exportAudio( File file, AudioFileFormat.Type type )
		throws IOException
	{
		// stop all audio playback
		this.timer.cancel();

		try {
			// render the plain audio
			AudioInputStream audioInputStream = new AudioInputStream(
				new ShortByteStream( this ), monoFormat, this.samples.length );
			AudioSystem.write( audioInputStream, type, file );
		}
		finally {
			// resume playback where stopped, also after a failed write
			flushOutput();
			this.timer = new Timer();
			this.timer.schedule(
				new BufferFillTask( this ), 0, timerPeriod );
		}
	}

	/**
	 * Imports the current loop from plain audio format.
	 *
	 * @param  file    the input file
	 * @param  length     the original loop length in measures
	 * @param  extra       the next extra loop measure length
	 * @param  beatsPerMeasure the number of beats per measure
	 * @return                the tempo in beats per minute, or an error code
	 */
	public final int detectTempo( File file,
		int length, int extra, int beatsPerMeasure )
	{
		AudioInputStream stream = null;
		try {
			// check for valid input length
			int cycleBeats = beatsPerMeasure * ( length + extra );
			int beatFrames;
			long inputLength;
			// The input must be an exact multiple of cycleBeats + 1 frames. A stream of unknown
			// length reports -1, which gives beatFrames 0 and is rejected here.
			if ( ( beatFrames = (int) ( ( inputLength = ( stream =
				AudioSystem.getAudioInputStream( file ) )
				.getFrameLength() ) / ( cycleBeats + 1 ) ) ) * ( cycleBeats + 1 )
				!= inputLength || beatFrames == 0 )
			{
				stream.close();
				return 0;
			}
	
			// check for valid loop tempo
			int tempo = ( ( 120 * 44100 ) + beatFrames ) / ( beatFrames << 1 );
			if ( tempo < 30 || tempo > 240 ) {
				stream.close();
				return 0;
			}

			// recalibrate for capture format
			AudioInputStream src = AudioSystem.getAudioInputStream(
				new AudioFormat( stream.getFormat().getSampleRate(),
				16, 1, true, false ), stream );

			// convert the audio
			try {
				int sample;
				byte[] tempBuffer = new byte[ 2048 ];
				this.trackPeak = 0;
				this.baseLength = length;
				this.extendedLength = length + extra;
				this.segmentStride = beatFrames * beatsPerMeasure;
				this.cycleLength = this.segmentStride * this.extendedLength;
				this.samples = null;
				// Sized in frames, which matches one short per mono frame after conversion.
				this.samples = new short[ (int) inputLength ];
				for ( int i, j = 0; ( i = src.read( tempBuffer ) ) >= 0; ) {
					// convert samples and track the peak
					for ( int k = 0; k < i; ) {
						sample = tempBuffer[ k++ ] & 0xFF;
						sample += tempBuffer[ k++ ] << 8;
						if ( ( sample > 0 ? sample : -sample ) > this.trackPeak )
						{
							this.trackPeak =
								sample > 0 ? sample : -sample;
						}
						this.samples[ j++ ] = (short) sample;
					}
				}
		
				// return computed tempo value
				return tempo;
			}
			catch ( Throwable t ) {
				// discard partially imported audio
				this.samples = null;
				// Returns 0 for a rejected length or tempo, -1 when the file cannot be opened and
				// -2 when conversion fails.
				return -2;
			}
			finally {
				if ( stream != null ) {
					try {
						stream.close();
					}
					catch ( Throwable t ) {
					}
				}
			}
		}
		catch ( Throwable t ) {
			// return an error status if the input file cannot be opened
			if ( stream != null ) {
				try { stream.close(); } catch ( Throwable t2 ) { }
			}
			return -1;
		}
	}
}
