package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;

/**
* PnDiriEnergy defines the Hessian and Gradient of a Laplacian energy
* on a triangulated surface.
*/

public class PnDiriEnergy extends PnEnergy {
	/**
	* Set (new) Domain and set (new) geometry. A parameterization of the
	* geometry is given by the domain surface. The geometry defines
	* the cached parameterization.
	* @param domain new Domain.
	* @param surface new cached surface.
	*/
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		// Both geometries are checked here because the checks below dereference them directly.
		if (domain == null) {
			PsDebug.warning("missing domain geometry.");
			return false;
		}			
		if (surface == null) {
			PsDebug.warning("missing surface geometry.");
			return false;
		}
		if (!super.setSurface(domain,surface))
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
		// The stiffness matrix is built from the domain alone; the surface coordinates do not
		// enter it.
		if (m_domain.isConforming()) 
			m_stiffMatrix = new PnStiffDiriConforming(domain);
		else 
			m_stiffMatrix = new PnStiffDiriNonConforming(domain);
		return true;
	}

	/**
	* Constructor for PnDiriEnergy.
	*/
	public PnDiriEnergy() {
		super();
		if (getClass() == PnDiriEnergy.class)
				init();
		}

	/**
	* Compute Hessian
	* (stiffness matrix) of the energy function at the given parameters.
	* @param dest computed Hessian.
	* @return dest matrix which has been computed.
	*/
	public PdMatrix evalHessian(PdMatrix dest) {
		if (dest == null) 
			dest = new PdMatrix();
		int	n = m_index.length;
		dest.setSize(m_dim*n);
		dest.setConstant(0.);
		// Each row copies the sparse stiffness entries of vertex m_index[i]; neighbours whose
		// inverse index is -1 are left out.
		for (int i = 0; i < n; i++) 
			for (int k = 0; k < m_stiffMatrix.m_snoe.m_data[m_index[i]]; k++) {
				int j = m_invIndex[m_stiffMatrix.m_sindx[m_index[i]].m_data[k]];
				if (j != -1)
					for (int d = 0; d < m_dim; d++) 
						dest.m_data[i*m_dim+d][j*m_dim+d] = m_stiffMatrix.m_stiff[m_index[i]].m_data[k];
			}		
		return dest;
	}

	/**
	* Initializes the energy.
	*/
	public void	init() {
		super.init();
	}
	
	public void initSurface(PgElementSet domain, PgElementSet surface) {	
		if (domain == null) {
			PsDebug.warning("missing domain geometry.");
			return;
		}			
		if (surface == null) {
			PsDebug.warning("missing surface geometry.");
			return;
		}
		if (m_stiffMatrix == null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return;
		}
		super.initSurface(domain, surface);
		// The matrix is rebuilt from the domain only, matching its construction in setSurface.
		m_stiffMatrix.init(domain);
	}
 }
