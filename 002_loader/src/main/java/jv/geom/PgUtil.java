package jv.geom;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Utilities on geometric objects.
 */
public class PgUtil {
	/**
	 * Split a polygon with n vertices into n-2 triangles, as a fan from its first vertex; each
	 * triangle holds three indices into the polygon, in the order of the polygon. Right for
	 * convex polygons.
	 */
	public static PiVector[] triangulate(PdVector[] polygon) {
		int n = polygon == null ? 0 : polygon.length;
		// Fewer than three vertices, or null, give an empty array. Example: 5 vertices give the
		// triangles (0,1,2), (0,2,3) and (0,3,4).
		PiVector [] tri = new PiVector[Math.max(n-2, 0)];
		for (int k=0; k<tri.length; k++) {
			tri[k] = new PiVector(3);
			tri[k].set(0, k+1, k+2);
		}
		return tri;
	}
}
