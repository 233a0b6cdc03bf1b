package evnerel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Holds a named subset of the settings; fields outside it are never captured or restored.
 */
final class Preset
{
	String name;
	private int margin;
	private int delay;
	private int offset;
	private int speed;
	private int gap;
	private int rate;
	private int repeat;

	Preset()
	{
	}

	public final void write(DataOutputStream dos)
		throws IOException
	{
		// Field order must match read exactly.
		dos.writeUTF(this.name);

		dos.writeInt(this.margin);
		dos.writeInt(this.delay);
		dos.writeInt(this.offset);
		dos.writeInt(this.speed);
		dos.writeInt(this.gap);

		dos.writeInt(this.rate);
		dos.writeInt(this.repeat);
	}

	public final void read(DataInputStream dis)
		throws IOException
	{
		this.name = dis.readUTF();

		// Values are clamped to the same ranges that ProgramSettings.load uses.
		this.margin = ProgramSettings.clamp(dis.readInt(), 2, 40);
		this.delay = ProgramSettings.clamp(dis.readInt(), 1, 2000);
		this.offset = ProgramSettings.clamp(dis.readInt(), 0, 40);
		this.speed = ProgramSettings.clamp(dis.readInt(), 30, 240);
		this.gap = ProgramSettings.clamp(dis.readInt(), 2, 50);

		this.rate = ProgramSettings.clamp(dis.readInt(), 1, 20);
		this.repeat = ProgramSettings.clamp(dis.readInt(), 1, 10);
	}

	public final void applyTo(ProgramSettings settings)
	{
		// Also makes this preset the current one by name.
		settings.presetName = this.name;
		settings.margin = this.margin;
		settings.delay = this.delay;
		settings.offset = this.offset;
		settings.speed = this.speed;
		settings.gap = this.gap;
		settings.rate = this.rate;
		settings.repeat = this.repeat;
	}

	public final void captureFrom(ProgramSettings settings)
	{
		this.name = settings.presetName;
		this.margin = settings.margin;
		this.delay = settings.delay;
		this.offset = settings.offset;
		this.speed = settings.speed;
		this.gap = settings.gap;
		this.rate = settings.rate;
		this.repeat = settings.repeat;
	}

	public final boolean matches(ProgramSettings s)
	{
		// The name must match as well as all seven values.
		if (s.presetName.equals(this.name) && (s.margin == this.margin) &&
			(s.delay == this.delay) && (s.offset == this.offset) &&
			(s.speed == this.speed) && (s.gap == this.gap) &&
			(s.rate == this.rate) && (s.repeat == this.repeat))
		{
			return true;
		}
		return false;
	}
}
