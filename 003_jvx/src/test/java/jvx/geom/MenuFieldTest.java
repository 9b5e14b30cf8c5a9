/*
 * Tests that run the Hodge split, geodesic and explosion items of the element set menu through
 * applyMethod, then drive their dialogs with the MenuWorkshopTest helpers. Dialogs are found by
 * their localized title and worked through labelled buttons, checkboxes and number fields. A modal
 * message box is answered by a thread from answer, which must start before the menu call that
 * blocks on the box and is joined afterwards. All windows are disposed around each test, and shown
 * adds geometry to the viewer made before it.
 */
package jvx.geom;

import static jvx.geom.MenuWorkshopTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Window;
import java.awt.event.ItemEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;

/** Vector field and animation items of the element set menu: Hodge split, geodesics, explosions. */
public class MenuFieldTest {
	/**
	 * Delegates to an instance because open and closeAll are instance methods; open disposes
	 * leftover windows and stores a new viewer in MenuWorkshopTest's static field.
	 */
	@Before public void open() { new MenuWorkshopTest().open(); }
	@After public void closeAll() { new MenuWorkshopTest().closeAll(); }

	@Test public void hodgeSplit() {
		PgElementSet g = grid(2, true);
		PgVectorField f = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
		f.setGeometry(g);
		// The second component cycles 0, .5, 1 with i%3, so the field over the 8 triangles is not
		// constant and each part of the split has work to do.
		for (int i=0; i<8; i++) f.getVector(i).set(new double[] {1., .5*(i%3), 0.});
		g.addVectorField(f);
		apply(g, PgElementSet_Menu.MTHD_HODGE_SPLIT);
		Window w = window(m("MTHD_HODGE_SPLIT"));
		PwHodge h = ((PwHodge_Dialog)w).m_pwHodge;
		PwHodge_IP ip = (PwHodge_IP)h.getInfoPanel();
		// The energy of w uses the boundary condition that the panel shows.
		assertEquals(ip.m_cBoundsW.getState(), h.m_hodgeWEnergy.getZeroGradientAtBounds());
		press(w, "decompose");
		// Decomposing minimizes asynchronously: poll for at most 1000×10 ms before requiring it to
		// be done.
		for (int i=0; ip.m_minimizing && i<1000; i++) sleep(10);
		assertFalse(ip.m_minimizing);
		// The rotation free, divergence free and harmonic parts must add back up to the input
		// vector on every element.
		for (int i=0; i<8; i++) {
			PdVector sum = PdVector.copyNew(h.getRotationFree().getVector(i));
			sum.add(h.getDivergenceFree().getVector(i));
			sum.add(h.getHarmonic().getVector(i));
			assertVec(f.getVector(i).m_data, sum);
		}
		press(w, "rot free");
		assertTrue(h.getDisplayVisibility(0));
		press(w, m("bOk"));
		assertFalse(w.isShowing());
	}
	/** The boundary condition of u that the panel shows holds for the next field chosen too. */
	@Test public void hodgeSplitKeepsBoundsOnFieldChange() {
		PgElementSet g = grid(2, true);
		for (int k=0; k<2; k++) {
			PgVectorField f = new PgVectorField(3, PgVectorField.ELEMENT_BASED);
			f.setGeometry(g);
			for (int i=0; i<8; i++) f.getVector(i).set(new double[] {1., k*i, 0.});
			g.addVectorField(f);
		}
		apply(g, PgElementSet_Menu.MTHD_HODGE_SPLIT);
		Window w = window(m("MTHD_HODGE_SPLIT"));
		PwHodge h = ((PwHodge_Dialog)w).m_pwHodge;
		PwHodge_IP ip = (PwHodge_IP)h.getInfoPanel();
		Checkbox b = (Checkbox)find(w, "Zero Gradient Boundaries U");
		b.setState(false);
		// setState alone fires no listener; the ItemEvent makes the panel react as to a click.
		b.dispatchEvent(new ItemEvent(b, ItemEvent.ITEM_STATE_CHANGED, b, ItemEvent.DESELECTED));
		// Field number 2 is the second of the two fields added above, so the selection changes.
		type(w, "Vector Field", "2");
		assertEquals(2, h.m_selectedVF.getValue());
		assertFalse(h.m_hodgeUEnergy.getZeroGradientAtBounds());
		for (int i=0; ip.m_minimizing && i<1000; i++) sleep(10);
		assertFalse(ip.m_minimizing);
	}
	@Test public void hodgeSplitNeedsField() throws Exception {
		StringBuilder text = new StringBuilder();
		// Presses Ok on the warning and collects its labels; joining waits until the box is gone.
		Thread t = answer("Ok", text, null);
		apply(grid(2, true), PgElementSet_Menu.MTHD_HODGE_SPLIT);
		t.join();
		assertTrue(text.toString().contains("Geometry has no vector field."));
		assertNull(window(m("MTHD_HODGE_SPLIT")));
		// A vertex based field is only warned of: the dialog opens with nothing decomposed.
		PgElementSet g = grid(2, true);
		PgVectorField f = new PgVectorField(3);
		f.setGeometry(g);
		g.addVectorField(f);
		apply(g, PgElementSet_Menu.MTHD_HODGE_SPLIT);
		assertNotNull(window(m("MTHD_HODGE_SPLIT")));
	}

