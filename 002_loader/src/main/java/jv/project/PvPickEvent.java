package jv.project;

import jv.vecmath.PdBary;

/**
 * Pick in a display: the element picked, its sub-index (the triangle of the element hit when a
 * polygon is split into triangles), and the barycentric coordinates of the point hit in it.
 */
public class PvPickEvent {
	/** Index of the element picked, -1 if none. */
	protected int		m_elementInd;
	/** Sub-index within the element picked, -1 if none. */
	protected int		m_elementSubInd;
	/** Barycentric coordinates of the point picked. */
	protected PdBary	m_bary;

	/** Create a pick of element elementInd, its part subInd, at the barycentric point bary. */
	public PvPickEvent(int elementInd, int subInd, PdBary bary) {
		// -1 for elementInd or subInd means no element or no sub-index.
		m_elementInd = elementInd;
		m_elementSubInd = subInd;
		// bary is stored as given, not copied, so later changes to the caller's object show here.
		m_bary = bary;
	}
	/** Index of the element picked, -1 if none. */
	public int getElementInd() {
		return m_elementInd;
	}
	/** Sub-index within the element picked, -1 if none. */
	public int getElementSubInd() {
		return m_elementSubInd;
	}
	/** Barycentric coordinates of the point picked in the element. */
	public PdBary getBary() {
		return m_bary;
	}
}
