package jv.geom;

import java.awt.Color;

import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * Field of vectors on a geometry, one vector for each vertex (vertex based) or for each element
 * (element based) of the geometry.
 */
public class PgVectorField extends PsObject {
	/** Field with one vector per vertex. */
	public static final int		VERTEX_BASED	= 0;
	/** Field with one vector per element. */
	public static final int		ELEMENT_BASED	= 1;

	/** Dimension of the vectors. */
	protected int				m_dim;
	/** Whether the vectors belong to vertices or elements: VERTEX_BASED or ELEMENT_BASED. */
	protected int				m_basedOn;
	/** Number of vectors. */
	protected int				m_numVectors;
	/** Vectors, each of size m_dim. */
	protected PdVector[]		m_vector		= new PdVector[0];
	/** Geometry the field lives on. */
	protected PgPointSet		m_geom;
	/** Colour of the vectors. */
	protected Color				m_globalVectorColor	= Color.black;

	/** Create an empty vertex based field of vectors of the given dimension. */
	public PgVectorField(int dim) {
		this(dim, VERTEX_BASED);
	}
	/** Create an empty field of vectors of the given dimension, VERTEX_BASED or ELEMENT_BASED. */
	public PgVectorField(int dim, int basedOn) {
		m_dim = dim;
		m_basedOn = basedOn;
	}
	/** Whether the vectors belong to vertices (VERTEX_BASED, 0) or elements (ELEMENT_BASED, 1). */
	public int getBasedOn() {
		return m_basedOn;
	}
	/** Let the vectors belong to vertices (VERTEX_BASED, 0) or elements (ELEMENT_BASED, 1); the number of vectors follows the geometry. */
	public void setBasedOn(int basedOn) {
		m_basedOn = basedOn;
		// Without a geometry the vectors keep their count until setGeometry.
		if (m_geom != null)
			setNumVectors(numOfBase());
	}
	/** Set the geometry of the field; the number of vectors becomes its number of vertices or elements. */
	public void setGeometry(PgPointSet geom) {
		m_geom = geom;
		if (geom != null)
			setNumVectors(numOfBase());
	}
	/** Number of vertices or elements of the geometry, whichever the field is based on. */
	private int numOfBase() {
		if (m_basedOn == ELEMENT_BASED)
			return m_geom instanceof PgElementSet ? ((PgElementSet)m_geom).getNumElements() : 0;
		return m_geom.getNumVertices();
	}
	/** Number of vectors. */
	public int getNumVectors() {
		return m_numVectors;
	}
	/** Set the number of vectors, keeping the existing ones; new ones are zero vectors. */
	public void setNumVectors(int num) {
		m_numVectors = num;
		// Shrinking drops the vectors at the tail.
		m_vector = PdVector.realloc(m_vector, num, m_dim);
	}
	/** Array of the vectors (the stored one). */
	public PdVector[] getVectors() {
		return m_vector;
	}
	/** Vector with the given index (the stored one). */
	public PdVector getVector(int ind) {
		return m_vector[ind];
	}
	/** Copy the entries of the vector into the vector with the given index. */
	public void setVector(int ind, PdVector vec) {
		m_vector[ind].copyArray(vec);
	}
	/** Take the array as the vectors of the field, when vertices or elements were renumbered. */
	void setVectorArray(PdVector[] vec) {
		m_numVectors = vec.length;
		m_vector = PdVector.realloc(vec, vec.length, m_dim);
	}
	/** Set the colour of the vectors. */
	public void setGlobalVectorColor(Color color) {
		m_globalVectorColor = color;
	}
	/** Copy dimension, basis, vectors and colour of another field; its geometry and name stay. */
	public void copy(PgVectorField field) {
		if (field == null || field == this)
			return;
		m_dim = field.m_dim;
		m_basedOn = field.m_basedOn;
		m_numVectors = field.m_numVectors;
		// Existing vector objects are reused and overwritten, so references held from getVectors()
		// stay valid for the leading vectors.
		m_vector = PdVector.realloc(m_vector, m_numVectors, m_dim);
		for (int i=0; i<m_numVectors; i++)
			m_vector[i].copy(field.m_vector[i]);
		m_globalVectorColor = field.m_globalVectorColor;
	}
}
