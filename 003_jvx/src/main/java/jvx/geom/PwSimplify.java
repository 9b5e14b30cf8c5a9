package jvx.geom;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementEdge;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.number.PdColor;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Class for simplifying a centain PgElementSet structure, e.g. reducing the
 * number of triangles in a PgElementSet representing a smooth surface. <code>
 * 	PgElementSet elSet;                 // element set for reduction
 * 	PwSimplify simp = new PwSimplify(elSet);// creating object
 * 	simp.checkAngles(true);             // check shape of new triangles
 *         simp.checkNormals(true);            // check normals of new triangles
 * 	simp.forceSimplify(true);           // relax criteria, if halting will occur
 * 	simp.retainBoundary(true);          // do not collapse edges at the boundary
 * 	simp.retainMarkedVertices(true);    // do not collapse edges at marked vertices
 * 	simp.simplify(numElRequired);
 * </code>
 */

public class PwSimplify extends PsObject
{
	/**
	 * Field containg source PgElementSet
	 */
	protected PgElementSet m_elementSet;

	/**
	 * Field containing vectors with edg-vertice-indices. For every edge the
	 * startpoint and the endpoint of the edge should be stored.
	 */
	protected PiVector[] m_edgeList;

	/**
	 * Field containing indices of edges in the order of their values.
	 */
	protected PiVector m_index;

	/**
	 * Field containing locations of edges (index of value position).
	 */
	protected PiVector m_location;

	/**
	 * Field containing information, whether edges are denied.
	 */
	protected boolean[] m_isDenied;

	/**
	 * Field contains Index of maxPos in the above storage list
	 */
	protected int m_maxIndex;

	/**
	 * Field contains index of last node in tree
	 */
	protected int m_lastNode;

	/**
	 * Field containing minimal coodinates for each edge.
	 */
	protected PdVector[] m_minVector;

	/**
	 * Field containing the minimal values for each edge.
	 */
	protected PdVector m_minValue;

	/**
	 * Field containing the original number of edges.
	 */
	protected int m_numEdges;

	/**
	 * Field containing number of remaining elements.
	 */
	protected int m_numEl;

	/**
	 * Field containing matrix for quadric functions for each vertex.
	 */
	protected PdMatrix[] m_quadMatrix;

	/**
	 * Field containing vector for quadric functions for each vertex.
	 */
	protected PdVector[] m_quadVector;

	/**
	 * Field containing scalar for quadric functions for each vertex.
	 */
	protected PdVector m_quadScalar;

	/**
	 * Field containing list of edges for every Vertex.
	 */
	protected PiVector[] m_edgesAtVertex;

	/**
	 * Field containing more extended list of edges for every Vertex. Is
	 * needed if angles should be checked.
	 */
	protected PiVector[] m_edgesAtVertex2;

	/**
	 * Field containing list of elements for every Vertex.
	 */
	protected PiVector[] m_elementsAtVertex;

	/**
	 * Flag determing, wether to retain vertices, marked as boundary vertices
	 */
	protected boolean m_bRetainBoundary;

	/**
	 * Flag determing, wether to retain vertices, which are marked
	 */
	protected boolean m_bRetainMarkedVertices;

	/**
	 * Value determing, how thin/spiked elemeents which are created by collapsing
	 * an edge are allowed to be.
	 */
	protected double minInOut;

	/**
	 * Flag determing, whether to check triangle shape.
	 */
	protected boolean m_bCheckAngles;

	/**
	 * Flag determing, whether to flip edges before simplifying.
	 */
	protected boolean m_bFlipEdges;

	/**
	 * Flag determing, whether to check angles, which the normals of the
	 * generated new elements make with all previous ones.
	 */
	protected boolean m_bCheckNormals;

	/**
	 * Flag determing, whether to force simplifying, if halting will occur.
	 */
	protected boolean m_bForceSimplify;

	/**
	 * Maximal allowed deflection angle of triangle normals if m_bCheckNormals is
	 * set.
	 */
	protected double m_maxAngle;

	/**
	 * Flag determing, if m_edgesAtVertex2is needed.
	 */
	protected boolean m_bBigNeighbourhood;

	/**
	 * flag to make shure, that no unneccesary updates are sendet.
	 */
	protected boolean m_bUpdateSendet;

	/**
	 * Flag determing, weather a Mesh simplification must be done, after a new
	 * Elementset is computed.
	 */
	public boolean m_bSetSimplified;

	/**
	 * Static method for creating the help dialog for the class.
	 */
	public static PsDialog getDialog(PgElementSet theSet)
	{
		PwSimplify_Dialog diag = new PwSimplify_Dialog(theSet);
		diag.show();
		return diag;
	}

	/**
	 * Method for marking boundary vertices, which have sharp angles.
	 */
	protected void markVertices()
	{
		// Sum of interior angles per vertex, in the units PdVector.angle returns. Only vertices on
		// an edge with no neighbour (-1) are candidates.
		PdVector angles = new PdVector(m_elementSet.getNumVertices());
		boolean[] tags = new boolean[m_elementSet.getNumVertices()];

		for (int i = 0; i < m_elementSet.getNumVertices(); i++)
			tags[i] = false;
		for (int i = 0; i < m_elementSet.getNumElements(); i++)
		{
			PiVector elem = m_elementSet.getElement(i);
			PiVector nei = m_elementSet.getNeighbour(i);
			for (int j = 0; j < elem.getSize(); j++)
			{
				PdVector x2 = m_elementSet.getVertex(elem.m_data[j]);
				PdVector x1 = m_elementSet.getVertex(elem.m_data[(j + 1) % elem.
					getSize()]);
				PdVector x3 = m_elementSet.getVertex(elem.m_data[(j + 2) % elem.
					getSize()]);
				angles.m_data[elem.m_data[(j + 1) % elem.getSize()]] +=
					PdVector.angle(PdVector.subNew(x2, x1),
												 PdVector.subNew(x3, x1));
				if (nei.m_data[j] == -1)
				{
					tags[elem.m_data[(j + 1) % elem.getSize()]] = true;
					tags[elem.m_data[(j + 2) % elem.getSize()]] = true;
				}
			}
		}
		// the angles at the vertices are summed up and only those vertices are
		// choosen, for which
		// the neihgbour of the facets attached to it contain a -1

		// now mark the boundary vertices with small angle sum
		for (int i = 0; i < m_elementSet.getNumVertices(); i++)
		{
			if (tags[i])
				if ( (angles.m_data[i]) < 130)
					m_elementSet.setTagVertex(i, 1);
		}
		m_elementSet.update(null);
	}

	/**
	 * Set flag, whether to flip edges to create triangles which are better
	 * shaped. Call this method before computing, otherwise it will not show an
	 * effect.
	 */
	protected void flipEdges(boolean bState)
	{
		m_bFlipEdges = bState;
	}

