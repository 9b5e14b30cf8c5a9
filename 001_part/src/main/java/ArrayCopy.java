/**
 * Copies of arrays.
 */
public final class ArrayCopy {

	/** Returns a deep copy of array: each row is copied, null rows stay null, strings are shared. */
	public static String[][] copy(String[][] array) {
		// A null array throws NullPointerException here; an empty array gives an empty copy.
		String[][] result = new String[array.length][];
		for (int i=0; i<array.length; i++) {
			if (array[i] != null)
				result[i] = (String[])array[i].clone();
		}
		return result;
	}
}
