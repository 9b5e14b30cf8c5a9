package jvx.geom;

import jv.geom.PgElementSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Conversions of an element set between its conforming and non-conforming storage, as used for
 * conforming and non-conforming (conjugate) harmonic maps. In conforming storage adjacent elements
 * share their vertices; in non-conforming storage each element has its own copies of its corner
 * vertices, so a map may take different values at the corners that adjacent elements have in common.
 * The methods do not update the set: the caller does.
 */
public class PnConjugate {

	/**
	 * Give every element corner its own vertex, a copy of the vertex it had, and mark the set as
	 * non-conforming.
	 */
	public static void makeNonConforming(PgElementSet geom) {
		// Every element corner gets its own copy of its vertex, so adjacent elements no longer
		// share a vertex.
		splitCorners(geom);
		geom.setConforming(false);
	}

	/**
	 * Identify coinciding vertices into shared ones, drop the vertices no element uses, and mark the
	 * set as conforming.
	 */
	public static void makeConforming(PgElementSet geom) {
		// Tolerance 0 merges only vertices at exactly the same position, which the exact copies
		// made by splitCorners are.
		PwCleanMesh.identifyVertices(geom, 0.);
		geom.makeNeighbour();
		geom.setConforming(true);
	}

	/**
	 * Store a conforming set in full storage: every element corner gets its own vertex at the
	 * position of the shared vertex, as in non-conforming storage, while the set stays conforming
	 * since the copies coincide.
	 */
	public static void makeConformingToFull(PgElementSet geom) {
		splitCorners(geom);
		geom.setConforming(true);
	}

	/**
	 * Replace the vertices by one copy for each element corner, numbered element by element, and
	 * rebuild the neighbours (and vertex normals, if any); elements then share no vertex.
	 */
	private static void splitCorners(PgElementSet geom) {
		int numElements = geom.getNumElements();
		PiVector[] elem = geom.getElements();
		PdVector[] vertex = geom.getVertices();
		int numCorners = 0;
		for (int i=0; i<numElements; i++)
			numCorners += elem[i].getSize();
		// The copies are collected first because several corners read the same old vertex while
		// the indices are being renumbered in place.
		PdVector[] corner = new PdVector[numCorners];
		int k = 0;
		for (int i=0; i<numElements; i++) {
			int[] ind = elem[i].m_data;
			for (int j=0; j<elem[i].getSize(); j++) {
				corner[k] = PdVector.copyNew(vertex[ind[j]]);
				// Read vertex[ind[j]] before overwriting ind[j]. For example, two triangles
				// sharing an edge use 4 vertices before and 6 corners after, numbered 0..2 and
				// 3..5.
				ind[j] = k++;
			}
		}
		geom.setNumVertices(numCorners);
		// Fetch the array again after the resize, so the writes go to the array the set holds at
		// its new size.
		vertex = geom.getVertices();
		for (k=0; k<numCorners; k++)
			vertex[k].copy(corner[k]);
		geom.makeNeighbour();
		// Vertex normals of the old numbering would no longer fit the vertices.
		if (geom.hasVertexNormals())
			geom.makeVertexNormals();
	}
}
