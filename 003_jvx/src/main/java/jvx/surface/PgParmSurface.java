package jvx.surface;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

/**
 * This class is used to visualize a parametric surface.
 */
public class PgParmSurface extends PgGeometry {

	/*=================================
	 *	Instance Variables	
	 *=================================*/

	/**
	 * Number of parameters of the surface.
	 */
	protected static final int m_numVariables = 2;

	/**
	 * Dimension of surface.
	 */
	protected int m_numFunctions;

	/**
	 * Object for domain.
	 */
	protected PgDomainDescr m_domain;

	/**
	 * Object for vector of functions used to generate parametrical surface.
	 */
	protected PuFunction m_function;

	/**
	 * Object for parametrical surface.
	 */
	protected PgElementSet m_surface;

	/*=================================
	 * Constructors
	 *=================================*/

	/**
	 * @param numFunctions dimOfVertices
	 */
	public PgParmSurface(int numFunctions) {
		super(numFunctions);
		m_numFunctions = numFunctions;
		// Only the exact class calls init here.
		if (this.getClass() == PgParmSurface.class)
			init();
	}

	/*=================================
	 *	Methods
	 *=================================*/

	/**
	 * Check whether a changed object is an instance variable and then
	 * generate a new parametric surface.
	 *
	 * @param changed Object which changed.
	 * @return Whether geometry must still be updated after the new
	 * parametric surface has been generated (true).
	 */
	public boolean update(Object changed) {
		// An unset domain or function must not match a null event.
		if (m_domain != null && changed == m_domain) {
			if (m_surface != null)
				computeSurface();
			// Without a surface nothing is generated, so false is returned; otherwise the
			// surface's update result is returned as the result of this call.
			return m_surface != null && m_surface.update(null);
		} else if (m_function != null && changed == m_function) {
			if (m_surface != null)
				computeSurface();
			return m_surface != null && m_surface.update(null);
		}
		// not domain, not function so send to supervisor.
		return super.update(changed);
	}


	public void init() {
		super.init();
	}

	/**
	 * Compute parametric quadrilateral surface.
	 */
	public boolean computeSurface() {
		// Vertices are laid out row by row over u then v, so vertex (i, j) has index i*numV + j;
		// e.g. 10 by 20 lines give 200 vertices.
		int numU = m_domain.getNumULines();
		int numV = m_domain.getNumVLines();
		m_surface.setNumVertices(numU * numV);
		m_surface.setDimOfElements(4);

		// The connectivity is rebuilt on every call, so a change in line counts is handled.
		m_surface.makeQuadrConn(numU, numV);

		m_surface.assureVertexNormals();
		int counter = 0;
		int i, j;
		// The domain always supplies two parameters; the function maps them to m_numFunctions
		// coordinates.
		double[] parms = new double[m_numVariables];
		PdVector vertex = new PdVector(m_numFunctions);
		for (i = 0; i < numU; i++)
			for (j = 0; j < numV; j++) {
				m_domain.eval(parms, i, j);
				m_function.eval(vertex.m_data, parms);
				// The single vertex buffer is reused for every point, so setVertex must copy its
				// values.
				m_surface.setVertex(counter++, vertex);
			}
			
		// Normals are computed once, after every vertex position has been set.
		m_surface.makeVertexNormals();
		return true;
	}

	/**
	 * Set vector of functions.
	 * @param function vector of functions.
	 */
	public boolean setFunction(PuFunction function) {
		if (function == null) {
			PsDebug.warning("missing function");
			return false;
		}
		m_function = function;
		m_function.setParent(this);
		return true;
	}

	/**
	 * Set domain.
	 * @param domain object of domain.
	 */
	public boolean setDomain(PgDomainDescr domain) {
		if (domain == null) {
			PsDebug.warning("missing domain");
			return false;
		}
		
		m_domain = domain;
		m_domain.setParent(this);
		return true;
	}

	/**
	 * Set parametrical surface.
	 * @param surface object of parametric surface.
	 */
	public boolean setSurface(PgElementSet surface) {
		if (surface == null) {
			PsDebug.warning("missing surface");
			return false;
		}
		m_surface = surface;
		return true;
	}


}
