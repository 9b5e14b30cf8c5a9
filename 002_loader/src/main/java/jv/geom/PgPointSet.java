package jv.geom;

import java.awt.Color;
import java.util.Vector;

import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

/**
 * Set of points: vertices with optional colours, normals and texture coordinates, tags on the
 * vertices, vector fields based on the vertices, and the flags that tell displays what to show.
 * The arrays returned by the getters are the stored ones and hold at least getNumVertices()
 * entries.
 */
public class PgPointSet extends PgGeometry {
	/** Number of vertices. */
	protected int			m_numVertices;
	/** Vertices, each of size m_dim. */
	protected PdVector[]	m_vertex		= new PdVector[0];
	/** Vertex normals of size m_dimOfVectors, null if none. */
	protected PdVector[]	m_vertexNormal;
	/** Vertex colours, null if none. */
	protected Color[]		m_vertexColor;
	/** Vertex texture coordinates of size m_dimOfTextures, null if none. */
	protected PdVector[]	m_vertexTexture;
	/** Dimension of texture coordinates. */
	protected int			m_dimOfTextures	= 2;
	/** Dimension of normals and vectors. */
	protected int			m_dimOfVectors;
	/** Vector fields of this geometry. */
	protected Vector		m_vectorField	= new Vector();

	/** Colour of vertices without own colour. */
	protected Color			m_globalVertexColor;
	/** Size of vertices in the display. */
	protected double		m_globalVertexSize;
	/** Colour of vectors without own colour. */
	protected Color			m_globalVectorColor;
	/** Whether vertices are shown. */
	protected boolean		m_bShowVertices;
	/** Whether vertices are shown in their own colours. */
	protected boolean		m_bShowVertexColors;
	/** Whether vertex normals are shown. */
	protected boolean		m_bShowVertexNormals;
	/** Whether vertex indices are shown. */
	protected boolean		m_bShowIndices;
	/** Whether vectors are drawn with arrow heads. */
	protected boolean		m_bShowVectorArrow;

	/** Create an empty point set whose vertices have the given dimension. */
	public PgPointSet(int dim) {
		// m_dim is set by the superclass before the vector dimension is derived from it.
		super(dim);
		// Normals and vectors have at least three components, even in the plane: dim 2 gives 3,
		// dim 4 gives 4.
		m_dimOfVectors = Math.max(dim, 3);
		// A subclass's init() would run here before the subclass's own fields exist, so only the
		// exact class initialises itself; each subclass calls init() at the end of its own
		// constructor.
		if (getClass() == PgPointSet.class)
			init();
	}
	/** Reset the display attributes, keeping the data. */
	public void init() {
		super.init();
		m_globalVertexColor = Color.red;
		m_globalVertexSize = 2.;
		m_globalVectorColor = Color.black;
		m_bShowVertices = false;
		m_bShowVertexColors = false;
		m_bShowVertexNormals = false;
		m_bShowIndices = false;
		m_bShowVectorArrow = false;
	}

	// ---- vertices ----

