package jvx.geom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.number.PdColor;
import jv.vecmath.PdVector;

/** Curvature items of the element set menu, run through applyMethod on an octahedron. */
public class MenuCurvatureTest {
	/** Octahedron with vertices on the unit axes, vertex 0 at (1,0,0), vertex 4 at (0,0,1). */
	static PgElementSet octahedron() {
		PgElementSet g = new PgElementSet(3);
		PwPlatonic.setSolid(g, "Octahedron");
		return g;
	}
	/** Apply the menu item with the given index of m_elementSetMethod to the geometry. */
	static boolean apply(PgElementSet g, int item) {
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(g);
		return menu.applyMethod(PgElementSet_Menu.m_elementSetMethod[item]);
	}

	/** Angle defect 2π/3 at each vertex, total 4π printed; a varying curvature gets hues up to 255. */
	@Test
	public void gaussCurvature() {
		PgElementSet g = octahedron();
		// Capture the printed total. The finally block restores System.out even if the call fails.
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			assertTrue(apply(g, PgElementSet_Menu.MTHD_GAUSS_CURVATURE));
		} finally {
			System.setOut(out);
		}
		String msg = buf.toString().trim();
		assertTrue(msg.startsWith("Total interior Gauss curvature = "));
		// Each of the 6 vertices has defect 2π - 4·π/3 = 2π/3, so the total is 4π.
		assertEquals(4*Math.PI, Double.parseDouble(msg.substring(msg.indexOf('=')+1)), 1e-12);
		assertTrue(g.isShowingElementColors());
		// Equal curvature everywhere: all red.
		assertEquals(Color.red, g.getVertexColor(0));
		// The apex moved out has the largest defect: hue 255, the others the smallest: hue 0.
		g = octahedron();
		// Lifting the apex to (0,0,2) sharpens it and flattens the others.
		g.getVertex(4).m_data[2] = 2.;
		apply(g, PgElementSet_Menu.MTHD_GAUSS_CURVATURE);
		assertEquals(PdColor.hsv2rgb(new Color(255, 255, 255)), g.getVertexColor(4));
		assertEquals(Color.red, g.getVertexColor(0));
	}

	/** Cotangent formula: each vertex normal becomes 4/3 times the radial unit vector. */
	@Test
	public void meanCurvatureNormals() {
		PgElementSet g = octahedron();
		apply(g, PgElementSet_Menu.MTHD_MEAN_CURVATURE_NORMALS);
		assertEquals(4./3., g.getVertexNormals()[0].m_data[0], 1e-12);
		assertEquals(4./3., g.getVertexNormals()[4].length(), 1e-12);
		assertEquals(0., g.getVertexNormals()[4].m_data[0], 1e-12);
	}

	/** Each principal item adds three vertex fields; at (1,0,0) they have equal length by symmetry. */
	@Test
	public void principalCurvature() {
		int[] item = {PgElementSet_Menu.MTHD_PRINCIPAL_CURVATURE, PgElementSet_Menu.MTHD_PRINCIPAL_CURVATURE_AREA,
			PgElementSet_Menu.MTHD_PRINCIPAL_CURVATURE_ANGLE};
		// Sums over the 4 faces at a vertex of n·nᵀ, n the unit normal scaled by 1, area √3/2, angle π/3.
		double[] len = {4./3., 1., 4./3.*Math.PI*Math.PI/9.};
		for (int i=0; i<3; i++) {
			PgElementSet g = octahedron();
			apply(g, item[i]);
			// Each item adds three fields, one vector per vertex.
			assertEquals(3, g.getNumVectorFields());
			for (int k=0; k<3; k++)
				assertEquals(len[i], g.getVectorField(k).getVector(0).length(), 1e-12);
		}
	}

	/** Without a direction array, or with one of the wrong size, each variant makes its own vectors. */
	@Test
	public void principalCurvatureArrays() {
		// An array of the wrong size, like one missing, is replaced by a new one with one vector
		// per vertex, 6 here.
		PdVector[][][] d = {PwCurvature.getPrincipalCurvature(octahedron(), null),
			PwCurvature.getPrincipalCurvatureArea(octahedron(), new PdVector[3][2]),
			PwCurvature.getPrincipalCurvatureAngle(octahedron(), null)};
		double[] len = {4./3., 1., 4./3.*Math.PI*Math.PI/9.};
		for (int i=0; i<3; i++) {
			assertEquals(6, d[i][0].length);
			for (int k=0; k<3; k++)
				assertEquals(len[i], d[i][k][0].length(), 1e-12);
		}
	}

	/** Mean curvature and principal curvature need triangles: on quadrilaterals nothing is added. */
	@Test
	public void trianglesOnly() {
		PgElementSet g = MenuMeshTest.mesh(new double[][] {{0, 0}, {1, 0}, {1, 1}, {0, 1}}, new int[][] {{0, 1, 2, 3}});
		// The item still reports success although it adds nothing.
		assertTrue(apply(g, PgElementSet_Menu.MTHD_MEAN_CURVATURE_NORMALS));
		assertFalse(g.hasVertexNormals());
		apply(g, PgElementSet_Menu.MTHD_PRINCIPAL_CURVATURE);
		assertEquals(0, g.getNumVectorFields());
	}
}
