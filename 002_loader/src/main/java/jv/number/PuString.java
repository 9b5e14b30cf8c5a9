package jv.number;

/**
 * Utilities for strings of numbers.
 */
public class PuString {
	/** The number right-aligned in a string of at least the given width, padded with blanks on the left. */
	public static String intToString(int value, int width) {
		// Longer numbers are not cut: width 3 gives "  7" for 7 and "12345" for 12345.
		StringBuffer buf = new StringBuffer(Integer.toString(value));
		while (buf.length() < width)
			buf.insert(0, ' ');
		return buf.toString();
	}
}
