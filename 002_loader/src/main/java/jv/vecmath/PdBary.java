package jv.vecmath;

/**
 * Barycentric coordinates of a point in a triangle (a, b, c): the point is
 * m_data[0]*a + m_data[1]*b + m_data[2]*c, and the coordinates of a point of the triangle are
 * non-negative with sum 1.
 */
public class PdBary extends PdVector {

	/** Create zero coordinates of the given size, usually 3. */
	public PdBary(int size) {
		super(size);
	}
	/** Create the coordinates (u, v, w). */
	public PdBary(double u, double v, double w) {
		super(u, v, w);
	}

	/** Compute p = bary[0]*a + bary[1]*b + bary[2]*c; p gets the size of a. */
	public static void getVertex(PdVector p, PdBary bary, PdVector a, PdVector b, PdVector c) {
		// bary needs at least 3 entries, and b and c at least as many as a.
		double u = bary.m_data[0], v = bary.m_data[1], w = bary.m_data[2];
		int dim = a.getSize();
		// p is resized to a's size.
		p.setSize(dim);
		for (int i=0; i<dim; i++)
			p.m_data[i] = u*a.m_data[i] + v*b.m_data[i] + w*c.m_data[i];
	}
	/**
	 * Compute the coordinates of p in the triangle (a, b, c), of p's orthogonal projection
	 * into the plane of the triangle if p lies outside it; false and bary unchanged for a degenerate triangle.
	 */
	public static boolean getBary(PdBary bary, PdVector p, PdVector a, PdVector b, PdVector c) {
		// Solve p-a = s*(b-a) + t*(c-a) in the least squares sense by the 2x2 normal equations.
		double uu = 0., uv = 0., vv = 0., uw = 0., vw = 0.;
		for (int i=0; i<a.getSize(); i++) {
			double u = b.m_data[i]-a.m_data[i];
			double v = c.m_data[i]-a.m_data[i];
			double w = p.m_data[i]-a.m_data[i];
			uu += u*u;
			uv += u*v;
			vv += v*v;
			uw += u*w;
			vw += v*w;
		}
		double det = uu*vv - uv*uv;
		// Exactly zero when b-a and c-a are parallel or a vertex repeats. A nearly degenerate
		// triangle passes and gives very large s and t.
		if (det == 0.)
			return false;
		// Cramer's rule. For example, a=(0,0), b=(1,0), c=(0,1), p=(0.25,0.5) give uu=vv=1, uv=0,
		// uw=0.25, vw=0.5, det=1, so s=0.25, t=0.5 and bary=(0.25,0.25,0.5).
		double s = (vv*uw - uv*vw)/det;
		double t = (uu*vw - uv*uw)/det;
		bary.setSize(3);
		bary.m_data[0] = 1.-s-t;
		bary.m_data[1] = s;
		bary.m_data[2] = t;
		return true;
	}
	/** Make the coordinates those of a point of the triangle: negative ones become 0, then all are scaled to sum 1. */
	public void validate() {
		double sum = 0.;
		for (int i=0; i<m_data.length; i++) {
			if (m_data[i] < 0.)
				m_data[i] = 0.;
			sum += m_data[i];
		}
		// A sum of 0 (all entries zero or negative) leaves all zeros instead of dividing by zero.
		// For example, (-0.2,0.6,0.6) becomes (0,0.6,0.6), sum 1.2, then (0,0.5,0.5).
		if (sum > 0.)
			multScalar(1./sum);
	}
}
