package jv.vecmath;

/**
 * Vector of doubles of any dimension, with a name and tags from P_Vector.
 * Methods that compute "this = f(a, b)" give this vector the size of their first vector argument.
 */
public class PdVector extends P_Vector {
	/** Entries of the vector; its length is the size of the vector. */
	public double[]	m_data;

	/** Create a vector of size 0. */
	public PdVector() {
		m_data = new double[0];
	}
	/** Create a zero vector of the given size. */
	public PdVector(int size) {
		m_data = new double[size];
	}
	/** Create the vector (x, y). */
	public PdVector(double x, double y) {
		m_data = new double[] {x, y};
	}
	/** Create the vector (x, y, z). */
	public PdVector(double x, double y, double z) {
		m_data = new double[] {x, y, z};
	}
	/** Create the vector (x, y, z, w). */
	public PdVector(double x, double y, double z, double w) {
		m_data = new double[] {x, y, z, w};
	}
	/** Create a vector holding a copy of the given entries. */
	public PdVector(double[] data) {
		// The array is cloned, so later changes to data do not reach this vector.
		m_data = (double[])data.clone();
	}

	/** Number of entries. */
	public int getSize() {
		return m_data.length;
	}
	/** Change the number of entries, keeping the leading entries; new entries are zero. */
	public void setSize(int size) {
		if (size == m_data.length)
			return;
		double[] data = new double[size];
		System.arraycopy(m_data, 0, data, 0, Math.min(size, m_data.length));
		m_data = data;
	}
	/** Get entry i. */
	public double getEntry(int i) {
		return m_data[i];
	}
	/** Set entry i to value, growing the vector if i lies beyond its end. */
	public void setEntry(int i, double value) {
		if (i >= m_data.length)
			setSize(i+1);
		m_data[i] = value;
	}
	/** Set this vector to (x, y), of size 2. */
	public void set(double x, double y) {
		setSize(2);
		m_data[0] = x;
		m_data[1] = y;
	}
	/** Set this vector to a copy of the given entries, taking their number as size. */
	public void set(double[] data) {
		setSize(data.length);
		System.arraycopy(data, 0, m_data, 0, data.length);
	}
	/** Set this vector to the len entries of src starting at entry start. */
	public void set(PdVector src, int start, int len) {
		setSize(len);
		// src needs at least start+len entries.
		System.arraycopy(src.m_data, start, m_data, 0, len);
	}
	/** Set all entries to value. */
	public void setConstant(double value) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] = value;
	}
	/** Set all entries of vector v to value. */
	public static void setConstant(PdVector v, double value) {
		v.setConstant(value);
	}
	/** Set all entries of all vectors of the array to value. */
	public static void setConstant(PdVector[] v, double value) {
		for (int i=0; i<v.length; i++)
			if (v[i] != null)
				v[i].setConstant(value);
	}
	/** Copy the entries of v into this vector, taking the size of v. */
	public void copy(PdVector v) {
		// Without this check setSize could not change the size, but the copy would still be a
		// no-op; returning early skips it.
		if (v == this)
			return;
		setSize(v.m_data.length);
		System.arraycopy(v.m_data, 0, m_data, 0, m_data.length);
	}
	/** Copy the leading entries of v into this vector, keeping the size of this vector. */
	public void copyArray(PdVector v) {
		// Only min(size of this, size of v) entries change; the remaining entries of this keep
		// their values.
		System.arraycopy(v.m_data, 0, m_data, 0, Math.min(m_data.length, v.m_data.length));
	}
	/** New vector with a copy of the entries of v. */
	public static PdVector copyNew(PdVector v) {
		PdVector res = new PdVector();
		res.copy(v);
		return res;
	}
	/** New array with copies of the first n vectors of src; null entries stay null. */
	public static PdVector[] copyNew(PdVector[] src, int n) {
		PdVector[] res = new PdVector[n];
		for (int i=0; i<n; i++)
			if (src[i] != null)
				res[i] = copyNew(src[i]);
		return res;
	}
	/** Copy the entries of n vectors, src[srcStart+i] into dest[destStart+i]; a null destination gets a new vector. */
	public static void copy(PdVector[] dest, int destStart, PdVector[] src, int srcStart, int n) {
		for (int i=0; i<n; i++) {
			// An existing destination vector is reused and takes the size of its source.
			if (dest[destStart+i] == null)
				dest[destStart+i] = copyNew(src[srcStart+i]);
			else
				dest[destStart+i].copy(src[srcStart+i]);
		}
	}
	/** Array of n vectors keeping the first vectors of arr (may be null); new vectors get the size of arr[0], or 0. */
	public static PdVector[] realloc(PdVector[] arr, int n) {
		int dim = 0;
		// The size is read before reallocation; existing vectors keep their own sizes and only
		// empty slots get it.
		if (arr != null && arr.length > 0 && arr[0] != null)
			dim = arr[0].getSize();
		PdVector[] res = reallocArray(arr, n);
		for (int i=0; i<n; i++)
			if (res[i] == null)
				res[i] = new PdVector(dim);
		return res;
	}
	/** Array of n vectors of size dim, keeping (and resizing) the first vectors of arr, which may be null. */
	public static PdVector[] realloc(PdVector[] arr, int n, int dim) {
		PdVector[] res = reallocArray(arr, n);
		for (int i=0; i<n; i++) {
			if (res[i] == null)
				res[i] = new PdVector(dim);
			else
				res[i].setSize(dim);
		}
		return res;
	}
	/** Same array if it has length n, else a new one holding the leading references of arr. */
	private static PdVector[] reallocArray(PdVector[] arr, int n) {
		if (arr != null && arr.length == n)
			return arr;
		PdVector[] res = new PdVector[n];
		if (arr != null)
			System.arraycopy(arr, 0, res, 0, Math.min(n, arr.length));
		return res;
	}

	/** this += v. */
	public void add(PdVector v) {
		// The loop runs over the entries of this, so v needs at least as many.
		for (int i=0; i<m_data.length; i++)
			m_data[i] += v.m_data[i];
	}
	/** this = a + b. */
	public void add(PdVector a, PdVector b) {
		setSize(a.m_data.length);
		for (int i=0; i<m_data.length; i++)
			m_data[i] = a.m_data[i] + b.m_data[i];
	}
	/** this -= v. */
	public void sub(PdVector v) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] -= v.m_data[i];
	}
	/** this = a - b. */
	public void sub(PdVector a, PdVector b) {
		setSize(a.m_data.length);
		for (int i=0; i<m_data.length; i++)
			m_data[i] = a.m_data[i] - b.m_data[i];
	}
	/** New vector a - b. */
	public static PdVector subNew(PdVector a, PdVector b) {
		PdVector res = new PdVector(a.m_data.length);
		res.sub(a, b);
		return res;
	}
	/** this = s*v + t*w. */
	public void blend(double s, PdVector v, double t, PdVector w) {
		setSize(v.m_data.length);
		for (int i=0; i<m_data.length; i++)
			m_data[i] = s*v.m_data[i] + t*w.m_data[i];
	}
	/** New vector s*v + t*w. */
	public static PdVector blendNew(double s, PdVector v, double t, PdVector w) {
		PdVector res = new PdVector(v.m_data.length);
		res.blend(s, v, t, w);
		return res;
	}
	/** this = base + s*v. */
	public void blendBase(PdVector base, double s, PdVector v) {
		setSize(base.m_data.length);
		for (int i=0; i<m_data.length; i++)
			m_data[i] = base.m_data[i] + s*v.m_data[i];
	}
	/** this *= s. */
	public void multScalar(double s) {
		for (int i=0; i<m_data.length; i++)
			m_data[i] *= s;
	}
	/** Scalar product of this and v. */
	public double dot(PdVector v) {
		return dot(this, v);
	}
	/** Scalar product of a and b over the entries of a. */
	public static double dot(PdVector a, PdVector b) {
		double sum = 0.;
		// Only the entries of a count, so b needs at least as many and its extra entries are
		// ignored.
		for (int i=0; i<a.m_data.length; i++)
			sum += a.m_data[i]*b.m_data[i];
		return sum;
	}
	/** this = a x b, cross product of the first three entries, right-handed. */
	public void cross(PdVector a, PdVector b) {
		// All three results are computed before this changes, so a or b may be this.
		double x = a.m_data[1]*b.m_data[2] - a.m_data[2]*b.m_data[1];
		double y = a.m_data[2]*b.m_data[0] - a.m_data[0]*b.m_data[2];
		double z = a.m_data[0]*b.m_data[1] - a.m_data[1]*b.m_data[0];
		setSize(3);
		m_data[0] = x;
		m_data[1] = y;
		m_data[2] = z;
	}
	/** New vector a x b. */
	public static PdVector crossNew(PdVector a, PdVector b) {
		PdVector res = new PdVector(3);
		res.cross(a, b);
		return res;
	}
	/** Squared euclidean length. */
	public double sqrLength() {
		return dot(this, this);
	}
	/** Euclidean length. */
	public double length() {
		return Math.sqrt(sqrLength());
	}
	/** Squared euclidean distance of a and b. */
	public static double sqrDist(PdVector a, PdVector b) {
		double sum = 0.;
		for (int i=0; i<a.m_data.length; i++) {
			double d = a.m_data[i]-b.m_data[i];
			sum += d*d;
		}
		return sum;
	}
	/** Euclidean distance of a and b. */
	public static double dist(PdVector a, PdVector b) {
		return Math.sqrt(sqrDist(a, b));
	}
	/** Scale to length 1; returns false and leaves the vector unchanged if its length is zero. */
	public boolean normalize() {
		double len = length();
		// The negated test also rejects a NaN length.
		if (!(len > 0.))
			return false;
		multScalar(1./len);
		return true;
	}
	/** Scale to the given length (a negative length reverses the direction); false for a zero vector. */
	public boolean setLength(double len) {
		double l = length();
		if (!(l > 0.))
			return false;
		multScalar(len/l);
		return true;
	}
	/** Set this to a unit vector orthogonal to v, of the size of v; false if v is zero. */
	public boolean normalToVector(PdVector v) {
		int n = v.m_data.length;
		double sqr = v.sqrLength();
		if (!(sqr > 0.))
			return false;
		// Start from the unit axis on which v has its smallest component and remove the v part.
		int k = 0;
		// The smallest component picks the axis least parallel to v, e.g. v=(1,2,3) gives e0 -
		// v/14 = (13, -2, -3)/14 before normalizing.
		for (int i=1; i<n; i++)
			if (Math.abs(v.m_data[i]) < Math.abs(v.m_data[k]))
				k = i;
		double f = v.m_data[k]/sqr;
		setSize(n);
		// For a vector of size 1 the result is zero, so normalize returns false.
		for (int i=0; i<n; i++)
			m_data[i] = -f*v.m_data[i];
		m_data[k] += 1.;
		return normalize();
	}
	/** Smallest entry. */
	public double min() {
		// An empty vector gives positive infinity here, max gives negative infinity, and maxAbs
		// gives 0.
		double m = Double.POSITIVE_INFINITY;
		for (int i=0; i<m_data.length; i++)
			m = Math.min(m, m_data[i]);
		return m;
	}
	/** Largest entry. */
	public double max() {
		double m = Double.NEGATIVE_INFINITY;
		for (int i=0; i<m_data.length; i++)
			m = Math.max(m, m_data[i]);
		return m;
	}
	/** Largest absolute value of the entries. */
	public double maxAbs() {
		double m = 0.;
		for (int i=0; i<m_data.length; i++)
			m = Math.max(m, Math.abs(m_data[i]));
		return m;
	}
	/** this = a * this, the matrix applied to this column vector. */
	public void leftMultMatrix(PdMatrix a) {
		leftMultMatrix(a, this);
	}
	/** this = a * v, the matrix applied to the column vector v. */
	public void leftMultMatrix(PdMatrix a, PdVector v) {
		int rows = a.m_data.length;
		// The products go to a separate array first, so v may be this.
		double[] res = new double[rows];
		for (int i=0; i<rows; i++) {
			double[] row = a.m_data[i];
			double sum = 0.;
			// Each row reads as many entries of v as it has columns.
			for (int j=0; j<row.length; j++)
				sum += row[j]*v.m_data[j];
			res[i] = sum;
		}
		// The entry array is kept when the size stays, so references to m_data stay valid.
		if (rows == m_data.length)
			System.arraycopy(res, 0, m_data, 0, rows);
		else
			m_data = res;
	}
	/** Angle between a and b in degrees, in [0, 180]; 0 if one of them is zero. */
	public static double angle(PdVector a, PdVector b) {
		return angleRad(a.m_data, b.m_data)*180./Math.PI;
	}
	/** Fill angle[0..2] with the inner angles in radians of the triangle p0, p1, p2 at its vertices. */
	public static void angle(double[] angle, PdVector p0, PdVector p1, PdVector p2) {
		angle(angle, new PdVector[] {p0, p1, p2});
	}
	/** Fill angle[j] with the angle in radians at vertex j of the polygon p between its two edges there. */
	public static void angle(double[] angle, PdVector[] p) {
		int n = p.length;
		for (int j=0; j<n; j++) {
			double[] c = p[j].m_data;
			// Adding n before the modulo keeps the index non-negative; vertex 0 uses p[n-1] as its
			// previous vertex.
			double[] prev = p[(j+n-1)%n].m_data;
			double[] next = p[(j+1)%n].m_data;
			double[] u = new double[c.length];
			double[] v = new double[c.length];
			for (int i=0; i<c.length; i++) {
				u[i] = prev[i]-c[i];
				v[i] = next[i]-c[i];
			}
			angle[j] = angleRad(u, v);
		}
	}
	/** Angle between u and v in radians, 0 if one of them is zero. */
	private static double angleRad(double[] u, double[] v) {
		double uu = 0., vv = 0., uv = 0.;
		for (int i=0; i<u.length; i++) {
			uu += u[i]*u[i];
			vv += v[i]*v[i];
			uv += u[i]*v[i];
		}
		// Negated tests also turn NaN lengths into angle 0.
		if (!(uu > 0.) || !(vv > 0.))
			return 0.;
		// atan2 of |u||v|sin and |u||v|cos keeps small and near straight angles accurate.
		return Math.atan2(Math.sqrt(Math.max(0., uu*vv-uv*uv)), uv);
	}
	/** Area of the planar polygon p; vertices of size 2 or 3 use the vector area, others a fan of triangles. */
	public static double area(PdVector[] p) {
		int n = p.length;
		// Fewer than three vertices give area 0.
		if (n < 3)
			return 0.;
		int dim = p[0].m_data.length;
		double[] o = p[0].m_data;
		if (dim == 2 || dim == 3) {
			double x = 0., y = 0., z = 0.;
			for (int j=1; j<n-1; j++) {
				double[] a = p[j].m_data;
				double[] b = p[j+1].m_data;
				// Size-2 vertices are given z = 0, e.g. the unit square sums z = 1 + 1 = 2, area
				// 1.
				double ax = a[0]-o[0], ay = a[1]-o[1], az = dim == 3 ? a[2]-o[2] : 0.;
				double bx = b[0]-o[0], by = b[1]-o[1], bz = dim == 3 ? b[2]-o[2] : 0.;
				x += ay*bz - az*by;
				y += az*bx - ax*bz;
				z += ax*by - ay*bx;
			}
			// The fan cross products add as signed vectors, so for a planar polygon parts outside
			// it cancel.
			return 0.5*Math.sqrt(x*x + y*y + z*z);
		}
		double sum = 0.;
		for (int j=1; j<n-1; j++) {
			double uu = 0., vv = 0., uv = 0.;
			for (int i=0; i<dim; i++) {
				double u = p[j].m_data[i]-o[i];
				double v = p[j+1].m_data[i]-o[i];
				uu += u*u;
				vv += v*v;
				uv += u*v;
			}
			// Here each fan triangle adds its unsigned area.
			sum += 0.5*Math.sqrt(Math.max(0., uu*vv-uv*uv));
		}
		return sum;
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
