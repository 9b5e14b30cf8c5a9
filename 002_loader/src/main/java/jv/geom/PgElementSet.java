package jv.geom;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Surface made of polygonal elements on the vertices of a point set. Element j of an element
 * holds vertex indices; neighbour j of an element is the element across the edge from its vertex
 * j+1 to its vertex j+2 (indices mod the element size), -1 at a boundary. The arrays returned
 * by the getters are the stored ones and hold at least getNumElements() entries.
 * Tags on vertices and elements: 1 marked, 2 to be deleted (removeMarkedElements), 13 boundary
 * vertex (markBoundary).
 */
public class PgElementSet extends PgPointSet {
	/** Number of elements. */
	protected int				m_numElements;
	/** Elements as vertex indices. */
	protected PiVector[]		m_element		= new PiVector[0];
	/** Neighbours, neighbour j across the edge from vertex j+1 to vertex j+2; -1 at a boundary. */
	protected PiVector[]		m_neighbour		= new PiVector[0];
	/** Number of vertices of every element, -1 if they differ. */
	protected int				m_dimOfElements	= 3;
	/** Element colours, null if none. */
	protected Color[]			m_elementColor;
	/** Colours of the back sides of the elements, null if none. */
	protected Color[]			m_elementBackColor;
	/** Element normals, null if none. */
	protected PdVector[]		m_elementNormal;
	/** Texture coordinates of the corners of each element, null if none. */
	protected PdVector[][]		m_elementTexture;
	/** Texture image of the elements, null if none. */
	protected PgTexture			m_texture;
	/** Boundary polygons, null if none are stored. */
	protected PgBndPolygon[]	m_boundary;
	/** Whether the vertices are the corners of the elements (true) or edge midpoints (false). */
	protected boolean			m_bConforming	= true;

	/** Colour of elements without own colour. */
	protected Color				m_globalElementColor;
	/** Colour of back sides of elements without own back colour. */
	protected Color				m_globalElementBackColor;
	/** Whether elements are shown. */
	protected boolean			m_bShowElements;
	/** Whether edges are shown. */
	protected boolean			m_bShowEdges;
	/** Whether boundaries are shown. */
	protected boolean			m_bShowBoundaries;
	/** Whether elements are shown in their own colours. */
	protected boolean			m_bShowElementColors;
	/** Whether the element texture is shown. */
	protected boolean			m_bShowElementTexture;
	/** Whether tagged elements are shown highlighted. */
	protected boolean			m_bShowTaggedElements;

	/** Create an empty element set in three-dimensional space. */
	public PgElementSet() {
		this(3);
	}
	/** Create an empty element set whose vertices have the given dimension. */
	public PgElementSet(int dim) {
		super(dim);
		// Only this exact class calls init here; a subclass is left to call it from its own
		// constructor.
		if (getClass() == PgElementSet.class)
			init();
	}
	/** Reset the display attributes, keeping the data. */
	public void init() {
		super.init();
		// Only display attributes are reset; vertices and elements stay.
		m_globalElementColor = new Color(0.9f, 0.9f, 0.6f);
		m_globalElementBackColor = new Color(0.6f, 0.6f, 0.9f);
		m_bShowElements = true;
		m_bShowEdges = true;
		m_bShowBoundaries = true;
		m_bShowElementColors = false;
		m_bShowElementTexture = false;
		m_bShowTaggedElements = false;
	}

	// ---- elements ----

	/** Number of elements. */
	public int getNumElements() {
		return m_numElements;
	}
	/**
	 * Set the number of elements, keeping the existing ones; new elements and their neighbours
	 * get getDimOfElements() entries (none if it is -1), neighbours -1. Element attributes and
	 * element based vector fields follow.
	 */
	public void setNumElements(int num) {
		// A negative count leaves everything unchanged.
		if (num < 0) {
			PsDebug.warning("negative number of elements = "+num, this);
			return;
		}
		// A dimension of -1 means sizes differ; new elements then start with no entries.
		int dim = Math.max(m_dimOfElements, 0);
		// Only entries past the old count get fresh vectors, so shrinking creates none.
		int old = Math.min(m_numElements, m_element.length);
		m_numElements = num;
		m_element = PiVector.realloc(m_element, num);
		m_neighbour = PiVector.realloc(m_neighbour, num);
		for (int i=old; i<num; i++) {
			m_element[i] = new PiVector(dim);
			m_neighbour[i] = new PiVector(dim);
			// New elements have no neighbours until makeNeighbour is called.
			m_neighbour[i].setConstant(-1);
		}
		if (m_elementColor != null)
			m_elementColor = reallocColors(m_elementColor, num, m_globalElementColor);
		if (m_elementBackColor != null)
			m_elementBackColor = reallocColors(m_elementBackColor, num, m_globalElementBackColor);
		if (m_elementNormal != null)
			m_elementNormal = PdVector.realloc(m_elementNormal, num, m_dimOfVectors);
		if (m_elementTexture != null) {
			PdVector [][] tex = new PdVector[num][];
			for (int i=0; i<num; i++)
				tex[i] = i < m_elementTexture.length && m_elementTexture[i] != null
					? m_elementTexture[i] : PdVector.realloc(null, dim, m_dimOfTextures);
			m_elementTexture = tex;
		}
		for (int i=0; i<m_vectorField.size(); i++) {
			PgVectorField vf = (PgVectorField)m_vectorField.elementAt(i);
			// Only element-based vector fields follow the number of elements.
			if (vf.getBasedOn() == PgVectorField.ELEMENT_BASED)
				vf.setNumVectors(num);
		}
	}
	/** Array of the elements (the stored one). */
	public PiVector[] getElements() {
		return m_element;
	}
	/** Element with the given index (the stored vector). */
	public PiVector getElement(int ind) {
		return m_element[ind];
	}
	/** Copy the vertex indices of the vector into the element with the given index. */
	public boolean setElement(int ind, PiVector element) {
		// The index is checked against the count, not the array length.
		if (ind < 0 || ind >= m_numElements) {
			PsDebug.warning("index = "+ind+" out of range", this);
			return false;
		}
		m_element[ind].copy(element);
		// With the same size the old neighbour indices stay. makeNeighbour is needed after
		// changing the vertices of an element.
		if (m_neighbour[ind].getSize() != element.getSize()) {
			m_neighbour[ind].setSize(element.getSize());
			m_neighbour[ind].setConstant(-1);
		}
		return true;
	}
	/**
	 * Copy the vertex indices of the given elements into the first of the stored ones, up to
	 * getNumElements(); the dimension of elements becomes their common size, or -1, and the
	 * neighbours are computed for the new elements.
	 */
	public void setElements(PiVector[] element) {
		if (element == null)
			return;
		// Entries past the count are ignored; the count is not increased.
		int n = Math.min(element.length, m_numElements);
		for (int i=0; i<n; i++)
			setElement(i, element[i]);
		assureDimOfElements();
		makeNeighbour();
	}
	/** Append a copy of the element; returns its index. */
	public int addElement(PiVector element) {
		int ind = m_numElements;
		setNumElements(ind+1);
		setElement(ind, element);
		// The dimension is checked again only when the new element's size differs from it.
		if (m_dimOfElements != element.getSize())
			assureDimOfElements();
		return ind;
	}
	/** Number of vertices of every element, -1 if they differ. */
	public int getDimOfElements() {
		return m_dimOfElements;
	}
	/** Set the number of vertices of every element; if it is positive, all elements and neighbours are resized to it. */
	public void setDimOfElements(int dim) {
		m_dimOfElements = dim;
		// Zero or -1 is only stored, and the elements are left as they are.
		if (dim <= 0)
			return;
		for (int i=0; i<m_numElements; i++) {
			m_element[i].setSize(dim);
			if (m_neighbour[i].getSize() != dim) {
				m_neighbour[i].setSize(dim);
				m_neighbour[i].setConstant(-1);
			}
		}
	}
	/** Set the dimension of elements to the common size of the elements, or -1 if sizes differ. */
	public void assureDimOfElements() {
		// With no elements the old dimension is kept.
		if (m_numElements == 0)
			return;
		int dim = m_element[0].getSize();
		for (int i=1; i<m_numElements; i++)
			if (m_element[i].getSize() != dim) {
				dim = -1;
				break;
			}
		m_dimOfElements = dim;
	}
	/** New array with the vertices (the stored vectors) of the element with the given index. */
	public PdVector[] getElementVertices(int ind) {
		int [] el = m_element[ind].m_data;
		PdVector [] v = new PdVector[el.length];
		for (int k=0; k<el.length; k++)
			v[k] = m_vertex[el[k]];
		return v;
	}
	/** Set a tag of the element with the given index. */
	public void setTagElement(int ind, int tag) {
		m_element[ind].setTag(tag);
	}
	/** Clear a tag of the element with the given index. */
	public void clearTagElement(int ind, int tag) {
		m_element[ind].clearTag(tag);
	}
	/** Whether the element with the given index has the tag. */
	public boolean hasTagElement(int ind, int tag) {
		return m_element[ind].hasTag(tag);
	}
	/** Whether the vertices are the corners of the elements (conforming) or edge midpoints. */
	public boolean isConforming() {
		return m_bConforming;
	}
	/** Set whether the vertices are the corners of the elements (conforming) or edge midpoints. */
	public void setConforming(boolean flag) {
		m_bConforming = flag;
	}

