package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * PgPolygonOnElementSet is a "polygon" on a barycentric finite element set (mesh), where the 
 * polygon is described in barycentric coordinates.
 */
public class PgPolygonOnElementSet extends PsObject {
	
	/* 
	 * useful predefined constants
	 */
	
	/** accuracy for barycentric calculations */
	public static double BARYEPS = 0.005;
	
	
	/**
	 * Accuracy for barycentric coordinates (if |coord| < eps, then coord is considered == 0).
	 */
	public double m_eps = BARYEPS;
	
	/**
	 * Geometry the barycentric points lie on.
	 */
	protected PgElementSet m_geom;
	
	/**
	 * Maximum number of vertices for which memory is currently allocated for this polygon.
	 */
	protected int m_maxNum;

	/**
	 * Number of current vertices.
	 */
	protected int m_size;
	
	/** 
	 * Element indices associated with each barycentric point.
	 */
	protected PiVector m_elem;
	
	/** 
	 * Barycentric points on the geometry m_geom.
	 */
	protected PdBary[] m_pos;
	

	//--------------------------------------------------------------------------
	// get/set-handling methods
	//--------------------------------------------------------------------------
	
	/**
	 * Set the accuracy for barycentric coordinates, the absolute value of s is used.
	 */
	public void setAccuracy(double s) {
		m_eps = Math.abs(s);
	}
	
	/**
	 * Set the number of vertices. If their previous number was smaller, new memory will be allocated.
	 */
	public void setNumVertices(int num) {
		// Storage only grows; shrinking just lowers m_size and keeps the arrays.
		if(num > m_maxNum)
			setMaxNumVertices(num);
		m_size = num;
	}
	
	/**
	 * Set a new maximum for the number of vertices.
	 */
	protected void setMaxNumVertices(int num) {
		m_maxNum = num;
		// m_elem is resized alongside m_pos so both always hold m_maxNum entries.
		m_elem.setSize(num);
			
		// allocate memory
		PdBary[] pos = m_pos;
		m_pos = new PdBary[num];
		int i = 0;
		if(pos != null) {
			// Existing positions are reused up to the new size so earlier data survives growth;
			// null slots and new slots get fresh 3-coordinate points.
			for(; i < pos.length && i < num; i++) {
				if(pos[i] == null)
					m_pos[i] = new PdBary(3);
				else
					m_pos[i] = pos[i];
			}
		}
		for(; i < num; i++)
			m_pos[i]= new PdBary(3);
	}
	
	/**
	 * Set the barycentric geometry/mesh on which the polygon lies.
	 */
	public void setGeometry(PgElementSet geom) {
		m_geom = geom;
	}
	
	/**
	 * Get the barycentric geometry/mesh on which the polygon lies.
	 */
	public PgElementSet getGeometry() {
		return m_geom;
	}
	
	
	/**
	 * Get the number of vertices in the polygon.
	 */
	public int getNumVertices() {
		return m_size;
	}

	/**
	 * Get an initialized polygon which indicates the position on the barycentrically given m_geom.
	 */
	public PgPolygon getPolygon() {
		if(m_geom == null) {
			PsDebug.warning("Missing element set.");
			return null;
		}
		PgPolygon poly = new PgPolygon(((PgGeometry)m_geom).getDimOfVertices());
		getPolygon(poly);
		return poly;
	}
	
