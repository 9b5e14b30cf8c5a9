package jv.geom;

/**
 * Edge of an element set: its two vertex indices, in the direction in which it runs in the
 * element it was found in.
 */
public class PgElementEdge {
	/** Vertex indices of the start and the end of the edge. */
	protected int []	m_edgeInd;

	/** Create the edge from vertex start to vertex end. */
	public PgElementEdge(int start, int end) {
		// The direction is kept, so (2,5) and (5,2) are different edges here.
		m_edgeInd = new int[] {start, end};
	}
	/** Vertex index of the start (ind 0) or the end (ind 1) of the edge. */
	public int getEdgeInd(int ind) {
		return m_edgeInd[ind];
	}
}
