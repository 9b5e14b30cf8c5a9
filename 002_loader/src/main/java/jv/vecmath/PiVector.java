package jv.vecmath;

/**
 * Vector of integers, e.g. the vertex indices of an element, with a name and tags from P_Vector.
 */
public class PiVector extends P_Vector {
	/** Entries of the vector; its length is the size of the vector. */
	public int[]	m_data;

	/** Create a vector of size 0. */
	public PiVector() {
		m_data = new int[0];
	}
	/** Create a zero vector of the given size. */
	public PiVector(int size) {
		m_data = new int[size];
	}
	/** Create the vector (x, y). */
	public PiVector(int x, int y) {
		m_data = new int[] {x, y};
	}

	/** Number of entries. */
	public int getSize() {
		return m_data.length;
	}
	/** Change the number of entries, keeping the leading entries; new entries are zero. */
	public void setSize(int size) {
		if (size == m_data.length)
			return;
		int[] data = new int[size];
		// Shrinking drops trailing entries; growing appends zeros.
		System.arraycopy(m_data, 0, data, 0, Math.min(size, m_data.length));
		m_data = data;
	}
	/** Get entry i. */
	public int getEntry(int i) {
		return m_data[i];
	}
	/** Set entry i to value, growing the vector if i lies beyond its end. */
	public void setEntry(int i, int value) {
		if (i >= m_data.length)
			setSize(i+1);
		m_data[i] = value;
	}
	/** Set this to the vector (a, b, c). */
	public void set(int a, int b, int c) {
		// This always ends with size 3, dropping any further entries.
		setSize(3);
		m_data[0] = a;
		m_data[1] = b;
		m_data[2] = c;
	}
	/** Set all entries to value. */
	public void setConstant(int value) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = value;
	}
	/** Position of the first entry equal to value, or -1. */
	public int getIndexOf(int value) {
		// Only the first match counts for a duplicate value.
		for (int i=0; i<m_data.length; i++)
			if (m_data[i] == value)
				return i;
		return -1;
	}
	/** Copy the entries of v into this vector, taking the size of v. */
	public void copy(PiVector v) {
		// Copying a vector onto itself does nothing.
		if (v == this)
			return;
		setSize(v.m_data.length);
		System.arraycopy(v.m_data, 0, m_data, 0, m_data.length);
	}
	/** New vector with a copy of the entries of v. */
	public static PiVector copyNew(PiVector v) {
		PiVector res = new PiVector();
		res.copy(v);
		return res;
	}
	/** New array with copies of the first n vectors of src; null entries stay null. */
	public static PiVector[] copyNew(PiVector[] src, int n) {
		PiVector[] res = new PiVector[n];
		for (int i=0; i<n; i++)
			if (src[i] != null)
				res[i] = copyNew(src[i]);
		return res;
	}
	/** Array of n vectors keeping the first vectors of arr (may be null); new vectors get the size of arr[0], or 0. */
	public static PiVector[] realloc(PiVector[] arr, int n) {
		int dim = 0;
		// The size is read before reallocation; existing vectors keep their own sizes and only
		// empty slots get it.
		if (arr != null && arr.length > 0 && arr[0] != null)
			dim = arr[0].getSize();
		PiVector[] res = reallocArray(arr, n);
		for (int i=0; i<n; i++)
			if (res[i] == null)
				res[i] = new PiVector(dim);
		return res;
	}
	/** Array of n vectors of size dim, keeping (and resizing) the first vectors of arr, which may be null. */
	public static PiVector[] realloc(PiVector[] arr, int n, int dim) {
		PiVector[] res = reallocArray(arr, n);
		for (int i=0; i<n; i++) {
			if (res[i] == null)
				res[i] = new PiVector(dim);
			else
				res[i].setSize(dim);
		}
		return res;
	}
	/** Same array if it has length n, else a new one holding the leading references of arr. */
	private static PiVector[] reallocArray(PiVector[] arr, int n) {
		// An array of length n is returned as it is, so other holders of arr see vectors added or
		// resized in it.
		if (arr != null && arr.length == n)
			return arr;
		PiVector[] res = new PiVector[n];
		if (arr != null)
			System.arraycopy(arr, 0, res, 0, Math.min(n, arr.length));
		return res;
	}
	/** Entries as one line "[a, b, c]" ending in a newline. */
	public String toShortString() {
		StringBuffer sb = new StringBuffer("[");
		for (int i=0; i<m_data.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(m_data[i]);
		}
		sb.append("]\n");
		return sb.toString();
	}
}