	/**
	 * Get the polygon indicating the poisition on the barycentrically given m_geom.
	 * @return Returns 'true' if successful, otherwise 'false'.
	 */
	public boolean getPolygon(PgPolygon poly) {
		if(m_geom == null) {
			PsDebug.warning("Missing element set.");
			return false;
		}
		if(poly == null) {
			PsDebug.warning("Missing polygon.");
			return false;
		}
		PdVector pos = new PdVector(((PgGeometry)m_geom).getDimOfVertices());
			
		int numvert = m_geom.getNumElements();
		PiVector[] elem = m_geom.getElements();
		
		poly.setNumVertices(m_size);
		for(int i = 0; i < m_size; i++) {
			// Only the upper bound is checked; element indices are assumed non-negative.
			if(numvert <= m_elem.m_data[i])
			{
				PsDebug.warning("Element index out of bounds: " + i + ".");
				// On failure poly keeps only the vertices computed so far.
				poly.setNumVertices(i);
				return false;
			}
			PdBary.getVertex(pos, m_pos[i], 
				m_geom.getVertex(elem[m_elem.m_data[i]].m_data[0]),
				m_geom.getVertex(elem[m_elem.m_data[i]].m_data[1]),
				m_geom.getVertex(elem[m_elem.m_data[i]].m_data[2]));
			poly.setVertex(i, pos);
		}
		
		return true;
	}
	
	
	/**
	 * Get the barycentric coordinates of the polygon which indicate
	 * its position in the geometry m_geom.
	 */
	public PdBary[] getBary() {
		return m_pos;
	}
	
	/**
	 * Get the barycentric coordinate of the polygon which indicates
	 * its position in the geometry m_geom.
	 */
	public PdBary getBary(int i) {
		if(i >= m_size || i < 0)
		{
			PsDebug.warning("Array index out of bounds: " + i + ".");
			return null;
		}
		return m_pos[i];
	}
	
	/**
	 * Get the element indices of the polygon.
	 */
	public PiVector getElemInd() {
		return m_elem;
	}
	
	/**
	 * Get the element indices of the polygon.
	 */
	public int getElemInd(int i) {
		if(i >= m_size || i < 0)
		{
			PsDebug.warning("Array index out of bounds: " + i + ".");
			return -1;
		}
		return m_elem.m_data[i];
	}
	
	/**
	 * Add another Poly.
	 *
	 * @param      pol
	 *         The poly to add.
	 */
	public void addPolygon(PgPolygonOnElementSet pol) {
		int size = m_size;
		// Growing first keeps setVertex from rejecting the appended indices, which must be below
		// m_size.
		setNumVertices(size+pol.getNumVertices());
		PiVector iVec = pol.getElemInd();
		PdBary[] bVec = pol.getBary();
		for (int i=size; i<m_size; i++) {
			setVertex(i, iVec.m_data[i-size], bVec[i-size]);
		}
	}
	
	/**
	 * Print out the information of this polygon.
	 * 
	 */
	public String  toString() {
		StringBuffer buf = new StringBuffer("");
		buf.append(super.toString());
		buf.append("\t ******* PgPolygonOnElementSet ******\n");
		buf.append("\t m_size = "+m_size+ "\n");
		buf.append("\t ******* m_elem *******\n");
		if (m_elem != null && m_size > 0) buf.append("\t m_elem = "+m_elem.toShortString());
		else buf.append("\t m_elem = null\n");
		buf.append("\t ******* m_pos *******\n");
		if (m_pos != null && m_size > 0){
			for (int i=0; i<m_size; i++) buf.append("\t ["+i+"] = "+m_pos[i].toShortString());
		} else buf.append("\t m_pos = null\n");
		return buf.toString();
	}
	
	//--------------------------------------------------------------------------
	// built in methods
	//--------------------------------------------------------------------------
	

	/**
	 * Create an empty polygon on the given element set.
	 */
	public PgPolygonOnElementSet(PgElementSet geom) {
		m_geom = geom;
		
		m_size = 0;				
		
		m_elem = new PiVector(0);
		m_pos = null;
	}
	
	/**
	 * Set vertex, where 0 <= index < current number of vertices.
	 * If an invalid index is given, the vertex is simply ignored.
	 * @param index Index of the vertex.
	 * @param elem Index of the associated element.
	 * @param coords Barycentric coordinates.
	 */
	public void setVertex(int index, int elem, PdBary coords)
	{
		if(coords == null)
		{
			PsDebug.warning("Missing coordinates.");
			return;
		}
		// Negative indices are not checked here and would fail on the array access.
		if(index >= m_size)
		{
			PsDebug.warning("Array index out of bounds: " + index + ".");
			return;
		}
		m_pos[index].copy(coords);
		m_elem.m_data[index] = elem;
	}


