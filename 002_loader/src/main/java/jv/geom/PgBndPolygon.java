package jv.geom;

import java.util.HashMap;

import jv.project.PgGeometry;
import jv.vecmath.PiVector;

/**
 * Boundary polygon of an element set: the indices of its vertices in the element set, in order
 * (a closed polygon repeats its first vertex at the end), the index of the element of each of
 * its edges (edge k runs from vertex k to vertex k+1), an optional constraint for energy
 * minimisations, and tags (2 marks a degenerate polygon). Its own vertices are copies of the
 * vertices of the element set (assignVertices).
 */
public class PgBndPolygon extends PgPolygon {
	/** Element set whose boundary this is. */
	protected PgElementSet		m_elementSet;
	/** Vertex indices in the element set, at least getNumVertices() entries. */
	protected PiVector			m_vertexInd		= new PiVector(0);
	/** Element index of each edge. */
	protected PiVector			m_elementInd	= new PiVector(0);
	/** Constraint of the vertices, null if none. */
	protected PgBndConstraint	m_bndConstraint;
	/** Tags as bits, bit k set if tag k is set. */
	protected long				m_tag;

	/** Create an empty boundary polygon of the element set. */
	public PgBndPolygon(PgElementSet elementSet) {
		// The vertex dimension is that of the element set, or 3 without one.
		super(elementSet == null ? 3 : elementSet.getDimOfVertices());
		m_elementSet = elementSet;
		// Only this exact class calls init here; a subclass is left to call it from its own
		// constructor.
		if (getClass() == PgBndPolygon.class)
			init();
	}
	/** Set the number of vertices; the vertex indices grow to it when shorter. */
	public void setNumVertices(int num) {
		super.setNumVertices(num);
		// The index vector never shrinks here. After a smaller count, the entries past it stay but
		// are not counted.
		if (m_vertexInd.getSize() < num)
			m_vertexInd.setSize(num);
	}
	/** Vertex indices in the element set (the stored vector); the first getNumVertices() count. */
	public PiVector getVertexInd() {
		return m_vertexInd;
	}
	/** Element index of each edge (the stored vector). */
	public PiVector getElementInd() {
		return m_elementInd;
	}
	/** Constraint of the vertices, null if none. */
	public PgBndConstraint getBndConstraint() {
		return m_bndConstraint;
	}
	/** Set tag number tag, in 0..63. */
	public void setTag(int tag) {
		// Java shifts a long by tag mod 64, so a tag of 64 would set bit 0.
		m_tag |= 1L << tag;
	}
	/** Clear tag number tag, in 0..63. */
	public void clearTag(int tag) {
		m_tag &= ~(1L << tag);
	}
	/** Whether tag number tag, in 0..63, is set. */
	public boolean hasTag(int tag) {
		return (m_tag & (1L << tag)) != 0;
	}
	/** Set the vertices of the polygon to copies of the element set vertices of its indices; false if an index is invalid. */
	public boolean assignVertices() {
		// Needs an element set; a null one throws here.
		int nv = m_elementSet.getNumVertices();
		boolean ok = true;
		for (int i=0; i<m_numVertices; i++) {
			int v = m_vertexInd.m_data[i];
			// An invalid index leaves that vertex unchanged, and the other vertices are still
			// copied.
			if (v < 0 || v >= nv) {
				ok = false;
				continue;
			}
			m_vertex[i].copy(m_elementSet.getVertex(v));
		}
		return ok;
	}
	/**
	 * Find for each edge of the polygon the element that has it, preferring an element in which
	 * it is a boundary edge; false if an edge belongs to no element.
	 */
	public boolean makeElementInd() {
		// n vertices give n-1 edges. A closed polygon 4, 7, 9, 4 has 3 edges.
		int num = Math.max(m_numVertices-1, 0);
		m_elementInd.setSize(num);
		if (num == 0)
			return true;
		// elements at each edge of the polygon, found by one pass over the elements
		HashMap found = new HashMap();
		for (int k=0; k<num; k++)
			found.put(key(m_vertexInd.m_data[k], m_vertexInd.m_data[k+1]), new int[] {-1});
		PiVector [] element = m_elementSet.getElements();
		PiVector [] neighbour = m_elementSet.getNeighbours();
		for (int i=0; i<m_elementSet.getNumElements(); i++) {
			int [] el = element[i].m_data;
			int n = el.length;
			for (int j=0; j<n; j++) {
				// Edge j of an element is taken from its vertex j+1 to j+2, the edge of neighbour
				// j. This lets neighbour[i].m_data[j] tell whether the element lies at a boundary.
				int [] elem = (int [])found.get(key(el[(j+1)%n], el[(j+2)%n]));
				if (elem == null)
					continue;
				// Neighbours count only when sized like the element; otherwise no element is
				// preferred as a boundary one.
				boolean bnd = neighbour[i].getSize() == n && neighbour[i].m_data[j] < 0;
				// The first element found stays unless a later one has the edge at its boundary.
				// Among several boundary elements the last one wins.
				if (elem[0] < 0 || bnd)
					elem[0] = i;
			}
		}
		boolean ok = true;
		for (int k=0; k<num; k++) {
			int elem = ((int [])found.get(key(m_vertexInd.m_data[k], m_vertexInd.m_data[k+1])))[0];
			m_elementInd.m_data[k] = elem;
			ok &= elem >= 0;
		}
		return ok;
	}
	/** Key of the undirected edge between vertices a and b. */
	private static Long key(int a, int b) {
		// The smaller index goes into the high 32 bits, so both directions give one key. Edge
		// (2,5) gives 2<<32 | 5.
		return new Long(a < b ? ((long)a << 32) | b : ((long)b << 32) | a);
	}
	/** Copy another geometry, as PgPolygon.copy, and if it is a boundary polygon its indices, constraint and tags. */
	public void copy(PgGeometry geom) {
		super.copy(geom);
		// Copying from itself would copy each vector into itself, so that case returns.
		if (!(geom instanceof PgBndPolygon) || geom == this)
			return;
		PgBndPolygon bnd = (PgBndPolygon)geom;
		m_vertexInd.copy(bnd.m_vertexInd);
		m_elementInd.copy(bnd.m_elementInd);
		// The constraint object is shared with the source, not copied.
		m_bndConstraint = bnd.m_bndConstraint;
		m_tag = bnd.m_tag;
	}
}
