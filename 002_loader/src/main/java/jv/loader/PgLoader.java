package jv.loader;

import jv.object.PsDebug;

/**
 * Helpers of the geometry loaders.
 */
public class PgLoader {
	/**
	 * Number in the string, tolerant of surrounding blanks, a leading '+' and a Fortran exponent
	 * 'd' or 'D'; a string that is no number gives a warning and 0.
	 */
	public static double parseDouble(String str) {
		if (str == null) {
			PsDebug.warning("missing number string");
			return 0.;
		}
		String s = str.trim();
		try {
			// Blanks and a leading '+' are accepted here already.
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
		}
		try {
			// Example: "1.5d3" fails the first parse and becomes "1.5e3" = 1500.
			return Double.parseDouble(s.replace('d', 'e').replace('D', 'e'));
		} catch (NumberFormatException e) {
			PsDebug.warning("wrong format in number string = "+str);
			return 0.;
		}
	}
}
