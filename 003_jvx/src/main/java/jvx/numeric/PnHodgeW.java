package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class		PnHodgeW
		extends		PnDiriEnergy
{
	/**
	 * Difference vector field W.
	 */
	protected PgVectorField m_vf;

	/**
	 * Additional global buffer for gradients J of barycentric coordinate functions
	 * on surface. Note that J are not the gradients but rotated and scaled by the
	 * gradients of the barycentric coordinate functions.
	 */
	protected PdVector[][] m_JgradFi;

	/** Global buffer for indices to boundary vertices. */
	protected PiVector m_bndInd;
	/** Global buffer for area of elements. */
	protected PdVector m_areas = new PdVector(0);

	////////////////////////////////////////////////////////////////////
	//	Constructors / Initializers
	////////////////////////////////////////////////////////////////////

	public PnHodgeW() {
		// Only an exact PnHodgeW runs init here, so subclasses do their own initialisation.
		if (this.getClass() == PnHodgeW.class)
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
		// Buffers are reallocated only when the element count changes.
		if (m_JgradFi == null || m_JgradFi.length != no) {
			m_JgradFi = new PdVector[no][];
			for (int i = 0; i < no; i++) {
				m_JgradFi[i] = PdVector.realloc(null, 3, dim);
			}
		}
		computeJGradients();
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
	 * Set Difference vector field W.
	 * @param wf: new difference vector field value.
	 */
	public void setVectorField(PgVectorField wf) {
		m_vf = wf;
	}

	/**
	 * Calculate gradients J and areas of surface.
	 */
	protected void computeJGradients() {
		if (m_domain == null) {
			PsDebug.warning("Missing domain.");
			return;
		}
		// Find required fields on surface.
		int no = m_domain.getNumElements();
		PiVector[] el = m_domain.getElements();
		PdVector[] vt = m_domain.getVertices();

		// Find gradient for each element.
		m_areas.setSize(no);
		for (int i = 0; i < no; i++) {
			int[] ind = el[i].m_data;
			double a = m_domain.getAreaOfElement(i);
			m_areas.setEntry(i, a);
			for (int j = 0; j < 3; j++) {
				// J of function j is the opposite edge, vertex j+1 to vertex j+2, scaled by -1/(2
				// area): the rotated gradient; a zero-area element yields infinite or NaN entries.
				m_JgradFi[i][j].sub(vt[ind[(j + 2) % 3]], vt[ind[(j + 1) % 3]]);
				m_JgradFi[i][j].multScalar(-1.0 / (2.0 * a));
			}
		}
	}

	/**
	 * Calculate the gradient of the error function with respect to current guy.
	 * @param param: input parameter position x, i.e. current guy.
	 * @param grad: input buffer value for gradient, to be overwritten by result
	 * gradient.
	 * @return PdVector: result gradient.
	 */
	public PdVector evalGradient(PdVector param, PdVector grad) {
		// Calculate general gradient.
		grad = super.evalGradient(param, grad);

		// Add extra gradient due to difference vector field.
		PdVector[] wf = m_vf.getVectors();
		int no = m_domain.getNumElements();
		// The field term is added only when there is exactly one vector per element.
		if (wf != null && wf.length == no) {
			PiVector[] el = m_domain.getElements();

			for (int i = 0; i < no; i++) {
				int[] ind = el[i].m_data;
				double a = m_areas.getEntry(i);
				for (int j = 0; j < 3; j++) {
					// Adds to the first component of vertex ind[j], the one that eval reads.
					grad.m_data[ind[j]*m_dim] -= PdVector.dot(m_JgradFi[i][j], wf[i]) * a;
				}
			}
		}
		// Optionally set boundary gradients to zero.
		if (m_zeroGradient) {
			int no2 = m_bndInd.getSize();
			for (int i = 0; i < no2; i++) {
				// Clears all m_dim components of every boundary vertex so it stays fixed.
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
	 * Get global gradients Js.
	 * @return PdVector[][]: global gradients Js of barycentric coordinates.
	 */
	public PdVector[][] getJGradFi() {
		return m_JgradFi;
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
		PdVector[] wf = m_vf.getVectors();
		int dim = m_domain.getDimOfVertices();
		PdVector pf = new PdVector(dim);
		// Without one field vector per element the energy is only the Dirichlet part.
		if (wf == null || wf.length != no)
			return energy;
		for (int i = 0; i < no; i++) {
			// Obtain product of gradient and component.
			pf.setConstant(0.0);
			for (int j = 0; j < 3; j++) {
				int ind = el[i].m_data[j];
				for (int k = 0; k < dim; k++) {
					// Only the first component of each vertex, at offset ind*m_dim, enters the
					// sum.
					pf.m_data[k] += param.m_data[ind * m_dim] * m_JgradFi[i][j].m_data[k];
				}
			}
			// Add contribution to energy.
			double a = m_areas.getEntry(i);
			// Subtracts the area-weighted pairing of the rotated gradient with the element's W
			// vector.
			energy -= PdVector.dot(pf, wf[i]) * a;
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
