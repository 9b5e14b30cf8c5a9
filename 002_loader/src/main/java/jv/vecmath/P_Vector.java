package jv.vecmath;

import java.io.Serializable;

/**
 * Base class of the vectors: a name and a set of small integer tags which mark a vector,
 * e.g. a vertex or an element. Tags in use: 1 marked, 2 to delete, 13 boundary vertex.
 */
public abstract class P_Vector implements Serializable {
	/** Largest tag number plus one. */
	private static final int	MAX_TAG	= 64;

	/** Name of the vector, null if none was given. */
	protected String	m_name;
	/** Tags as bits, bit k set if tag k is set. */
	protected long		m_tag;

	/** Set the name of the vector. */
	public void setName(String name) {
		m_name = name;
	}
	/** Get the name of the vector, null if none was given. */
	public String getName() {
		return m_name;
	}
	/** Set tag number tag, in 0..63. */
	public void setTag(int tag) {
		m_tag |= bit(tag);
	}
	/** Clear tag number tag, in 0..63. */
	public void clearTag(int tag) {
		m_tag &= ~bit(tag);
	}
	/** Test whether tag number tag, in 0..63, is set. */
	public boolean hasTag(int tag) {
		return (m_tag & bit(tag)) != 0;
	}
	/** Bit mask of a tag; a tag outside 0..63 is refused. */
	private static long bit(int tag) {
		// Out-of-range tags throw instead of wrapping: Java shifts a long by the count modulo 64.
		if (tag < 0 || tag >= MAX_TAG)
			throw new IllegalArgumentException("tag out of range 0.."+(MAX_TAG-1)+": "+tag);
		// 1L, not 1: an int shift counts modulo 32, so 1<<40 would equal 1<<8.
		return 1L << tag;
	}
}
