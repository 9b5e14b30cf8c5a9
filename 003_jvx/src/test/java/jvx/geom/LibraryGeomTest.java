package jvx.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Geometry classes that programs build in code: tubes, curves, finite elements, stars, walks. */
public class LibraryGeomTest {
	/**
	 * A 3D polygon through the given points, in order.
	 */
	private static PgPolygon polygon(double[][] p) {
		PgPolygon poly = new PgPolygon(3);
		poly.setNumVertices(p.length);
		for (int i=0; i<p.length; i++)
			poly.setVertex(i, new PdVector(p[i]));
		return poly;
	}
	/** Grid of n x n unit squares in the plane z=0. */
	private static PgElementSet grid(int n) {
		// Vertex (i,j) has index i*(n+1)+j. n = 2 gives 9 vertices and 4 quadrilaterals.
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices((n+1)*(n+1));
		for (int i=0; i<=n; i++)
			for (int j=0; j<=n; j++)
				g.setVertex(i*(n+1)+j, new PdVector(i, j, 0));
		g.makeQuadrConn(n+1, n+1);
		return g;
	}
	private static PgElementSet triangle(double[][] p) {
		PgElementSet tri = new PgElementSet(3);
		tri.setNumVertices(3);
		for (int i=0; i<3; i++)
			tri.setVertex(i, new PdVector(p[i]));
		tri.setNumElements(1);
		tri.getElement(0).set(0, 1, 2);
		return tri;
	}
	private static PgElementSet octahedron() {
		PgElementSet oct = new PgElementSet(3);
		PwPlatonic.setSolid(oct, "Octahedron");
		oct.makeNeighbour();
		return oct;
	}
	/** First text field in the panel. */
	private static TextField field(Container c) {
		// The search is depth first: a field nested in an earlier container is found before later
		// siblings.
		for (Component x : c.getComponents()) {
			TextField t = x instanceof Container ? field((Container)x) : null;
			if (x instanceof TextField || t != null)
				return t != null ? t : (TextField)x;
		}
		return null;
	}

	/** Tubes around a bent and a straight polygon; discr from the panel. */
	@Test
	public void tubeAroundPolygon() {
		PgTube tube = new PgTube(3);
		tube.setPolygon(polygon(new double[][] {{0, 0, 0}, {1, 0, 0}, {1, 1, 0}}));
		tube.init();
		// 3 polygon vertices times rings of 5 give 15 vertices, and 2 segments times 5 give 10
		// elements.
		assertEquals(15, tube.getNumVertices());
		assertEquals(10, tube.getNumElements());
		for (int j=0; j<5; j++) {
			// The first ring lies in the plane x=0 with radius 0.5, and the last ring lies in the
			// plane y=1.
			assertEquals(0.5, tube.getVertex(j).length(), 1e-12);
			assertEquals(0., tube.getVertex(j).m_data[0], 1e-12);
			assertEquals(1., tube.getVertex(10+j).m_data[1], 1e-12);
		}
		// at the bend the ring is stretched by sqrt(2) in the plane of the polygon
		assertArrayEquals(new double[] {0.5, 0.5, 0}, tube.getVertex(5).m_data, 1e-12);

		TextField discr = field(tube.getControlPanel());
		discr.setText("8");
		// setText fires no action event, so the panel's listener is called by hand.
		discr.getActionListeners()[0].actionPerformed(new ActionEvent(discr, ActionEvent.ACTION_PERFORMED, "8"));
		// 3 rings of 8 vertices.
		assertEquals(24, tube.getNumVertices());

		// a straight polygon keeps its frame along the edges, so every ring has radius 0.5
		tube.setPolygon(polygon(new double[][] {{0, 0, 0}, {1, 0, 0}, {2, 0, 0}}));
		tube.init();
		for (int j=0; j<5; j++)
			assertEquals(0.5, PdVector.dist(tube.getVertex(10+j), new PdVector(2, 0, 0)), 1e-12);
	}

