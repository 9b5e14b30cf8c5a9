package jv.object;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Utilities for files and names.
 */
public class PsUtil {
	/** Open a file name or a URL for reading; null with a warning when it cannot be opened. */
	public static BufferedReader open(String name) {
		try {
			// "://" after at least one character counts as a URL, as with a scheme such as http. A
			// name starting with "://" is read as a file.
			if (name.indexOf("://") > 0)
				return new BufferedReader(new InputStreamReader(new URL(name).openStream()));
			return new BufferedReader(new FileReader(name));
		} catch (IOException e) {
			PsDebug.warning(e, "could not open "+name);
			return null;
		}
	}
	/** Name of a file without its folders and its extension. */
	public static String getFileBaseName(String name) {
		// Both separators count. With neither, lastIndexOf gives -1 and the whole name is kept.
		// For example, "dir/model.obj" gives "model".
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'))+1);
		int dot = base.lastIndexOf('.');
		// dot > 0 keeps names like ".profile" whole.
		return dot > 0 ? base.substring(0, dot) : base;
	}
}
