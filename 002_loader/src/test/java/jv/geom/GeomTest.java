package jv.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Rules of element sets that the workshops rest on. */
public class GeomTest {
	/** Grid of 3x3 vertices, vertex (i,j) at index 3i+j, with 2x2 quadrilaterals. */
	private static PgElementSet grid() {
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices(9);
		for (int i=0; i<9; i++)
			g.setVertex(i, new PdVector(i/3, i%3, 0.));
		// makeQuadrConn(3, 3) on 3x3 vertices gives 2x2 = 4 quadrilaterals; element 0 is {0, 3, 4,
		// 1}, running from (0,0) to (1,0), (1,1) and (0,1).
		g.makeQuadrConn(3, 3);
		return g;
	}

	/** Neighbour j lies across the edge from vertex j+1 to j+2; boundary loops and tags. */
	@Test
	public void neighboursAndBoundaries() {
		PgElementSet g = grid();
		assertEquals(4, g.getNumElements());
		assertArrayEquals(new int[] {0, 3, 4, 1}, g.getElement(0).m_data);
		// element 0 meets element 2 across (3,4) and element 1 across (4,1)
		assertArrayEquals(new int[] {2, 1, -1, -1}, g.getNeighbours()[0].m_data);
		assertEquals(2, g.getOppVertexLocInd(0, 0));
		// Every vertex but the centre 4 lies on the boundary: 9 - 1 = 8.
		assertEquals(8, g.getNumBoundaryVertices());
		// markBoundary tags boundary vertices with tag 13, which the next two lines check.
		g.markBoundary();
		assertFalse(g.getVertex(4).hasTag(13));
		assertTrue(g.getVertex(0).hasTag(13));

		// No boundary polygon exists until assureBoundary builds one.
		assertFalse(g.hasBoundary());
		g.assureBoundary(0);
		assertEquals(1, g.getNumBoundaries());
		PgBndPolygon b = g.getBoundaries()[0];
		int[] v = b.getVertexInd().m_data;
		// The loop is closed: 8 boundary edges take 9 indices, with the first repeated at the end.
		assertEquals(9, b.getNumVertices());
		assertEquals(v[0], v[8]);
		for (int k=0; k<8; k++) {
			// edge k runs as in its element, which lies in getElementInd
			PiVector el = g.getElement(b.getElementInd().m_data[k]);
			int pos = el.getIndexOf(v[k]);
			// Along the boundary, v[k+1] follows v[k] in the element's own cyclic order, so the
			// loop keeps the element orientation.
			assertEquals(v[k+1], el.m_data[(pos+1)%4]);
			assertTrue(v[k] != 4);
		}
		// tag 2 marks elements to delete; neighbours are renumbered
		g.setTagElement(1, 2);
		// Element 2 becomes element 1, so element 0 keeps neighbour index 1 in slot 0, and its
		// slot across the removed element becomes -1.
		assertEquals(1, g.removeMarkedElements());
		assertEquals(3, g.getNumElements());
		assertEquals(-1, g.getNeighbour(0).m_data[1]);
		assertEquals(1, g.getNeighbour(0).m_data[0]);
	}

	/** Removing unused vertices re-indexes elements, attributes and boundaries. */
	@Test
	public void removeUnusedVertices() {
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices(5);
		for (int i=0; i<5; i++)
			g.setVertex(i, new PdVector(i, 0., 0.));
		// Vertex 1 is lifted to (1,1,0) so that its coordinates show where it lands after
		// re-indexing.
		g.getVertex(1).m_data[1] = 1.;
		g.setNumElements(1);
		PiVector t = new PiVector(3);
		t.set(1, 3, 4);
		g.setElement(0, t);
		g.assureBoundary(0);
		// Vertices 0 and 2 are unused; the used ones 1, 3, 4 become 0, 1, 2 in their old order.
		assertEquals(2, g.removeUnusedVertices());
		assertEquals(3, g.getNumVertices());
		assertArrayEquals(new int[] {0, 1, 2}, g.getElement(0).m_data);
		assertArrayEquals(new double[] {1., 1., 0.}, g.getVertex(0).m_data, 0.);
		assertArrayEquals(new double[] {4., 0., 0.}, g.getVertex(2).m_data, 0.);
		// The boundary of the single triangle is re-indexed too and stays closed: 0, 1, 2, 0.
		assertArrayEquals(new int[] {0, 1, 2, 0}, g.getBoundaries()[0].getVertexInd().m_data);
	}

	/** Vertex normals of a closed mesh: octahedron with outward oriented triangles. */
	@Test
	public void vertexNormalsOfOctahedron() {
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices(6);
		for (int i=0; i<6; i++) {
			PdVector p = new PdVector(3);
			// Vertex i is the unit vector on axis i%3, positive for i < 3; vertex i+3 is its
			// opposite.
			p.m_data[i%3] = i < 3 ? 1. : -1.;
			g.setVertex(i, p);
		}
		g.setNumElements(8);
		for (int s=0; s<8; s++) {
			// Each bit of s picks the sign of one axis, so each s gives one octant's face.
			int x = (s&1) == 0 ? 0 : 3, y = (s&2) == 0 ? 1 : 4, z = (s&4) == 0 ? 2 : 5;
			PiVector t = new PiVector(3);
			// Each negative axis flips the orientation, so an odd number of them swaps y and z to
			// keep the face outward.
			if (Integer.bitCount(s)%2 == 0)
				t.set(x, y, z);
			else
				t.set(x, z, y);
			g.setElement(s, t);
		}
		g.makeNeighbour();
		assertEquals(0, g.getNumBoundaryVertices());
		g.makeElementNormals();
		double r = 1./Math.sqrt(3.);
		// Element 0 is the +++ face, whose unit normal is (1,1,1)/sqrt(3).
		assertArrayEquals(new double[] {r, r, r}, g.getElementNormal(0).m_data, 1e-12);
		g.makeVertexNormals();
		for (int i=0; i<6; i++)
			assertArrayEquals(g.getVertex(i).m_data, g.getVertexNormals()[i].m_data, 1e-12);
		// Each face is equilateral with side sqrt(2): area sqrt(3)/4 * 2 = sqrt(3)/2.
		assertEquals(Math.sqrt(3.)/2., g.getAreaOfElement(3), 1e-12);
	}
}
