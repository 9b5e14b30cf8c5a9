package jvx.numeric;

import jv.object.PsDebug;

/**
 * Operations on full matrices given as arrays double[row][column].
 */
public class PnMatrix {

	/**
	 * Invert the upper left n x n block of src into dest by Gauss-Jordan elimination with partial
	 * pivoting; src is left unchanged. Returns false, with a warning, when src is singular.
	 */
	public static boolean invert(double[][] dest, double[][] src, int n) {
		int i, j, k;
		// Work on a copy of src, and build the inverse in dest starting from the identity.
		double[][] a = new double[n][n];
		for (i=0; i<n; i++) {
			for (j=0; j<n; j++) {
				a[i][j] = src[i][j];
				dest[i][j] = (i==j) ? 1. : 0.;
			}
		}
		for (k=0; k<n; k++) {
			// The row with the largest entry in column k becomes the pivot row.
			int piv = k;
			for (i=k+1; i<n; i++)
				if (Math.abs(a[i][k]) > Math.abs(a[piv][k]))
					piv = i;
			// This is an exact zero test: a nearly singular matrix passes and yields very large
			// entries.
			if (a[piv][k] == 0.) {
				PsDebug.warning("matrix is singular, pivot in column "+k+" vanishes");
				return false;
			}
			if (piv != k) {
				// Rows of the private copy are swapped by reference. Rows of dest are swapped by
				// value, so the caller's row arrays stay in place.
				double[] tmp = a[k]; a[k] = a[piv]; a[piv] = tmp;
				for (j=0; j<n; j++) {
					double t = dest[k][j]; dest[k][j] = dest[piv][j]; dest[piv][j] = t;
				}
			}
			double scale = 1./a[k][k];
			for (j=0; j<n; j++) {
				a[k][j] *= scale;
				dest[k][j] *= scale;
			}
			for (i=0; i<n; i++) {
				if (i == k || a[i][k] == 0.)
					continue;
				double f = a[i][k];
				for (j=0; j<n; j++) {
					a[i][j] -= f*a[k][j];
					dest[i][j] -= f*dest[k][j];
				}
			}
		}
		return true;
	}
}
