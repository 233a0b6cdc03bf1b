package evnerel;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** File filter depending on extension. Derived from
	<code>javax.swing.filechooser.FileFilter</code>. */
public final class ExtensionFileFilter extends FileFilter {
	/** File type descriptor and accepted extensions. */
	private String   description, extensions[];

	/** Constructor. Title and file type can be supplied by parameters.

		@param patterns  Array of extension patterns (Strings, incl '.'), matched against the lower-case file name.
		@param desc  Explanation of file type (visible in dialog) or <code>null</code> if only first extension is to be used. */
	ExtensionFileFilter(final String patterns[], final String desc) {
		// With a null desc, patterns must hold at least one entry. For example, {".txt"} gives the
		// description "*.txt".
		description = desc != null ? EvneRel.translate(desc) : "*" + patterns[0];
		extensions = patterns;
	}

	// Member functions

	/** @return Type of files to be selected. */
	@Override
	public final String getDescription() {
		return description;
	}

	/** Accepts files of any of the user-defined file types or directories.

		@param f  File to check.
		@return "True" if accepted, otherwise "false". */
	@Override
	public final boolean accept(final File f) {
		final String namLwrCas;

		// Only the file name is lower-cased, not the patterns. So patterns must be lower case to
		// match; ".TXT" never would.
		namLwrCas = f.getName().toLowerCase();
		// Directories are always accepted so that the file chooser can still navigate into them.
		if (f.isDirectory()) {
			return true;
		}
		// An empty pattern array accepts directories only.
		for (String ext : extensions) {
			if (namLwrCas.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}
}