	/** Thick edges around a triangle: offset copies along the normals and half circles round the corners. */
	@Test
	public void tubeAroundEdges() {
		PgElementSet tri = triangle(new double[][] {{0, 0, 0}, {1, 0, 0}, {0, 1, 0}});
		tri.makeNeighbour();
		tri.makeVertexNormals();
		PgTube tube = new PgTube(3);
		tube.setElementSet(tri);
		tube.update(tri);
		// 3 corners, 3 offset copies and 3 arcs of 5 vertices: 21 vertices in 18 elements.
		assertEquals(3+3+3*5, tube.getNumVertices());
		assertEquals(3*6, tube.getNumElements());
		// Vertex 4 is corner (1,0,0) moved 0.5 along -z, against the triangle normal.
		assertArrayEquals(new double[] {1, 0, -0.5}, tube.getVertex(4).m_data, 1e-12);
		// A quadrilateral with a straight corner at vertex 1: its arc bulges into the element, and
		// the arc of vertex 3 after it keeps its place.
		PgElementSet quad = MenuMeshTest.mesh(new double[][] {{0, 0}, {1, 0}, {2, 0}, {1, 1}}, new int[][] {{0, 1, 2, 3}});
		quad.makeNeighbour();
		quad.makeVertexNormals();
		tube = new PgTube(3);
		tube.setElementSet(quad);
		tube.update(quad);
		assertArrayEquals(new double[] {1, 0.5, 0}, tube.getVertex(8+2).m_data, 1e-12);
		assertArrayEquals(new double[] {1, 1-Math.sqrt(.5), 0}, tube.getVertex(8+2*5+2).m_data, 1e-12);
	}

	/** Bezier curve of degree 2 sampled at t = 0, 1/2, 1; the height function over a triangle. */
	@Test
	public void bezierAndFem() {
		PgBezierCurve curve = new PgBezierCurve(3);
		curve.addControlPoint(new PdVector(0, 0, 0));
		curve.addControlPoint(new PdVector(1, 0, 0));
		curve.addControlPoint(new PdVector(1, 1, 0));
		curve.setNumVertices(3);
		// At t = 1/2 the weights are 1/4, 1/2 and 1/4: 0.5*(1,0,0) + 0.25*(1,1,0) = (0.75,0.25,0).
		assertArrayEquals(new double[] {0.75, 0.25, 0}, curve.getVertex(1).m_data, 1e-12);
		assertArrayEquals(new double[] {1, 1, 0}, curve.getVertex(2).m_data, 1e-12);

		PgElementSet tri = triangle(new double[][] {{0, 0, 0}, {1, 0, 0}, {0, 1, 2}});
		PdVector third = new PdVector(1/3., 1/3., 1/3.);
		// 2/3 is the mean of the corner heights 0, 0 and 2, not scaled by the length 5 of the
		// direction.
		assertEquals(2/3., new PgFemHeight(new PdVector(0, 0, 5)).eval(tri, 0, third), 1e-12);
	}

	/** Vertices set on a fresh curve are sampled once control points are added. */
	@Test
	public void bezierVerticesBeforeControlPoints() {
		PgBezierCurve curve = new PgBezierCurve(3);
		curve.setNumVertices(3);
		curve.addControlPoint(new PdVector(0, 0, 0));
		curve.addControlPoint(new PdVector(2, 0, 0));
		// Two control points give a segment, and its middle sample is (1,0,0).
		assertArrayEquals(new double[] {1, 0, 0}, curve.getVertex(1).m_data, 1e-12);
	}
	/** A copy of a curve holds its control points, so resampling it gives the same curve. */
	@Test
	public void bezierCopy() {
		PgBezierCurve curve = new PgBezierCurve(3);
		curve.addControlPoint(new PdVector(0, 0, 0));
		curve.addControlPoint(new PdVector(1, 0, 0));
		curve.addControlPoint(new PdVector(1, 1, 0));
		PgBezierCurve copy = new PgBezierCurve(3);
		copy.copy(curve);
		copy.setNumVertices(3);
		assertArrayEquals(new double[] {0.75, 0.25, 0}, copy.getVertex(1).m_data, 1e-12);
	}

