/*
 * Holds the program's settings in package-visible fields with defaults, and saves or loads them as
 * one binary file. save writes a format version and then the fields in a fixed order, ending with
 * the current preset name and a deflate-compressed block of Presets. load reads the same order,
 * skips fields that older versions lacked, and clamps each int into range. The name-keyed preset
 * map links savePreset, loadPreset and isPresetCurrent.
 */
package evnerel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Mixer;

public final class ProgramSettings
{
	/**
	 * Written first by save; load tests the stored number to decide which optional fields follow.
	 */
	private int formatVersion = 5;

	int nextAllotment = 50;
	/**
	 * save stores only nextAllotment, and load sets both fields from it.
	 */
	int currentAllotment = this.nextAllotment;
	String lastDirectory = "";
	String fontName = "SansSerif";
	int fontSize = 10;
	int voices = 4;
	int extraPeriods = 0;
	int beatsTillEntry = 8;
	int tempo = 100;
	int taps = 4;
	boolean polar = false;

	int positionModel = 1;
	int stereoWidth = 20;
	String fileFormat = "";
	boolean firstInUnison = false;
	int unisonGap = 0;
	int amplification = 50;

	int fileExtraPeriods = 1;
	int fadeOutBeats = 4;

	boolean maxOutput = true;

	/**
	 * Null means no device is chosen. load restores a device only if an installed mixer matches
	 * all four stored strings.
	 */
	Mixer.Info inputDevice = null;
	Mixer.Info outputDevice = null;

	int latencyMs = 50;

	/**
	 * load adds to this map without clearing it, so loaded presets merge with any already present.
	 */
	private HashMap presets = new HashMap();
	String presetName = "";

