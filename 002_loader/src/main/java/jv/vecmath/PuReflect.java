package jv.vecmath;

/**
 * Euclidean transformations as matrices. The 4x4 matrices are homogeneous and act on
 * column vectors (x, y, z, 1): M*p, so a product A*B applies B first.
 */
public final class PuReflect {

	/** No instances. */
	private PuReflect() {
	}

	/**
	 * Set m to the rotation by angle (radians, right-handed) about the axis through the origin:
	 * its upper left 3x3 block, the rest of a larger matrix as identity. False if the axis is zero.
	 */
	public static boolean makeRotation(PdMatrix m, PdVector axis, double angle) {
		double x = axis.m_data[0], y = axis.m_data[1], z = axis.m_data[2];
		double len = Math.sqrt(x*x + y*y + z*z);
		if (!(len > 0.))
			return false;
		x /= len; y /= len; z /= len;
		// A matrix smaller than 3 or not square becomes square of size at least 3.
		if (m.m_data.length < 3 || m.getSize() == -1)
			m.setSize(Math.max(3, m.m_data.length));
		// Identity first, so entries beyond the 3x3 block stay identity.
		m.setIdentity();
		// Rodrigues: R = cos*I + sin*[axis]x + (1-cos)*axis*axis^T.
		double c = Math.cos(angle), s = Math.sin(angle), t = 1.-c;
		double[][] r = m.m_data;
		r[0][0] = c + t*x*x;   r[0][1] = t*x*y - s*z; r[0][2] = t*x*z + s*y;
		r[1][0] = t*x*y + s*z; r[1][1] = c + t*y*y;   r[1][2] = t*y*z - s*x;
		r[2][0] = t*x*z - s*y; r[2][1] = t*y*z + s*x; r[2][2] = c + t*z*z;
		return true;
	}
	/** New 4x4 matrix of the rotation by angle (radians) about the line through point with direction dir (first three entries); identity for a zero dir. */
	public static PdMatrix rotateLine(PdVector point, PdVector dir, double angle) {
		PdMatrix m = new PdMatrix(4);
		if (!makeRotation(m, dir, angle))
			m.setIdentity();
		// Move point to the origin, rotate, move back: the translation part is p - R*p.
		double[][] r = m.m_data;
		double[] p = point.m_data;
		// E.g. a half turn about z through (1,0,0) gives R*p = (-1,0,0) and translation (2,0,0),
		// leaving the point fixed; row 3 stays (0,0,0,1).
		for (int i=0; i<3; i++)
			r[i][3] = p[i] - (r[i][0]*p[0] + r[i][1]*p[1] + r[i][2]*p[2]);
		return m;
	}
	/** New 4x4 matrix of the translation by the first three entries of t. */
	public static PdMatrix translate(PdVector t) {
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		for (int i=0; i<3; i++)
			m.m_data[i][3] = t.m_data[i];
		return m;
	}
	/** New 4x4 matrix scaling the axes by the first three entries of s. */
	public static PdMatrix scale(PdVector s) {
		PdMatrix m = new PdMatrix(4);
		m.setIdentity();
		for (int i=0; i<3; i++)
			m.m_data[i][i] = s.m_data[i];
		return m;
	}
}
