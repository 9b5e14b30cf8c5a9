package jv.vecmath;

/**
 * Numerical utilities: sorting by an index array and logarithms to a base.
 */
public final class PuMath {

	/** No instances. */
	private PuMath() {
	}

	/** Logarithm of x to the given base, exact at integer powers of the base, e.g. log(10., 1000.) = 3. */
	public static double log(double base, double x) {
		double r = Math.log(x)/Math.log(base);
		// The quotient of two rounded logarithms may miss an integer, e.g. 2.9999999999999996 for 1000.
		double k = Math.rint(r);
		if (Math.abs(r-k) < 1e-9 && Math.pow(base, k) == x)
			return k;
		return r;
	}
	/**
	 * Fill index[0..n-1] with the positions of values[0..n-1] in ascending order of value, so that
	 * values[index[0]] is the smallest; equal values keep the order of their positions. values is not changed.
	 */
	public static void heapsort(int n, double[] values, int[] index) {
		// index needs at least n entries; values is only read.
		for (int i=0; i<n; i++)
			index[i] = i;
		// Build a max heap, then move the largest to the end one by one.
		for (int i=n/2-1; i>=0; i--)
			siftDown(values, index, i, n);
		for (int end=n-1; end>0; end--) {
			int t = index[0]; index[0] = index[end]; index[end] = t;
			siftDown(values, index, 0, end);
		}
	}
	/** Restore the heap below node i within the first size entries of index. */
	private static void siftDown(double[] values, int[] index, int i, int size) {
		while (true) {
			int child = 2*i+1;
			if (child >= size)
				return;
			if (child+1 < size && greater(values, index[child+1], index[child]))
				child++;
			if (!greater(values, index[child], index[i]))
				return;
			int t = index[i]; index[i] = index[child]; index[child] = t;
			i = child;
		}
	}
	/** Order of positions: by value, equal values by position. */
	private static boolean greater(double[] values, int a, int b) {
		if (values[a] != values[b])
			return values[a] > values[b];
		// Ties ordered by position make the result stable, e.g. values {2, 1, 2} give index {1, 0,
		// 2}.
		return a > b;
	}
}