	/** Evaluate poly on given mesh. Steps along the polygon with constant step length eps
	 * until the end of the polygon is reached.
	 * @param out0 First barycentric coordinate of each evaluated point.
	 * @param out1 Second barycentric coordinate of each evaluated point.
	 * @param out2 Third barycentric coordinate of each evaluated point.
	 * @param outElem Element index of each evaluated point.
	 * @param eps Step length.
	 * @return Length of the last step; 0 with empty outputs if two consecutive vertices share no element.
	 */
	public double eval(PdVector out0, PdVector out1, PdVector out2,
		PiVector outElem, double eps) {
		if(m_geom == null) { 
			PsDebug.warning("Missing geometry (forgot call of 'setGeometry(..)'?).");
			return 0.0;
		}
			
		// An empty polygon yields empty outputs; with one vertex the loop emits it twice, the
		// second time with a zero-length last step.
		if(m_size < 1) {
			out0.setSize(0); out1.setSize(0); out2.setSize(0);
			outElem.setSize(0);
			return 0.0;
		}
		
		// arguments
		int chunk = 50;		// chunk for how many vertices memory is allocated at once
		PdVector[] out = new PdVector[3];			
		int num = chunk;
		out[0] = out0; out[1] = out1; out[2] = out2; 
		int i;
		for(i = 0; i < 3; i++)
			out[i].setSize(num);
		outElem.setSize(num);
		
		// aux.
		int seg = 0;		// current segment
		double l = 0;		// current distance seen
		double dss = 0; 	// distance between currently processed segment endpoints 
		double le = 0;		// distance at which the previous point was evaluated
		double he = 0;		// current distance at which the segment is evaluated (advanced by eps)
		int elem = 0;
		PdBary[] a = new PdBary[2]; a[0] = new PdBary(3); a[1] = new PdBary(3);
		PdBaryDir m = new PdBaryDir(3);
		int[] indNonZero = new int[2];
		int[] indZero = new int[2];
		int[] numZero = new int[2];
		PgVertexStar[] staro = new PgVertexStar[2];
		PiVector[] oel = new PiVector[2];
		int j;
		
		// initial vertex; it is also the segment end for a polygon of one vertex
		boolean end = false;
		for(i = 0; i < 3; i++)
			out[i].m_data[0] = m_pos[0].m_data[i];
		outElem.m_data[0] = m_elem.m_data[0];
		a[1].copy(m_pos[0]);
		elem = m_elem.m_data[0];
		
		i = 1;
		while(end == false)
		{				
			le = he;
			he += eps;
			
			// find respective segment
			while((l + dss) <= he && seg + 1 < m_size)
			{
				l += dss;
				// Consecutive points in the same element give a segment that can be interpolated
				// directly; otherwise both endpoints must first be expressed in one shared
				// element.
				if(m_elem.m_data[seg] == m_elem.m_data[seg+1])
				{
					a[0].copy(m_pos[seg]);		// a startpoint of segment
					a[1].copy(m_pos[seg+1]);		// b endpoint of segment
					elem = m_elem.m_data[seg];		// e element
				} else {
					
					// aux:
					for(int z = 0; z < 2; z++)
					{
						indNonZero[z] = -1;
						indZero[z] = -1;
						numZero[z] = 0;
						for(j = 0; j < 3; j++)
						{
							// A coordinate counts as zero below 1e-10, not m_eps: two zeros mean
							// the point is a vertex, one zero means it lies on an edge.
							if(Math.abs(m_pos[seg+z].m_data[j]) > 1e-10)
								indNonZero[z] = j;
							else {
								numZero[z]++;
								indZero[z] = j;
							}
						}
					}
					// If neither endpoint lies on a vertex or edge, the two elements cannot share
					// a triangle, so the walk gives up with empty outputs and returns 0.
					if(numZero[0] < 1 && numZero[1] < 1)
					{
						PsDebug.warning("Cannot do it in barycoords.");
						out0.setSize(0); out1.setSize(0); out2.setSize(0);
						outElem.setSize(0);
						return 0.0;
					}
					
					// find joint barycentric complex (may be several elements)
					staro[0] = staro[1] = null;
					oel[0] = new PiVector(); oel[1] = new PiVector();
					for(int z = 0; z < 2; z++)
					{
						// A vertex point may lie in every element of its vertex star, so all of
						// them are joint-element candidates.
						if(numZero[z] == 2)
						{
							staro[z] = new PgVertexStar();
							staro[z].makeVertexStar(m_geom, 
								m_geom.getElement(m_elem.m_data[seg + z]).m_data[indNonZero[z]],
								m_elem.m_data[seg + z]);
							oel[z] = staro[z].getElement();
						} else {
							if(numZero[z] == 1)
							{
								// add old element and adjacent element
								oel[z].setSize(2);
								oel[z].m_data[0] = m_elem.m_data[seg + z];
								// An edge point also lies in the neighbour across the edge
								// opposite the zero coordinate.
								oel[z].m_data[1] = m_geom.getNeighbour(m_elem.m_data[seg + z]).m_data[indZero[z]];
							} else {
								oel[z].setSize(1);
								oel[z].m_data[0] = m_elem.m_data[seg + z];
							}
						}
					}
					
					
					// aux:
					elem = -1;
					int[] z = new int[2];
					for(z[0] = 0; z[0] < oel[0].getSize(); z[0]++)
					{
						for(z[1] = 0; z[1] < oel[1].getSize(); z[1]++)
						{							
							// The first element shared by both candidate lists is used; z keeps
							// the indices that matched, which the loop below reads for star
							// endpoints.
							if(oel[0].m_data[z[0]] == oel[1].m_data[z[1]])
							{
								elem = oel[0].m_data[z[0]];		// this is a joint element
								break;
							}
						}
						if(elem != -1)
							break;
					}
					
					if(elem == -1)
					{
						PsDebug.warning("Cannot do it in barycoords.");
						out0.setSize(0); out1.setSize(0); out2.setSize(0);
						outElem.setSize(0);
						return 0.0;
					}
					
					// express both segment endpoints in the joint element
					for(int y = 0; y < 2; y++)
					{
						// At a star vertex the point is the corner with local index from the star,
						// so its coordinate there is 1 and the others 0.
						if(staro[y] != null)	// interpolation not necessary, new barycentric coordinate is one 
						{
							int ii = staro[y].getVertexLocInd().m_data[z[y]];
							a[y].m_data[ii] = 1.0; 
							a[y].m_data[(ii+1)%3] = 0.0;
							a[y].m_data[(ii+2)%3] = 0.0;						
						} else {
							if(numZero[y] == 1)	// point lies on an edge
							{
								// (test if we already found the new element)
								if(m_elem.m_data[seg + y] != elem)
								{
									// transfer the edge coordinates to the adjacent element
									int ii = m_geom.getOppVertexLocInd(m_elem.m_data[seg + y], indZero[y]);
									a[y].m_data[ii] = 0.0;
									a[y].m_data[(ii+1)%3] = m_pos[seg+y].m_data[(indZero[y]+2)%3];
									a[y].m_data[(ii+2)%3] = m_pos[seg+y].m_data[(indZero[y]+1)%3];
								} else
									a[y].copy(m_pos[seg+y]);	// already found joint element
							}
							else 
								a[y].copy(m_pos[seg+y]);	// found joint element
						}
					}
				}
				
				// calc. new direction
				for(j = 0; j < 3; j++)
					m.m_data[j] = a[1].m_data[j] - a[0].m_data[j];				
				// Step length of the segment in the chosen element; the last argument is true only
				// while i == 0, which cannot hold here because i starts at 1.
				dss = PwBary.norm(m_geom, elem, m, i == 0);
				seg++;
			}
			
			// The polygon end was reached before he: emit the last endpoint and stop; he is pulled
			// back to l so the returned l-le is the shortened final step.
			if(l + dss <= he)
			{
				l = l + dss;
				dss = 0.0;
				he = l;
				for(j = 0; j < 3; j++)
					out[j].m_data[i] = a[1].m_data[j];
				outElem.m_data[i] = elem;
				end = true;
			}
			else 
			{
				// make point on segment
				double t = (he - l) / dss;
				for(j = 0; j < 3; j++)
					out[j].m_data[i] = t*m.m_data[j]+a[0].m_data[j];
				outElem.m_data[i] = elem;
			}
								
			i++;
			// Output vectors grow in chunks of 50 and are trimmed to i after the loop.
			if(i >= num)
			{
				//allocate points
				num += chunk;
				for(j = 0; j < 3; j++)
					out[j].setSize(num);
				outElem.setSize(num);
			}			
				
		}
				
		//resize points
		for(j = 0; j < 3; j++)
			out[j].setSize(i);
		outElem.setSize(i);
		
		// Usually eps; smaller when the final step was cut short at the polygon end.
		return l-le;
	}
	
