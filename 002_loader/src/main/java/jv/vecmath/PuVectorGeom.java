package jv.vecmath;

/**
 * Geometric utilities on vectors: projections and the cotangents of the angles of a triangle.
 */
public final class PuVectorGeom {

	/** No instances. */
	private PuVectorGeom() {
	}

	/**
	 * Fill ctg[0], ctg[1], ctg[2] with the cotangents of the inner angles of the triangle at a, b and c.
	 * A degenerate triangle gives infinite or NaN entries.
	 */
	public static void ctg(double[] ctg, PdVector a, PdVector b, PdVector c) {
		ctg[0] = cot(a, b, c);
		ctg[1] = cot(b, c, a);
		ctg[2] = cot(c, a, b);
	}
	/** Cotangent of the angle at p between the edges to q and r: cos/sin = (u.v)/sqrt(|u|^2|v|^2-(u.v)^2). */
	private static double cot(PdVector p, PdVector q, PdVector r) {
		double uu = 0., vv = 0., uv = 0.;
		// The size of p sets the loop, so q and r need at least as many entries.
		for (int i=0; i<p.getSize(); i++) {
			double u = q.m_data[i]-p.m_data[i];
			double v = r.m_data[i]-p.m_data[i];
			uu += u*u;
			vv += v*v;
			uv += u*v;
		}
		// A right angle gives 0; collinear edges give a zero denominator and an infinite or NaN
		// result.
		return uv/Math.sqrt(Math.max(0., uu*vv-uv*uv));
	}
	/** Replace v by its orthogonal projection onto the plane with the given normal; a zero normal leaves v. */
	public static void projectOntoPlane(PdVector v, PdVector normal) {
		double nn = normal.sqrLength();
		if (!(nn > 0.))
			return;
		double f = PdVector.dot(v, normal)/nn;
		for (int i=0; i<v.getSize(); i++)
			v.m_data[i] -= f*normal.m_data[i];
	}
	/** Replace v by its orthogonal projection onto the line spanned by dir; a zero dir leaves v. */
	public static void projectOntoLine(PdVector v, PdVector dir) {
		double dd = dir.sqrLength();
		if (!(dd > 0.))
			return;
		double f = PdVector.dot(v, dir)/dd;
		// Each entry of v is overwritten, so dir needs at least as many entries as v.
		for (int i=0; i<v.getSize(); i++)
			v.m_data[i] = f*dir.m_data[i];
	}
}
