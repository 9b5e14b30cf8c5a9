package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Stiffness matrix for Dirichlet problem, working for non-conforming 
 * triangulated mesh.
 */
public class PnStiffDiriNonConforming	 extends PnStiffMatrix {

/**
 * Constructor: constructs initial empty stiffness matrix 
 * in sparse format according to element set.
 */
public PnStiffDiriNonConforming(PgElementSet	geom)	{
	super(geom);
	PiVector[] eindx = geom.getElements();
	int		   size;

	m_nop	= geom.getNumVertices();	// number of vertices
	m_noe	= geom.getNumElements();				// number of trianlges
	m_snoe	= new PiVector(m_nop);
	m_sindx	= new PiVector[m_nop];
	m_stiff	= new PdVector[m_nop];

	// init the indx vector of the vertices
	m_snoe.setConstant(0);
	// Each element adds two neighbour slots per corner for the other two corners, so a vertex
	// shared by two triangles counts the common edge twice; rows are over-allocated rather than
	// exact.
	for (int i=0; i<m_noe; ++i)	{
		size	= eindx[i].getSize();
		for (int j=0; j<size; ++j)	{ 
			m_snoe.m_data[eindx[i].m_data[(j+1)%size]] += 1;
			m_snoe.m_data[eindx[i].m_data[(j+2)%size]] += 1;
		}
	}
	// Increment values and place diagonal entry
	for (int i=0; i<m_nop; ++i)	{ 
		// One extra slot for the diagonal, only for vertices that lie in some element; unused
		// vertices get no row arrays.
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
	// Only the exact class fills values here, so a subclass constructor can finish its own setup
	// before its init runs.
	if (getClass() == PnStiffDiriNonConforming.class) {
		init(geom);
	}
}

/**
 * Initialize from element set.
 */
public void init(PgElementSet	geom)	{
	super.init();
	// A mesh whose vertex or element count changed since construction is ignored, since the row
	// sizes no longer fit.
	if (geom.getNumVertices() != m_nop || geom.getNumElements() != m_noe)	{
		return;
	}
	PdVector		pos[] = geom.getVertices();
	PiVector		eindx[] = geom.getElements();
	
	int				p1, p2, p3;	// point indices of triangle

	// reset stiffness matrix
	for (int i=0; i<m_nop; ++i) {
		if (m_snoe.m_data[i] > 0) {
			m_sindx[i].setConstant(-1);
			m_stiff[i].setConstant(0.0);
		}
	}
	PdVector ctg = new PdVector(3);
	double[] data = ctg.m_data;
	boolean	warned = false;
	for (int i=0; i<m_noe; ++i)	{
		// Only the first three corners are read, so elements are taken as triangles.
		p1	= eindx[i].m_data[0];
		p2	= eindx[i].m_data[1];
		p3	= eindx[i].m_data[2];

		// cotangents of the angles of triangle i
		PuVectorGeom.ctg(data, pos[p1], pos[p2], pos[p3]);
		// Cotangents above 1.0E4 mean a nearly degenerate angle; only the first such element is
		// reported.
		if (!warned && ctg.maxAbs() > 1.0E4) 
		{
			warned = true;
			PsDebug.warning("ctg out of range, first in elem = " + i);
		}
		// store the local stiffness symmetrically
		m_stiff[p1].m_data[getIndex(p1, p1)] += (data[1]+data[2]);
		m_stiff[p2].m_data[getIndex(p2, p2)] += (data[0]+data[2]);
		m_stiff[p3].m_data[getIndex(p3, p3)] += (data[1]+data[0]);

		m_stiff[p1].m_data[getIndex(p1, p2)] -= data[2];
		// The mirrored entry is copied after the subtraction, keeping the matrix symmetric as both
		// rows accumulate.
		m_stiff[p2].m_data[getIndex(p2, p1)] = m_stiff[p1].m_data[getIndex(p1, p2)];

		m_stiff[p2].m_data[getIndex(p2, p3)] -= data[0];
		m_stiff[p3].m_data[getIndex(p3, p2)] = m_stiff[p2].m_data[getIndex(p2, p3)];

		m_stiff[p3].m_data[getIndex(p3, p1)] -= data[1];
		m_stiff[p1].m_data[getIndex(p1, p3)] = m_stiff[p3].m_data[getIndex(p3, p1)];
	}
}

} // __ PnStiffDiriNonConforming
