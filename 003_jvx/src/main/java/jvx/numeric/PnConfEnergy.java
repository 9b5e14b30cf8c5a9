package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * PnConfEnergy defines the energy function for the conformal unwrapping algorithm. 
 */

public class PnConfEnergy extends PnEnergy {
	/**
	 * Set (new) Domain and set (new) geometry.
	 * A parameterization of the geometry is given by the domain surface.
	 * The geometry defines the cached parameterization.
	 * @param domain new Domain.
	 * @param surface new cached surface.
	 */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		// Unlike the superclass call, the checks below dereference domain directly, so a null
		// domain fails here.
		if (!super.setSurface(domain, surface))
			return false;

		if (domain.isConforming() != surface.isConforming()) {
			PsDebug.error("domain and surface have different conformality", this);
			return false;
		}
		if (domain.getDimOfElements() != 3) {
			PsDebug.warning("domain="+domain.getName()+" not triangulated");	
			PgElementSet.triangulate(domain);
		}
		if (surface.getDimOfElements() != 3) {
			PsDebug.warning("surface="+surface.getName()+" not triangulated");
			PgElementSet.triangulate(surface);
		}
		
		// Both branches build a PnStiffConformal from the domain and the surface.
		if (m_domain.isConforming()) 
			m_stiffMatrix = new PnStiffConformal(domain,surface);
		else 
			m_stiffMatrix = new PnStiffConformal(domain,surface);
		return true;
	}

	/**
	 * Constructor for PnConfEnergy.
	 */
	public PnConfEnergy() {
		super();
		// init runs only for an instance of exactly this class; subclasses skip it.
		if (getClass() == PnConfEnergy.class)
		init();
	}

	/**
	 * Compute Hessian.
	 * @param dest computed Hessian.
	 * @return dest matrix which has been computed.
	 */
	public PdMatrix evalHessian(PdMatrix dest) {
		PsDebug.warning("method not implemented yet");
		return dest;
	}
	
	/**
	 * Compute the Gradient of the energy function at the given parameters.
	 * @param  src parameters at which Gradient is evaluated.
	 * @param  dest where result is written to.
	 * @return dest after add up the gradient.
	 */
	public PdVector evalGradient(PdVector src, PdVector dest) {
		// The stiffness matrix must be rebuilt at src before the superclass computes the gradient.
		initStiff(src);
		return super.evalGradient(src, dest);
	}

	/**
	 * Takes parameter values and puts them back into m_surface geometry. Then call
	 * m_stiffMatrix.init() to initialize the matrix.
	 * @param param parameters at which matrix is initialized.
	 */
	private void initStiff(PdVector param) {
		if (m_surface == null)
			return;
		PdVector coord[] = m_surface.getVertices();
		int j = 0;
		for (int i = 0; i < m_nop; i++) {
			for (int k = 0; k < m_dim; k++, j++)
				coord[i].m_data[k] = param.m_data[j];
		}
		// The conformal stiffness matrix depends on both the domain and the updated surface
		// coordinates.
		m_stiffMatrix.init(m_domain,m_surface);
	}

	/**
	 * Initializes the energy.
	 */
	public void	init() {
		super.init();
	}

	public double	eval(PdVector param) {
		initStiff(param);
		double val = super.eval(param);
		return val;
	}

	/**
	* Initialize (new) geometry. The geometry is here the image surface
	* of the parameterization.
	* A parameterization of the geometry is given by the domain surface.
	* @param domain new Domain.
	* @param surface new cached surface.
	*/
	public void	initSurface(PgElementSet domain, PgElementSet surface) {		
		// Requires setSurface to have run first, since that is where m_stiffMatrix is created.
		if (m_stiffMatrix == null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return;
		}
		super.initSurface(domain,surface);	
		m_stiffMatrix.init(domain, surface);
	}
	
}