	/**
	 * Get the length of the polygon in space.
	 */
	public double getLength() {
		return getPolygon().getLength();
	}


	/**
	 * Same as exp(m, bary, dir, curveLength, null).
	 */
	public PdBaryDir exp(int m, PdBary bary, PdBaryDir dir, double curveLength) {
		return exp(m, bary, dir, curveLength, null);
	}

	/**
	 * Walk along a straight path on the element set, starting at the barycentric point bary
	 * in element m in direction dir, for a length of curveLength times the length of dir.
	 * The visited points are stored as vertices of this polygon and, if given, in poly.
	 * @param m Index of the initial element.
	 * @param bary Initial barycentric point.
	 * @param dir Initial barycentric direction.
	 * @param curveLength Length factor of the path.
	 * @param poly Optional polygon receiving the points in space.
	 * @return Normalized direction at the end of the path, or null in case of a problem.
	 */
	public PdBaryDir exp(int m, PdBary bary, PdBaryDir dir, double curveLength, PgPolygon poly) {
		if(m_geom == null)
		{
			PsDebug.warning("Missing element set.");
			return null;
		}
		
		if(bary == null || bary.getSize() != 3)
		{
			PsDebug.warning("No valid initial barycentric point.");
			return null;
		}
		if(m < 0 || m >= m_geom.getNumElements())
		{
			PsDebug.warning("Not a valid initial element index "+m+".");
			return null;
		}
		
		int chunk = 100;		// chunk for how many vertices memory is allocated at once
		int num = chunk;
		
		// set up polygon on mesh:
		if(poly != null)
		{
			((PgPointSet)poly).setNumVertices(num);
		}
		setNumVertices(num);
		
		PiVector[] indmesh = m_geom.getElements();

		// initial vertex:
		PdBary c = new PdBary(3);
		c.copy(bary);
		PdVector cre = new PdVector(3);
		double l = 0;
		int i = 0;
		if(poly != null)
		{
			PdBary.getVertex(cre, c, 
				((PgPointSet)m_geom).getVertex(indmesh[m].m_data[0]),
				((PgPointSet)m_geom).getVertex(indmesh[m].m_data[1]),
				((PgPointSet)m_geom).getVertex(indmesh[m].m_data[2]));
			((PgPointSet)poly).setVertex(i, cre);
		}
		setVertex(i, m, c);
		
		if(curveLength < 0)
		{
			PsDebug.warning("Not a valid length "+curveLength+".");
			if(poly != null) ((PgPointSet)poly).setNumVertices(1);
			setNumVertices(1);
			return null;
		}
		
		if(dir == null || dir.getSize() != 3)
		{
			PsDebug.warning("No valid initial barycentric direction.");
			if(poly != null) ((PgPointSet)poly).setNumVertices(1);
			setNumVertices(1);
			return null;
		}
	
		// normalize d: in 3D
		double ie = 1e-10;
		// Length of dir measured in space within element m; dir is divided by it so d has unit
		// length, and dl becomes the path length in space.
		double dl = PwBary.norm(m_geom, m, dir, true);
		if(dl < ie)
		{
			PsDebug.warning("No (valid) direction.");
			if(poly != null) ((PgPointSet)poly).setNumVertices(1);
			setNumVertices(1);
			return null;
		}
		double ds = dl;
		dl = dl * curveLength;
	
		PdBaryDir d = new PdBaryDir(3);
		d.copy(dir);
		d.multScalar(1.0/ds);
		
		// check covering of trivial direction steps
		if(dl < ie)
		{
			if(poly != null) ((PgPointSet)poly).setNumVertices(1);
			setNumVertices(1);
			return d;
		}
		
		// make steps and mind the end conditions
		boolean stop = false;
		while(l < dl && stop == false)
		{
			/*
			 * Redirecting at the boundary of the current element, two cases:
			 * i) All barycentric coords of cur pos are zero but one (pos on a vertex).
			 * ii) One barycentric coord is zero (pos on an edge) and the direction leaves the element.
			 */
			int zi = -1;
			int nzi = -1;
			int numzero = 0;
			int h;
			for(h = 0; h < 3; h++)
			{
				// Here m_eps decides which coordinates are zero, so points within m_eps of a
				// vertex are treated as on it.
				if(Math.abs(c.m_data[h]) > m_eps)
					nzi = h;
				else {
					numzero++;
					zi = h;
				}
			}
			
			if(numzero == 2)
			{
				// case i) redirect direction:
				if(d.m_data[nzi] > 0 && d.m_data[(nzi+1)%3] < ie && d.m_data[(nzi+2)%3] < ie)
				{
					d.multScalar(-1);
					int nei = PwBary.rotateAtVertex(m_geom,
						m, nzi, d, d, c, Math.PI);
					if(nei < 0)
					{
						stop = true;
						continue;
					} else 
						m = nei;
					// update poly:
					if(poly != null)
					{
						PdBary.getVertex(cre, c, 
							((PgPointSet)m_geom).getVertex(indmesh[m].m_data[0]),
							((PgPointSet)m_geom).getVertex(indmesh[m].m_data[1]),
							((PgPointSet)m_geom).getVertex(indmesh[m].m_data[2]));
						((PgPointSet)poly).setVertex(i, cre);
					}
					setVertex(i, m, c);
				} else {
					// Otherwise coordinates are reclassified with the stricter 1e-10 so a point
					// near a vertex may still count as on an edge.
					numzero = 0;
					zi = nzi = -1;					
					for(h = 0; h < 3; h++)
					{
						if(Math.abs(c.m_data[h]) > ie)
							nzi = h;
						else {
							numzero++;
							zi = h;
						}
					}
				}
				
			}
			
			if(numzero == 1)
			{
				// case ii) continue in the neighbouring element if d leaves across the edge
				if(d.m_data[zi] < 0)
				{
					int nei = m_geom.getNeighbour(m).m_data[zi];
					if(nei < 0)
					{
						stop = true;
						continue;
					} else {
						// local index of the vertex of the neighbour opposite to the shared edge
						int k = m_geom.getOppVertexLocInd(m, zi);
						PdBaryDir u1 = new PdBaryDir(3);
						u1.m_data[(zi+2)%3] = 1.0; u1.m_data[(zi+1)%3] = -1.0;	// along the shared edge
						u1.m_data[zi] = 0;
						double nu1 = PwBary.norm(m_geom, m, u1, false);
						if(Math.abs(nu1) < ie)
						{
							PsDebug.warning("Edges degenerated in element set.");
							stop = true;
							continue;
						}
						// component of d along the edge
						double t = PwBary.scalar(m_geom, m, u1, d, false)/nu1;
					
						// With a unit d and t its component along the edge, sqrt(1 - t^2) is the
						// component across the edge; tiny negative rounding results are clamped to
						// 0.
						double nt = 1.0-t*t;
						if(Math.abs(nt) < ie)
							nt = 0;
						double nd = Math.sqrt(nt);
						m = nei;
				
						// same edge direction in the neighbour
						u1.m_data[(k+2)%3] = -1.0; u1.m_data[(k+1)%3] = 1.0;
						u1.m_data[k] = 0.0;
						nu1 = PwBary.norm(m_geom, m, u1, false);
						if(Math.abs(nu1) < ie)
						{
							PsDebug.warning("Edges degenerated in element set.");
							stop = true;
							continue;
						}
						u1.multScalar(1.0/nu1);					
					
						// u3 orthogonal to u1, pointing into the neighbour
						PdBaryDir u2 = new PdBaryDir(3);
						// (1, -0.5, -0.5) points from the middle of the shared edge toward the
						// opposite vertex k, i.e. into the neighbour; subtracting its part along
						// u1 leaves u3.
						double rd = -0.5;
						u2.m_data[(k+2)%3] = rd; u2.m_data[(k+1)%3] = rd;
						u2.m_data[k] = 1.0;
						PdBaryDir u3 = new PdBaryDir(3);
						u3.copy(u1); 
						u3.multScalar(-1.0*PwBary.scalar(m_geom, m, u2, u1, false));
						u3.m_data[0] += u2.m_data[0];
						u3.m_data[1] += u2.m_data[1];
						u3.m_data[2] += u2.m_data[2];
						nu1 = PwBary.norm(m_geom, m, u3, false);
						if(Math.abs(nu1) < ie)
						{
							PsDebug.warning("Edges degenerated in element set.");
							stop = true;
							continue;
						}
						u3.multScalar(1.0/nu1);	// u1, u3 form an orthonormal base of the tangent space
					
						// new direction from its components across and along the edge
						for(h = 0; h < 3; h++)
							d.m_data[h] = u3.m_data[h]*nd + u1.m_data[h]*t;
					
						// transfer the position on the shared edge into the neighbour
						double c2 = c.m_data[(zi+2)%3];
						double c1 = c.m_data[(zi+1)%3];
						// The edge coordinates are swapped to match the reversed vertex order, and
						// the coordinate of the opposite vertex is 0.
						c.m_data[(k+2)%3] = c1;
						c.m_data[(k+1)%3] = c2;
						c.m_data[k] = 0.0;
						c.validate();
						setVertex(i, m, c);
					}
				}
			}
			
			// get l in current m_elem
			double ll = -1;
			// Each coordinate c + t*d reaches zero at t = -c/d; the smallest positive such t is
			// the distance to the element boundary.
			for(int g = 0; g < c.m_data.length; g++)
			{
				if(Math.abs(d.m_data[g]) <= ie)	// direction not in this direction: skip
					continue;
				else
				{
					double t = -1.0*c.m_data[g]/d.m_data[g];
					if(t > ie && (ll <= 0 || t < ll))
						ll = t;
				}
			}
			// No positive exit distance means the walk cannot advance; the loop ends, keeping the
			// points so far.
			if(ll < ie)
			{
				PsDebug.warning("Cannot calc. l = "+ll+".");
				PsDebug.warning("dir: "+d.toString());
				PsDebug.warning("bary: "+c.toString());
				stop = true;
			} else {
				// go along minimum(ll, remaining length)
				double p = Math.min(ll, dl-l);
				l += p;			
				for(h = 0; h < c.m_data.length; h++)
					c.m_data[h] += p*d.m_data[h];
				i++;
				if(i >= num)
				{
					//allocate points
					num += chunk;
					if(poly != null)
					{
						((PgPointSet)poly).setNumVertices(num);
					}
					setNumVertices(num);
				}
				
				// update poly:
				if(poly != null)
				{
					PdBary.getVertex(cre, c, 
						((PgPointSet)m_geom).getVertex(indmesh[m].m_data[0]),
						((PgPointSet)m_geom).getVertex(indmesh[m].m_data[1]),
						((PgPointSet)m_geom).getVertex(indmesh[m].m_data[2]));
					((PgPointSet)poly).setVertex(i, cre);
				}
				setVertex(i, m, c);
			}
		}
		
		// i is the index of the last stored point, so the point count is i+1.
		if(poly != null) ((PgPointSet)poly).setNumVertices(i+1);
		setNumVertices(i+1);
		
		return d;
	}
	
}
