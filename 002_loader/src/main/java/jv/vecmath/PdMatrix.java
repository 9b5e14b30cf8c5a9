package jv.vecmath;

import java.io.Serializable;

/**
 * Matrix of doubles, stored by rows: m_data[row][column]. Vectors are columns, so a matrix M
 * maps a vector v to M*v (see PdVector.leftMultMatrix).
 */
public class PdMatrix implements Serializable {
	/** Entries by rows, m_data[i][j] in row i and column j. */
	public double[][]	m_data;

	/** Create a matrix of size 0. */
	public PdMatrix() {
		m_data = new double[0][0];
	}
	/** Create a zero square matrix of size n x n. */
	public PdMatrix(int n) {
		m_data = new double[n][n];
	}
	/** Create a zero matrix with the given numbers of rows and columns. */
	public PdMatrix(int rows, int cols) {
		m_data = new double[rows][cols];
	}

	/** Number of rows and columns of a square matrix, -1 if the matrix is not square. */
	public int getSize() {
		// An empty matrix counts as square of size 0.
		int rows = m_data.length;
		for (int i=0; i<rows; i++)
			if (m_data[i].length != rows)
				return -1;
		return rows;
	}
	/** Make the matrix square of size n x n, keeping the entries that fit; new entries are zero. */
	public void setSize(int n) {
		setSize(n, n);
	}
	/** Resize to rows x cols keeping the entries that fit. */
	private void setSize(int rows, int cols) {
		// Only the first row's length is compared, so rows of other lengths are kept as they are
		// if the first already fits.
		if (m_data.length == rows && getCols() == cols)
			return;
		double[][] data = new double[rows][cols];
		for (int i=0; i<Math.min(rows, m_data.length); i++)
			System.arraycopy(m_data[i], 0, data[i], 0, Math.min(cols, m_data[i].length));
		m_data = data;
	}
	/** Number of columns, taken from the first row. */
	private int getCols() {
		return m_data.length == 0 ? 0 : m_data[0].length;
	}
	/** Set all entries to value. */
	public void setConstant(double value) {
		for (int i=0; i<m_data.length; i++)
			for (int j=0; j<m_data[i].length; j++)
				m_data[i][j] = value;
	}
	/** Set to the identity: ones on the diagonal, zeros elsewhere. */
	public void setIdentity() {
		for (int i=0; i<m_data.length; i++)
			for (int j=0; j<m_data[i].length; j++)
				m_data[i][j] = i == j ? 1. : 0.;
	}
	/** Set the entry in row i and column j. */
	public void setEntry(int i, int j, double value) {
		m_data[i][j] = value;
	}
	/** Set row i to the entries of v. */
	public void setRow(int i, PdVector v) {
		System.arraycopy(v.m_data, 0, m_data[i], 0, m_data[i].length);
	}
	/** Set column j to the vector v[j], for each vector of the array; the size becomes v[0].getSize() x v.length, 0 x 0 for none. */
	public void setColumns(PdVector[] v) {
		// With no vectors the matrix becomes 0 x 0; otherwise every v[j] needs at least
		// v[0].getSize() entries.
		setSize(v.length == 0 ? 0 : v[0].getSize(), v.length);
		for (int j=0; j<v.length; j++)
			for (int i=0; i<m_data.length; i++)
				m_data[i][j] = v[j].m_data[i];
	}
	/** Copy the entries of m into this matrix, taking the size of m. */
	public void copy(PdMatrix m) {
		if (m == this)
			return;
		// Each row is cloned, so later changes to m do not reach this matrix.
		double[][] data = new double[m.m_data.length][];
		for (int i=0; i<data.length; i++)
			data[i] = (double[])m.m_data[i].clone();
		m_data = data;
	}
	/** Array of n matrices of size rows x cols, keeping (and resizing) the first matrices of arr, which may be null. */
	public static PdMatrix[] realloc(PdMatrix[] arr, int n, int rows, int cols) {
		PdMatrix[] res = arr;
		// An array of length n is reused and its matrices are resized in place, so other holders
		// of arr see the new sizes.
		if (arr == null || arr.length != n) {
			res = new PdMatrix[n];
			if (arr != null)
				System.arraycopy(arr, 0, res, 0, Math.min(n, arr.length));
		}
		for (int i=0; i<n; i++) {
			if (res[i] == null)
				res[i] = new PdMatrix(rows, cols);
			else
				res[i].setSize(rows, cols);
		}
		return res;
	}
	/** this += m. */
	public void add(PdMatrix m) {
		for (int i=0; i<m_data.length; i++)
			for (int j=0; j<m_data[i].length; j++)
				m_data[i][j] += m.m_data[i][j];
	}
	/** this = a + b. */
	public void add(PdMatrix a, PdMatrix b) {
		setSize(a.m_data.length, a.getCols());
		for (int i=0; i<m_data.length; i++)
			for (int j=0; j<m_data[i].length; j++)
				m_data[i][j] = a.m_data[i][j] + b.m_data[i][j];
	}
	/** this = a * b; this may be a or b. */
	public void mult(PdMatrix a, PdMatrix b) {
		// product writes into a new array, so a or b may be this without its entries being
		// overwritten mid-product.
		m_data = product(a.m_data, b.m_data);
	}
	/** this = m * this, m placed to the left. */
	public void leftMult(PdMatrix m) {
		m_data = product(m.m_data, m_data);
	}
	/** this = this * m, m placed to the right. */
	public void rightMult(PdMatrix m) {
		m_data = product(m_data, m.m_data);
	}
	/** New array with the matrix product a * b. */
	private static double[][] product(double[][] a, double[][] b) {
		int rows = a.length;
		int inner = b.length;
		int cols = inner == 0 ? 0 : b[0].length;
		double[][] res = new double[rows][cols];
		for (int i=0; i<rows; i++)
			for (int k=0; k<inner; k++) {
				double f = a[i][k];
				// A zero entry of a skips the row of b entirely, so infinite or NaN entries there
				// add nothing to the result.
				if (f == 0.)
					continue;
				for (int j=0; j<cols; j++)
					res[i][j] += f*b[k][j];
			}
		return res;
	}
	/** Replace the matrix by its transpose. */
	public void transpose() {
		int rows = m_data.length;
		int cols = getCols();
		double[][] data = new double[cols][rows];
		for (int i=0; i<rows; i++)
			for (int j=0; j<cols; j++)
				data[j][i] = m_data[i][j];
		m_data = data;
	}
	/** this = outer product v * v^T. */
	public void adjoint(PdVector v) {
		adjoint(v, v);
	}
	/** this = outer product a * b^T, entry [k][l] = a[k]*b[l]. */
	public void adjoint(PdVector a, PdVector b) {
		setSize(a.getSize(), b.getSize());
		for (int k=0; k<m_data.length; k++)
			for (int l=0; l<m_data[k].length; l++)
				m_data[k][l] = a.m_data[k]*b.m_data[l];
	}
	/** Determinant of a square matrix, by Gaussian elimination with partial pivoting. */
	public double det() {
		int n = m_data.length;
		// Elimination runs on a copy, so the matrix keeps its entries.
		double[][] a = new double[n][];
		for (int i=0; i<n; i++)
			a[i] = (double[])m_data[i].clone();
		double det = 1.;
		for (int c=0; c<n; c++) {
			int p = pivot(a, c);
			// Only an exact zero pivot counts as singular; a tiny pivot still gives a finite,
			// possibly huge, determinant.
			if (a[p][c] == 0.)
				return 0.;
			if (p != c) {
				double[] t = a[p]; a[p] = a[c]; a[c] = t;
				// Each row swap flips the sign, e.g. [[0,1],[1,0]] swaps once and gives -1.
				det = -det;
			}
			det *= a[c][c];
			for (int i=c+1; i<n; i++) {
				double f = a[i][c]/a[c][c];
				// Columns left of c are already zero in rows below c, so the update starts at c.
				for (int j=c; j<n; j++)
					a[i][j] -= f*a[c][j];
			}
		}
		return det;
	}
	/** this = inverse of the square matrix m, by Gauss-Jordan elimination; false and unchanged if m is singular. */
	public boolean invert(PdMatrix m) {
		int n = m.m_data.length;
		// The work is done on copies, and m_data is replaced only at the end, so a singular m
		// leaves this unchanged and m may be this.
		double[][] a = new double[n][];
		double[][] inv = new double[n][n];
		for (int i=0; i<n; i++) {
			a[i] = (double[])m.m_data[i].clone();
			inv[i][i] = 1.;
		}
		for (int c=0; c<n; c++) {
			int p = pivot(a, c);
			if (a[p][c] == 0.)
				return false;
			double[] t = a[p]; a[p] = a[c]; a[c] = t;
			// The rows of inv are swapped with those of a, so both get the same row operations.
			t = inv[p]; inv[p] = inv[c]; inv[c] = t;
			double f = 1./a[c][c];
			for (int j=0; j<n; j++) {
				a[c][j] *= f;
				inv[c][j] *= f;
			}
			// Rows above c are cleared as well, so a ends as the identity and inv as the inverse
			// without back substitution.
			for (int i=0; i<n; i++) {
				if (i == c || a[i][c] == 0.)
					continue;
				double g = a[i][c];
				for (int j=0; j<n; j++) {
					a[i][j] -= g*a[c][j];
					inv[i][j] -= g*inv[c][j];
				}
			}
		}
		m_data = inv;
		return true;
	}
	/** Row at or below row c with the largest absolute entry in column c. */
	private static int pivot(double[][] a, int c) {
		int p = c;
		for (int i=c+1; i<a.length; i++)
			if (Math.abs(a[i][c]) > Math.abs(a[p][c]))
				p = i;
		return p;
	}
	/** New matrix where each entry s of m becomes the block s*I of size dim, so row i*dim+k acts on component k of vertex i. */
	public static PdMatrix expandComponents(PdMatrix m, int dim) {
		int rows = m.m_data.length;
		int cols = m.getCols();
		// E.g. a 2 x 2 matrix and dim 3 give 6 x 6; entry [1][0] goes to [3][0], [4][1] and
		// [5][2].
		PdMatrix res = new PdMatrix(rows*dim, cols*dim);
		for (int i=0; i<rows; i++)
			for (int j=0; j<cols; j++)
				for (int k=0; k<dim; k++)
					res.m_data[i*dim+k][j*dim+k] = m.m_data[i][j];
		return res;
	}
	/** Rows as lines "[a, b, c]", each ending in a newline. */
	public String toShortString() {
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<m_data.length; i++) {
			sb.append("[");
			for (int j=0; j<m_data[i].length; j++) {
				if (j > 0)
					sb.append(", ");
				sb.append(m_data[i][j]);
			}
			sb.append("]\n");
		}
		return sb.toString();
	}
	/** Size and rows of the matrix, one line per row. */
	public String toString() {
		return "PdMatrix "+m_data.length+" x "+getCols()+"\n"+toShortString();
	}
}