	/**
	 * Method for checking whether the elements created by collapsing the given
	 * edge are of a sufficient shape.
	 */
	private boolean checkNewElements(int index)
	{
		int left = m_edgeList[0].m_data[index];
		int right = m_edgeList[1].m_data[index];
		// Only triangles are checked. For other element sizes, or with the flag off, the check
		// always passes.
		if (!m_bCheckAngles || m_elementSet.getDimOfElements() != 3)
			return true;
		else
		{
			// Additional check so all triangles are of a sufficient shape
			double a = 0.0;
			double b = 0.0;
			double c = 0.0;
			double inout;

			for (int i = 0; i < m_elementsAtVertex[left].getSize(); i++)
			{
				PiVector elem = m_elementSet.getElement(m_elementsAtVertex[left].
					m_data[i]);
				if (m_elementSet.hasTagElement(m_elementsAtVertex[left].m_data[i],
					2))
					continue;
				// Triangles that contain both endpoints vanish in the collapse and are skipped.
				if ( (elem.m_data[0] == right) || (elem.m_data[1] == right) ||
						(elem.m_data[2] == right))
					continue;
				else
				{
					if (elem.m_data[0] == left)
					{
						a = PdVector.dist(m_minVector[index],
															m_elementSet.getVertex(elem.m_data[1]));
						b = PdVector.dist(m_minVector[index],
															m_elementSet.getVertex(elem.m_data[2]));
						c = PdVector.dist(m_elementSet.getVertex(elem.m_data[1]),
															m_elementSet.getVertex(elem.m_data[2]));
					}
					else if (elem.m_data[1] == left)
					{
						a = PdVector.dist(m_elementSet.getVertex(elem.m_data[0]),
															m_minVector[index]);
						b = PdVector.
							dist(m_elementSet.getVertex(elem.m_data[0]),
							m_elementSet.getVertex(elem.m_data[2]));
						c = PdVector.dist(m_minVector[index],
															m_elementSet.getVertex(elem.m_data[2]));
					}
					else if (elem.m_data[2] == left)
					{
						a = PdVector.
							dist(m_elementSet.getVertex(elem.m_data[0]),
							m_elementSet.getVertex(elem.m_data[1]));
						b = PdVector.dist(m_elementSet.getVertex(elem.m_data[0]),
															m_minVector[index]);
						c = PdVector.dist(m_elementSet.getVertex(elem.m_data[1]),
															m_minVector[index]);
					}
					// inout is (sum of the two shorter sides minus the longest) divided by the
					// longest. It is 1 for an equilateral triangle and 0 for a degenerate one, for
					// example sides 3,4,5 give (3+4-5)/5 = 0.4.
					if ( (a > b) && (a > c))
						inout = (b + c - a) / a;
					else if (b > c)
						inout = (a + c - b) / b;
					else
						inout = (a + b - c) / c;

					if (inout < minInOut)
						return false;
				}
			}
			for (int i = 0; i < m_elementsAtVertex[right].getSize(); i++)
			{
				PiVector elem = m_elementSet.getElement(m_elementsAtVertex[right].
					m_data[i]);
				if (m_elementSet.hasTagElement(m_elementsAtVertex[right].m_data[i],
					2))
					continue;
				if ( (elem.m_data[0] == left) || (elem.m_data[1] == left) ||
						(elem.m_data[2] == left))
					continue;
				else
				{
					if (elem.m_data[0] == right)
					{
						a = PdVector.dist(m_minVector[index],
															m_elementSet.getVertex(elem.m_data[1]));
						b = PdVector.dist(m_minVector[index],
															m_elementSet.getVertex(elem.m_data[2]));
						c = PdVector.dist(m_elementSet.getVertex(elem.m_data[1]),
															m_elementSet.getVertex(elem.m_data[2]));
					}
					else if (elem.m_data[1] == right)
					{
						a = PdVector.dist(m_elementSet.getVertex(elem.m_data[0]),
															m_minVector[index]);
						b = PdVector.
							dist(m_elementSet.getVertex(elem.m_data[0]),
							m_elementSet.getVertex(elem.m_data[2]));
						c = PdVector.dist(m_minVector[index],
															m_elementSet.getVertex(elem.m_data[2]));
					}
					else if (elem.m_data[2] == right)
					{
						a = PdVector.
							dist(m_elementSet.getVertex(elem.m_data[0]),
							m_elementSet.getVertex(elem.m_data[1]));
						b = PdVector.dist(m_elementSet.getVertex(elem.m_data[0]),
															m_minVector[index]);
						c = PdVector.dist(m_elementSet.getVertex(elem.m_data[1]),
															m_minVector[index]);
					}
					if ( (a > b) && (a > c))
						inout = (b + c - a) / a;
					else if (b > c)
						inout = (a + c - b) / b;
					else
						inout = (a + b - c) / c;

					if (inout < minInOut)
						return false;
				}
			}
			return true;
		}
	}

	/**
	 * Method for computing the in and out values of an PgElementSet in order to
	 * determine the truth value in the next step
	 */
	private void computeMinInOut()
	{
		if (m_elementSet.getDimOfElements() != 3)
			return;
		else
		{
			double a = 0.0;
			double b = 0.0;
			double c = 0.0;
			double inout;
			for (int k = 0; k < m_numEl; k++)
			{
				PiVector elem = m_elementSet.getElement(k);
				a = PdVector.dist(m_elementSet.getVertex(elem.m_data[0]),
													m_elementSet.getVertex(elem.m_data[1]));
				b = PdVector.dist(m_elementSet.getVertex(elem.m_data[0]),
													m_elementSet.getVertex(elem.m_data[2]));
				c = PdVector.dist(m_elementSet.getVertex(elem.m_data[1]),
													m_elementSet.getVertex(elem.m_data[2]));
				// Any edge of length 1e-10 or less means the mesh already contains a degenerate
				// triangle, so the threshold drops to 0.
				if ( (a > 1e-10) && (b > 1e-10) && (c > 1e-10))
				{
					if ( (a > b) && (a > c))
						inout = (b + c - a) / a;
					else if (b > c)
						inout = (a + c - b) / b;
					else
						inout = (a + b - c) / c;

					if (inout < minInOut)
						minInOut = inout;
				}
				else
					minInOut = 0.0;
			}
			return;
		}
	}

	/**
	 * Method for taking a value out of the storage list and making some reheap.
	 */
	private void valueChanged(int p)
	{
		int pos;
		int help;

		// If the position is not on top of the tree, checking from bottom up.
		if ( (p > 0) &&
				(m_minValue.m_data[m_index.m_data[p]] <
				 m_minValue.m_data[m_index.m_data[ (p - 1) / 2]]))
		{

			pos = p;
			do
			{
				// compute the position for the father node
				p = (pos - 1) / 2;

				// swapping current value which smaller than father with
				// father's value
				help = m_index.m_data[pos];
				m_index.m_data[pos] = m_index.m_data[p];
				m_index.m_data[p] = help;

				// redirecting the positions of the swapped values
				m_location.m_data[m_index.m_data[pos]] = pos;
				m_location.m_data[m_index.m_data[p]] = p;

				// continue with the father's position
				pos = p;

				// stop heaping if current value is lager than that of father.
			}
			while ( (pos > 0) &&
						 (m_minValue.m_data[m_index.m_data[pos]] <
							m_minValue.m_data[m_index.m_data[ (pos - 1) / 2]]));
			return;

		}
		else if (p <= m_lastNode)
		{
			checkRelation(p);
			return;
		}
		else
			return;
	}

	/**
	 * Standard constructor.
	 */
	public PwSimplify(PgElementSet elSet)
	{
		m_bRetainBoundary = false;
		m_bRetainMarkedVertices = true;
		m_bCheckAngles = false;
		m_bFlipEdges = false;
		m_bCheckNormals = true;
		m_bForceSimplify = true;
		m_bBigNeighbourhood = false;
		m_bUpdateSendet = false;
		m_bSetSimplified = false;

		m_elementSet = elSet;
		m_elementSet.addUpdateListener(this);
		init();
	}

	/**
	 * Set flag, whether to relax the criteria and continue simplifying, if
	 * halting will occur. Call this method before computing, otherwise it will
	 * not show an effect.
	 */
	protected void forceSimplify(boolean forceSimplify)
	{
		m_bForceSimplify = forceSimplify;
	}

	/**
	 * Set local variables with computed values for local quadric error (Matrix,
	 * Vector etc.).
	 */
	private void computeQuadric(int index)
	{
		PdVector nv = null;
		double avalue;
		double pvalue;
		double help2;
		int i, j, k;

		m_quadMatrix[index] = new PdMatrix(3);
		m_quadVector[index] = new PdVector(3);
		m_quadScalar.m_data[index] = 0.0;
		for (i = 0; i < 3; i++)
		{
			m_quadVector[index].m_data[i] = 0.0;
			for (j = 0; j < 3; j++)
				m_quadMatrix[index].m_data[i][j] = 0.0;
		}

		// computing the surface error quadric
		for (i = 0; i < m_elementsAtVertex[index].getSize(); i++)
		{
			k = m_elementsAtVertex[index].m_data[i];
			if (m_elementSet.hasTagElement(k, 2))
				continue;
			nv = m_elementSet.getElementNormal(k);
			avalue = m_elementSet.getAreaOfElement(k);
			pvalue = PdVector.dot(nv, m_elementSet.getVertex(index));
			m_quadScalar.m_data[index] += avalue * pvalue * pvalue;
			for (j = 0; j < 3; j++)
			{
				help2 = avalue * pvalue;
				m_quadVector[index].m_data[j] += help2 * nv.m_data[j];
				for (k = 0; k < 3; k++)
				{
					m_quadMatrix[index].m_data[j][k] += avalue * nv.m_data[j] *
						nv.m_data[k];
				}
			}
		}

	}

