package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
* PnAreaEnergy defines the Hessian and Gradient of a Laplacian energy
* on a triangulated surface.
*/

public class PnAreaEnergy extends PnEnergy {
	/**
	* Set (new) Domain and set (new) geometry. A parameterization of the
	* geometry is given by the domain surface. The geometry defines
	* the cached parameterization.
	* @param domain new Domain.
	* @param surface new cached surface.
	*/
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		// The superclass check runs first so that m_domain and m_surface are set before the
		// conformality test reads them; a null domain is allowed here and skips the domain checks.
		if (!super.setSurface(domain, surface))
			return false;
		if (m_domain != null && m_domain.isConforming() != m_surface.isConforming()) {
			PsDebug.error("domain and surface have different conformality", this);
			return false;
		}
		if (m_domain != null && m_domain.getDimOfElements() != 3) {
			PsDebug.warning("domain="+m_domain.getName()+" not triangulated");	
			PgElementSet.triangulate(m_domain);
		}
		if (m_surface.getDimOfElements() != 3) {
			PsDebug.warning("surface="+m_surface.getName()+" not triangulated");
			PgElementSet.triangulate(m_surface);
		}
		// The stiffness matrix is built from the surface, not the domain, so it matches the
		// geometry that initStiff later overwrites with parameter values.
		if (m_surface.isConforming())
			m_stiffMatrix = new PnStiffDiriConforming(m_surface);
		else
			m_stiffMatrix = new PnStiffDiriNonConforming(m_surface);
		return true;
	}

	/**
	* Constructor for PnAreaEnergy.
	*/
	public PnAreaEnergy() {
		super();
		// init runs only when the runtime class is exactly PnAreaEnergy, so a subclass constructor
		// does not trigger it.
		if (getClass() == PnAreaEnergy.class)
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
		// The Hessian has m_dim rows per indexed vertex; with n=4 vertices in 3D it is 12 by 12.
		dest.setSize(m_dim*n);
		dest.setConstant(0.);

		PdVector	coord[] = m_surface.getVertices();
		PiVector	element[] = m_surface.getElements();
		// Normals are recomputed on each call because the vertex coordinates may have changed
		// since the last evaluation.
		m_surface.makeElementNormals();			
		PdVector	normal[]= m_surface.getElementNormals();
		int		nec = m_surface.getNumElements();

		double		ctg[] = new double[3];
		PdVector	gradient[] = PdVector.realloc(null, 3, m_dim);
		PdVector	edge[] = PdVector.realloc(null, 3, m_dim);
		PdMatrix	matrix = new PdMatrix(m_dim);
		PdMatrix	matrix1= new PdMatrix(m_dim);
		PdMatrix	matrix2= new PdMatrix(m_dim);

		for (int e=0; e<nec; e++) {
			int i0 = element[e].m_data[0];
			int i1 = element[e].m_data[1];
			int i2 = element[e].m_data[2];
			PuVectorGeom.ctg(ctg, coord[i0], coord[i1], coord[i2]);
			
			// Projection onto the tangent plane of the element, shared by the diagonal and the
			// off-diagonal blocks below.
			matrix.adjoint(normal[e]);
			// Edge k is the edge opposite vertex k, running from vertex k+1 to vertex k+2.
			for (int k=0; ; ) {
				edge[k].sub(coord[element[e].m_data[(k+2)%3]],
							coord[element[e].m_data[(k+1)%3]]);
				if (++k >= 3)
					break;
			}
			// The gradient for vertex k is a cotangent-weighted blend of the two other edges,
			// using the cotangents at their opposite corners.
			for (int k=0; ; ) {
				gradient[k].blend(ctg[(k+1)%3], edge[(k+1)%3],
								 -ctg[(k+2)%3], edge[(k+2)%3]);
				if (++k >= 3) 
					break;
			}
			// Normalizing must come after the blend, since the blend needs the unnormalized edge
			// lengths.
			for (int k=0; ; ) {
				edge[k].normalize();
				gradient[k].normalize();
				if (++k >= 3)
					break;
			}			
			for (int v=0; ; ) {
				// Vertices tagged 13 get no diagonal block.
				if (!coord[element[e].m_data[v]].hasTag(13)) {		
					// Index of the vertex's first row in the Hessian.
					int i = m_dim * m_invIndex[element[e].m_data[v]];
					// protects against invalid index
					if (i < 0 || i > 3*n+2) {
						PsDebug.warning("index out of range: i="+i);
						// On a bad index the partly filled matrix is returned as it stands.
						return dest;
					}
					for (int k=0; k<m_dim; k++) 
						for (int l=0; l<m_dim; l++) 
							dest.m_data[i+k][i+l] += 
								(ctg[(v+1)%3]+ctg[(v+2)%3]) * matrix.m_data[k][l] / 2.;
				}
				// An off-diagonal block is added only when both ends of the opposite edge are
				// untagged.
				if (coord[element[e].m_data[(v+2)%3]].hasTag(13) ||
				    coord[element[e].m_data[(v+1)%3]].hasTag(13)) 
					;	/* edges with a tagged endpoint are skipped */
				else {
					// The two adjoints are transposes of each other, which makes the two blocks
					// below transposes of each other as well and keeps the Hessian symmetric.
					matrix1.adjoint(edge[v], gradient[v]);
					matrix2.adjoint(gradient[v], edge[v]);
					// protects against invalid index
					i1 = m_dim * m_invIndex[element[e].m_data[(v+2)%3]];
					i2 = m_dim * m_invIndex[element[e].m_data[(v+1)%3]];
					if (i1 < 0 || i1 > m_dim*n+m_dim-1
							|| i2 < 0 || i2 > m_dim*n+m_dim-1)
						return dest;
					for (int k=0; k<m_dim; k++) 
						for (int l=0; l<m_dim; l++) {
							dest.m_data[i1+k][i2+l] += 
								( -matrix1.m_data[k][l] + 
								matrix2.m_data[k][l] -
								ctg[v]*matrix.m_data[k][l]) / 2.;
							dest.m_data[i2+k][i1+l] += 
								(  matrix1.m_data[k][l] - 
								matrix2.m_data[k][l] -
								ctg[v]*matrix.m_data[k][l]) / 2.;
					}
				}
				if (++v >= 3)
					break;
			}
		}
		return dest;
	}

	/*
	* Compute the Gradient of the energy function at the given parameters.
	* @param  param parameters at which Gradient is evaluated.
	* @param  dest_gradient where result is written to.
	* @return dest_gradient after add up the gradient.
	*/
	public PdVector evalGradient(PdVector param, PdVector dest_gradient) {
		// The stiffness matrix must be rebuilt from param before the superclass evaluates, or the
		// gradient is taken at the old geometry.
		initStiff(param);
		return super.evalGradient(param, dest_gradient);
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
		// param holds the coordinates of m_nop vertices, m_dim entries each, in vertex order;
		// vertex i starts at i*m_dim.
		for (int i = 0; i < m_nop; i++) {
			for (int k = 0; k < m_dim; k++, j++)
				coord[i].m_data[k] = param.m_data[j];
		}
		m_stiffMatrix.init(m_surface);
	}
	/**
	* Initializes the energy.
	*/
	public void	init() {
		super.init();
	}
	
	/**
	* Evaluate energy at given parameters.
	* @return energy
	*/
	public double	eval(PdVector param) {
		initStiff(param);
		return super.eval(param);	
	}
	
	public void initSurface(PgElementSet domain, PgElementSet surface) {
		// Requires setSurface to have run first, since that is where m_stiffMatrix is created.
		if (m_stiffMatrix == null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return;
		}
		super.initSurface(domain, surface);
		
		m_stiffMatrix.init(surface);
	}
}
