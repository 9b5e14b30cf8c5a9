package jvx.surface;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

import jvx.geom.PnConjugate;

/**
 * Surface defined over a rectangular (axis aligned) domain in UV space.
 * The domain and its discretization are given by a descriptor, and the
 * vertices are set to the evaluated points of the domain.
 * @see     jvx.surface.PgDomainDescr
 */
public class PgDomain extends PgElementSet {

	/**
	 * PgDomain descriptor can be a helpful tool 
	 * for interaction with interactive parameter elements.
	 */
	protected PgDomainDescr m_descr;

	/**
	 * Construct domain with given dimension of vertices.
	 */
	public PgDomain(int dimGeom) {
		super(dimGeom);
		// create definition of domain.
		m_descr = new PgDomainDescr(dimGeom);
		// quadrilateral elements
		super.setDimOfElements(4);
		// The descriptor reports its changes to this set, which update() recognizes by identity.
		m_descr.setParent(this);
		// The exact-class test keeps init() from running here when a subclass is being built, so
		// the subclass can call it once its own fields exist.
		if (getClass() == PgDomain.class)
			init();
	}
	
	/**
	 * This update method is needed because we want to handle update of field by 
	 * the descriptor.
	 */
	public boolean update(Object event) {
		// Descriptor changes arrive with the descriptor as event; the mesh is rebuilt first, then
		// the update is passed on as coming from this set itself.
		if (event == m_descr) {
			//The descriptor has already updated the size or discretization of the domain.
			computeSurface();
			return super.update(this);
		}
		else {
			return super.update(event);
		}
	}
	
	/**
	 * Get descriptor of PgDomain.
	 * The descriptor holds the bounds and the discretization of the domain.
	 */
	public PgDomainDescr getDescr() {
		return m_descr;
	}

	/**
	 * Set descriptor of PgDomain.
	 */
	public boolean setDescr(PgDomainDescr descr) {
		if (descr == null) {
			PsDebug.warning("missing descr");
			return false;
		}
		m_descr = descr;
		m_descr.setParent(this);
		computeSurface();
		return true;
	}

	/**
	 * Evaluate surface according to the descriptor.
	 */
	public void computeSurface() {
		// Make sure that PgDomain is set to conforming.
		boolean bNonConform=false;
		// The grid is built on conforming storage and converted back afterwards only if the set
		// was non-conforming on entry.
		if (!isConforming()) {
			setConforming(true);
			bNonConform = true;
		}

		int numU = m_descr.getNumULines();
		int numV = m_descr.getNumVLines();
		// Set number of vertices
		super.setNumVertices(numU*numV);
		// Make necessary connectivity data.
		super.makeQuadrConn(numU,numV);
		// Set boundary properties.
		super.makeQuadrBnd(numU,numV);

		// Evaluate vertices.
		int index = 0;
		// Vertices are filled with the v index varying fastest, so vertex (i,j) sits at index
		// i*numV+j, the order the quadrilateral connectivity above was built for.
		PdVector[] vert = getVertices();
		for (int i=0; i < numU; i++) {
			for (int j=0; j < numV; j++) {
				m_descr.eval(vert[index++].m_data, i, j);
			}
		}
		
		// Turn conforming back.
		if (bNonConform)
			PnConjugate.makeNonConforming(this);
	}

	/**
	 * Initialize PgDomain object.
	 */
	 public void init(){
		super.init();
	}
}
