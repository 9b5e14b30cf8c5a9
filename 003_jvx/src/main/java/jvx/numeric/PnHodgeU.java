package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class		PnHodgeU
		extends		PnDiriEnergy
{
	/**
	 * Difference vector field U.
	 */
	protected PgVectorField m_vf;

	/**
	 * Additional global buffer for gradients of barycentric coordinate functions
	 * on surface.
	 */
	protected PdVector[][] m_gradFi;

	/** Global buffer for indices to boundary vertices. */
	protected PiVector m_bndInd;
	/** Global buffer for area of elements. */
	protected PdVector m_areas = new PdVector(0);

	////////////////////////////////////////////////////////////////////
	//	Constructors / Initializers
	////////////////////////////////////////////////////////////////////

	public PnHodgeU() {
		// Only an exact PnHodgeU runs init here, so a subclass is not initialised twice.
		if (this.getClass() == PnHodgeU.class)
			init();
	}

	////////////////////////////////////////////////////////////////////
	//	Methods
	////////////////////////////////////////////////////////////////////

	/**
	 * Set surface, allocate gradient buffers and collect boundary vertices.
	 */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		super.setSurface(domain, surface);
		int no = domain.getNumElements();
		int dim = domain.getDimOfVertices();
		// Gradient buffers are reused when the element count is unchanged and rebuilt otherwise.
		if (m_gradFi == null || m_gradFi.length != no) {
			m_gradFi = new PdVector[no][];
			for (int i = 0; i < no; i++) {
				m_gradFi[i] = PdVector.realloc(null, 3, dim);
			}
		}
		computeGradients();
		// Collect indices of vertices without inner index.
		m_bndInd = new PiVector(m_nop - m_noiv);
		int ind = 0;
		for (int i = 0; i < m_nop; i++) {
			if (m_invIndex[i] == -1) {
				m_bndInd.setEntry(ind, i);
				ind++;
			}
		}
		return true;
	}

	/**
	 * Evaluate Hessian.
	 * @param hess: Hessian matrix result.
	 * @return PdMatrix: resulting hessian.
	 */
	public PdMatrix evalHessian(PdMatrix hess) {
		PsDebug.warning("Not implemented yet.");
		return hess;
	}

	/**
	 * Set Difference vector field U.
	 * @param uf: new difference vector field value.
	 */
	public void setVectorField(PgVectorField uf) {
		m_vf = uf;
	}

	/**
	 * Calculate gradients and areas of surface.
	 */
	protected void computeGradients() {
		if (m_domain == null) {
			PsDebug.warning("Missing domain.");
			return;
		}

		// Find required fields on surface.
		int no = m_domain.getNumElements();
		PiVector[] el = m_domain.getElements();
		PdVector[] vt = m_domain.getVertices();
		int dim = m_domain.getDimOfVertices();
		double[] cot = new double[3];
		PdVector[] lev = PdVector.realloc(null, 3, dim);

		// Find gradient for each element.
		m_areas.setSize(no);
		for (int i = 0; i < no; i++) {
			int[] ind = el[i].m_data;
			double a = m_domain.getAreaOfElement(i);
			m_areas.setEntry(i, a);
			// Extract the cotangents of the three angles.
			PuVectorGeom.ctg(cot, vt[ind[0]], vt[ind[1]], vt[ind[2]]);
			// Extract the edge vector opposite to each vertex.
			for (int j = 0; j < 3; j++) {
				// Edge j is the vector from vertex j+1 to vertex j+2, the edge opposite vertex j.
				lev[j].sub(vt[ind[(j + 2) % 3]], vt[ind[(j + 1) % 3]]);
			}
			// Each gradient direction is combination of two directions.
			for (int j = 0; j < 3; j++) {
				// The gradient of barycentric function j comes from the two other edges weighted
				// by the cotangents of their opposite angles, then divided by twice the area; a
				// zero-area element yields infinite or NaN entries.
				m_gradFi[i][j].blend(cot[(j + 1) % 3], lev[(j + 1) % 3],
						-cot[(j + 2) % 3], lev[(j + 2) % 3]);
				m_gradFi[i][j].multScalar(1.0 / (2.0 * a));
			}
		}
	}

	/**
	 * Calculate the gradient of the error function with respect to current guy.
	 * @param param: input parameter position u, i.e. current guy.
	 * @param grad: input buffer value for gradient, to be overwritten by result
	 * gradient.
	 * @return PdVector: result gradient.
	 */
	public PdVector evalGradient(PdVector param, PdVector grad) {
		// Calculate general gradient.
		grad = super.evalGradient(param, grad);

		// Add extra gradient due to difference vector field.
		PdVector[] uf = m_vf.getVectors();
		int no = m_domain.getNumElements();
		// The field term is added only when there is one vector per element; otherwise the
		// Dirichlet gradient alone is returned.
		if (uf != null && uf.length == no) {
			PiVector[] el = m_domain.getElements();
			for (int i = 0; i < no; i++) {
				int[] ind = el[i].m_data;
				double a = m_areas.getEntry(i);
				for (int j = 0; j < 3; j++) {
					// Adds to the first component of vertex ind[j], the one that eval reads.
					grad.m_data[ind[j]*m_dim] -= PdVector.dot(m_gradFi[i][j], uf[i]) * a;
				}
			}
		}
		// Optionally set boundary gradients to zero.
		if (m_zeroGradient) {
			int no2 = m_bndInd.getSize();
			for (int i = 0; i < no2; i++) {
				// Clears all m_dim components of each boundary vertex so the boundary stays fixed
				// during minimisation.
				int l = m_dim * m_bndInd.getEntry(i);
				for (int j = 0; j < m_dim; j++) {
					grad.m_data[l + j] = 0.0;
				}
			}
			return grad;
		}
		return grad;
	}

	/**
	 * Get global gradients.
	 * @return PdVector[][]: global gradients of barycentric coordinates.
	 */
	public PdVector[][] getGradFi() {
		return m_gradFi;
	}

	/**
	 * Calculate the error function with respect to current parameter.
	 * @param param: input parameter position x, i.e. current guy.
	 * @return double: Hodge energy of position x, i.e. value of energy function in x.
	 */
	public double eval(PdVector param) {
		// Calculate general energy.
		double energy = super.eval(param);

		// Add energy due to difference vector field.
		int no = m_domain.getNumElements();
		PiVector[] el = m_domain.getElements();
		PdVector[] uf = m_vf.getVectors();
		int dim = m_domain.getDimOfVertices();
		PdVector pf = new PdVector(dim);
		// Without one field vector per element the energy is only the Dirichlet part.
		if (uf == null || uf.length != no)
			return energy;
		for (int i = 0; i < no; i++) {
			// Obtain product of gradient and component.
			pf.setConstant(0.0);
			for (int j = 0; j < 3; j++) {
				int ind = el[i].m_data[j];
				for (int k = 0; k < dim; k++) {
					// Only the first component of each vertex, at offset ind*m_dim, enters the
					// interpolated gradient.
					pf.m_data[k] += param.m_data[ind* m_dim]* m_gradFi[i][j].m_data[k];
				}
			}
			// Add contribution to energy.
			double a = m_areas.getEntry(i);
			// Subtracts the area-weighted dot product of the function gradient with the element's
			// field vector.
			energy -= PdVector.dot(pf, uf[i])*a;
		}
		return energy;
	}

	/**
	 * Initialize set.
	 */
	public void init() {
		super.init();
	}

	/**
	 * Initialize surface and allocate arrays dependent on geometry or topology of
	 * surface.
	 */
	public void initSurface(PgElementSet domain, PgElementSet surface) {
		// Requires setSurface to have built the stiffness matrix first; otherwise nothing is
		// initialised.
		if (m_stiffMatrix == null) {
			PsDebug.warning("Missing m_stiffMatrix, call setSurface before.");
			return;
		}
		super.initSurface(domain, surface);
	}
}