	/**
	 * Method for removing edges from the PgElementSet together with all
	 * elements attached to them.
	 */
	private void removeEdge(int index)
	{
		PiVector elem;
		PiVector nei;
		int temp1, temp2, temp3;
		int k;
		if ( (m_elementSet.getDimOfElements() != -1) &&
				(m_elementSet.getDimOfElements() != 3))
			m_elementSet.setDimOfElements( -1);

		// The edge is collapsed into source, the first endpoint. Goal disappears, and source moves
		// to m_minVector.
		int source = m_edgeList[0].m_data[index];
		int goal = m_edgeList[1].m_data[index];

		// check if collapsing vertex is on the boundary.
		if (m_elementSet.hasTagVertex(goal, 13))
			replaceBndVertex(goal, source);
		// adding tags to edge if heaping would be incorrect
		if ( (m_elementSet.hasTagVertex(goal, 13)) ||
			(m_elementSet.hasTagVertex(source, 13)))
			m_minVector[index].setTag(13);

		// discard all elements which contain the removing vertex. Replacing
		// removing vertex
		// with retaining vertex in the elements which area attached to removing
		// vertex.
		for (int i = 0; i < m_elementsAtVertex[goal].getSize(); i++)
		{
			k = m_elementsAtVertex[goal].m_data[i];
			if (m_elementSet.hasTagElement(k, 2))
				continue;
			else
			{
				elem = m_elementSet.getElement(k);
				for (int j = 0; j < elem.getSize(); j++)
				{
					if (elem.m_data[j] == goal)
					{
						elem.m_data[j] = source;
						if ( (elem.m_data[ (j + 1) % (elem.getSize())] ==
								 source) ||
								(elem.m_data[ (j + elem.getSize() - 1) %
								 (elem.getSize())] == source))
						{
							// A triangle that contains both endpoints becomes degenerate. It is
							// tagged with 2 as deleted, and its two outer neighbours are linked to
							// each other.
							if (elem.getSize() < 4)
							{
								temp1 = -1;
								temp2 = -1;
								temp3 = -1;
								if (m_elementSet.getNeighbours() != null)
								{
									if (elem.m_data[ (j + 1) %
											(elem.getSize())] == source)
									{
										temp1 = m_elementSet.getNeighbour(k).
											m_data[j];
										temp2 = m_elementSet.getNeighbour(k).
											m_data[ (j + 1) %
											(elem.getSize())];
										temp3 = elem.m_data[ (j + 2) %
											(elem.getSize())];
									}
									else
									{
										temp1 = m_elementSet.getNeighbour(k).
											m_data[ (j +
														 elem.getSize() -
														 1) %
											(elem.getSize())];
										temp2 = m_elementSet.getNeighbour(k).
											m_data[j];
										temp3 = elem.m_data[ (j + 1) %
											(elem.getSize())];
									}
									if (temp1 != -1)
									{
										nei = m_elementSet.getNeighbour(temp1);
										for (int l = 0; l < nei.getSize(); l++)
											if (nei.m_data[l] == k)
												nei.m_data[l] = temp2;
									}
									if (temp2 != -1)
									{
										nei = m_elementSet.getNeighbour(temp2);
										for (int l = 0; l < nei.getSize(); l++)
											if (nei.m_data[l] == k)
												nei.m_data[l] = temp1;
									}
								}
								// When both neighbours are -1, the triangle was a lone flap, and
								// its third vertex is also removed from the boundary.
								if ( (temp1 == -1) && (temp2 == -1))
									replaceBndVertex(temp3, source);
								m_elementSet.setTagElement(k, 2);
								m_numEl--;
								// eliminate k from the vertex's neighbourhood
								temp1 = -1;

								for (int l = 0;
										 l < m_elementsAtVertex[temp3].getSize();
										 l++)
									if (m_elementsAtVertex[temp3].m_data[l] ==
										k)
										temp1 = l;
								// Element k is dropped from the third vertex's list. This assumes
								// k is present in that list, because temp1 would otherwise remain
								// -1.
								for (int l = temp1;
										 l < m_elementsAtVertex[temp3].getSize() -
										 1; l++)
									m_elementsAtVertex[temp3].m_data[l] =
										m_elementsAtVertex[temp3].m_data[l + 1];
								m_elementsAtVertex[temp3].setSize(m_elementsAtVertex
									[temp3].getSize() - 1);
							}
							else
							{
								// A polygon with more than three corners loses only the merged
								// corner, and its vertex and neighbour arrays are shortened to
								// match.
								if (elem.m_data[ (j + 1) % (elem.getSize())] ==
									source)
									temp1 = (j + elem.getSize() - 1) %
										(elem.getSize());
								else
									temp1 = (j + elem.getSize() - 2) %
										(elem.getSize());
								nei = m_elementSet.getNeighbour(k);
								for (int l = temp1; l < nei.getSize() - 1; l++)
									nei.m_data[l] = nei.m_data[l + 1];
								if ( (j == 0) || ( (j == 1) &&
													 (temp1 == elem.getSize() - 1)))
								{
									temp1 = nei.m_data[0];
									for (int l = 0; l < nei.getSize() - 1; l++)
										nei.m_data[l] = nei.m_data[l + 1];
									nei.m_data[nei.getSize() - 2] = temp1;
								}
								for (int l = j; l < elem.getSize() - 1; l++)
									elem.m_data[l] = elem.m_data[l + 1];

								elem.setSize(elem.getSize() - 1);
								nei.setSize(nei.getSize() - 1);
							}
						}
						else
						{
							// Elements that only contained goal now also belong to source.
							temp1 = m_elementsAtVertex[source].getSize();
							m_elementsAtVertex[source].setSize(temp1 + 1);
							m_elementsAtVertex[source].m_data[temp1] = k;
						}
					}
				}
			}
		}
		// Compute Color and Texture
		if (m_elementSet.hasVertexTextures() ||
				m_elementSet.hasVertexColors())
		{
			// Texture and colour are blended by distance to the new position. The closer vertex
			// gets the larger weight, for example dist0=1 and dist1=3 give weights 0.25 to goal
			// and 0.75 to source.
			double dist0 = PdVector.dist(m_minVector[index],
																	 m_elementSet.getVertex(source));
			double dist1 = PdVector.dist(m_minVector[index],
																	 m_elementSet.getVertex(goal));
			double weight0;
			double weight1;
			if ( (dist0 + dist1) > 1e-10)
			{
				weight0 = dist0 / (dist0 + dist1);
				weight1 = 1. - weight0;
			}
			else
			{
				weight0 = 0.5;
				weight1 = 0.5;
			}
			if (m_elementSet.hasVertexTextures())
			{
				PdVector[] tex = m_elementSet.getVertexTextures();
				tex[source].blend(weight1, tex[source], weight0, tex[goal]);
			}
			if (m_elementSet.hasVertexColors())
			{
				m_elementSet.setVertexColor(source, PdColor.blend(weight1,
											m_elementSet.getVertexColor(source), weight0,
											m_elementSet.getVertexColor(goal)));
			}
		}
		// setting position of retained vertex.
		m_elementSet.setVertex(source, m_minVector[index]);

		// editing element list of retained vertex.
		nei = new PiVector(m_elementsAtVertex[source].getSize());
		temp1 = 0;
		for (int i = 0; i < m_elementsAtVertex[source].getSize(); i++)
		{
			if (!m_elementSet.hasTagElement(m_elementsAtVertex[source].m_data[i],
																			2))
			{
				nei.m_data[temp1] = m_elementsAtVertex[source].m_data[i];
				temp1++;
			}
		}
		nei.setSize(temp1);
		m_elementsAtVertex[source] = nei;

		m_elementsAtVertex[goal].setSize(0);

		// updating list of edges attached to source vertex. also check if new
		// edges already exist.
		temp1 = 0;
		nei = new PiVector(m_edgesAtVertex[source].getSize() +
											 m_edgesAtVertex[goal].getSize() - 1);

		for (int i = 0; i < m_edgesAtVertex[source].getSize(); i++)
		{
			k = m_edgesAtVertex[source].m_data[i];
			// The collapsed edge itself leaves the heap. Edges from goal are renamed to source
			// and, where needed, reordered with the smaller index first.
			if (m_edgeList[1].m_data[k] == goal)
			{
				if (m_location.m_data[k] != -1)
					deleteValue(m_location.m_data[k]);
			}
			else
			{
				nei.m_data[temp1] = k;
				temp1++;
			}
		}
		for (int i = 0; i < m_edgesAtVertex[goal].getSize(); i++)
		{
			k = m_edgesAtVertex[goal].m_data[i];
			if (m_edgeList[0].m_data[k] == source)
				continue;
			else
			{
				// change edge sequence to standard.
				if (m_edgeList[0].m_data[k] == goal)
					m_edgeList[0].m_data[k] = source;
				else
					// check if sequence of edge already corresponds to standard
					// order
				if (source > m_edgeList[0].m_data[k])
					m_edgeList[1].m_data[k] = source;
				else
				{
					m_edgeList[1].m_data[k] = m_edgeList[0].m_data[k];
					m_edgeList[0].m_data[k] = source;
				}
				// check for existence of similar edge
				boolean same = false;
				// An edge from goal that now duplicates an edge of source is dropped from the heap
				// and from its other endpoint's list, so every vertex pair has only one edge.
				for (int j = 0; j < temp1; j++)
				{
					if ( (m_edgeList[0].m_data[k] ==
								m_edgeList[0].m_data[nei.m_data[j]]) &&
							 (m_edgeList[1].m_data[k] ==
								m_edgeList[1].m_data[nei.m_data[j]]))
					{
						same = true;
					}
				}
				if (!same)
				{
					nei.m_data[temp1] = k;
					temp1++;
				}
				else
				{
					// also replace old information in storage list by this
					// edge.
					deleteValue(m_location.m_data[k]);

					// delete edge index from the list of indexes making up the
					// vertex neighbourhood
					if (m_edgeList[0].m_data[k] != source)
					{
						PiVector temp = new PiVector(m_edgesAtVertex[
							m_edgeList[0].m_data[k]].getSize() - 1);
						int count = 0;
						for (int j = 0; j < temp.getSize() + 1; j++)
						{
							if (m_edgesAtVertex[m_edgeList[0].m_data[k]].
								m_data[j] != k)
							{
								temp.m_data[count] =
									m_edgesAtVertex[m_edgeList[0].m_data[k]].
									m_data[j];
								count++;
							}
						}
						m_edgesAtVertex[m_edgeList[0].m_data[k]] = temp;
					}
					else
					{
						PiVector temp = new PiVector(m_edgesAtVertex[
							m_edgeList[1].m_data[k]].getSize() - 1);
						int count = 0;
						for (int j = 0; j < temp.getSize() + 1; j++)
						{
							if (m_edgesAtVertex[m_edgeList[1].m_data[k]].
								m_data[j] != k)
							{
								temp.m_data[count] =
									m_edgesAtVertex[m_edgeList[1].m_data[k]].
									m_data[j];
								count++;
							}
						}
						m_edgesAtVertex[m_edgeList[1].m_data[k]] = temp;
					}
				}
			}
		}
		// correcting size of list of edges
		nei.setSize(temp1);
		m_edgesAtVertex[source] = nei;
		// deleting edge list of goal vertex.
		m_edgesAtVertex[goal].setSize(0);

		// Quadrics are recomputed from the current normals when normals or angles are checked.
		// Otherwise the two quadrics are summed, as in the Garland–Heckbert method.
		if (m_bCheckNormals || m_bCheckAngles)
		{
			// computing quadrics for source vertex
			computeQuadric(source);
			// computing quadrics for neighbour vertices.
			for (int i = 0; i < m_edgesAtVertex[source].getSize(); i++)
			{
				if (m_edgeList[0].m_data[m_edgesAtVertex[source].m_data[i]] ==
					source)
					computeQuadric(m_edgeList[1].m_data[m_edgesAtVertex[source].
												 m_data[i]]);
				else
					computeQuadric(m_edgeList[0].m_data[m_edgesAtVertex[source].
												 m_data[i]]);
			}

		}
		else
		{
			// updating local core quadric.
			m_quadMatrix[source].add(m_quadMatrix[goal]);
			m_quadVector[source].add(m_quadVector[goal]);
			m_quadScalar.m_data[source] += m_quadScalar.m_data[goal];
		}

		// Errors are recomputed only for edges still in the heap (m_location != -1), and each is
		// then moved to its new place.
		if (!m_bBigNeighbourhood)
		{
			// recomputing values of source vertex and corresponding edges.
			for (int i = 0; i < m_edgesAtVertex[source].getSize(); i++)
			{
				k = m_edgesAtVertex[source].m_data[i];
				if (m_location.m_data[k] != -1)
				{
					computeMinimum(k);
					valueChanged(m_location.m_data[k]);
				}
			}
		}
		else
		{
			// updating big neighbourhood. List of edges for source vertex.
			nei = new PiVector(m_edgesAtVertex2[source].getSize() +
												 m_edgesAtVertex2[goal].getSize());
			temp1 = 0;
			// correcting edge for source vertex.
			for (int i = 0; i < m_edgesAtVertex2[source].getSize(); i++)
			{
				k = m_edgesAtVertex2[source].m_data[i];
				if ( ( (m_edgeList[0].m_data[k] != goal) ||
							(m_edgeList[1].m_data[k] != source)) &&
						 ( (m_edgeList[0].m_data[k] != source) ||
							(m_edgeList[1].m_data[k] != goal)))
					if (m_location.m_data[k] != -1)
					{
						nei.m_data[temp1] = k;
						temp1++;
					}
			}
			// adding edge for goal vertex.
			for (int i = 0; i < m_edgesAtVertex2[goal].getSize(); i++)
			{
				k = m_edgesAtVertex2[goal].m_data[i];
				boolean same = false;
				if ( ( (m_edgeList[0].m_data[k] != goal) ||
							(m_edgeList[1].m_data[k] != source)) &&
						 ( (m_edgeList[0].m_data[k] != source) ||
							(m_edgeList[1].m_data[k] != goal)))
				{
					for (int j = 0; j < temp1; j++)
						if (nei.m_data[j] == k)
							same = true;
					if ( (!same) && (m_location.m_data[k] != -1))
					{
						nei.m_data[temp1] = k;
						temp1++;
					}
				}
			}
			// adjusting array size
			nei.setSize(temp1);
			m_edgesAtVertex2[source] = nei;
			// removing old list of goal vertex
			m_edgesAtVertex2[goal].setSize(0);
			// recalculating and sorting as well of edges attached to source
			// vertex.
			for (int i = 0; i < m_edgesAtVertex2[source].getSize(); i++)
			{
				k = m_edgesAtVertex2[source].m_data[i];
				if (m_location.m_data[k] != -1)
				{
					computeMinimum(k);
					valueChanged(m_location.m_data[k]);
				}
			}
			// recalculating and sorting edges attached to neighbour vertices.
			for (int i = 0; i < m_edgesAtVertex2[source].getSize(); i++)
			{
				k = m_edgesAtVertex2[source].m_data[i];
				if (m_location.m_data[k] != -1)
				{
					for (int p = 0; p < m_elementsAtVertex[m_edgeList[0].
											 m_data[k]].getSize(); p++)
					{
						elem = m_elementSet.
							getElement(m_elementsAtVertex[m_edgeList[0].m_data[k]].
												 m_data[p]);
						if (m_elementSet.hasTagElement( (m_elementsAtVertex[
									 m_edgeList[0].m_data[k]].m_data[p]),
							2))
							continue;
						for (int j = 0; j < elem.getSize(); j++)
						{
							nei = new PiVector(m_edgesAtVertex2[elem.m_data[j]].
																 getSize() + 1);
							temp1 = 0;
							boolean there = false;
							for (int l = 0;
									 l < m_edgesAtVertex2[elem.m_data[j]].getSize();
									 l++)
							{
								if (m_location.m_data[ (m_edgesAtVertex2[
										 elem.m_data[j]].m_data[l])] != -1)
								{
									nei.m_data[temp1] = (m_edgesAtVertex2[
										elem.m_data[j]].m_data[l]);
									temp1++;
									if (k == (m_edgesAtVertex2[elem.m_data[j]].
														m_data[l]))
										there = true;
								}
							}
							if (!there)
							{
								nei.m_data[temp1] = k;
								temp1++;
								nei.setSize(temp1);
								m_edgesAtVertex2[elem.m_data[j]] = nei;
							}
						}
					}
					for (int p = 0; p < m_elementsAtVertex[m_edgeList[1].
											 m_data[k]].getSize(); p++)
					{
						elem = m_elementSet.
							getElement(m_elementsAtVertex[m_edgeList[1].m_data[k]].
												 m_data[p]);
						if (m_elementSet.hasTagElement( (m_elementsAtVertex[
									 m_edgeList[1].m_data[k]].m_data[p]),
							2))
							continue;
						for (int j = 0; j < elem.getSize(); j++)
						{
							nei = new PiVector(m_edgesAtVertex2[elem.m_data[j]].
																 getSize() + 1);
							temp1 = 0;
							boolean there = false;
							for (int l = 0;
									 l < m_edgesAtVertex2[elem.m_data[j]].getSize();
									 l++)
							{
								if (m_location.m_data[ (m_edgesAtVertex2[
										 elem.m_data[j]].m_data[l])] != -1)
								{
									nei.m_data[temp1] = (m_edgesAtVertex2[
										elem.m_data[j]].m_data[l]);
									temp1++;
									if (k == (m_edgesAtVertex2[elem.m_data[j]].
														m_data[l]))
										there = true;
								}
							}
							if (!there)
							{
								nei.m_data[temp1] = k;
								temp1++;
								nei.setSize(temp1);
								m_edgesAtVertex2[elem.m_data[j]] = nei;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Method for receiving update events.
	 */
	public boolean update(Object event)
	{
		if (!m_bUpdateSendet)
		{
			if (event == m_elementSet)
			{
				// Update local Datafields.
				init();
				m_infoPanel.update(m_elementSet);
				return true;
			}
			else if (event == m_infoPanel)
			{
				// A Control Dialog operation has occured.
				return m_parent.update(this);
			}
			else
			{
				return true;
			}
		}
		else
			return true;
	}

	/**
	 * Set flag, whether to retain a good triangulation by checking normal
	 * deflection. Call this method before computing, otherwise it will not show
	 * an effect.
	 */
	protected void checkNormals(boolean state)
	{
		m_bCheckNormals = state;
	}

	/**
	 * This method makes a check, whether the normals of all the old elements
	 * point in nearly the same direction as the normals of the new elements
	 * created by the removal of the given edge. In one mode, when the apply
	 * argument is true, the normals of the old elements will be changed
	 * accordingly. In another mode, when the apply argument is false, no
	 * elements will be changed, but the method will return true or false which
	 * indicates, if the edge should get denied by this check or not.
	 */
	private boolean checkNormals(int index, boolean apply)
	{
		int left = m_edgeList[0].m_data[index];
		int right = m_edgeList[1].m_data[index];

		if (m_bCheckNormals == false)
			return true;
		else
		{
			// additional check so normals of all elements do not differ too
			// much
			PdVector[] help;
			int count = 0;
			int num;
			PdVector help1;
			PiVector elem;
			// Element normals are only written after all of them pass. A single failure returns
			// false with nothing changed.
			PdVector[] normList = new PdVector[m_elementsAtVertex[left].getSize() +
				m_elementsAtVertex[right].getSize()];
			PiVector helpElem = new PiVector(m_elementsAtVertex[left].getSize() +
				m_elementsAtVertex[right].getSize());

			for (int i = 0; i < m_elementsAtVertex[left].getSize(); i++)
			{
				elem = m_elementSet.getElement(m_elementsAtVertex[left].m_data[i]);
				if (m_elementSet.hasTagElement(m_elementsAtVertex[left].m_data[i],
					2))
					continue;
				else
				{
					// computing the normal of the ith element among those with
					// common vertex
					help = new PdVector[elem.getSize()];
					num = 0;
					for (int j = 0; j < elem.getSize(); j++)
					{
						if (elem.m_data[j] == left)
						{
							help[num] = new PdVector(m_elementSet.
								getDimOfVertices());
							help[num].copy(m_minVector[index]);
							num++;
						}
						else if (elem.m_data[j] != right)
						{
							help[num] = new PdVector(m_elementSet.
								getDimOfVertices());
							help[num].copy(m_elementSet.getVertex(elem.m_data[j]));
							num++;
						}
					}
					// Computing normal of the moved facet
					// including possible correction, if elements are in the
					// R^2 (and not R^3).
					if (num > 2)
					{
						help1 = new PdVector(3);
						// Vertices in 1D or 2D shown in 3D always get the normal (0,0,1).
						if ( ( (m_elementSet.getDimOfVertices() == 1) ||
									(m_elementSet.getDimOfVertices() == 2)) &&
								(m_elementSet.getDimOfVectors() == 3))
						{
							help1.m_data[0] = 0;
							help1.m_data[1] = 0;
							help1.m_data[2] = 1;
						}
						else
						{
							help1 = new PdVector(m_elementSet.getDimOfVectors());
							PdVector v1 = new PdVector(m_elementSet.
								getDimOfVertices());
							PdVector v2 = new PdVector(m_elementSet.
								getDimOfVertices());
							PdVector p = new PdVector(m_elementSet.getDimOfVectors());
							PdVector.setConstant(help1, 0.0);
							for (int i1 = 0; i1 < num; i1++)
							{
								PdVector a = (PdVector) help[i1];
								PdVector b = (PdVector) help[ (i1 + 1) % num];
								PdVector c = (PdVector) help[ (i1 + 2) % num];
								v1.sub(a, b);
								v2.sub(c, b);
								// The normal of a polygon is the average of its corner cross
								// products. Corners with zero length are skipped.
								p.cross(v2, v1);
								boolean valid = p.normalize();
								if (valid) // should be ok in 3D, but not in 2D.
									help1.add(p);
							}
							help1.normalize();
						}
						if (PdVector.angle(help1,
															 m_elementSet.getElementNormal(m_elementsAtVertex[left].m_data[i])) >
								m_maxAngle)
						{
							return false;
						}
						helpElem.m_data[count] = m_elementsAtVertex[left].m_data[i];
						normList[count] = help1;
						count = count + 1;
					}
				}
			}
			for (int i = 0; i < m_elementsAtVertex[right].getSize(); i++)
			{
				elem = m_elementSet.getElement(m_elementsAtVertex[right].m_data[i]);
				if (m_elementSet.hasTagElement(m_elementsAtVertex[right].m_data[i],
					2))
					continue;
				else
				{
					// computing the normal of the ith element among those with
					// common vertex
					help = new PdVector[elem.getSize()];
					num = 0;
					for (int j = 0; j < elem.getSize(); j++)
					{
						if (elem.m_data[j] == right)
						{
							help[num] = new PdVector(m_elementSet.
								getDimOfVertices());
							help[num].copy(m_minVector[index]);
							num++;
						}
						else if (!
										 (elem.m_data[j] == left))
						{
							help[num] = new PdVector(m_elementSet.
								getDimOfVertices());
							help[num].copy(m_elementSet.getVertex(elem.m_data[j]));
							num++;
						}
					}
					// Computing normal of the moved facet
					if (num > 2)
					{
						help1 = new PdVector(3);
						if ( ( (m_elementSet.getDimOfVertices() == 1) ||
									(m_elementSet.getDimOfVertices() == 2)) &&
								(m_elementSet.getDimOfVectors() == 3))
						{
							help1.m_data[0] = 0;
							help1.m_data[1] = 0;
							help1.m_data[2] = 1;
						}
						else
						{
							help1 = new PdVector(m_elementSet.getDimOfVectors());
							PdVector v1 = new PdVector(m_elementSet.
								getDimOfVertices());
							PdVector v2 = new PdVector(m_elementSet.
								getDimOfVertices());
							PdVector p = new PdVector(m_elementSet.getDimOfVectors());
							PdVector.setConstant(help1, 0.0);
							for (int i1 = 0; i1 < num; i1++)
							{
								PdVector a = (PdVector) help[i1];
								PdVector b = (PdVector) help[ (i1 + 1) % num];
								PdVector c = (PdVector) help[ (i1 + 2) % num];
								v1.sub(a, b);
								v2.sub(c, b);
								p.cross(v2, v1);
								boolean valid = p.normalize();
								if (valid)
									help1.add(p);
							}
							help1.normalize();
						}
						if (PdVector.angle(help1,
															 m_elementSet.getElementNormal(m_elementsAtVertex[right].m_data[i])) >
								m_maxAngle)
						{
							return false;
						}
						helpElem.m_data[count] = m_elementsAtVertex[right].m_data[i];
						normList[count] = help1;
						count = count + 1;
					}
				}
			}
			if (apply)
			{
				for (int i = 0; i < count; i++)
					m_elementSet.getElementNormal(helpElem.m_data[i]).copy(normList[
						i]);
			}
		}
		return true;
	}

	/**
	 * Set flag, indicating, whether edges at the boundary should be retained
	 * and not collapsed. Call this method before computing, otherwise it will
	 * not show an effect.
	 */
	protected void retainBoundary(boolean state)
	{
		m_bRetainBoundary = state;
	}

	/**
	 * Set flag, indicating, whether edges at marked vertices should be kept.
	 */
	protected void retainMarkedVertices(boolean state)
	{
		m_bRetainMarkedVertices = state;
	}

	/**
	 * Procedure for simplifying the PgElementSet, down to a given number of
	 * elements. Try to retain given structure by minimizing the quadratic error
	 * of all triangles .
	 */
	public boolean simplify(int numElNew)
	{
		// some preliminary steps.
		if (m_bFlipEdges)
		{
			// flipEdges
			m_elementSet.flipEdges();
			// Flipping changes the connectivity, so every table is rebuilt.
			init();
		}

		boolean ok;
		int haltControl = 0;
		// Iteration budget against endless denial. It starts at five passes over all edges and is
		// reset after every successful collapse.
		int control = 5 * (m_edgeList[0].getSize());
		while ( (numElNew < m_numEl) && (m_maxIndex >= 0) && (haltControl <
			control))
		{

			// When the big neighbourhood is in use, an edge that is already denied is not tested
			// again until computeMinimum clears its flag.
			if (m_bBigNeighbourhood == false ||
					(m_bBigNeighbourhood && !m_isDenied[m_index.m_data[0]]))
			{
				// checkEdge returns true when the collapse must be refused, so the shape test only
				// runs for edges it allows.
				if (!checkEdge(m_index.m_data[0]))
					ok = checkNewElements(m_index.m_data[0]);
				else
					ok = false;
				if (ok) // Check, if halting is possible.
					ok = checkNormals(m_index.m_data[0], true);
			}
			else
				ok = false;

			// remove edge, if no halting will occur.
			if (ok)
			{
				removeEdge(m_index.m_data[0]);
				// The budget shrinks with the heap, because each collapse deletes entries from it.
				control = 5 * m_maxIndex;
				haltControl = 0;
				m_infoPanel.update(this); // Call possible Dialogs for update
			}

			// edge with lowest value is denied, automatically altering of value
			// and heaping.
			else
			{
				m_isDenied[m_index.m_data[0]] = true;
				// A denied edge's error is doubled, or set to 1 when it is close to zero, so it
				// sinks in the heap and the next cheapest edge comes up.
				if (Math.abs(m_minValue.m_data[m_index.m_data[0]]) < 1e-10)
					m_minValue.m_data[m_index.m_data[0]] = 1;
				else
					m_minValue.m_data[m_index.m_data[0]] *= 2;
				valueChanged(0);
				haltControl++;
				if (haltControl == control) // halting control, when all edges
				{
					// in tree are denied.
					ok = true;
					// Halting only applies once every edge still in the heap is denied. Otherwise
					// the counter starts over.
					for (int i = 0; i <= m_maxIndex; i++)
						if (!m_isDenied[m_index.m_data[i]])
							ok = false;
					if (!ok)
						haltControl = 0;
					else
					{
						if (m_bForceSimplify)
						{
							ok = true;
							int count = 0;
							for (int i = 0; i < m_edgeList[0].getSize(); i++)
							{
								if (m_location.m_data[i] != -1)
								{
									computeMinimum(i);
									valueChanged(m_location.m_data[i]);
								}
							}
							if (!m_bBigNeighbourhood)
							{
								for (int i = 0; i <= m_maxIndex; i++)
								{
									if (checkEdge(m_index.m_data[i]))
										count++;
									else if (checkNewElements(m_index.m_data[i]))
										if (checkNormals(m_index.m_data[i], false))
										{

											m_isDenied[m_index.m_data[i]] = false;
											ok = false;
											haltControl = 0;
										}
								}
							}
							else
							{
								for (int i = 0; i <= m_maxIndex; i++)
									if (checkEdge(m_index.m_data[i]))
										count++;
							}
							// When every remaining edge is blocked by topology or by the retain
							// rules, relaxing would not help, so the loop only warns.
							if (count > m_maxIndex)
							{
								PsDebug.warning("Simplifying stopped before reaching given number of elements to avoid degenerating of surface");
							}
							else
							{
								if (ok)
								{
									// relax the criteria
									if (m_maxAngle < 180)
										m_maxAngle += 2.5;
									minInOut *= 0.9;
									PsDebug.message(
										"PwSimplify: Criteria changed:");
									if (m_bCheckNormals)
										PsDebug.message("Maximal normal angle: " +
											m_maxAngle);
									if (m_bCheckAngles)
										PsDebug.message(
											"Thin triangle determination value: " +
											minInOut);
									haltControl = 0;
								}
							}
						}
						else
						{
							ok = true;
							if (!m_bBigNeighbourhood)
							{
								for (int i = 0; i < m_edgeList[0].getSize(); i++)
								{
									if (m_location.m_data[i] != -1)
									{
										computeMinimum(i);
										valueChanged(m_location.m_data[i]);
									}
								}
								for (int i = 0; i <= m_maxIndex; i++)
								{
									if (!checkEdge(m_index.m_data[i]) &&
											checkNewElements(m_index.m_data[i]) &&
											checkNormals(m_index.m_data[i], false))
									{
										m_isDenied[m_index.m_data[i]] = false;
										ok = false;
										haltControl = 0;
									}
								}
							}
							if (ok)
								PsDebug.warning(
									"Simplifying stopped before reaching given number of elements because of normal or thin triangle criterium");
						}
					}
				}
			}
		} // end while

		// remember the tags of the boundaries before removing flushed elements
		boolean[] tags = new boolean[m_elementSet.getNumBoundaries()];
		// Boundary tag 2 is saved before removeMarkedElements and restored afterwards, because the
		// boundaries are rebuilt in between.
		if (m_elementSet.hasBoundary())
		{
			PgBndPolygon[] pg = m_elementSet.getBoundaries();
			for (int i = 0; i < pg.length; i++)
				tags[i] = pg[i].hasTag(2);
		}
		m_elementSet.removeMarkedElements();
		// clean up
		m_elementSet.makeNeighbour();
		m_elementSet.makeVertexNormals();
		if (m_elementSet.hasBoundary())
		{
			PgBndPolygon[] pg = m_elementSet.getBoundaries();
			boolean bTriangle = false;
			for (int i = 0; i < pg.length; i++)
				if (tags[i]) // was tagged before simplifing
				{
					pg[i].setTag(2);
				}
				else // was not marked
				{
					pg[i].clearTag(2);
				}
			// if one of the boundaries has 3 vertices forming a degenerate
			// triangle
			// it is switched to being a line segment
			for (int i = 0; i < pg.length; i++)
			{
				if (pg[i].getNumVertices() == 3)
				{
					PiVector v = pg[i].getVertexInd();
					// A three-vertex boundary that returns to its start is a twig. Setting the
					// middle entry equal to the start makes replaceBndVertex merge the duplicates.
					if (v.m_data[0] == v.m_data[2])
					{
						v.m_data[1] = v.m_data[0];
						bTriangle = true;
					}

				}
			}
			if (bTriangle)
				replaceBndVertex(0, 0);

			for (int i = 0; i < pg.length; i++)
				if (!pg[i].makeElementInd())
				{
					m_elementSet.removeBoundaries();
					break;
				}
		}
		m_elementSet.removeUnusedVertices();
		m_elementSet.update(m_elementSet);

		return true;
	}

	/**
	 * Method for generating a more extendet list of edges attached to the
	 * vertices of a PgElementSet
	 */
	private void generateEdgesAtVertex2()
	{
		int left;
		int right;
		int num;
		int temp1;

		m_edgesAtVertex2 = new PiVector[m_elementSet.getNumVertices()];
		for (int i = 0; i < m_edgeList[0].getSize(); i++)
		{
			left = m_edgeList[0].m_data[i];
			right = m_edgeList[1].m_data[i];
			// Adding edge to list of all vertices attatched to both edge
			// vertices
			for (int j = 0; j < m_elementsAtVertex[left].getSize(); j++)
				for (int k = 0;
						 k < m_elementSet.getElement(m_elementsAtVertex[left].
										m_data[j])
						 .getSize(); k++)
					if ( (m_edgesAtVertex2[ (m_elementSet.getElement(
						m_elementsAtVertex[left].m_data[j]).m_data[k])] != null) &&
							(m_edgesAtVertex2[ (m_elementSet.getElement(
						m_elementsAtVertex[left].m_data[j]).m_data[k])].getSize() !=
							 0))
					{
						temp1 = m_elementSet.getElement(m_elementsAtVertex[left].
																						m_data[j]).m_data[k];
						boolean there = false;
						for (int l = 0; l < m_edgesAtVertex2[temp1].getSize();
								 l++)
							if (m_edgesAtVertex2[temp1].m_data[l] == i)
								there = true;
						if (!there)
						{
							num = m_edgesAtVertex2[temp1].getSize();
							m_edgesAtVertex2[temp1].setSize(num + 1);
							m_edgesAtVertex2[temp1].m_data[num] = i;
						}
					}
					else
					{
						m_edgesAtVertex2[ (m_elementSet.getElement(m_elementsAtVertex[
							left].m_data[j]).m_data[k])] = new PiVector(1);
						m_edgesAtVertex2[ (m_elementSet.getElement(m_elementsAtVertex[
							left].m_data[j]).m_data[k])].m_data[0] = i;
					}
			for (int j = 0; j < m_elementsAtVertex[right].getSize(); j++)
				for (int k = 0;
						 k < m_elementSet.getElement(m_elementsAtVertex[right].
										m_data[j])
						 .getSize(); k++)
					if ( (m_edgesAtVertex2[ (m_elementSet.getElement(
						m_elementsAtVertex[right].m_data[j]).m_data[k])] != null) &&
							(m_edgesAtVertex2[ (m_elementSet.getElement(
						m_elementsAtVertex[right].m_data[j]).m_data[k])].getSize() !=
							 0))
					{
						temp1 = m_elementSet.getElement(m_elementsAtVertex[right].
																						m_data[j]).m_data[k];
						boolean there = false;
						for (int l = 0; l < m_edgesAtVertex2[temp1].getSize();
								 l++)
							if (m_edgesAtVertex2[temp1].m_data[l] == i)
								there = true;
						if (!there)
						{
							num = m_edgesAtVertex2[temp1].getSize();
							m_edgesAtVertex2[temp1].setSize(num + 1);
							m_edgesAtVertex2[temp1].m_data[num] = i;
						}
					}
					else
					{
						m_edgesAtVertex2[ (m_elementSet.getElement(m_elementsAtVertex[
							right].m_data[j]).m_data[k])] = new PiVector(1);
						m_edgesAtVertex2[ (m_elementSet.getElement(m_elementsAtVertex[
							right].m_data[j]).m_data[k])].m_data[0] = i;
					}
		}
	}

	/**
	 * Method for removing an Vertices form the List of Boundary vertices vector
	 * This method also deletes a vertex from a boundary, if the boundary would
	 * be a twig.
	 */
	private void replaceBndVertex(int remove, int add)
	{
		if (!m_elementSet.hasBoundary())
			return;
		else
		{
			PgBndPolygon[] boundaries = m_elementSet.getBoundaries();
			PiVector elemDi = new PiVector();
			PiVector elemI;
			int size;
			int goner;
			int temp1 = 0;
			int size1 = boundaries.length;
			for (int i = 0; i < size1; i++)
			{
				elemI = boundaries[i].getVertexInd();
				size = ( (PgPointSet) boundaries[i]).getNumVertices();
				goner = -1;
				elemDi.setSize(elemI.getSize());
				int count = 0;
				for (int j = 0; j < size; j++)
				{
					// The collapsed vertex is renamed first. Runs of equal consecutive indices are
					// then merged into one, because goner holds the previous kept index.
					if (elemI.m_data[j] == remove)
						elemI.m_data[j] = add;
					if (elemI.m_data[j] != goner)
					{
						elemDi.m_data[count] = elemI.m_data[j];
						count++;
						goner = elemI.m_data[j];
					}
				}
				// Only boundaries with at least two vertices remain. When none remain, the
				// boundary is removed entirely.
				if (count > 1)
					temp1++;
				( (PgPointSet) boundaries[i]).setNumVertices(count);
				elemI.copy(elemDi);
			}
			if (temp1 != size1)
			{
				if (temp1 == 0)
				{
					m_elementSet.setBoundary(null);
				}
				else
				{
					PgBndPolygon[] temp2 = new PgBndPolygon[temp1];
					temp1 = 0;
					for (int i = 0; i < size1; i++)
						if ( ( (PgPointSet) boundaries[i]).getNumVertices() >
								1)
						{
							temp2[temp1] = boundaries[i];
							temp1++;
						}
					m_elementSet.setBoundary(temp2);
				}
			}
		}
	}

	/**
	 * Method for checking the children of a node in the smallest node tree and
	 * replace, if one of the children is smaller than its father
	 */
	private void checkRelation(int pos)
	{
		// Children of slot pos are 2*pos+1 and 2*pos+2. A child with -1 is empty. On equal values
		// the right child is preferred.
		int left = 2 * pos + 1;
		int right = 2 * pos + 2;
		int help;
		// swap the father with the smaller of the two successors, if that one
		// is not bigger than the father.
		if ( (m_index.m_data[left] != -1) &&
				!(m_minValue.m_data[m_index.m_data[pos]] <
					m_minValue.m_data[m_index.m_data[left]]))
		{
			if ( (m_index.m_data[right] != -1) &&
					!(m_minValue.m_data[m_index.m_data[left]] <
						m_minValue.m_data[m_index.m_data[right]]))
			{
				help = m_index.m_data[right];
				m_index.m_data[right] = m_index.m_data[pos];
				m_index.m_data[pos] = help;
				m_location.m_data[m_index.m_data[pos]] = pos;
				m_location.m_data[m_index.m_data[right]] = right;
				// Children beyond m_lastNode are leaves, so the sift-down recursion stops there.
				if (right <= m_lastNode)
					checkRelation(right);
			}
			else
			{
				help = m_index.m_data[left];
				m_index.m_data[left] = m_index.m_data[pos];
				m_index.m_data[pos] = help;
				m_location.m_data[m_index.m_data[pos]] = pos;
				m_location.m_data[m_index.m_data[left]] = left;
				if (left <= m_lastNode)
					checkRelation(left);
			}
		}
		else if ( (m_index.m_data[right] != -1) &&
							!(m_minValue.m_data[m_index.m_data[pos]] <
							 m_minValue.m_data[m_index.m_data[right]]))
		{
			help = m_index.m_data[right];
			m_index.m_data[right] = m_index.m_data[pos];
			m_index.m_data[pos] = help;
			m_location.m_data[m_index.m_data[pos]] = pos;
			m_location.m_data[m_index.m_data[right]] = right;
			if (right <= m_lastNode)
				checkRelation(right);
		}
	}

	/**
	 * Method for checking whether collapsing the given edge must be denied.
	 */
	private boolean checkEdge(int pos)
	{
		int left = m_edgeList[0].m_data[pos];
		int right = m_edgeList[1].m_data[pos];
		int count = 0;

		// get number of edges between vertices
		for (int i = 0; i < m_edgesAtVertex[left].getSize(); i++)
		{
			int k = m_edgesAtVertex[left].m_data[i];
			for (int j = 0; j < m_edgesAtVertex[right].getSize(); j++)
			{
				int l = m_edgesAtVertex[right].m_data[j];
				if (m_edgeList[0].m_data[k] == left)
					if (m_edgeList[0].m_data[l] == right)
					{
						if (m_edgeList[1].m_data[k] == m_edgeList[1].m_data[l])
							count++;
					}
					else
					{
						if (m_edgeList[1].m_data[k] == m_edgeList[0].m_data[l])
							count++;
					}
				else
				{
					if (m_edgeList[0].m_data[l] == right)
						if (m_edgeList[0].m_data[k] == m_edgeList[1].m_data[l])
							count++;
						else
							;
					else
					{
						if (m_edgeList[0].m_data[k] == m_edgeList[0].m_data[l])
							count++;
					}
				}

			}
		}

		if (count > 2)
			return true;
		// Two boundary vertices that share more than one element form an interior chord between
		// boundary points. Collapsing it would join two parts of the boundary.
		if ( (m_elementSet.hasTagVertex(left, 13)) &&
				(m_elementSet.hasTagVertex(right, 13)))
		{
			// get the number of elements attached to the two vertices
			count = 0;
			for (int i = 0; i < m_elementsAtVertex[left].getSize(); i++)
				for (int j = 0; j < m_elementsAtVertex[right].getSize(); j++)
					if (m_elementsAtVertex[left].m_data[i] ==
						m_elementsAtVertex[right].m_data[j])
						count++;
			if (count > 1)
				return true;
		}
		// Check if boundary vertices or marked vertices must be retained
		if ( ( (m_elementSet.hasTagVertex(left, 13)) ||
					(m_elementSet.hasTagVertex(right, 13))) &&
				(m_bRetainBoundary))
			return true;
		if ( ( (m_elementSet.hasTagVertex(left, 1)) ||
					(m_elementSet.hasTagVertex(right, 1))) &&
				(m_bRetainMarkedVertices))
			return true;

		// Check if the edge is the first or last segment of a boundary polygon.
		boolean bTwig = false;
		if ( (m_elementSet.hasTagVertex(left, 13)) &&
				(m_elementSet.hasTagVertex(right, 13)) &&
				m_elementSet.hasBoundary())
		{
			PgBndPolygon[] temp = m_elementSet.getBoundaries();
			for (int i = 0; i < temp.length; i++)
			{
				PiVector elem = temp[i].getVertexInd();
				int size = temp[i].getNumVertices();
				if ( (size > 1) &&
						( ( (elem.m_data[0] == left) && (elem.m_data[1] == right)) ||
						 ( (elem.m_data[0] == right) && (elem.m_data[1] == left)) ||
						 ( (elem.m_data[size - 2] == left) &&
							(elem.m_data[size - 1] == right)) ||
						 ( (elem.m_data[size - 2] == right) &&
							(elem.m_data[size - 1] == left))))
				{
					// Twig case: the end segment goes to the boundary and back. The two elements
					// at the edge are linked as neighbours and the boundary is shortened, so the
					// edge may still be collapsed.
					if ( (size == 3) && (elem.m_data[0] == elem.m_data[2]))
					{
						// the boundary is a twig, so the two elements at the
						// edge become neighbours of each other.
						int el0 = -1;
						int el1 = -1;
						for (int j = 0; j < m_elementsAtVertex[left].getSize(); j++)
							for (int k = 0; k < m_elementsAtVertex[right].getSize(); k++)
								if (m_elementsAtVertex[right].m_data[k] ==
									m_elementsAtVertex[left].m_data[j])
								{
									PiVector face =
										m_elementSet.
										getElement(m_elementsAtVertex[left].
															 m_data[j]);
									int n = face.getSize();
									for (int l = 0; l < n; l++)
										if ( (face.m_data[l] == left) &&
												( (face.m_data[ (l + 1) % n] == right) ||
												 (face.m_data[ (l + n - 1) % n] == right)))
										{
											if (el0 == -1)
												el0 = m_elementsAtVertex[left].m_data[j];
											else
												el1 = m_elementsAtVertex[left].m_data[j];
										}
								}
						int ind0 = -1;
						int ind1 = -1;
						// ind0 and ind1 are the neighbour slots opposite the corner before left in
						// each face. This assumes el0 and el1 were both found. A boundary edge
						// with only one adjacent face would leave el1 at -1.
						PiVector face = m_elementSet.getElement(el0);
						int n = face.getSize();
						for (int l = 0; l < n; l++)
							if (face.m_data[l] == left)
							{
								if (face.m_data[ (l + 1) % n] == right)
									ind0 = (l + n - 1) % n;
								if (face.m_data[ (l + n - 1) % n] == right)
									ind0 = (l + n - 2) % n;
							}
						face = m_elementSet.getElement(el1);
						n = face.getSize();
						for (int l = 0; l < n; l++)
							if (face.m_data[l] == left)
							{
								if (face.m_data[ (l + 1) % n] == right)
									ind1 = (l + n - 1) % n;
								if (face.m_data[ (l + n - 1) % n] == right)
									ind1 = (l + n - 2) % n;
							}
						m_elementSet.getNeighbour(el0).m_data[ind0] = el1;
						m_elementSet.getNeighbour(el1).m_data[ind1] = el0;
						elem.m_data[1] = elem.m_data[0];
						bTwig = true;
						continue;
					}
					if (bTwig)
						replaceBndVertex(0, 0);
					return true;
				}
			}
		}
		if (bTwig)
			replaceBndVertex(0, 0);
		return false;
	}

	/**
	 * Method for initailizing all necessacy local data-fields. (this method is
	 * called automatically by the constructor and by the
	 * <code>update</code> method)
	 */
	public void init()
	{
		m_maxAngle = 15.0;
		PgElementEdge[] edges = m_elementSet.getEdgeList();

		m_numEdges = edges.length;
		m_numEl = m_elementSet.getNumElements();

		// setting up edge list and other fields.
		m_edgeList = new PiVector[2];
		m_edgeList[0] = new PiVector(m_numEdges);
		m_edgeList[1] = new PiVector(m_numEdges);
		m_minVector = new PdVector[m_numEdges];
		m_minValue = new PdVector(m_numEdges);
		m_isDenied = new boolean[m_numEdges];
		m_quadMatrix = new PdMatrix[m_elementSet.getNumVertices()];
		m_quadVector = new PdVector[m_elementSet.getNumVertices()];
		m_quadScalar = new PdVector(m_elementSet.getNumVertices());
		m_edgesAtVertex = new PiVector[m_elementSet.getNumVertices()];
		m_elementsAtVertex = new PiVector[m_elementSet.getNumVertices()];

		// setting up index list and m_edgesAtVertex list.
		for (int i = 0; i < m_numEdges; i++)
		{
			m_isDenied[i] = false;
			PgElementEdge tempEdge = edges[i];
			int left = tempEdge.getEdgeInd(0);
			int right = tempEdge.getEdgeInd(1);
			m_edgeList[0].m_data[i] = left;
			m_edgeList[1].m_data[i] = right;
			if ( (m_edgesAtVertex[left] != null) &&
					(m_edgesAtVertex[left].getSize() != 0))
			{
				int num = m_edgesAtVertex[left].getSize();
				m_edgesAtVertex[left].setSize(num + 1);
				m_edgesAtVertex[left].m_data[num] = i;
			}
			else
			{
				m_edgesAtVertex[left] = new PiVector(1);
				m_edgesAtVertex[left].m_data[0] = i;
			}

			if ( (m_edgesAtVertex[right] != null) &&
					(m_edgesAtVertex[right].getSize() != 0))
			{
				int num = m_edgesAtVertex[right].getSize();
				m_edgesAtVertex[right].setSize(num + 1);
				m_edgesAtVertex[right].m_data[num] = i;
			}
			else
			{
				m_edgesAtVertex[right] = new PiVector(1);
				m_edgesAtVertex[right].m_data[0] = i;
			}
		}

		// setting up m_elementsAtVertex[].
		for (int i = 0; i < m_elementSet.getNumElements(); i++)
			for (int j = 0; j < m_elementSet.getElement(i).getSize(); j++)
			{
				int temp = m_elementSet.getElement(i).m_data[j];
				if ( (m_elementsAtVertex[temp] != null) &&
						(m_elementsAtVertex[temp].getSize() != 0))
				{
					int num = m_elementsAtVertex[temp].getSize();
					m_elementsAtVertex[temp].setSize(num + 1);
					m_elementsAtVertex[temp].m_data[num] = i;
				}
				else // first element at this vertex.
				{
					m_elementsAtVertex[temp] = new PiVector(1);
					m_elementsAtVertex[temp].m_data[0] = i;
				}
			}
		// Check if m_elementsAtVertex[] for some vertex is not filled, so it is
		// not
		// involved in any element.
		for (int i = 0; i < m_elementSet.getNumVertices(); i++)
			if (m_elementsAtVertex[i] == null)
				m_elementsAtVertex[i] = new PiVector(0);

		//setting up extended m_edgesAtVertex2 list, if needed.
		if (m_bBigNeighbourhood)
			generateEdgesAtVertex2();

		// getting normals of faces, which will be needed
		m_elementSet.makeElementNormals();
		m_elementSet.markBoundary();

		// setting up quadrix matrix and vector for each vertices.
		for (int i = 0; i < m_elementSet.getNumVertices(); i++)
			computeQuadric(i);

		// computing all edges minimum
		for (int i = 0; i < m_numEdges; i++)
			computeMinimum(i);

		//initializing storage list.
		m_index = new PiVector(m_numEdges + 1);
		m_location = new PiVector(m_numEdges);
		m_maxIndex = m_numEdges - 1;
		// Last inner node of the heap. For example, 10 edges give m_maxIndex 9 and m_lastNode 4.
		m_lastNode = (m_maxIndex - 1) / 2;

		for (int i = 0; i < m_numEdges; i++)
		{
			m_index.m_data[i] = i;
			m_location.m_data[i] = i;
		}

		// The extra slot after the last node acts as a sentinel for a missing right child. It lets
		// checkRelation read index 2*pos+2 at the last inner node without going out of range.
		m_index.m_data[m_maxIndex + 1] = -1; // sentinel.
		// Heap building works bottom-up over all inner nodes, from m_lastNode down to 0.
		// Afterwards m_index[0] holds the edge with the smallest error, and m_location[e] gives
		// the slot of edge e.
		for (int i = m_lastNode; i > -1; i--)
			checkRelation(i);

		// Starts at 2.0, which lies above any value the inout ratio can take, so computeMinInOut
		// lowers it to the worst triangle in the mesh.
		minInOut = 2.0;

		if (m_bCheckAngles)
			computeMinInOut();

		// The flag blocks the update that markVertices sends from calling init again through
		// update().
		m_bUpdateSendet = true;
		markVertices();
		m_bUpdateSendet = false;
	}

	/**
	 * Set flag, whether to retain a good triangulation by checking elements
	 * shape. Call this method before computing, otherwise it will not show an
	 * effect.
	 */
	protected void checkAngles(boolean state)
	{
		m_bCheckAngles = state;
		// The angle check needs the extended neighbourhood, so both it and the minimum ratio are
		// built here.
		if (state)
		{
			computeMinInOut();
			generateEdgesAtVertex2();
			m_bBigNeighbourhood = true;
		}
		else
			m_bBigNeighbourhood = false;
	}

	/**
	 * Method for actually deleting the value of storage list at given position.
	 */
	private void deleteValue(int pos)
	{
		// The last heap slot is cut off directly. Any other slot is filled with the last entry,
		// which may then have to move up or down, so valueChanged restores heap order.
		if (pos == m_maxIndex)
		{
			m_location.m_data[m_index.m_data[pos]] = -1;
			m_index.m_data[pos] = -1;
			m_maxIndex--;
			m_lastNode = (m_maxIndex - 1) / 2;
			return;
		}
		else
		{
			m_location.m_data[m_index.m_data[pos]] = -1;
			m_index.m_data[pos] = m_index.m_data[m_maxIndex];
			m_location.m_data[m_index.m_data[pos]] = pos;
			// The freed slot gets -1 so checkRelation treats it as a missing child.
			m_index.m_data[m_maxIndex] = -1;
			m_maxIndex--;
			m_lastNode = (m_maxIndex - 1) / 2;
			valueChanged(pos);
		}
	}

	/**
	 * Method for computing minimum with respect to an edge.
	 */
	private void computeMinimum(int pos)
	{
		// Recomputing clears the denial, so an edge denied earlier gets a fresh chance once its
		// quadric or neighbourhood has changed.
		m_isDenied[pos] = false;
		m_minVector[pos] = new PdVector(3);
		PdMatrix invert = new PdMatrix(3);
		PdMatrix qM = new PdMatrix(3);
		PdVector qV = new PdVector(3);
		PdVector conDV = new PdVector(3);
		double conDS;

		// adding the core quadrics of the 2 vertices
		conDS = m_quadScalar.m_data[m_edgeList[0].m_data[pos]] +
			m_quadScalar.m_data[m_edgeList[1].m_data[pos]];
		qM.add(m_quadMatrix[m_edgeList[0].m_data[pos]],
									m_quadMatrix[m_edgeList[1].m_data[pos]]);
		qV.add(m_quadVector[m_edgeList[0].m_data[pos]],
									m_quadVector[m_edgeList[1].m_data[pos]]);

		// trying to solve system of equations.
		// first check if the vertices are boundary vertices
		if (m_elementSet.hasTagVertex(m_edgeList[0].m_data[pos], 13))
		{
			// if the second vertex is not on the boundary
			if (! (m_elementSet.hasTagVertex(m_edgeList[1].m_data[pos], 13)))
			{
				// keep the position of the first vertex.
				m_minVector[pos].copy(m_elementSet.getVertex(m_edgeList[0].m_data[
					pos]));
			}
			else
			{
				// connecting the 2 vertices with a line
				// compute midpoint
				m_minVector[pos].add(m_elementSet.getVertex(m_edgeList[0].m_data[
					pos]), m_elementSet.getVertex(m_edgeList[1].m_data[pos]));
				m_minVector[pos].multScalar(0.5);
			}
		}
		else if (m_elementSet.hasTagVertex(m_edgeList[1].m_data[pos], 13))
		{
			// only the second vertex is on the boundary, keep its position
			m_minVector[pos].copy(m_elementSet.getVertex(m_edgeList[1].m_data[pos]));
		}
		else
		{
			// if the matrix is not invertable, then connect the two vertices
			// with a line and get its midpoint.
			double det = qM.det();
			// A near-singular matrix happens on flat or cylindrical regions where the minimum is
			// not unique, so the edge midpoint is used instead of the inverse.
			if (Math.abs(det) < 1e-10)
			{
				m_minVector[pos].add(m_elementSet.getVertex(m_edgeList[0].m_data[
					pos]), m_elementSet.getVertex(m_edgeList[1].m_data[pos]));
				m_minVector[pos].multScalar(0.5);
			}
			else
			{
				invert.invert(qM);
				m_minVector[pos].leftMultMatrix(invert, qV);
			}
		}

		// compute quadric error for m_minVector.
		conDV.leftMultMatrix(qM, m_minVector[pos]);
		// Quadric error at the chosen point v: conDS - 2*(qV.v) + v.(qM v). For a single plane
		// with normal n, area A and offset d, this is A*(n.v - d)^2, for example A=1, d=2, n.v=3
		// gives 1.
		m_minValue.m_data[pos] = conDS - (2 * PdVector.
																			dot(qV, m_minVector[pos])) +
			PdVector.dot(conDV, m_minVector[pos]);
		// Rounding can push the sum slightly below zero. It is mirrored so that heap order
		// compares non-negative errors.
		if (m_minValue.m_data[pos] < 0)
			m_minValue.m_data[pos] *= -1;

	}

}
