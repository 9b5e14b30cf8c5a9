/**
 * Resizing of arrays that keeps their leading entries.
 */
public final class ArrayResizer {

	/** Returns an array of the given length holding the prefix of array (which may be null), padded with null. */
	public static String[] resize(String[] array, int length) {
		String[] result = new String[length];
		// Copies min(old, new) entries: shrinking 5 entries to 3 keeps indices 0..2 only.
		if (array != null)
			System.arraycopy(array, 0, result, 0, Math.min(array.length, length));
		return result;
	}
}
