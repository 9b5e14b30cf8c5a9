package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class PnStiffDiriConforming extends PnStiffMatrix {

// Constructor

	/**
	 *  Constructor method.
	 */
	public PnStiffDiriConforming(PgElementSet mesh) {
		super(mesh);
		PiVector elem[] = mesh.getElements();
		PiVector neighbour[] = mesh.getNeighbours();
		m_nop = mesh.getNumVertices();
		m_noe = mesh.getNumElements();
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
				if (neighbour[i].m_data[j] < 0 || neighbour[i].m_data[j] > i) {
					m_snoe.m_data[elem[i].m_data[(j+1) % size]]++;
					m_snoe.m_data[elem[i].m_data[(j+2) % size]]++;
				}				
			}
		}

		// Count for each vertex the number of neighbours, include also own vertex
		for (i=0; i<m_nop; i++) {
			if (m_snoe.m_data[i] > 0) {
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
		if (this.getClass() == PnStiffDiriConforming.class) {
			init(mesh);
		}
	}

// Methods

	/**
	 * Fill stiffness matrix with cotangent weights of the mesh.
	 * Old contents of stiff are overwritten.
	 */
	public void init(PgElementSet mesh) {
		super.init();
		int i;
		// If the counts differ, it returns after the reset and fills nothing.
		if ( !(mesh.getNumVertices() == m_nop ) 
			 || !(mesh.getNumElements() == m_noe)) {
			return;
		}
		PdVector[] vertex = mesh.getVertices();
		PiVector elem[] = mesh.getElements();
		
		for (i=0; i<m_nop; i++) {
			if (m_snoe.m_data[i] > 0) {
				m_sindx[i].setConstant(-1);
				m_stiff[i].setConstant(0.);
			}
		}

		// Now fill the stiffness matrix
		PdVector ctg = new PdVector(3);
		double[] c = ctg.m_data;
		int[] n;
		boolean maxIsOut = false;
		for (i=0; i<m_noe; i++) {
			n = elem[i].m_data;
			PuVectorGeom.ctg(c, vertex[n[0]], vertex[n[1]], vertex[n[2]]);
			if (!maxIsOut && ctg.maxAbs() > 1.e4) {
				maxIsOut = true;
				PsDebug.warning("ctg out of range, first in elem = "+i +
					"\n\tctg = ["+c[0]+", "+c[1]+", "+c[2]+"]");
			}
			// This scales c in place because c is the array behind ctg, so every weight below is a
			// quarter cotangent.
			ctg.multScalar(0.25);
			m_stiff[n[0]].m_data[getIndex(n[0],n[0])] += c[1]+c[2];
			m_stiff[n[1]].m_data[getIndex(n[1],n[1])] += c[0]+c[2];
			m_stiff[n[2]].m_data[getIndex(n[2],n[2])] += c[1]+c[0];
			m_stiff[n[0]].m_data[getIndex(n[0],n[1])] -= c[2];
			// Off-diagonal entries are copied, not added, so both halves of the symmetric pair
			// hold the same total over shared edges.
			m_stiff[n[1]].m_data[getIndex(n[1],n[0])] = m_stiff[n[0]].m_data[getIndex(n[0],n[1])];
			m_stiff[n[1]].m_data[getIndex(n[1],n[2])] -= c[0];
			m_stiff[n[2]].m_data[getIndex(n[2],n[1])] = m_stiff[n[1]].m_data[getIndex(n[1],n[2])];
			m_stiff[n[2]].m_data[getIndex(n[2],n[0])] -= c[1];
			m_stiff[n[0]].m_data[getIndex(n[0],n[2])] = m_stiff[n[2]].m_data[getIndex(n[2],n[0])];
		}
	}
}
