package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class PnStiffConformal extends PnStiffMatrix {

// Constructor

	/**
	 *  Constructor method.
	 */
	public PnStiffConformal(PgElementSet surface, PgElementSet image) {
		super(surface);
		PiVector elem[] = surface.getElements();
		PiVector neighbour[] = surface.getNeighbours();
		m_nop = surface.getNumVertices();
		m_noe = surface.getNumElements();
		m_snoe = new PiVector(m_nop);
		m_sindx = new PiVector[m_nop];
		m_stiff = new PdVector[m_nop];
		
		// Count for each vertex the number of neighbours and create index and stiff array for each
		// neighbour: count side vertices.
		m_snoe.setConstant(0);
		int i, j;
		for (i=0; i<m_noe; i++) {
			int size = elem[i].getSize();
			for (j=0; j<size; j++) {
				// Each edge is counted once: at a boundary (no neighbour, negative), or in the
				// element with the lower index. Its end vertices are the two corners other than
				// corner j.
				if (neighbour[i].m_data[j] < 0 || neighbour[i].m_data[j] > i) {
					m_snoe.m_data[elem[i].m_data[(j+1) % size]]++;
					m_snoe.m_data[elem[i].m_data[(j+2) % size]]++;
				}				
			}
		}

		// Count for each vertex the number of neighbours, include also own vertex
		for (i=0; i<m_nop; i++) {
			if (m_snoe.m_data[i] > 0) {
				// Add one slot for the diagonal entry; vertices in no element keep 0 and get no
				// arrays.
				m_snoe.m_data[i]++;
			}
		}
		// Create index and stiff array for each neighbour
		for (i=0; i<m_nop; i++) {
			if (m_snoe.m_data[i] > 0) {
				m_sindx[i] = new PiVector(m_snoe.m_data[i]);
				m_stiff[i] = new PdVector(m_snoe.m_data[i]);
			}
		}
		// As in other classes, init runs only for this exact class.
		if (this.getClass() == PnStiffConformal.class) {
			init(surface, image);
		}
	}

// Methods

	/**
	 * Reset the base matrix only; the stiffness entries need domain and image.
	 */
	public void init(PgElementSet mesh) {
		// This only resets the base; the stiffness entries need both meshes, which init(surface,
		// image) supplies.
		super.init();
	}	

	/**
	 * Fill stiffness matrix from the difference of surface and image cotangent weights.
	 * Old contents of stiff are overwritten.
	 */
	public void init(PgElementSet surface, PgElementSet image) {
		super.init();
		int i;
		// Both meshes must match the counts fixed at construction; otherwise the arrays are left
		// as they were after the base reset.
		if ( !(surface.getNumVertices() == m_nop ) || 
			 !(surface.getNumElements() == m_noe) ||
			 !(image.getNumVertices() == m_nop) ||
			 !(image.getNumElements() == m_noe) ) { 
			PsDebug.warning("meshes of domain and surface differ.");
			return;
		}
		PdVector[] vertex = surface.getVertices();
		PiVector elem[] = surface.getElements();

		for (i=0; i<m_nop; i++) {
			if (m_snoe.m_data[i] > 0) {
				// -1 marks free slots, which getIndex fills in as pairs appear.
				m_sindx[i].setConstant(-1);
				m_stiff[i].setConstant(0.);
			}
		}

		// Now fill the stiffness matrix D"(x)
		PdVector ctg = new PdVector(3);
		double[] c = ctg.m_data;
		int[] n;
		boolean maxIsOut = false;
		for (i=0; i<m_noe; i++) {
			n = elem[i].m_data;
			// Cotangents assume triangles: only corners 0 to 2 are read.
			PuVectorGeom.ctg(c, vertex[n[0]], vertex[n[1]], vertex[n[2]]);
			if (!maxIsOut && ctg.maxAbs() > 1.e4) {
				maxIsOut = true;
				PsDebug.warning("ctg out of range, first in elem = "+i);
			}
			for (int k=0; k<3; k++) {
				int j = n[k],
					s = n[(k+2) % 3]; // Side node
				// Corner k gains the two cotangents at the other corners of the triangle, and the
				// edge to s loses the cotangent opposite it, added on both sides to keep the
				// matrix symmetric.
				m_stiff[j].m_data[getIndex(j,j)] += (c[(k-1 +3) % 3] + c[(k+1) % 3])/4;
				m_stiff[j].m_data[getIndex(j,s)] -= c[(k+1)%3]/4;
				m_stiff[s].m_data[getIndex(s,j)] -= c[(k+1)%3]/4;
			}	
		}
		// The image pass uses the surface's element list with opposite signs, so the result is
		// surface weights minus image weights.
		vertex = image.getVertices();
		for (i=0; i<m_noe; i++) {
			n = elem[i].m_data;
			PuVectorGeom.ctg(c, vertex[n[0]], vertex[n[1]], vertex[n[2]]);
			if (!maxIsOut && ctg.maxAbs() > 1.e4) {
				maxIsOut = true;
				PsDebug.warning("ctg out of range, first in elem = "+i);
			}
			for (int k=0; k<3; k++) {
				int j = n[k],
					s = n[(k+2) % 3]; // Side node
				m_stiff[j].m_data[getIndex(j,j)] -= (c[(k-1 +3) % 3] + c[(k+1) % 3])/4;
				m_stiff[j].m_data[getIndex(j,s)] += c[(k+1)%3]/4;
				m_stiff[s].m_data[getIndex(s,j)] += c[(k+1)%3]/4;
			}	
		}
	}
}