	/** Number of vertices. */
	public int getNumVertices() {
		return m_numVertices;
	}
	/**
	 * Set the number of vertices, keeping the existing ones; new vertices are zero vectors of the
	 * dimension of the geometry. Vertex attributes and vertex based vector fields follow.
	 */
	public void setNumVertices(int num) {
		// A negative count leaves every array and the vertex count unchanged.
		if (num < 0) {
			PsDebug.warning("negative number of vertices = "+num, this);
			return;
		}
		m_numVertices = num;
		// Existing vertices keep their coordinates; only the new tail is zero.
		m_vertex = PdVector.realloc(m_vertex, num, m_dim);
		// Attributes grow or shrink only if present, so a point set without normals does not gain
		// them here.
		if (m_vertexNormal != null)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, num, m_dimOfVectors);
		if (m_vertexTexture != null)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, num, m_dimOfTextures);
		if (m_vertexColor != null)
			m_vertexColor = reallocColors(m_vertexColor, num, m_globalVertexColor);
		for (int i=0; i<m_vectorField.size(); i++) {
			PgVectorField vf = (PgVectorField)m_vectorField.elementAt(i);
			// Element based fields keep their count; only fields with one vector per vertex
			// follow.
			if (vf.getBasedOn() == PgVectorField.VERTEX_BASED)
				vf.setNumVectors(num);
		}
	}
	/** Array of the vertices (the stored one). */
	public PdVector[] getVertices() {
		return m_vertex;
	}
	/** Copy the coordinates of the given vertices into the first of the stored ones, up to getNumVertices(). */
	public void setVertices(PdVector[] vertex) {
		if (vertex == null)
			return;
		// Extra entries of the argument are ignored, and the vertex count never changes here.
		int n = Math.min(vertex.length, m_numVertices);
		for (int i=0; i<n; i++)
			m_vertex[i].copyArray(vertex[i]);
	}
	/** Vertex with the given index (the stored vector). */
	public PdVector getVertex(int ind) {
		return m_vertex[ind];
	}
	/** Copy the coordinates of the vector, and its boundary tag 13, into the vertex with the given index. */
	public boolean setVertex(int ind, PdVector vertex) {
		if (ind < 0 || ind >= m_numVertices) {
			PsDebug.warning("index = "+ind+" out of range", this);
			return false;
		}
		m_vertex[ind].copyArray(vertex);
		// Tag 13 is only ever set here, never cleared. A vertex that had it keeps it even if the
		// argument lacks it.
		if (vertex.hasTag(13))
			m_vertex[ind].setTag(13);
		return true;
	}
	/** Set the first coordinate of the vertex with the given index, for one-dimensional vertices. */
	public boolean setVertex(int ind, double x) {
		if (ind < 0 || ind >= m_numVertices) {
			PsDebug.warning("index = "+ind+" out of range", this);
			return false;
		}
		// Only coordinate 0 is written; the other coordinates keep their values.
		m_vertex[ind].m_data[0] = x;
		return true;
	}
	/** Append a copy of the vertex; returns its index. */
	public int addVertex(PdVector vertex) {
		int ind = m_numVertices;
		// Growing first sizes every attribute and vertex based field, so slot ind exists below.
		setNumVertices(ind+1);
		m_vertex[ind].copyArray(vertex);
		return ind;
	}
	/** Remove the vertex with the given index; the following vertices move down by one. */
	public boolean removeVertex(int ind) {
		if (ind < 0 || ind >= m_numVertices) {
			PsDebug.warning("index = "+ind+" out of range", this);
			return false;
		}
		int [] map = new int[m_numVertices];
		// Example: removing index 1 of 4 vertices gives map {0, -1, 1, 2}.
		for (int i=0; i<m_numVertices; i++)
			map[i] = i < ind ? i : (i == ind ? -1 : i-1);
		permuteVertices(map, m_numVertices-1);
		return true;
	}
	/** Index of a vertex with the same coordinates as the vector, or -1 if there is none. */
	public int hasVertex(PdVector vertex) {
		for (int i=0; i<m_numVertices; i++) {
			double [] v = m_vertex[i].m_data;
			// Coordinates must match exactly with ==, with no tolerance. Vectors of different
			// length never match, and NaN never matches. The first match wins.
			boolean equal = v.length == vertex.m_data.length;
			for (int k=0; equal && k<v.length; k++)
				equal = v[k] == vertex.m_data[k];
			if (equal)
				return i;
		}
		return -1;
	}
	/**
	 * Move the vertices and their attributes to new places: vertex i goes to map[i], or is
	 * dropped if map[i] is -1; numNew is the new number of vertices.
	 */
	protected void permuteVertices(int [] map, int numNew) {
		// map needs at least getNumVertices() entries, and every target not -1 must be distinct
		// and below numNew.
		int n = m_numVertices;
		PdVector [] vertex = new PdVector[numNew];
		PdVector [] normal = m_vertexNormal == null ? null : new PdVector[numNew];
		PdVector [] texture = m_vertexTexture == null ? null : new PdVector[numNew];
		Color [] color = m_vertexColor == null ? null : new Color[numNew];
		PgVectorField [] vf = new PgVectorField[m_vectorField.size()];
		PdVector [][] vector = new PdVector[vf.length][];
		for (int k=0; k<vf.length; k++) {
			vf[k] = (PgVectorField)m_vectorField.elementAt(k);
			// A vertex based field shorter than the vertex count is not renumbered and keeps its
			// vectors as they are.
			if (vf[k].getBasedOn() == PgVectorField.VERTEX_BASED && vf[k].getNumVectors() >= n)
				vector[k] = new PdVector[numNew];
		}
		// The vector objects themselves move to their new slot; none is copied.
		for (int i=0; i<n; i++) {
			int j = map[i];
			if (j < 0)
				continue;
			vertex[j] = m_vertex[i];
			if (normal != null)
				normal[j] = m_vertexNormal[i];
			if (texture != null)
				texture[j] = m_vertexTexture[i];
			if (color != null)
				color[j] = m_vertexColor[i];
			for (int k=0; k<vf.length; k++)
				if (vector[k] != null)
					vector[k][j] = vf[k].m_vector[i];
		}
		// The count is set before the arrays are replaced, so later sizes use numNew.
		m_numVertices = numNew;
		m_vertex = PdVector.realloc(vertex, numNew, m_dim);
		if (normal != null)
			m_vertexNormal = PdVector.realloc(normal, numNew, m_dimOfVectors);
		if (texture != null)
			m_vertexTexture = PdVector.realloc(texture, numNew, m_dimOfTextures);
		if (color != null)
			m_vertexColor = reallocColors(color, numNew, m_globalVertexColor);
		for (int k=0; k<vf.length; k++)
			if (vector[k] != null)
				vf[k].setVectorArray(vector[k]);
	}

	// ---- normals ----

	/** Dimension of normals and vectors. */
	public int getDimOfVectors() {
		return m_dimOfVectors;
	}
	/** Set the dimension of normals and vectors; existing normals are resized. */
	public void setDimOfVectors(int dim) {
		m_dimOfVectors = dim;
		// The normals keep their count and only change in size.
		if (m_vertexNormal != null)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, m_numVertices, dim);
	}
	/** Array of vertex normals (the stored one), null if none. */
	public PdVector[] getVertexNormals() {
		return m_vertexNormal;
	}
	/** Set copies of the given vectors as vertex normals; null removes them. */
	public void setVertexNormals(PdVector[] normal) {
		m_vertexNormal = copyVectors(normal, m_numVertices, m_dimOfVectors);
	}
	/** Whether the vertices have normals. */
	public boolean hasVertexNormals() {
		return m_vertexNormal != null;
	}
	/** Allocate vertex normals if missing or too short; existing normals stay. */
	public void assureVertexNormals() {
		// The array is reallocated whenever its length differs from the vertex count, so a longer
		// one is shrunk. Colours are only ever grown.
		if (m_vertexNormal == null || m_vertexNormal.length != m_numVertices)
			m_vertexNormal = PdVector.realloc(m_vertexNormal, m_numVertices, m_dimOfVectors);
	}
	/** A point set has no elements to compute vertex normals from: returns false. Element sets override this. */
	public boolean makeVertexNormals() {
		PsDebug.warning("a point set has no elements to compute vertex normals from", this);
		return false;
	}

	// ---- colours ----

	/** Array of vertex colours (the stored one), null if none. */
	public Color[] getVertexColors() {
		return m_vertexColor;
	}
	/** Set a copy of the given vertex colours; null removes them. */
	public void setVertexColors(Color[] color) {
		m_vertexColor = copyColors(color, m_numVertices, m_globalVertexColor);
	}
	/** Colour of the vertex with the given index, the global vertex colour if vertices have no colours. */
	public Color getVertexColor(int ind) {
		if (m_vertexColor == null)
			return m_globalVertexColor;
		// With colours present, ind must be below their length.
		return m_vertexColor[ind];
	}
	/** Set the colour of a vertex; vertex colours are allocated if missing. */
	public void setVertexColor(int ind, Color color) {
		// Allocating first makes the index valid for any vertex below getNumVertices().
		assureVertexColors();
		m_vertexColor[ind] = color;
	}
	/** Whether the vertices have colours. */
	public boolean hasVertexColors() {
		return m_vertexColor != null;
	}
	/** Allocate vertex colours if missing, filled with the global vertex colour. */
	public void assureVertexColors() {
		// Missing colours take the global colour that is current at the time of allocation; later
		// changes to it do not touch them.
		if (m_vertexColor == null || m_vertexColor.length < m_numVertices)
			m_vertexColor = reallocColors(m_vertexColor, m_numVertices, m_globalVertexColor);
	}
	/** Colour of vertices without own colour. */
	public Color getGlobalVertexColor() {
		return m_globalVertexColor;
	}
	/** Set the colour of vertices without own colour. */
	public void setGlobalVertexColor(Color color) {
		m_globalVertexColor = color;
	}
	/** Set the size of the vertices in the display. */
	public void setGlobalVertexSize(double size) {
		m_globalVertexSize = size;
	}
	/** Set the colour of vectors without own colour. */
	public void setGlobalVectorColor(Color color) {
		m_globalVectorColor = color;
	}

	// ---- textures ----

	/** Dimension of texture coordinates. */
	public int getDimOfTextures() {
		return m_dimOfTextures;
	}
	/** Set the dimension of texture coordinates; existing vertex textures are resized. */
	public void setDimOfTextures(int dim) {
		m_dimOfTextures = dim;
		if (m_vertexTexture != null)
			m_vertexTexture = PdVector.realloc(m_vertexTexture, m_vertexTexture.length, dim);
	}
	/** Array of vertex texture coordinates (the stored one), null if none. */
	public PdVector[] getVertexTextures() {
		return m_vertexTexture;
	}
	/** Set copies of the given vectors as vertex texture coordinates; null removes them. */
	public void setVertexTextures(PdVector[] texture) {
		// The texture dimension comes from the first entry, and it must be set before the copy so
		// the new vectors get that size.
		if (texture != null && texture.length > 0 && texture[0] != null)
			m_dimOfTextures = texture[0].getSize();
		m_vertexTexture = copyVectors(texture, m_numVertices, m_dimOfTextures);
	}
	/** Whether the vertices have texture coordinates. */
	public boolean hasVertexTextures() {
		return m_vertexTexture != null;
	}

	// ---- tags ----

	/** Set a tag of the vertex with the given index. */
	public void setTagVertex(int ind, int tag) {
		m_vertex[ind].setTag(tag);
	}
	/** Clear a tag of the vertex with the given index. */
	public void clearTagVertex(int ind, int tag) {
		m_vertex[ind].clearTag(tag);
	}
	/** Whether the vertex with the given index has the tag. */
	public boolean hasTagVertex(int ind, int tag) {
		return m_vertex[ind].hasTag(tag);
	}

	// ---- vector fields ----

	/**
	 * Add a vector field to this geometry. The field does not become a child of the geometry: its
	 * updates stay with it, since a listener of the geometry may update the field in turn.
	 */
	public int addVectorField(PgVectorField field) {
		if (field == null)
			return -1;
		// Adding a field twice keeps one entry and returns its existing index. The field's own
		// geometry is not set here.
		if (!m_vectorField.contains(field))
			m_vectorField.addElement(field);
		return m_vectorField.indexOf(field);
	}
	/** Remove a vector field from this geometry. */
	public boolean removeVectorField(PgVectorField field) {
		return m_vectorField.removeElement(field);
	}
	/** Number of vector fields. */
	public int getNumVectorFields() {
		return m_vectorField.size();
	}
	/** Vector field with the given index, null if there is none. */
	public PgVectorField getVectorField(int ind) {
		if (ind < 0 || ind >= m_vectorField.size())
			return null;
		return (PgVectorField)m_vectorField.elementAt(ind);
	}
	/** First vector field with the given name, null if there is none. */
	public PgVectorField getVectorField(String name) {
		for (int i=0; i<m_vectorField.size(); i++) {
			PgVectorField vf = (PgVectorField)m_vectorField.elementAt(i);
			// A null name matches a field whose name is null.
			if (name == null ? vf.getName() == null : name.equals(vf.getName()))
				return vf;
		}
		return null;
	}

	// ---- show flags ----

	/** Show or hide the vertices. */
	public void showVertices(boolean flag) {
		m_bShowVertices = flag;
	}
	/** Show the vertices in their own colours or in the global colour. */
	public void showVertexColors(boolean flag) {
		m_bShowVertexColors = flag;
	}
	/** Show or hide the vertex normals. */
	public void showVertexNormals(boolean flag) {
		m_bShowVertexNormals = flag;
	}
	/** Show or hide the vertex indices. */
	public void showIndices(boolean flag) {
		m_bShowIndices = flag;
	}
	/** Whether vertex indices are shown. */
	public boolean isShowingIndices() {
		return m_bShowIndices;
	}
	/** Draw vectors with or without arrow heads. */
	public void showVectorArrow(boolean flag) {
		m_bShowVectorArrow = flag;
	}

	// ---- geometry ----

	/** Average of the vertices; the origin if there are none. */
	public PdVector getCenterOfGravity() {
		PdVector center = new PdVector(m_dim);
		// The empty set returns the origin to avoid a division by zero.
		if (m_numVertices == 0)
			return center;
		for (int i=0; i<m_numVertices; i++)
			center.add(m_vertex[i]);
		center.multScalar(1./m_numVertices);
		return center;
	}
	/** Centre of the bounding box of the vertices; the origin if there are none. */
	public PdVector getCenter() {
		PdVector center = new PdVector(m_dim);
		if (m_numVertices == 0)
			return center;
		// Example: x coordinates from 1 to 5 give a centre x of 3.
		double [][] bounds = getBounds();
		for (int k=0; k<m_dim; k++)
			center.m_data[k] = (bounds[0][k]+bounds[1][k])/2.;
		return center;
	}
	/** Length of the diagonal of the bounding box of the vertices; 0 if there are none. */
	public double getDiameter() {
		// Without vertices the bounds would stay at ±MAX_VALUE, so the empty case returns before
		// getBounds.
		if (m_numVertices == 0)
			return 0.;
		double [][] bounds = getBounds();
		double sum = 0.;
		for (int k=0; k<m_dim; k++)
			sum += (bounds[1][k]-bounds[0][k])*(bounds[1][k]-bounds[0][k]);
		// Example: a box 3 wide and 4 high has a diameter of 5.
		return Math.sqrt(sum);
	}
	/** Smallest (row 0) and largest (row 1) coordinates of the vertices. */
	private double[][] getBounds() {
		double [][] bounds = new double[2][m_dim];
		for (int k=0; k<m_dim; k++) {
			// Starting from the extreme values lets the first vertex set both bounds. This needs
			// at least one vertex.
			bounds[0][k] = Double.MAX_VALUE;
			bounds[1][k] = -Double.MAX_VALUE;
		}
		for (int i=0; i<m_numVertices; i++)
			for (int k=0; k<m_dim; k++) {
				double x = m_vertex[i].m_data[k];
				bounds[0][k] = Math.min(bounds[0][k], x);
				bounds[1][k] = Math.max(bounds[1][k], x);
			}
		return bounds;
	}
	/** Translate all vertices by the vector. */
	public void translate(PdVector vec) {
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].add(vec);
	}

	/**
	 * Copy another geometry into this one: if it is a point set, its vertices and their colours,
	 * normals and texture coordinates, and its display attributes. Vector fields are not copied.
	 */
	public void copy(PgGeometry geom) {
		super.copy(geom);
		// Copying into itself stops here, after the superclass part.
		if (!(geom instanceof PgPointSet) || geom == this)
			return;
		PgPointSet ps = (PgPointSet)geom;
		// The dimensions are taken first, so the normals and textures below are sized to the
		// source.
		m_dimOfVectors = ps.m_dimOfVectors;
		m_dimOfTextures = ps.m_dimOfTextures;
		m_numVertices = ps.m_numVertices;
		m_vertex = PdVector.realloc(m_vertex, m_numVertices, m_dim);
		for (int i=0; i<m_numVertices; i++)
			m_vertex[i].copy(ps.m_vertex[i]);
		m_vertexNormal = copyVectors(ps.m_vertexNormal, m_numVertices, m_dimOfVectors);
		m_vertexTexture = copyVectors(ps.m_vertexTexture, m_numVertices, m_dimOfTextures);
		// Missing colours fall back to the source's global colour, which is also copied just
		// below.
		m_vertexColor = copyColors(ps.m_vertexColor, m_numVertices, ps.m_globalVertexColor);
		m_globalVertexColor = ps.m_globalVertexColor;
		m_globalVertexSize = ps.m_globalVertexSize;
		m_globalVectorColor = ps.m_globalVectorColor;
		m_bShowVertices = ps.m_bShowVertices;
		m_bShowVertexColors = ps.m_bShowVertexColors;
		m_bShowVertexNormals = ps.m_bShowVertexNormals;
		m_bShowIndices = ps.m_bShowIndices;
		m_bShowVectorArrow = ps.m_bShowVectorArrow;
	}

	// ---- array helpers ----

	/**
	 * New array with copies of the given vectors, at least num long (missing ones are zero
	 * vectors of size dim); null if the given array is null.
	 */
	protected static PdVector[] copyVectors(PdVector[] src, int num, int dim) {
		if (src == null)
			return null;
		// The result is max(num, src.length) long, so a longer source keeps all its entries. Null
		// entries stay zero vectors.
		PdVector [] res = PdVector.realloc(null, Math.max(num, src.length), dim);
		for (int i=0; i<src.length; i++)
			if (src[i] != null)
				res[i].copy(src[i]);
		return res;
	}
	/** New array with the given colours, at least num long (missing ones get the default); null if the given array is null. */
	protected static Color[] copyColors(Color[] src, int num, Color def) {
		if (src == null)
			return null;
		Color [] res = new Color[Math.max(num, src.length)];
		for (int i=0; i<res.length; i++)
			res[i] = i < src.length && src[i] != null ? src[i] : def;
		return res;
	}
	/** Array of num colours keeping the leading ones of arr (may be null); new ones get the default. */
	protected static Color[] reallocColors(Color[] arr, int num, Color def) {
		// An array of the exact length is returned itself, not copied, so the caller shares it.
		if (arr != null && arr.length == num)
			return arr;
		Color [] res = new Color[num];
		for (int i=0; i<num; i++)
			res[i] = arr != null && i < arr.length ? arr[i] : def;
		return res;
	}
}
