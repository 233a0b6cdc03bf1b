/*
 * Holds one named snapshot of eight settings values and moves it between ProgramSettings and a
 * binary stream. captureFrom copies the values out of the settings, applyTo copies them back, and
 * matches checks that all of them are still equal. write and read serialize the values in one
 * fixed order, and both methods must keep that order.
 */
package evnerel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class Preset
{
	String name;
	private int voices;
	private int beatsTillEntry;
	private int extraPeriods;
	private int tempo;
	private int taps;
	private int fileExtraPeriods;
	private int fadeOutBeats;

	Preset()
	{
	}

	public final void write(DataOutputStream dos)
		throws IOException
	{
		dos.writeUTF(this.name);

		dos.writeInt(this.voices);
		dos.writeInt(this.beatsTillEntry);
		dos.writeInt(this.extraPeriods);
		dos.writeInt(this.tempo);
		dos.writeInt(this.taps);

		dos.writeInt(this.fileExtraPeriods);
		dos.writeInt(this.fadeOutBeats);
	}

	public final void read(DataInputStream dis)
		throws IOException
	{
		// Fields are read in exactly the order write emits them. Each int is clamped to the same
		// range ProgramSettings.load uses, so a stored voices of 1 becomes 2 and a tempo of 300
		// becomes 240.
		this.name = dis.readUTF();

		this.voices = ProgramSettings.clamp(dis.readInt(), 2, 40);
		this.beatsTillEntry = ProgramSettings.clamp(dis.readInt(), 1, 2000);
		this.extraPeriods = ProgramSettings.clamp(dis.readInt(), 0, 40);
		this.tempo = ProgramSettings.clamp(dis.readInt(), 30, 240);
		this.taps = ProgramSettings.clamp(dis.readInt(), 2, 50);

		this.fileExtraPeriods = ProgramSettings.clamp(dis.readInt(), 1, 20);
		this.fadeOutBeats = ProgramSettings.clamp(dis.readInt(), 1, 10);
	}

	public final void applyTo(ProgramSettings settings)
	{
		// presetName is overwritten too, so applying a preset makes it the settings' current
		// preset.
		settings.presetName = this.name;
		settings.voices = this.voices;
		settings.beatsTillEntry = this.beatsTillEntry;
		settings.extraPeriods = this.extraPeriods;
		settings.tempo = this.tempo;
		settings.taps = this.taps;
		settings.fileExtraPeriods = this.fileExtraPeriods;
		settings.fadeOutBeats = this.fadeOutBeats;
	}

	public final void captureFrom(ProgramSettings settings)
	{
		this.name = settings.presetName;
		this.voices = settings.voices;
		this.beatsTillEntry = settings.beatsTillEntry;
		this.extraPeriods = settings.extraPeriods;
		this.tempo = settings.tempo;
		this.taps = settings.taps;
		this.fileExtraPeriods = settings.fileExtraPeriods;
		this.fadeOutBeats = settings.fadeOutBeats;
	}

	public final boolean matches(ProgramSettings s)
	{
		// Every one of the eight values must be equal, and the name comparison is case-sensitive.
		if (s.presetName.equals(this.name) && (s.voices == this.voices) &&
			(s.beatsTillEntry == this.beatsTillEntry) && (s.extraPeriods == this.extraPeriods) &&
			(s.tempo == this.tempo) && (s.taps == this.taps) &&
			(s.fileExtraPeriods == this.fileExtraPeriods) && (s.fadeOutBeats == this.fadeOutBeats))
		{
			return true;
		}
		return false;
	}
}
