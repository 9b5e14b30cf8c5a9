package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgFemHeight extends PgFem {

	protected PdVector m_dir;
	
	/** Construct a height function having the specified vector as its
	 *  direction.
	 */
	public PgFemHeight(PdVector dir) {
		// The caller's vector is normalized in place and kept rather than copied, so later changes
		// to it also change this function.
		m_dir = dir;
		m_dir.normalize();
		if (getClass() == PgFemHeight.class)
		 { init(); }
	}

//PUBLIC METHODS/////////////////////////////////////////////////////////////////////////////

	public void init() {
		super.init();
	}

	/**
	 * Evaluate this function f in a specified element.
	 *
	 * @param domain is the PgElementSet which is the domain of the PgFem.
	 * @param ind is the index of the element in the PgElementSet
	 * @param coef gives the coefficients (barycentric coordinates) of the
	 *             location of the evaluation point(s)
	 * @return the evaluation of f in the index-ind-th element of the
	 *             domain PgElementSet at the position specified by coefs.
	 */
	public double eval(PgElementSet domain, int ind, PdVector coef) {
		// The following code computes the position in space and then
		// computes the height along the specified direction.
		PiVector indices = domain.getElement(ind);
		// The point is interpolated as the sum of the element's vertices weighted by coef. coef
		// therefore needs at least as many entries as the element has vertices.
		PdVector vs[] = ((PgPointSet)domain).getVertices();
		int dim = ((PgGeometry)domain).getDimOfVertices();
		// A copy of the direction is resized to the vertex dimension so that the dot product
		// matches, and given unit length again; the stored direction is kept.
		PdVector dir = m_dir;
		if (dim != m_dir.getSize()) {
			dir = PdVector.copyNew(m_dir);
			dir.setSize(dim);
			dir.normalize();
		}
		PdVector point = new PdVector(dim);
		for (int i = 0; i < dim; ++i) {
			point.m_data[i] = 0;
			for (int j = indices.getSize() - 1; j >= 0; --j) {
				point.m_data[i] += vs[indices.m_data[j]].m_data[i]
					* coef.m_data[j];
			}
		}
		// The height is the projection of the interpolated point onto the direction. For example,
		// direction (0,0,1) returns the z coordinate.
		double result = dir.dot(point);
		return result;
	}

}
