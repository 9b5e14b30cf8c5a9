package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

public class PnSpringEnergy extends PnEnergy {

	/**
	 * Set domain and surface
	 */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		if (!super.setSurface(domain, surface)) {
			return false;
		}
		// Both meshes must be the same kind, so one stiffness matrix can describe both.
		if (domain.isConforming() != surface.isConforming()) {
			PsDebug.error("domain and surface have different conformality", this);
			return false;
		}
		// Both branches build the same spring matrix.
		if (m_domain.isConforming()) {
			m_stiffMatrix = new PnStiffSpring(domain);
		}
		else {
			m_stiffMatrix = new PnStiffSpring(domain);
		}
		return true;
	}
	
	// Constructor
	
	/**
	 * Constructor performs initialisation
	 */
	public PnSpringEnergy () {
		// Only the exact class runs init here, so subclasses can set up first.
		if (this.getClass() == PnSpringEnergy.class) {
			init();
		}
	}
	
	
	/**
	 * Evaluate Hessian matrix of energy. 
	 */
	public PdMatrix evalHessian(PdMatrix hessian) {
		// Returns the input matrix unchanged.
		PsDebug.warning("method not implemented yet");
		return hessian;
	}

	/**
	 * Evaluate gradient of energy. 
	 */
	public PdVector evalGradient(PdVector xVec, PdVector gradient) {
		gradient = super.evalGradient(xVec, gradient);
		return gradient;
	}
	
	// Private Methods

	/** 
	 * initialize internal arrays before computation.
	 */
	private void initStiff(PdVector xVec) {
		if (m_domain == null) {
			return;
		}
		int j, i = 0;
		// xVec holds the coordinates vertex after vertex, m_dim values each; these are written
		// straight into the domain's vertices and then the matrix is rebuilt.
		PdVector[] vertex = m_domain.getVertices();
		for (j=0; j<m_nop; j++) {
			for (int k=0; k<m_dim; k++) {
				vertex[j].m_data[k] = xVec.m_data[i++];
			}
		}
		// Initialize matrix: fill values into stiff matrix
		m_stiffMatrix.init(m_domain);
	}
	
	
// I/O
	
	/**
	 * Called by standard constructors: assign fields default values.	 
	 */
	public void init() {
		super.init();
	}
	
	
	// Methods

	public double eval(PdVector xVec) {
		return super.eval(xVec);
	}
	
	public void initSurface(PgElementSet domain, PgElementSet surface) {
		// setSurface has to build m_stiffMatrix first.
		if (m_stiffMatrix == null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return;
		}
		super.initSurface(domain, surface);
		m_stiffMatrix.init(domain);
	}
}
