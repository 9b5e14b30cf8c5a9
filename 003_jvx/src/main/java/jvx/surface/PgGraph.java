package jvx.surface;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

import jvx.geom.PnConjugate;

/**
 * This class implements a geometry with a graph.
 */
public class PgGraph extends PgElementSet {

	/*=================================
	 *	Instance Variables	
	 *=================================*/

	/**
	 * Dimension of domain underlying parametrical surface.
	 */
	protected int m_dimOfDomain;

	/**
	 * Dimension of parametric surface in parameter space.
	 */
	protected int m_dimOfSurface;

	/**
	 * Object for domain.
	 */
	protected PgElementSet m_domain;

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
	 * Initialize graph.
	 */
	public void init() {
		super.init();
	}


	public PgGraph(int dim) {
		super(dim);
		// init runs only for this exact class, so a subclass can call it itself after its own
		// setup.
		if (this.getClass() == PgGraph.class)
			init();
	}

	/*=================================
	 *	Methods
	 *=================================*/

	/**
	 * Compute coordinates of graph from domain and surface.
	 */
	public void makeVertices() {
		// Without both sets there is nothing to combine, so the graph keeps its old coordinates.
		if (m_domain == null || m_surface == null)
			return;

		// check whether domain and parametric surface have same number of vertices
		if (m_domain.getNumVertices() != m_surface.getNumVertices()) {
			PsDebug.warning(
				"domain and surface differ in numVertices."
					+ "\n\tdomain  = "
					+ m_domain.getName()
					+ " numVertices = "
					+ m_domain.getNumVertices()
					+ "\n\tsurface = "
					+ m_surface.getName()
					+ " numVertices = "
					+ m_surface.getNumVertices());
			// A size mismatch would index past one of the vertex arrays, so the graph is left
			// unchanged instead.
			return;
		}

		PdVector[] dVertices = m_domain.getVertices();
		PdVector[] sVertices = m_surface.getVertices();
		// compute graph
		int i, j;
		// Each graph vertex is the domain coordinates followed by the surface coordinates, so
		// m_dim must equal m_dimOfDomain + m_dimOfSurface; e.g. a 2D domain and a 3D surface give
		// 5D vertices with surface data in slots 2 to 4.
		for (i = 0; i < m_numVertices; i++) {
			for (j = 0; j < m_dimOfDomain; j++)
				m_vertex[i].m_data[j] = dVertices[i].m_data[j];
			for (j = 0; j < m_dimOfSurface; j++)
				m_vertex[i].m_data[m_dimOfDomain + j] = sVertices[i].m_data[j];
		}

		// Normals depend on the new coordinates, so they are recomputed only after every vertex
		// has been filled.
		this.makeVertexNormals();
	}

	/**
	 * Assemble parametric surface from domain and vector of functions.
	 */
	public void makeSurface() {
		// The function is also required here because it produces the surface coordinates.
		if (m_domain == null || m_surface == null || m_function == null)
			return;

		// check whether domain and parametric surface have same number of vertices
		if (m_domain.getNumVertices() != m_surface.getNumVertices()) {
			PsDebug.warning(
				"domain and surface differ in numVertices."
					+ "\n\tdomain  = "
					+ m_domain.getName()
					+ " numVertices = "
					+ m_domain.getNumVertices()
					+ "\n\tsurface = "
					+ m_surface.getName()
					+ " numVertices = "
					+ m_surface.getNumVertices());
			return;
		}

		PdVector[] dVertices = m_domain.getVertices();
		PdVector[] sVertices = m_surface.getVertices();

		for (int i = 0; i < m_numVertices; i++) {
			// The function writes into the surface vertex itself, so the surface arrays are
			// changed in place; the graph sees the result only after makeVertices.
			m_function.eval(sVertices[i].m_data, dVertices[i].m_data);
		}
	}

	/**
	 * Copy surface coordinates of graph back into surface and return it, or null if not set.
	 */
	public PgElementSet getSurface() {
		// update all vertices of surface
		double[] data;
		if (m_surface == null)
			return null;
		// This is the reverse of makeVertices: the surface part of each graph vertex overwrites
		// the surface vertex, so graph edits win over surface edits.
		PdVector[] vertices = m_surface.getVertices();
		for (int i = 0; i < m_numVertices; i++) {
			data = vertices[i].m_data;
			for (int j = 0; j < m_dimOfSurface; j++)
				data[j] = m_vertex[i].m_data[m_dimOfDomain + j];
		}
		return m_surface;
	}

	/**
	 * Copy domain coordinates of graph back into domain and return it, or null if not set.
	 */
	public PgElementSet getDomain() {
		// update all vertices of domain
		double[] data;
		if (m_domain == null)
			return null;
		// Only the first m_dimOfDomain coordinates of each graph vertex belong to the domain.
		PdVector[] vertices = m_domain.getVertices();
		for (int i = 0; i < m_numVertices; i++) {
			data = vertices[i].m_data;
			for (int j = 0; j < m_dimOfDomain; j++)
				data[j] = m_vertex[i].m_data[j];
		}
		return m_domain;
	}

