/**
 * A point or direction of a plot with any number of coordinates, despite its name, and an
 * optional text label drawn at the point.
 */
public class Vector3 {

	/** The coordinates. */
	public double[] coords;
	/** Text drawn at the point, or null. */
	public String label;

	/** Creates the origin with the given number of coordinates. */
	public Vector3(int dimension) {
		coords = new double[dimension];
	}

	/** Returns the coordinate at index. */
	public double get(int index) {
		return coords[index];
	}

	/** Copies the coordinates of v, which has at least as many coordinates. */
	public void set(Vector3 v) {
		// Copies this vector's length; a shorter v throws ArrayIndexOutOfBoundsException.
		System.arraycopy(v.coords, 0, coords, 0, coords.length);
	}

	/** Sets this vector to a + s*b. */
	public void setAddScaled(Vector3 a, double s, Vector3 b) {
		// a and b need at least as many coordinates; this may be a or b, since each index is read
		// before it is written.
		for (int i=0; i<coords.length; i++)
			coords[i] = a.coords[i] + s*b.coords[i];
	}

	/** Returns the new vector a + b. */
	public static Vector3 sum(Vector3 a, Vector3 b) {
		Vector3 result = new Vector3(a.coords.length);
		result.setAddScaled(a, 1.0, b);
		return result;
	}

	/** Scales this vector to length 1; a zero vector stays zero. */
	public void normalize() {
		double length = 0.0;
		for (int i=0; i<coords.length; i++)
			length += coords[i]*coords[i];
		length = Math.sqrt(length);
		// Only an exact zero length is skipped; tiny nonzero lengths are still divided by.
		if (length == 0.0)
			return;
		for (int i=0; i<coords.length; i++)
			coords[i] /= length;
	}

	/** Sets this vector to the cross product a x b of the first three coordinates. */
	public void setCross(Vector3 a, Vector3 b) {
		// a, b and this need at least three coordinates; coordinates past the third are left
		// unchanged.
		double[] u = a.coords;
		double[] v = b.coords;
		double x = u[1]*v[2] - u[2]*v[1];
		double y = u[2]*v[0] - u[0]*v[2];
		double z = u[0]*v[1] - u[1]*v[0];
		// The components are computed into locals first, so this may be a or b itself.
		coords[0] = x;
		coords[1] = y;
		coords[2] = z;
	}
}