	/** Stars of an inner vertex (closed) and of a boundary vertex (open, one more link vertex). */
	@Test
	public void vertexStar() {
		PgVertexStar star = new PgVertexStar();
		// Each vertex of the octahedron lies in 4 faces.
		star.makeVertexStar(octahedron(), 0, -1);
		assertEquals(4, star.getSize());
		assertTrue(star.isClosed());
		PgElementSet grid = grid(2);
		grid.makeNeighbour();
		// Grid vertex 1 at (0,1) lies on the border and belongs to 2 quadrilaterals.
		star.makeVertexStar(grid, 1, -1);
		assertEquals(2, star.getSize());
		assertFalse(star.isClosed());
		assertArrayEquals(new int[] {0, 4, 2}, star.getLink().m_data);
		// A copy into the closed star of the octahedron takes over the whole open star.
		PgVertexStar copy = new PgVertexStar();
		copy.makeVertexStar(octahedron(), 0, -1);
		copy.copy(star);
		assertFalse(copy.isClosed());
		assertArrayEquals(star.getElement().m_data, copy.getElement().m_data);
		assertArrayEquals(new int[] {0, 4, 2}, copy.getLink().m_data);
		assertArrayEquals(star.getVertexLocInd().m_data, copy.getVertexLocInd().m_data);
	}

	/** A straight walk from a centroid along x; it stops at the border of the mesh. */
	@Test
	public void polygonOnElementSet() {
		PgElementSet grid = grid(2);
		PgElementSet.triangulate(grid);
		grid.makeNeighbour();
		// element 0 is (0,0),(1,0),(1,1); the direction B-A runs along x
		PgPolygonOnElementSet walk = new PgPolygonOnElementSet(grid);
		PdBary centroid = new PdBary(3);
		centroid.setConstant(1/3.);
		PdBaryDir dir = new PdBaryDir(3);
		dir.m_data[0] = -1;
		dir.m_data[1] = 1;
		// dir is B-A of element 0, (1,0,0)-(0,0,0), which has length 1.
		assertEquals(1., PwBary.scalar(grid, 0, dir, dir, true), 1e-12);
		PgPolygon path = new PgPolygon(3);
		walk.exp(0, centroid, dir, 0.5, path);
		assertEquals(0.5, path.getLength(), 1e-12);
		walk.exp(0, centroid, dir, 5., path);
		// From the centroid at x = 2/3 the walk reaches the border x = 2 after 4/3.
		assertEquals(4/3., walk.getLength(), 1e-12);
	}

	/** A polygon of one vertex is evaluated as that vertex twice. */
	@Test
	public void polygonOnElementSetOneVertex() {
		PgElementSet grid = grid(2);
		PgElementSet.triangulate(grid);
		grid.makeNeighbour();
		PgPolygonOnElementSet poly = new PgPolygonOnElementSet(grid);
		poly.setNumVertices(1);
		poly.setVertex(0, 3, new PdBary(0.2, 0.3, 0.5));
		PdVector u = new PdVector(), v = new PdVector(), w = new PdVector();
		PiVector elem = new PiVector();
		poly.eval(u, v, w, elem, 0.1);
		// The single vertex is returned as both ends of the segment.
		assertArrayEquals(new int[] {3, 3}, elem.m_data);
		assertArrayEquals(new double[] {0.2, 0.2}, u.m_data, 1e-12);
		assertArrayEquals(new double[] {0.5, 0.5}, w.m_data, 1e-12);
	}

	/** Static services: total Gauss curvature, shrink and identify vertices, stellate. */
	@Test
	public void staticCalls() {
		PgElementSet oct = octahedron();
		// A closed surface of sphere type has total Gauss curvature 4π.
		assertEquals(4*Math.PI, PwCurvature.getGaussCurvature(oct, (PdVector)null), 1e-12);
		PwModel.shrink(oct, 1.);
		// Every face gets its own corners: 8 faces times 3 gives 24.
		assertEquals(24, oct.getNumVertices());
		// 24 - 6 = 18 vertices are merged into others.
		assertEquals(18, PwCleanMesh.identifyVertices(oct, 1e-8));
		assertEquals(6, oct.getNumVertices());
		PwModel.stellate(oct, 1.);
		// Stellating adds one vertex per face, 6 + 8 = 14, and splits each triangle into 3, giving
		// 24.
		assertEquals(14, oct.getNumVertices());
		assertEquals(24, oct.getNumElements());
	}
}
