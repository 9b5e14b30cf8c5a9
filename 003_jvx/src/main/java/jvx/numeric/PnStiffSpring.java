package jvx.numeric;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * New Stiffness matrix for FEM consisting of just springs between 
 * adjacent points of the triangulation replacing the conventional 
 * matrix elements.
 */
public class PnStiffSpring extends PnStiffMatrix {

/**
 * Constructor: constructs initial empty stiffness matrix 
 * in sparse format according to element set.
 */
public PnStiffSpring(PgElementSet	geom)	{
	super(geom);
	PiVector[] eindx = geom.getElements();
	PiVector[] neigh = geom.getNeighbours();

	int			size;

	m_nop	= geom.getNumVertices();	// number of vertices
	m_noe	= geom.getNumElements();				// number of trianlges
	m_snoe	= new PiVector(m_nop);
	m_sindx	= new PiVector[m_nop];
	m_stiff	= new PdVector[m_nop];

	// init the indx vector of the vertices
	m_snoe.setConstant(0);
	for (int i=0; i<m_noe; ++i)	{
		size	= eindx[i].getSize();
		for (int j=0; j<size; ++j)	{ 
			// An edge is counted once: by the only element on a boundary edge (negative
			// neighbour), or else by the lower-indexed of the two elements.
			if (neigh[i].m_data[j] < 0 || neigh[i].m_data[j] > i) {
				m_snoe.m_data[eindx[i].m_data[(j+1)%size]] += 1;
				m_snoe.m_data[eindx[i].m_data[(j+2)%size]] += 1;
			}
		}
	}
	// Increment values and place diagonal entry
	for (int i=0; i<m_nop; ++i)	{ 
		// One extra slot per used vertex for the diagonal entry.
		if (m_snoe.m_data[i] > 0) {
			m_snoe.m_data[i] += 1;
		}
	}

	// build vector data
	for (int i=0; i<m_nop; ++i)	{ 
		if (m_snoe.m_data[i] > 0) {
			m_sindx[i]	= new PiVector(m_snoe.m_data[i]);
			m_stiff[i]	= new PdVector(m_snoe.m_data[i]);   
		}
	}
	// Only the exact class fills values here, as in the base class.
	if (getClass() == PnStiffSpring.class) {
		init(geom);
	}
}

/**
 * Initialize from element set.
 */
public void init(PgElementSet	geom)	{
	super.init();
	// Skips filling if the mesh counts differ from those used to size the rows.
	if (geom.getNumVertices() != m_nop || geom.getNumElements() != m_noe)	{
		return;
	}

	PiVector eindx[] = geom.getElements();
	PiVector neigh[] = geom.getNeighbours();
	
	int			p1, p2;				// point indices of edge
	int			pl1, pl2, size;
	double		sarea;

	// reset stiffness matrix
	for (int i=0; i<m_nop; ++i) {
		if (m_snoe.m_data[i] > 0) {
			m_sindx[i].setConstant(-1);
			m_stiff[i].setConstant(0.0);
		}
	}

	int[]		indx;
	double		h1, h2;
	for (int i=0; i<m_noe; ++i)	{
		// computing of the local stiffness from triangle i
		sarea	= geom.getAreaOfElement(i);
		indx	= eindx[i].m_data;
		size	= indx.length;
		for (int j=0; j<size; ++j)	{
			pl1	= (j+1)%size;
			pl2	= (j+2)%size;		// just shorter names
			p1	= indx[pl1];
			p2	= indx[pl2];
			// each edge is handled once, by the element with the smaller index
			if (neigh[i].m_data[j] < 0 || neigh[i].m_data[j] > i) {
				// Both spring weights are 1, so each edge adds its element's area: +area on both
				// diagonals, -area off the diagonal.
				h1 = 1.0;
				h2 = 1.0;

				m_stiff[p1].m_data[getIndex(p1, p1)] += h1*sarea;
				m_stiff[p1].m_data[getIndex(p1, p2)] -= h1*sarea;
				m_stiff[p2].m_data[getIndex(p2, p1)] -= h2*sarea;
				m_stiff[p2].m_data[getIndex(p2, p2)] += h2*sarea;

			}
		}
	}

} // __ init

} // __ PnStiffSpring
