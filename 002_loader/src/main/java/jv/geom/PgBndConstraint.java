package jv.geom;

import jv.vecmath.PdVector;

/**
 * Constraint on the vertices of a boundary polygon during an energy minimisation: its shape,
 * e.g. 3 all points fixed, 4 inner points on a line of direction m_dir, 5 inner points in the
 * plane of normal m_dir and end points on the lines m_startDir and m_endDir, 13 all points fixed.
 */
public class PgBndConstraint {
	/** Shape of the constraint. */
	protected int		m_shape;
	/** Direction of the line or normal of the plane of the constraint. */
	public PdVector		m_dir;
	/** Direction of the line of the start point. */
	public PdVector		m_startDir;
	/** Direction of the line of the end point. */
	public PdVector		m_endDir;

	/** Whether the constraint has the given shape. */
	public boolean hasShape(int shape) {
		// Shapes are compared as whole numbers, not as bits, so a constraint has exactly one
		// shape.
		return m_shape == shape;
	}
}
