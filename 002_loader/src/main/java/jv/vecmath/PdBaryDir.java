package jv.vecmath;

/**
 * A direction in barycentric coordinates of a triangle (a, b, c): the vector
 * m_data[0]*a + m_data[1]*b + m_data[2]*c, whose coordinates sum to 0 for a direction in the plane of the triangle.
 */
public class PdBaryDir extends PdVector {

	/** Create a zero direction of the given size, usually 3. */
	public PdBaryDir(int size) {
		// The entries start at zero, so this direction has coordinate sum 0 until set.
		super(size);
	}
	/** Create the direction (u, v, w). */
	public PdBaryDir(double u, double v, double w) {
		// No check is made that u+v+w is 0; a direction in the plane depends on the caller.
		super(u, v, w);
	}
}