	@Test public void shortestGeodesic() throws Exception {
		PgElementSet g = grid(2, false);
		StringBuilder text = new StringBuilder();
		// The grid is of quadrilaterals, so the item asks to triangulate; Yes splits 4 squares
		// into 8 triangles.
		Thread t = answer("Yes", text, null);
		apply(g, PgElementSet_Menu.MTHD_SHORTEST_GEODESIC);
		t.join();
		assertTrue(text.toString().contains("Triangulate?"));
		assertEquals(8, g.getNumElements());
		Window w = window(m("MTHD_SHORTEST_GEODESIC"));
		PwGeodesic geo = ((PwGeodesic_Dialog)w).m_pwGeodesic;
		type(w, "From Element", "0");		// centre (2/3,1/3) of triangle (0,0),(1,0),(1,1)
		type(w, "To Element", "6");		// centre (5/3,4/3) of triangle (1,1),(2,1),(2,2)
		PgPolygon p = geo.m_poly;
		// The centres differ by (1,1), and on the flat grid the geodesic is straight: length √2.
		assertEquals(Math.sqrt(2.), p.getLength(), 1e-12);
		assertEquals(Math.sqrt(2.), geo.m_len.getValue(), 1e-12);
		assertVec(new double[] {5./3., 4./3., 0.}, p.getVertex(p.getNumVertices()-1));
		press(w, "straightest geodesic");
		type(w, "Angle (degree)", "45");
		type(w, "Length", "1");
		p = geo.m_poly;
		// In the plane a straightest geodesic of length 1 ends at distance 1 from its start.
		assertEquals(1., PdVector.dist(p.getVertex(0), p.getVertex(p.getNumVertices()-1)), 1e-12);
		press(w, m("bOk"));
		assertFalse(w.isShowing());
	}
	@Test public void geodesicTriangulationDeclined() throws Exception {
		PgElementSet g = grid(2, false);
		Thread t = answer("No", new StringBuilder(), null);
		apply(g, PgElementSet_Menu.MTHD_SHORTEST_GEODESIC);
		t.join();
		// Declining keeps the quadrilaterals and opens no dialog.
		assertEquals(4, g.getDimOfElements());
		assertNull(window(m("MTHD_SHORTEST_GEODESIC")));
	}

	@Test public void explodePolytope() {
		PgElementSet g = shown(octa()), h = shown(octa());
		g.translate(new PdVector(2., 0., 0.));
		h.translate(new PdVector(-2., 0., 0.));
		apply(g, PgElementSet_Menu.MTHD_EXPLODE_POLYTOPE);
		Window w = window(m("EXPLODE_POLYTOPE"));
		type(w, "Time", "50");		// every centre twice as far from the picked one
		assertVec(new double[] {2., 0., 0.}, g.getCenterOfGravity());
		// Picked g stays at x=2; h, 4 away at x=-2, goes to 2+2·(-4) = -6.
		assertVec(new double[] {-6., 0., 0.}, h.getCenterOfGravity());
		type(w, "x value", "2.5");
		// The result matches a centre at x=2.5: 2.5+2·(-2-2.5) = -6.5.
		assertVec(new double[] {-6.5, 0., 0.}, h.getCenterOfGravity());
		close(w);
		// Closing the dialog puts h back where it started.
		assertVec(new double[] {-2., 0., 0.}, h.getCenterOfGravity());
	}
	@Test public void explodePolytopeAroundGivenCenter() {
		PgElementSet g = shown(octa());
		g.translate(new PdVector(2., 0., 0.));
		Window w = PnExplodePolytope.getDialog(new PgPointSet[] {g}, new PdVector(0., 0., 0.));
		type(w, "Time", "50");		// the centre twice as far from the given one
		// Around the origin g moves from x=2 to 2·2 = 4.
		assertVec(new double[] {4., 0., 0.}, g.getCenterOfGravity());
	}
	@Test public void explodeElementSet() {
		PgElementSet g = shown(octa());
		apply(g, PgElementSet_Menu.MTHD_EXPLODE_ELEMENTSET);
		Window w = window("Explode ElementSet");
		// The 8 triangular faces of the octahedron get 3 corners each: 24 vertices.
		assertEquals(24, g.getNumVertices());	// every face on its own corners
		type(w, "Time", "30");			// faces fly apart and fall down the screen
		assertTrue(g.getCenterOfGravity().m_data[1] < -15.);
		press(w, m("Start"));
		// The sleeps let the started animation run and the close finish before the mesh, rejoined
		// to 6 vertices, is checked.
		sleep(150);
		close(w);
		sleep(100);
		assertEquals(6, g.getNumVertices());
		assertVec(new double[] {0., 0., 0.}, g.getCenterOfGravity());
	}
}