	/**
	 * Describe graph, its domain and its surface.
	 * @return description as string.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer("");
		buffer.append(super.toString());
		buffer.append("\t ******* PgGraph *********\n");
		// Before setSurfaces there is no domain and no surface to describe.
		if (m_domain == null || m_surface == null)
			return buffer.toString();
		buffer.append("\t m_domain    = " + m_domain.getName() + "\n");
		buffer.append("\t m_surface    = " + m_surface.getName() + "\n");
		buffer.append(m_domain.toString());
		buffer.append(m_surface.toString());
		return buffer.toString();
	}

	/**
	 * Check whether a changed object is an instance variable and then
	 * generate a new graph.
	 *
	 * @param changed Object which changed.
	 * @return Whether geometry must still be updated after the new
	 * parametric surface has been generated (true).
	 */
	public boolean update(Object changed) {
		// An unset domain must not match a null event.
		if (m_domain != null && changed == m_domain) {
			// recompute domain
			if (m_domain.isConforming()) {
				// Toggling conformity off and on rebuilds the shared vertices of a conforming
				// domain after it changed.
				PnConjugate.makeNonConforming(m_domain);
				PnConjugate.makeConforming(m_domain);
			}
			// copy domain to surface
			m_surface.setNumVertices(m_domain.getNumVertices());
			// The surface is resized to the domain's vertex count before copying, so the two sets
			// stay the same size as makeSurface and makeVertices require.
			m_surface.copyElementSet(m_domain);
			// copy domain to graph
			setNumVertices(m_domain.getNumVertices());
			copyConnectivity(m_domain);
			// data have also changed but vertices must first be rebuild
			makeSurface();
			makeVertices();
			// The change has been absorbed here, so the parent receives null rather than the
			// original object.
			return super.update(null);
		}
		if (changed == m_surface) {
			makeVertices();
			return super.update(null);
		}
		if (m_function != null) {
			if (changed == m_function) {
				makeSurface();
				makeVertices();
				return super.update(null);
			}
		}
		// not domain, not surface so send to supervisor.
		return super.update(changed);
	}

	/**
	 * Set the surface coordinates of the vertex specified by i of geometry to p.
	 *
	 * @param i int
	 * @param p PdVector
	 */
	public boolean setVertex(int i, PdVector p) {
		if (i < 0 || i > m_numVertices - 1) {
			PsDebug.warning("index=" + i + " out of range");
			return false;
		}
		if (p == null) {
			PsDebug.warning("missing argument");
			return false;
		}

		PdVector[] sVertices = m_surface.getVertices();
		// Only the surface slots, from m_dimOfDomain up to m_dim, are taken from p; the domain
		// part of the vertex is kept. Both the surface and the graph are written so they stay in
		// sync.
		for (int k = m_dimOfDomain; k < m_dim; k++) {
			sVertices[i].m_data[k - m_dimOfDomain] = p.m_data[k];
			m_vertex[i].m_data[k] = p.m_data[k];
		}
		return true;
	}

	/**
	 * Copy method
	 * @param theGeom new GeometryObject
	 */
	public void copy(PgGeometry theGeom) {
		super.copy(theGeom);
		if (!(theGeom instanceof PgGraph))
			return;
		PgGraph theOne = (PgGraph) theGeom;
		// The getters first copy the other graph's vertex data into its own domain and surface,
		// then those same objects are shared, not duplicated.
		m_domain = theOne.getDomain();
		m_surface = theOne.getSurface();
		m_dimOfDomain = theOne.m_dimOfDomain;
		m_dimOfSurface = theOne.m_dimOfSurface;
	}

	/*=================================
	 *	Get/Set Methods
	 *=================================*/

	/*
	 * Get vector of functions.
	 */
	public PuFunction getFunction() {
		return m_function;
	}

	/*
	 * Set vector of functions.
	 */
	public void setFunction(PuFunction function) {
		if (function == null) {
			PsDebug.warning("missing function");
			return;
		}
		// Check if number of functions equals current dimension.
		if (m_dimOfSurface != 0 && function.getNumFunctions() != m_dimOfSurface) {
			PsDebug.warning(
				"number of functions unequal to m_dim"
					+ "\n\tnumFunctions = "
					+ function.getNumFunctions()
					+ " != "
					+ m_dimOfSurface);
			return;
		}

		// set function
		m_function = function;
		// Making the graph the function's parent lets a change to the function reach update.
		m_function.setParent(this);
		makeSurface();
		makeVertices();
	}

	/*
	 * Set domain and parametric surface.
	 * The number of vertices in domain and surface must be identical.
	 */
	public void setSurfaces(PgElementSet domain, PgElementSet surface) {
		// check for same dimension.
		if (domain.getDimOfVertices() + surface.getDimOfVertices() != m_dim) {
			PsDebug.error("dimension of domain and surface unequal to m_dim", this);
			return;
		}

		// set domain and surface
		m_domain = domain;
		m_surface = surface;

		// store dimension of domain and surface
		m_dimOfDomain = m_domain.getDimOfVertices();
		m_dimOfSurface = m_surface.getDimOfVertices();
		// copy domain to this graph
		setNumVertices(m_domain.getNumVertices());
		// The graph takes the domain's element structure; the vertex coordinates are filled later
		// by makeVertices.
		copyConnectivity(m_domain);
	}

}