	public final boolean load(File file)
	{
		FileInputStream is = null;
		try
		{
			// A missing or unreadable file returns false before any field changes.
			if ((file == null) || !file.canRead())
			{
				return false;
			}
			is = new FileInputStream(file);

			int fileVersion;

			DataInputStream dis = new DataInputStream(is);
			fileVersion = dis.readInt();

			// Field order must match save exactly. currentAllotment is reset to the loaded maximum,
			// e.g. a stored 9000 becomes 6000.
			this.currentAllotment = this.nextAllotment = clamp(dis.readInt(), 50, 6000);
			this.lastDirectory = dis.readUTF();
			this.fontName = dis.readUTF();
			this.fontSize = clamp(dis.readInt(), 3, 30);
			this.voices = clamp(dis.readInt(), 2, 40);

			// Version gates let older files load: extraPeriods from 2, stereoWidth from 1,
			// firstInUnison and unisonGap from 4, amplification from 5.
			if (fileVersion >= 2)
			{
				this.extraPeriods = clamp(dis.readInt(), 0, 40);
			}

			this.beatsTillEntry = clamp(dis.readInt(), 1, 2000);
			this.tempo = clamp(dis.readInt(), 30, 240);
			this.taps = clamp(dis.readInt(), 2, 50);
			this.polar = dis.readBoolean();

			this.positionModel = clamp(dis.readInt(), 0, 4);

			if (fileVersion > 0)
			{
				this.stereoWidth = clamp(dis.readInt(), 0, 100);
			}

			this.fileFormat = dis.readUTF();

			if (fileVersion >= 4)
			{
				this.firstInUnison = dis.readBoolean();
				this.unisonGap = clamp(dis.readInt(), 0, 50);
			}

			if (fileVersion >= 5)
			{
				this.amplification = clamp(dis.readInt(), 0, 999);
			}

			this.fileExtraPeriods = clamp(dis.readInt(), 1, 20);
			this.fadeOutBeats = clamp(dis.readInt(), 1, 10);
			this.maxOutput = dis.readBoolean();

			this.inputDevice = ProgramSettings.readMixerInfo(dis);
			this.outputDevice = ProgramSettings.readMixerInfo(dis);

			this.latencyMs = clamp(dis.readInt(), 0, 1000);

			if (fileVersion >= 3)
			{
				this.presetName = dis.readUTF();
				int presetCount;
				// A count of zero skips the compressed block, matching save, which writes no block
				// for an empty map.
				if ((presetCount = dis.readInt()) > 0)
				{
					// Presets are stored in a compressed block
					Preset preset;
					Inflater infl = new Inflater();
					DataInputStream presetStream = new DataInputStream(new InflaterInputStream(dis, infl));
					// The loop runs exactly presetCount times, so a count of 3 reads three
					// presets. A repeated name replaces the earlier entry.
					do
					{
						preset = new Preset();
						preset.read(presetStream);
						this.presets.put(preset.name, preset);
					}
					while (--presetCount > 0);
				}
				dis.available();
			}
		}
		catch (Throwable e)
		{
			// On failure the stream is closed and false is returned, but fields read before the
			// failure keep their new values.
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Throwable c)
				{
				}
			}
			return false;
		}
		try
		{
			is.close();
		}
		catch (Throwable e)
		{
		}
		return true;
	}

	public final boolean save(File file)
	{
		FileOutputStream os = null;
		if (file == null)
		{
			return false;
		}
		try
		{
			// An existing target must be a writable regular file, which is deleted and created
			// afresh. A directory or read-only file returns false.
			if (file.exists())
			{
				if (file.isFile() && file.canWrite())
				{
					if (!file.delete())
					{
						return false;
					}
				}
				else
				{
					return false;
				}
			}
			if (!file.createNewFile())
			{
				return false;
			}
			os = new FileOutputStream(file);

			DataOutputStream dos = new DataOutputStream(os);

			// Every field that load gates by version is written unconditionally here.
			dos.writeInt(this.formatVersion);

			dos.writeInt(this.nextAllotment);
			dos.writeUTF(this.lastDirectory);
			dos.writeUTF(this.fontName);
			dos.writeInt(this.fontSize);
			dos.writeInt(this.voices);
			dos.writeInt(this.extraPeriods);
			dos.writeInt(this.beatsTillEntry);
			dos.writeInt(this.tempo);
			dos.writeInt(this.taps);
			dos.writeBoolean(this.polar);

			dos.writeInt(this.positionModel);
			dos.writeInt(this.stereoWidth);
			dos.writeUTF(this.fileFormat);
			dos.writeBoolean(this.firstInUnison);
			dos.writeInt(this.unisonGap);

			dos.writeInt(this.amplification);

			dos.writeInt(this.fileExtraPeriods);
			dos.writeInt(this.fadeOutBeats);
			dos.writeBoolean(this.maxOutput);

			ProgramSettings.writeMixerInfo(dos, this.inputDevice);
			ProgramSettings.writeMixerInfo(dos, this.outputDevice);
			dos.writeInt(this.latencyMs);

			dos.writeUTF(this.presetName);
			dos.writeInt(this.presets.size());
			if (this.presets.size() > 0)
			{
				Deflater deflater = new Deflater();
				DeflaterOutputStream deos = new DeflaterOutputStream(dos, deflater);
				DataOutputStream presetStream = new DataOutputStream(deos);
				for (Preset preset : (Collection<Preset>) this.presets.values())
				{
					preset.write(presetStream);
				}
				// finish completes the compressed block without closing dos, so os is still closed
				// below.
				deos.finish();
			}
		}
		catch (Throwable e)
		{
			if (os != null)
			{
				try
				{
					os.close();
				}
				catch (Throwable c)
				{
				}
			}
			return false;
		}
		try
		{
			os.close();
		}
		catch (Throwable e)
		{
		}
		return true;
	}

	/**
	 * For example, clamp(9000, 50, 6000) gives 6000, and clamp(1, 2, 40) gives 2.
	 */
	static int clamp(int value, int min, int max)
	{
		if (value < min)
		{
			return min;
		}
		else if (value > max)
		{
			return max;
		}
		return value;
	}

	/**
	 * A presence flag precedes the four strings so that readMixerInfo can return null.
	 */
	private static void writeMixerInfo(DataOutputStream dos, Mixer.Info info)
		throws IOException
	{
		if (info == null)
		{
			dos.writeBoolean(false);
		}
		else
		{
			dos.writeBoolean(true);
			dos.writeUTF(info.getDescription());
			dos.writeUTF(info.getName());
			dos.writeUTF(info.getVendor());
			dos.writeUTF(info.getVersion());
		}
	}

	private static Mixer.Info readMixerInfo(DataInputStream dis)
		throws IOException
	{
		if (!dis.readBoolean())
		{
			return null;
		}
		else
		{
			String description = dis.readUTF();
			String name = dis.readUTF();
			String vendor = dis.readUTF();
			String version = dis.readUTF();
			// The four strings are consumed even when no installed mixer matches, which keeps
			// later fields aligned; the device then becomes null.
			Mixer.Info[] mixers = AudioSystem.getMixerInfo();
			for (int i = 0; i < mixers.length; i++)
			{
				if (mixers[i].getDescription().equals(description) &&
					mixers[i].getName().equals(name) && mixers[i].getVendor().equals(
						vendor) && mixers[i].getVersion().equals(version))
				{
					return mixers[i];
				}
			}
		}
		return null;
	}

	public final String[] getPresetNames()
	{
		// The order is the HashMap's iteration order.
		String[] names = new String[this.presets.size()];
		this.presets.keySet().toArray(names);
		return names;
	}

	public final boolean hasPresets()
	{
		if (this.presets.size() > 0)
		{
			return true;
		}
		return false;
	}

	public final boolean hasPreset(String name)
	{
		return this.presets.containsKey(name);
	}

	public final void removePreset(String name)
	{
		this.presets.remove(name);
	}

	public final void loadPreset(String name)
	{
		Preset preset;
		// An unknown name changes nothing, not even presetName.
		if ((preset = (Preset) this.presets.get(name)) == null)
		{
			return;
		}
		this.presetName = name;
		preset.applyTo(this);
	}

	public final void savePreset(String name)
	{
		// A preset with the same name is replaced. presetName is set before captureFrom so that
		// the stored preset carries the name.
		this.presetName = name;
		Preset preset = new Preset();
		preset.captureFrom(this);
		this.presets.put(name, preset);
	}

	public final boolean isPresetCurrent()
	{
		Preset preset;
		// Returns false if presetName names no stored preset, or if any captured value has changed
		// since.
		if (((preset = (Preset) this.presets.get(this.presetName)) == null) ||
			!preset.matches(this))
		{
			return false;
		}
		return true;
	}
}