	// ---- neighbours ----

	/** Array of the neighbours (the stored one). */
	public PiVector[] getNeighbours() {
		return m_neighbour;
	}
	/** Neighbours of the element with the given index (the stored vector). */
	public PiVector getNeighbour(int ind) {
		return m_neighbour[ind];
	}
	/** Copy the given neighbours into the first of the stored ones, up to getNumElements(). */
	public void setNeighbours(PiVector[] neighbour) {
		if (neighbour == null)
			return;
		int n = Math.min(neighbour.length, m_numElements);
		for (int i=0; i<n; i++)
			m_neighbour[i].copy(neighbour[i]);
	}
	/**
	 * Compute the neighbours: neighbour j of an element is the element sharing its edge from
	 * vertex j+1 to vertex j+2; -1 if no other element has that edge, or more than one has.
	 */
	public void makeNeighbour() {
		// Each map entry holds the first element with the edge, its local edge, and how many
		// element edges share it.
		HashMap edges = new HashMap();
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			int n = el.length;
			// Every neighbour vector is resized to its element and cleared, so stale links
			// disappear.
			m_neighbour[i].setSize(n);
			m_neighbour[i].setConstant(-1);
			for (int j=0; j<n; j++) {
				int a = el[(j+1)%n], b = el[(j+2)%n];
				// An edge between a vertex and itself gets no neighbour.
				if (a == b)
					continue;
				Long key = edgeKey(a, b);
				int [] found = (int [])edges.get(key);
				if (found == null)
					edges.put(key, new int[] {i, j, 1});
				else
					found[2]++;
			}
		}
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			int n = el.length;
			for (int j=0; j<n; j++) {
				int a = el[(j+1)%n], b = el[(j+2)%n];
				if (a == b)
					continue;
				int [] found = (int [])edges.get(edgeKey(a, b));
				// Edges of one element (boundary) or of three or more stay -1. The first element
				// is linked from the second, both ways. For an edge of elements 3 and 7, element 7
				// sets neighbour 3 and element 3 gets 7 back.
				if (found[2] != 2 || (found[0] == i && found[1] == j))
					continue;
				// the first element with this edge is linked from here, and back to this one
				m_neighbour[i].m_data[j] = found[0];
				m_neighbour[found[0]].m_data[found[1]] = i;
			}
		}
	}
	/** Key of the undirected edge between vertices a and b. */
	private static Long edgeKey(int a, int b) {
		return new Long(a < b ? ((long)a << 32) | b : ((long)b << 32) | a);
	}
	/**
	 * Local index, in the neighbour across local edge locEdge of element elem, of the vertex
	 * before the shared edge: the neighbour's local edge with that index is the shared edge.
	 * -1 if there is no neighbour there.
	 */
	public int getOppVertexLocInd(int elem, int locEdge) {
		// In a triangle the result is the neighbour's vertex opposite the shared edge, since local
		// edge k runs from vertex k+1 to k+2.
		int nb = m_neighbour[elem].m_data[locEdge];
		if (nb < 0)
			return -1;
		int [] el = m_element[elem].m_data;
		int n = el.length;
		int a = el[(locEdge+1)%n], b = el[(locEdge+2)%n];
		int [] ne = m_element[nb].m_data;
		int m = ne.length;
		for (int k=0; k<m; k++) {
			int c = ne[(k+1)%m], d = ne[(k+2)%m];
			if ((c == a && d == b) || (c == b && d == a))
				return k;
		}
		// Also -1 if the neighbour does not hold the edge.
		return -1;
	}
	/**
	 * List of the edges of the elements, each undirected edge once, running as in the first
	 * element that has it.
	 */
	public PgElementEdge[] getEdgeList() {
		HashSet seen = new HashSet();
		Vector list = new Vector();
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			int n = el.length;
			for (int j=0; j<n; j++) {
				int a = el[(j+1)%n], b = el[(j+2)%n];
				// add returns false for an edge already listed, so only the first element's
				// direction is kept.
				if (a == b || !seen.add(edgeKey(a, b)))
					continue;
				list.addElement(new PgElementEdge(a, b));
			}
		}
		PgElementEdge [] edges = new PgElementEdge[list.size()];
		list.copyInto(edges);
		return edges;
	}

	// ---- colours, normals, textures ----

	/** Array of element colours (the stored one), null if none. */
	public Color[] getElementColors() {
		return m_elementColor;
	}
	/** Set a copy of the given element colours; null removes them. */
	public void setElementColors(Color[] color) {
		m_elementColor = copyColors(color, m_numElements, m_globalElementColor);
	}
	/** Colour of the element with the given index, the global element colour if elements have no colours. */
	public Color getElementColor(int ind) {
		if (m_elementColor == null)
			return m_globalElementColor;
		return m_elementColor[ind];
	}
	/** Set the colour of an element; element colours are allocated if missing. */
	public void setElementColor(int ind, Color color) {
		assureElementColors();
		m_elementColor[ind] = color;
	}
	/** Whether the elements have colours. */
	public boolean hasElementColors() {
		return m_elementColor != null;
	}
	/** Allocate element colours if missing, filled with the global element colour. */
	public void assureElementColors() {
		// The colours are also grown when the array is shorter than the count.
		if (m_elementColor == null || m_elementColor.length < m_numElements)
			m_elementColor = reallocColors(m_elementColor, m_numElements, m_globalElementColor);
	}
	/** Back colour of the element with the given index, the global back colour if elements have no back colours. */
	public Color getElementBackColor(int ind) {
		if (m_elementBackColor == null)
			return m_globalElementBackColor;
		return m_elementBackColor[ind];
	}
	/** Set the back colour of an element; back colours are allocated if missing. */
	public void setElementBackColor(int ind, Color color) {
		if (m_elementBackColor == null || m_elementBackColor.length < m_numElements)
			m_elementBackColor = reallocColors(m_elementBackColor, m_numElements, m_globalElementBackColor);
		m_elementBackColor[ind] = color;
	}
	/** Whether the elements have back colours. */
	public boolean hasElementBackColors() {
		return m_elementBackColor != null;
	}
	/** Colour of elements without own colour. */
	public Color getGlobalElementColor() {
		return m_globalElementColor;
	}
	/** Set the colour of elements without own colour. */
	public void setGlobalElementColor(Color color) {
		m_globalElementColor = color;
	}
	/** Array of element normals (the stored one), null if none. */
	public PdVector[] getElementNormals() {
		return m_elementNormal;
	}
	/** Normal of the element with the given index (the stored vector). */
	public PdVector getElementNormal(int ind) {
		return m_elementNormal[ind];
	}
	/** Set copies of the given vectors as element normals; null removes them. */
	public void setElementNormals(PdVector[] normal) {
		m_elementNormal = copyVectors(normal, m_numElements, m_dimOfVectors);
	}
	/**
	 * Compute the unit normals of the elements: the normalised sum of the unit normals of the
	 * corners of the element, oriented by the order of its vertices (counterclockwise seen from
	 * the normal). Coordinates past the third are ignored; planar vertices get normals along z.
	 */
	public void makeElementNormals() {
		// The normals are reallocated only when their count differs from the number of elements.
		if (m_elementNormal == null || m_elementNormal.length != m_numElements)
			m_elementNormal = PdVector.realloc(m_elementNormal, m_numElements, m_dimOfVectors);
		double [] n = new double[3];
		for (int i=0; i<m_numElements; i++) {
			elementNormal(i, n);
			PdVector nv = m_elementNormal[i];
			nv.setConstant(0.);
			// Normals shorter than 3 get the first coordinates; longer ones get zeros past the
			// third.
			for (int k=0; k<3 && k<nv.getSize(); k++)
				nv.m_data[k] = n[k];
		}
	}
	/** Unit normal of element ind into n (zero if degenerate), from the first three coordinates. */
	private void elementNormal(int ind, double [] n) {
		// For the triangle (0,0,0), (1,0,0), (0,1,0) every corner gives (0,0,1), so the normal is
		// (0,0,1).
		int [] el = m_element[ind].m_data;
		int size = el.length;
		n[0] = n[1] = n[2] = 0.;
		double [] u = new double[3], w = new double[3];
		for (int k=0; k<size; k++) {
			double [] a = m_vertex[el[k]].m_data;
			double [] b = m_vertex[el[(k+1)%size]].m_data;
			double [] c = m_vertex[el[(k+2)%size]].m_data;
			for (int d=0; d<3; d++) {
				u[d] = coord(a, d)-coord(b, d);
				w[d] = coord(c, d)-coord(b, d);
			}
			// corner normal (c-b) x (a-b) at vertex b
			double x = w[1]*u[2]-w[2]*u[1];
			double y = w[2]*u[0]-w[0]*u[2];
			double z = w[0]*u[1]-w[1]*u[0];
			double len = Math.sqrt(x*x+y*y+z*z);
			// Corners with collinear or repeated vertices add nothing.
			if (len == 0.)
				continue;
			n[0] += x/len;
			n[1] += y/len;
			n[2] += z/len;
		}
		double len = Math.sqrt(n[0]*n[0]+n[1]*n[1]+n[2]*n[2]);
		// If every corner is degenerate, n stays zero.
		if (len > 0.) {
			n[0] /= len;
			n[1] /= len;
			n[2] /= len;
		}
	}
	/** Coordinate d of a point, 0 past its dimension. */
	private static double coord(double [] p, int d) {
		return d < p.length ? p[d] : 0.;
	}
	/**
	 * Compute the unit vertex normals: at each vertex the sum of the unit normals of its
	 * elements, each weighted by the angle of the element at the vertex, normalised. Vertices in
	 * no element get zero normals.
	 */
	public boolean makeVertexNormals() {
		assureVertexNormals();
		double [][] sum = new double[m_numVertices][3];
		double [] n = new double[3];
		for (int i=0; i<m_numElements; i++) {
			elementNormal(i, n);
			int [] el = m_element[i].m_data;
			int size = el.length;
			for (int k=0; k<size; k++) {
				// The weight is the angle at el[k] between its previous and next vertex; a right
				// angle weighs pi/2.
				double angle = cornerAngle(m_vertex[el[(k+size-1)%size]], m_vertex[el[k]], m_vertex[el[(k+1)%size]]);
				for (int d=0; d<3; d++)
					sum[el[k]][d] += angle*n[d];
			}
		}
		for (int v=0; v<m_numVertices; v++) {
			double [] s = sum[v];
			double len = Math.sqrt(s[0]*s[0]+s[1]*s[1]+s[2]*s[2]);
			PdVector nv = m_vertexNormal[v];
			nv.setConstant(0.);
			for (int k=0; k<3 && k<nv.getSize(); k++)
				nv.m_data[k] = len > 0. ? s[k]/len : 0.;
		}
		return true;
	}
	/** Angle in radians at vertex b between the edges to a and c; 0 if an edge has length 0. */
	private static double cornerAngle(PdVector a, PdVector b, PdVector c) {
		double uu = 0., ww = 0., uw = 0.;
		// Uses the dimension of b; a and c must be at least as long.
		for (int d=0; d<b.m_data.length; d++) {
			double u = a.m_data[d]-b.m_data[d], w = c.m_data[d]-b.m_data[d];
			uu += u*u;
			ww += w*w;
			uw += u*w;
		}
		if (uu == 0. || ww == 0.)
			return 0.;
		// Rounding can push the cosine slightly past 1 or -1, where acos returns NaN, hence the
		// clamp.
		return Math.acos(Math.max(-1., Math.min(1., uw/Math.sqrt(uu*ww))));
	}
	/** Array of the texture coordinates of the element corners (the stored one), null if none. */
	public PdVector[][] getElementTextures() {
		return m_elementTexture;
	}
	/** Take the given array as texture coordinates of the element corners; null removes them. */
	public void setElementTextures(PdVector[][] texture) {
		// The array itself is kept, so later changes by the caller show here.
		m_elementTexture = texture;
	}
	/** Whether the elements have texture coordinates. */
	public boolean hasElementTextures() {
		return m_elementTexture != null;
	}
	/** Allocate texture coordinates of dimension getDimOfTextures() for each element corner, keeping existing ones that fit. */
	public void assureElementTextures() {
		PdVector [][] tex = new PdVector[m_numElements][];
		for (int i=0; i<m_numElements; i++) {
			PdVector [] old = m_elementTexture != null && i < m_elementTexture.length ? m_elementTexture[i] : null;
			tex[i] = PdVector.realloc(old, m_element[i].getSize(), m_dimOfTextures);
		}
		m_elementTexture = tex;
	}
	/** Texture image of the elements, null if none. */
	public PgTexture getTexture() {
		return m_texture;
	}
	/** Set the texture image of the elements. */
	public void setTexture(PgTexture texture) {
		m_texture = texture;
	}

	// ---- show flags ----

	/** Show or hide the elements. */
	public void showElements(boolean flag) {
		m_bShowElements = flag;
	}
	/** Whether the elements are shown. */
	public boolean isShowingElements() {
		return m_bShowElements;
	}
	/** Show or hide the edges. */
	public void showEdges(boolean flag) {
		m_bShowEdges = flag;
	}
	/** Show or hide the boundaries. */
	public void showBoundaries(boolean flag) {
		m_bShowBoundaries = flag;
	}
	/** Show the elements in their own colours or in the global colour. */
	public void showElementColors(boolean flag) {
		m_bShowElementColors = flag;
	}
	/** Whether the elements are shown in their own colours. */
	public boolean isShowingElementColors() {
		return m_bShowElementColors;
	}
	/** Show or hide the element texture. */
	public void showElementTexture(boolean flag) {
		m_bShowElementTexture = flag;
	}
	/** Show tagged elements highlighted or not. */
	public void showTaggedElements(boolean flag) {
		m_bShowTaggedElements = flag;
	}
	/** Whether tagged elements are shown highlighted. */
	public boolean isShowingTaggedElements() {
		return m_bShowTaggedElements;
	}

	// ---- measures ----

	/**
	 * Area of the element with the given index: the length of its vector area for vertices of
	 * dimension up to 3 (right for planar polygons, convex or not), the sum of the areas of its
	 * fan of triangles in higher dimensions.
	 */
	public double getAreaOfElement(int ind) {
		int [] el = m_element[ind].m_data;
		int n = el.length;
		// Fewer than three vertices enclose no area.
		if (n < 3)
			return 0.;
		double [] p0 = m_vertex[el[0]].m_data;
		// The unit square (0,0), (1,0), (1,1), (0,1) gives fan cross products 1 and 1, so the area
		// is 0.5*2 = 1. Signed parts of a non-convex planar polygon cancel.
		if (m_dim <= 3) {
			double x = 0., y = 0., z = 0.;
			for (int k=1; k<n-1; k++) {
				double [] a = m_vertex[el[k]].m_data, b = m_vertex[el[k+1]].m_data;
				double u0 = coord(a,0)-coord(p0,0), u1 = coord(a,1)-coord(p0,1), u2 = coord(a,2)-coord(p0,2);
				double w0 = coord(b,0)-coord(p0,0), w1 = coord(b,1)-coord(p0,1), w2 = coord(b,2)-coord(p0,2);
				x += u1*w2-u2*w1;
				y += u2*w0-u0*w2;
				z += u0*w1-u1*w0;
			}
			return 0.5*Math.sqrt(x*x+y*y+z*z);
		}
		// Here the fan triangle areas are unsigned and simply added.
		double area = 0.;
		for (int k=1; k<n-1; k++)
			area += triangleArea(m_vertex[el[0]], m_vertex[el[k]], m_vertex[el[k+1]]);
		return area;
	}
	/** Area of the triangle a, b, c in any dimension. */
	private static double triangleArea(PdVector a, PdVector b, PdVector c) {
		double uu = 0., ww = 0., uw = 0.;
		for (int d=0; d<a.m_data.length; d++) {
			double u = b.m_data[d]-a.m_data[d], w = c.m_data[d]-a.m_data[d];
			uu += u*u;
			ww += w*w;
			uw += u*w;
		}
		// ½·sqrt(|u|²|w|²-(u·w)²). The max guards a tiny negative from rounding. u=(1,0), w=(0,1)
		// gives 0.5.
		return 0.5*Math.sqrt(Math.max(0., uu*ww-uw*uw));
	}
	/**
	 * L2 (mass) matrix of the piecewise linear functions on the vertices: for each triangle of
	 * area A (polygons are split into a fan of triangles), A/6 on the diagonal and A/12 between
	 * its different vertices. The given matrix is filled, or a new one if it is null.
	 */
	public PdMatrix getL2Matrix(PdMatrix matrix) {
		if (matrix == null)
			matrix = new PdMatrix(m_numVertices);
		else
			matrix.setSize(m_numVertices);
		// The previous contents of a given matrix are discarded.
		matrix.setConstant(0.);
		double [][] m = matrix.m_data;
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			for (int k=1; k<el.length-1; k++) {
				int [] t = {el[0], el[k], el[k+1]};
				double a = triangleArea(m_vertex[t[0]], m_vertex[t[1]], m_vertex[t[2]]);
				for (int r=0; r<3; r++)
					for (int c=0; c<3; c++)
						m[t[r]][t[c]] += r == c ? a/6. : a/12.;
			}
		}
		return matrix;
	}

	// ---- boundaries ----

	/** Stored boundary polygons; an empty array if none are stored. */
	public PgBndPolygon[] getBoundaries() {
		// With none stored, each call returns a new empty array.
		return m_boundary == null ? new PgBndPolygon[0] : m_boundary;
	}
	/** Store the given boundary polygons; null removes them. */
	public void setBoundary(PgBndPolygon[] boundary) {
		m_boundary = boundary;
	}
	/** Number of stored boundary polygons. */
	public int getNumBoundaries() {
		return m_boundary == null ? 0 : m_boundary.length;
	}
	/** Whether boundary polygons are stored. */
	public boolean hasBoundary() {
		return m_boundary != null && m_boundary.length > 0;
	}
	/** Remove the stored boundary polygons. */
	public void removeBoundaries() {
		m_boundary = null;
	}
	/**
	 * Rebuild the stored boundary polygons from the edges that belong to one element only (the
	 * argument, 0 at every caller, selects no variant). See makeBoundaries.
	 */
	public void assureBoundary(int type) {
		// Replaces any stored polygons. With no boundary edges an empty array is stored, and
		// hasBoundary reports false.
		m_boundary = makeBoundaries();
	}
	/**
	 * Store the boundary of a grid made by makeQuadrConn(numU, numV): one closed polygon around
	 * the grid.
	 */
	public void makeQuadrBnd(int numU, int numV) {
		// The polygons come from the stored elements, as makeBoundaries builds them.
		m_boundary = makeBoundaries();
	}
	/**
	 * Boundary polygons of the elements: chains of the edges that belong to one element only, each
	 * with its vertex indices in order (the first repeated at the end for a closed loop) and, for
	 * edge k from vertex k to vertex k+1, the index of its element. A loop runs as the edges run
	 * in their elements. The stored neighbours are not used.
	 */
	public PgBndPolygon[] makeBoundaries() {
		HashMap count = new HashMap();
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			int n = el.length;
			for (int j=0; j<n; j++) {
				int a = el[j], b = el[(j+1)%n];
				if (a == b)
					continue;
				Long key = edgeKey(a, b);
				Integer c = (Integer)count.get(key);
				// Edges are counted undirected; a boundary edge is one that appears exactly once.
				count.put(key, new Integer(c == null ? 1 : c.intValue()+1));
			}
		}
		// boundary edges as {from, to, element}, and the boundary edges at each vertex
		Vector edge = new Vector();
		HashMap atVertex = new HashMap();
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			int n = el.length;
			for (int j=0; j<n; j++) {
				int a = el[j], b = el[(j+1)%n];
				// Edges used by two or more elements are not boundary edges.
				if (a == b || ((Integer)count.get(edgeKey(a, b))).intValue() != 1)
					continue;
				Integer e = new Integer(edge.size());
				edge.addElement(new int[] {a, b, i});
				// Each vertex lists the boundary edges that touch it.
				addTo(atVertex, a, e);
				addTo(atVertex, b, e);
			}
		}
		boolean [] used = new boolean[edge.size()];
		Vector polygons = new Vector();
		// chains start at vertices with an odd number of boundary edges, then the closed loops
		for (int pass=0; pass<2; pass++) {
			for (int e=0; e<edge.size(); e++) {
				if (used[e])
					continue;
				int [] ed = (int [])edge.elementAt(e);
				int start = ed[0];
				if (pass == 0) {
					// An open chain starts at an end of odd degree, so it is walked whole rather
					// than from its middle. If both ends are even, the edge is left for pass 1.
					if (((Vector)atVertex.get(new Integer(ed[0]))).size()%2 == 1)
						start = ed[0];
					else if (((Vector)atVertex.get(new Integer(ed[1]))).size()%2 == 1)
						start = ed[1];
					else
						continue;
				}
				PiVector vertexInd = new PiVector(0);
				PiVector elementInd = new PiVector(0);
				int cur = start;
				int next = e;
				vertexInd.setEntry(0, cur);
				while (next >= 0) {
					used[next] = true;
					int [] ne = (int [])edge.elementAt(next);
					// Steps to the other end of the edge.
					cur = ne[0] == cur ? ne[1] : ne[0];
					elementInd.setEntry(elementInd.getSize(), ne[2]);
					vertexInd.setEntry(vertexInd.getSize(), cur);
					next = -1;
					Vector at = (Vector)atVertex.get(new Integer(cur));
					// In pass 1 a loop ends back at its start, so the start is repeated at the
					// end. A chain in pass 0 ends where no unused edge remains.
					if (cur == start && pass == 1)
						break;
					// The first unused edge is taken. Where loops touch at a vertex, the path
					// depends on the order of the edges.
					for (int k=0; k<at.size(); k++) {
						int cand = ((Integer)at.elementAt(k)).intValue();
						if (!used[cand]) {
							next = cand;
							break;
						}
					}
				}
				// A single triangle 0, 1, 2 has all degrees even, so it yields one loop 0, 1, 2, 0
				// with element 0 on each edge.
				PgBndPolygon bnd = new PgBndPolygon(this);
				bnd.setNumVertices(vertexInd.getSize());
				bnd.getVertexInd().copy(vertexInd);
				bnd.getElementInd().copy(elementInd);
				bnd.assignVertices();
				polygons.addElement(bnd);
			}
		}
		PgBndPolygon [] res = new PgBndPolygon[polygons.size()];
		polygons.copyInto(res);
		return res;
	}
	/** Add value to the vector of the map at key, creating the vector. */
	private static void addTo(HashMap map, int key, Integer value) {
		Integer k = new Integer(key);
		Vector v = (Vector)map.get(k);
		if (v == null) {
			v = new Vector();
			map.put(k, v);
		}
		v.addElement(value);
	}
	/** Flags of the vertices on an edge that belongs to one element only. */
	private boolean[] boundaryVertices() {
		HashMap count = new HashMap();
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			int n = el.length;
			for (int j=0; j<n; j++) {
				int a = el[j], b = el[(j+1)%n];
				if (a == b)
					continue;
				Long key = edgeKey(a, b);
				Integer c = (Integer)count.get(key);
				count.put(key, new Integer(c == null ? 1 : c.intValue()+1));
			}
		}
		// Vertices in no boundary edge, or unused, stay false.
		boolean [] bnd = new boolean[m_numVertices];
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			int n = el.length;
			for (int j=0; j<n; j++) {
				int a = el[j], b = el[(j+1)%n];
				if (a != b && ((Integer)count.get(edgeKey(a, b))).intValue() == 1)
					bnd[a] = bnd[b] = true;
			}
		}
		return bnd;
	}
	/** Give tag 13 to the vertices on the boundary (an edge of one element only), clear it on the others. */
	public void markBoundary() {
		boolean [] bnd = boundaryVertices();
		for (int v=0; v<m_numVertices; v++) {
			if (bnd[v])
				m_vertex[v].setTag(13);
			else
				m_vertex[v].clearTag(13);
		}
	}
	/** Number of vertices on the boundary, those that markBoundary tags. */
	public int getNumBoundaryVertices() {
		boolean [] bnd = boundaryVertices();
		int num = 0;
		for (int v=0; v<m_numVertices; v++)
			if (bnd[v])
				num++;
		return num;
	}
	/** Recompute the element indices of the stored boundary polygons; they are removed if one fails. */
	private void remakeBoundaryElements() {
		// If one polygon has an edge in no element, all stored polygons are removed.
		if (!hasBoundary())
			return;
		for (int i=0; i<m_boundary.length; i++)
			if (!m_boundary[i].makeElementInd()) {
				removeBoundaries();
				return;
			}
	}

	// ---- connectivity of grids ----

	/**
	 * Quadrilaterals of a grid of numU x numV vertices, vertex (i,j) at index i*numV+j: element
	 * (i,j) is (i,j), (i+1,j), (i+1,j+1), (i,j+1). Sets the number of elements and the neighbours.
	 */
	public void makeQuadrConn(int numU, int numV) {
		// numU=3 and numV=2 give 2 elements, the first being 0, 2, 3, 1. Fewer than 2 vertices in
		// a direction give no elements.
		int nu = Math.max(numU-1, 0), nv = Math.max(numV-1, 0);
		// Set before setNumElements so new elements get 4 entries; setDimOfElements then resizes
		// the existing ones.
		m_dimOfElements = 4;
		setNumElements(nu*nv);
		setDimOfElements(4);
		int ind = 0;
		for (int i=0; i<nu; i++)
			for (int j=0; j<nv; j++) {
				int [] el = m_element[ind++].m_data;
				el[0] = i*numV+j;
				el[1] = (i+1)*numV+j;
				el[2] = (i+1)*numV+j+1;
				el[3] = i*numV+j+1;
			}
		makeNeighbour();
	}
	/**
	 * Quadrilaterals of a cylinder of numU rings of numV vertices, vertex j of ring i at index
	 * i*numV+j, each ring closed: element (i,j) is (i,j), (i,j+1), (i+1,j+1), (i+1,j) with j+1
	 * taken mod numV. Sets the number of elements and the neighbours.
	 */
	public void makeCylinderConn(int numU, int numV) {
		// numU=2 and numV=3 give 3 elements, the last being 2, 0, 3, 5. numV 0 gives no elements,
		// so the mod is never reached.
		int nu = Math.max(numU-1, 0);
		m_dimOfElements = 4;
		setNumElements(nu*numV);
		setDimOfElements(4);
		int ind = 0;
		for (int i=0; i<nu; i++)
			for (int j=0; j<numV; j++) {
				int [] el = m_element[ind++].m_data;
				el[0] = i*numV+j;
				el[1] = i*numV+(j+1)%numV;
				el[2] = (i+1)*numV+(j+1)%numV;
				el[3] = (i+1)*numV+j;
			}
		makeNeighbour();
	}

	// ---- changing the mesh ----

	/**
	 * Split every element with more than three vertices into a fan of triangles from its first
	 * vertex; the triangles keep the colours, normals, texture coordinates and element vectors of
	 * their element. Neighbours are recomputed. Returns false if nothing had to be split.
	 */
	public static boolean triangulate(PgElementSet geom) {
		int ne = geom.m_numElements;
		int num = 0;
		boolean split = false;
		for (int i=0; i<ne; i++) {
			int n = geom.m_element[i].getSize();
			// A pentagon counts 3 triangles: (0,1,2), (0,2,3), (0,3,4).
			num += n > 3 ? n-2 : 1;
			split |= n > 3;
		}
		// If nothing needs splitting, only the dimension is checked; the elements stay.
		if (!split) {
			if (geom.m_dimOfElements != 3)
				geom.assureDimOfElements();
			return false;
		}
		PiVector [] element = new PiVector[num];
		int [] from = new int[num];
		int [] first = new int[num];
		int t = 0;
		for (int i=0; i<ne; i++) {
			int [] el = geom.m_element[i].m_data;
			if (el.length <= 3) {
				// Elements of up to three vertices are copied whole. Their first stays 0, so their
				// texture is copied whole too.
				element[t] = PiVector.copyNew(geom.m_element[i]);
				from[t++] = i;
				continue;
			}
			for (int k=1; k<el.length-1; k++) {
				element[t] = new PiVector(3);
				element[t].set(el[0], el[k], el[k+1]);
				// Fan triangle k uses the element corners 0, k and k+1.
				first[t] = k;
				from[t++] = i;
			}
		}
		// Attributes are saved before the fields are cleared below.
		Color [] color = geom.m_elementColor;
		Color [] backColor = geom.m_elementBackColor;
		PdVector [] normal = geom.m_elementNormal;
		PdVector [][] texture = geom.m_elementTexture;
		Vector vf = geom.m_vectorField;
		PdVector [][] vector = new PdVector[vf.size()][];
		for (int k=0; k<vector.length; k++) {
			PgVectorField f = (PgVectorField)vf.elementAt(k);
			// Element fields with fewer vectors than elements are not carried over.
			if (f.getBasedOn() == PgVectorField.ELEMENT_BASED && f.getNumVectors() >= ne)
				vector[k] = PdVector.copyNew(f.getVectors(), ne);
		}
		// Clearing makes setNumElements build every element fresh. It also stops the old colour
		// and normal arrays from being grown.
		geom.m_numElements = 0;
		geom.m_element = new PiVector[0];
		geom.m_neighbour = new PiVector[0];
		geom.m_elementColor = null;
		geom.m_elementBackColor = null;
		geom.m_elementNormal = null;
		geom.m_elementTexture = null;
		geom.setNumElements(num);
		// This also sets the dimension, 3 if every element is now a triangle.
		geom.setElements(element);
		for (int j=0; j<num; j++) {
			int i = from[j];
			if (color != null)
				geom.setElementColor(j, color[i]);
			if (backColor != null)
				geom.setElementBackColor(j, backColor[i]);
			for (int k=0; k<vector.length; k++)
				if (vector[k] != null)
					((PgVectorField)vf.elementAt(k)).getVector(j).copyArray(vector[k][i]);
		}
		if (normal != null) {
			geom.m_elementNormal = PdVector.realloc(null, num, geom.m_dimOfVectors);
			for (int j=0; j<num; j++)
				geom.m_elementNormal[j].copy(normal[from[j]]);
		}
		if (texture != null) {
			geom.m_elementTexture = new PdVector[num][];
			for (int j=0; j<num; j++) {
				PdVector [] tex = texture[from[j]];
				if (tex == null)
					continue;
				if (first[j] == 0)
					geom.m_elementTexture[j] = PdVector.copyNew(tex, tex.length);
				else if (first[j]+1 < tex.length)
					geom.m_elementTexture[j] = new PdVector[] {PdVector.copyNew(tex[0]),
						PdVector.copyNew(tex[first[j]]), PdVector.copyNew(tex[first[j]+1])};
			}
		}
		geom.makeNeighbour();
		// Element numbers have changed, so the boundary element indices are found again.
		geom.remakeBoundaryElements();
		return true;
	}
	/**
	 * Move the elements and their attributes to new places: element i goes to map[i], or is
	 * dropped if map[i] is -1; numNew is the new number of elements. Neighbour indices and the
	 * element indices of boundary polygons are renumbered, dropped elements become -1.
	 */
	protected void permuteElements(int [] map, int numNew) {
		// Every new index must receive exactly one element; an unfilled slot leaves a null that
		// fails below.
		int n = m_numElements;
		PiVector [] element = new PiVector[numNew];
		PiVector [] neighbour = new PiVector[numNew];
		Color [] color = m_elementColor == null ? null : new Color[numNew];
		Color [] backColor = m_elementBackColor == null ? null : new Color[numNew];
		PdVector [] normal = m_elementNormal == null ? null : new PdVector[numNew];
		PdVector [][] texture = m_elementTexture == null ? null : new PdVector[numNew][];
		PgVectorField [] vf = new PgVectorField[m_vectorField.size()];
		PdVector [][] vector = new PdVector[vf.length][];
		for (int k=0; k<vf.length; k++) {
			vf[k] = (PgVectorField)m_vectorField.elementAt(k);
			if (vf[k].getBasedOn() == PgVectorField.ELEMENT_BASED && vf[k].getNumVectors() >= n)
				vector[k] = new PdVector[numNew];
		}
		for (int i=0; i<n; i++) {
			int j = map[i];
			if (j < 0)
				continue;
			element[j] = m_element[i];
			// Neighbour vectors are moved, not copied, and renumbered in place below.
			neighbour[j] = m_neighbour[i];
			if (color != null)
				color[j] = m_elementColor[i];
			if (backColor != null)
				backColor[j] = m_elementBackColor[i];
			if (normal != null)
				normal[j] = m_elementNormal[i];
			if (texture != null && i < m_elementTexture.length)
				texture[j] = m_elementTexture[i];
			for (int k=0; k<vf.length; k++)
				if (vector[k] != null)
					vector[k][j] = vf[k].m_vector[i];
		}
		for (int j=0; j<numNew; j++) {
			int [] nb = neighbour[j].m_data;
			for (int k=0; k<nb.length; k++)
				if (nb[k] >= 0)
					nb[k] = nb[k] < n ? map[nb[k]] : -1;
		}
		m_numElements = numNew;
		m_element = element;
		m_neighbour = neighbour;
		m_elementColor = color;
		m_elementBackColor = backColor;
		m_elementNormal = normal;
		m_elementTexture = texture;
		for (int k=0; k<vf.length; k++)
			if (vector[k] != null)
				vf[k].setVectorArray(vector[k]);
		// Only the element indices of boundary polygons are renumbered; their vertex indices stay.
		if (hasBoundary())
			for (int b=0; b<m_boundary.length; b++) {
				PiVector ei = m_boundary[b].getElementInd();
				for (int k=0; k<ei.getSize(); k++)
					if (ei.m_data[k] >= 0)
						ei.m_data[k] = ei.m_data[k] < n ? map[ei.m_data[k]] : -1;
			}
	}
	/** Remove the elements with tag 2; returns the number removed. */
	public int removeMarkedElements() {
		int [] map = new int[m_numElements];
		int num = 0;
		for (int i=0; i<m_numElements; i++)
			map[i] = m_element[i].hasTag(2) ? -1 : num++;
		int removed = m_numElements-num;
		if (removed > 0)
			permuteElements(map, num);
		return removed;
	}
	/**
	 * Remove the vertices that no element uses; the elements and the boundary polygons are
	 * renumbered (boundary entries of removed vertices are dropped). Returns the number removed.
	 */
	public int removeUnusedVertices() {
		boolean [] used = new boolean[m_numVertices];
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			for (int k=0; k<el.length; k++)
				if (el[k] >= 0 && el[k] < m_numVertices)
					used[el[k]] = true;
		}
		int [] map = new int[m_numVertices];
		int num = 0;
		for (int v=0; v<m_numVertices; v++)
			map[v] = used[v] ? num++ : -1;
		int removed = m_numVertices-num;
		if (removed == 0)
			return 0;
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			for (int k=0; k<el.length; k++)
				if (el[k] >= 0 && el[k] < map.length)
					el[k] = map[el[k]];
		}
		permuteVertices(map, num);
		if (hasBoundary())
			for (int b=0; b<m_boundary.length; b++) {
				PgBndPolygon bnd = m_boundary[b];
				PiVector vi = bnd.getVertexInd();
				int m = 0;
				for (int k=0; k<bnd.getNumVertices(); k++) {
					int v = vi.m_data[k];
					// Boundary entries of removed vertices are dropped, and later entries move up.
					if (v >= 0 && v < map.length && map[v] >= 0)
						vi.m_data[m++] = map[v];
				}
				bnd.setNumVertices(m);
				bnd.assignVertices();
			}
		return removed;
	}
	/**
	 * Flip edges between two triangles to make better shaped triangles: an edge is flipped if
	 * the two angles opposite it sum to more than 180 degrees and the two angles opposite the
	 * flipped edge sum to less, as long as that edge is not there yet. Repeats until no edge
	 * is flipped. Only triangles are touched; boundary element indices are recomputed.
	 * Returns the number of flips.
	 */
	public int flipEdges() {
		// Existing edges are collected so a flip never creates an edge already present.
		HashSet edges = new HashSet();
		for (int i=0; i<m_numElements; i++) {
			int [] el = m_element[i].m_data;
			for (int k=0; k<el.length; k++)
				edges.add(edgeKey(el[k], el[(k+1)%el.length]));
		}
		int flips = 0;
		boolean changed = true;
		// At most m_numElements+1 passes, so flipping always ends.
		for (int pass=0; changed && pass<m_numElements+1; pass++) {
			changed = false;
			for (int i=0; i<m_numElements; i++) {
				if (m_element[i].getSize() != 3)
					continue;
				for (int j=0; j<3; j++) {
					if (flipEdge(i, j, edges)) {
						flips++;
						changed = true;
					}
				}
			}
		}
		if (flips > 0)
			remakeBoundaryElements();
		return flips;
	}
	/** Flip the edge across local edge j of triangle i if it improves the triangles; see flipEdges. */
	private boolean flipEdge(int i, int j, HashSet edges) {
		// Local edge j runs from q to r, so p is the vertex of triangle i opposite the shared
		// edge.
		int k = m_neighbour[i].m_data[j];
		if (k < 0 || k == i || m_element[k].getSize() != 3)
			return false;
		int [] t1 = m_element[i].m_data;
		int p = t1[j], q = t1[(j+1)%3], r = t1[(j+2)%3];
		int [] t2 = m_element[k].m_data;
		int m = -1;
		for (int l=0; l<3; l++)
			if (t2[l] != q && t2[l] != r)
				m = l;
		// Triangle k must hold both q and r; m is its vertex opposite them.
		if (m < 0 || indexOf(t2, q) < 0 || indexOf(t2, r) < 0)
			return false;
		int s = t2[m];
		// s equal to p would be a doubled triangle.
		if (s == p || edges.contains(edgeKey(p, s)))
			return false;
		double oldSum = cornerAngle(m_vertex[q], m_vertex[p], m_vertex[r])+cornerAngle(m_vertex[q], m_vertex[s], m_vertex[r]);
		double newSum = cornerAngle(m_vertex[p], m_vertex[q], m_vertex[s])+cornerAngle(m_vertex[p], m_vertex[r], m_vertex[s]);
		// Angles opposite the edge summing past pi is the usual Delaunay test. The 1e-10 margin
		// keeps nearly cocircular quadrilaterals from flipping back and forth.
		if (oldSum <= Math.PI+1.e-10 || newSum >= oldSum)
			return false;
		// neighbours outside the quadrilateral p,q,s,r, indexed by the opposite vertex
		int [] n1 = m_neighbour[i].m_data;
		int [] n2 = m_neighbour[k].m_data;
		int nPQ = n1[(j+2)%3];						// across (p,q) in triangle i
		int nRP = n1[(j+1)%3];						// across (r,p)
		int nQS = n2[indexOf(t2, r)];				// across (q,s) in triangle k
		int nSR = n2[indexOf(t2, q)];				// across (s,r)
		// triangle i becomes (p,q,s), triangle k becomes (p,s,r), both oriented as triangle i was
		m_element[i].set(p, q, s);
		m_element[k].set(p, s, r);
		// Local edges of (p,q,s): (q,s), (s,p), (p,q). Local edges of (p,s,r): (s,r), (r,p),
		// (p,s).
		m_neighbour[i].set(nQS, k, nPQ);
		m_neighbour[k].set(nSR, nRP, i);
		// nQS and nRP change sides, so their own links must point to the new triangle. nPQ and nSR
		// keep theirs.
		replaceNeighbour(nQS, q, s, i);
		replaceNeighbour(nRP, r, p, k);
		edges.remove(edgeKey(q, r));
		edges.add(edgeKey(p, s));
		return true;
	}
	/** Position of value in the array, -1 if absent. */
	private static int indexOf(int [] arr, int value) {
		for (int l=0; l<arr.length; l++)
			if (arr[l] == value)
				return l;
		return -1;
	}
	/** Make newNb the neighbour of element elem across its edge between vertices a and b. */
	private void replaceNeighbour(int elem, int a, int b, int newNb) {
		if (elem < 0)
			return;
		int [] el = m_element[elem].m_data;
		int n = el.length;
		for (int l=0; l<n; l++) {
			int c = el[(l+1)%n], d = el[(l+2)%n];
			if ((c == a && d == b) || (c == b && d == a)) {
				m_neighbour[elem].m_data[l] = newNb;
				return;
			}
		}
	}

	// ---- copying ----

	/**
	 * Copy another geometry into this one: the point set data as PgPointSet.copy, and if it is an
	 * element set also its elements, neighbours, element colours, normals and textures, boundary
	 * polygons and display attributes. Vector fields are not copied.
	 */
	public void copy(PgGeometry geom) {
		super.copy(geom);
		// Copying from itself returns after the point set part.
		if (!(geom instanceof PgElementSet) || geom == this)
			return;
		PgElementSet es = (PgElementSet)geom;
		copyElementSet(es);
		m_elementNormal = copyVectors(es.m_elementNormal, m_numElements, m_dimOfVectors);
		m_elementBackColor = copyColors(es.m_elementBackColor, m_numElements, es.m_globalElementBackColor);
		m_elementTexture = null;
		if (es.m_elementTexture != null) {
			m_elementTexture = new PdVector[es.m_elementTexture.length][];
			for (int i=0; i<m_elementTexture.length; i++)
				if (es.m_elementTexture[i] != null)
					m_elementTexture[i] = PdVector.copyNew(es.m_elementTexture[i], es.m_elementTexture[i].length);
		}
		// The texture image is shared; texture coordinates are copied per element.
		m_texture = es.m_texture;
		m_boundary = null;
		if (es.m_boundary != null) {
			m_boundary = new PgBndPolygon[es.m_boundary.length];
			for (int b=0; b<m_boundary.length; b++) {
				// New polygons belong to this set and copy the indices; the constraints stay
				// shared.
				m_boundary[b] = new PgBndPolygon(this);
				m_boundary[b].copy(es.m_boundary[b]);
			}
		}
		m_globalElementColor = es.m_globalElementColor;
		m_globalElementBackColor = es.m_globalElementBackColor;
		m_bShowElements = es.m_bShowElements;
		m_bShowEdges = es.m_bShowEdges;
		m_bShowBoundaries = es.m_bShowBoundaries;
		m_bShowElementColors = es.m_bShowElementColors;
		m_bShowElementTexture = es.m_bShowElementTexture;
		m_bShowTaggedElements = es.m_bShowTaggedElements;
	}
	/**
	 * Copy the elements of another element set: number and dimension of elements, elements,
	 * neighbours, element colours and the conforming flag; the vertices stay.
	 */
	public void copyElementSet(PgElementSet geom) {
		copyConnectivity(geom);
		m_bConforming = geom.m_bConforming;
		m_elementColor = copyColors(geom.m_elementColor, m_numElements, geom.m_globalElementColor);
	}
	/** Copy number and dimension of elements, the elements and the neighbours of another element set; the vertices stay. */
	public void copyConnectivity(PgElementSet geom) {
		// Copying from itself would reset and recopy its own vectors.
		if (geom == this)
			return;
		// Set before setNumElements so new elements are created with this size.
		m_dimOfElements = geom.m_dimOfElements;
		setNumElements(geom.m_numElements);
		for (int i=0; i<m_numElements; i++) {
			m_element[i].copy(geom.m_element[i]);
			m_neighbour[i].copy(geom.m_neighbour[i]);
		}
	}
}
