package jvx.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Menu;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** Mesh items of the element set menu and Evolve, run through applyMethod, dialogs through their buttons. */
public class MenuMeshTest {
	/** Element set in the plane z=0 with the given vertices (x,y) and elements; neighbours are made. */
	static PgElementSet mesh(double[][] v, int[][] e) {
		// Vertices have 3 coordinates; here z is always 0.
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices(v.length);
		for (int i=0; i<v.length; i++)
			g.setVertex(i, new PdVector(v[i][0], v[i][1], 0.));
		g.setNumElements(e.length);
		PiVector[] el = new PiVector[e.length];
		for (int i=0; i<e.length; i++)
			el[i] = vec(e[i]);
		g.setElements(el);
		return g;
	}
	static PiVector vec(int[] ind) {
		PiVector p = new PiVector(ind.length);
		// The indices are copied, so later changes to ind do not reach the element.
		System.arraycopy(ind, 0, p.m_data, 0, ind.length);
		return p;
	}
	/** Grid of n x n unit squares over [0,n]², as quadrilaterals or each split into two triangles. */
	static PgElementSet grid(int n, boolean tri) {
		// There are (n+1)² vertices in rows: vertex i sits at column i%(n+1), row i/(n+1). For
		// n=2, vertex 5 is at (2,1).
		double[][] v = new double[(n+1)*(n+1)][];
		for (int i=0; i<v.length; i++)
			v[i] = new double[] {i%(n+1), i/(n+1)};
		// There are 2n² triangles or n² quads, filled square by square through k.
		int[][] e = new int[tri ? 2*n*n : n*n][];
		for (int k=0, j=0; j<n*n; j++) {
			// This is the lower left corner of square j. For n=2, j=3 is row 1, column 1, so
			// a=1*3+1=4 at (1,1); a, a+1, a+n+2, a+n+1 go round the square counter-clockwise.
			int a = j/n*(n+1)+j%n;
			if (tri) {
				// Both triangles keep the counter-clockwise order and share the diagonal from a to
				// a+n+2.
				e[k++] = new int[] {a, a+1, a+n+2};
				e[k++] = new int[] {a, a+n+2, a+n+1};
			} else
				e[k++] = new int[] {a, a+1, a+n+2, a+n+1};
		}
		return mesh(v, e);
	}
	static boolean apply(PgElementSet g, int item) {
		return MenuCurvatureTest.apply(g, item);
	}
	/** The open window of the given class. */
	static Window window(Class<?> c) {
		// Only displayable windows count, so a dialog disposed earlier is skipped.
		for (Window w : Window.getWindows())
			if (c.isInstance(w) && w.isDisplayable())
				return w;
		throw new AssertionError("no "+c.getName());
	}
	/** Components of the given class below the container, in order. */
	static <T> java.util.List<T> find(Container c, Class<T> k, java.util.List<T> l) {
		// The search is depth first: a match is listed before the matches inside it, so indices
		// follow the component order.
		for (Component x : c.getComponents()) {
			if (k.isInstance(x))
				l.add(k.cast(x));
			if (x instanceof Container)
				find((Container)x, k, l);
		}
		return l;
	}
	static TextField field(Container c, int i) {
		return find(c, TextField.class, new java.util.ArrayList<TextField>()).get(i);
	}
	/** Press the button (or Enter in a text field) as the user does. */
	static void press(Component b) {
		// dispatchEvent delivers to the component at once, so the listeners have run when this
		// returns.
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, ""));
	}
	static void press(Container c, String key) {
		// Labels are compared with the configured message of key, so the lookup holds in every
		// language. The first match is pressed.
		for (Button b : find(c, Button.class, new java.util.ArrayList<Button>()))
			if (b.getLabel().equals(PsConfig.getMessage(key))) {
				press(b);
				return;
			}
		throw new AssertionError("no button "+key);
	}
	static void enter(TextField t, String text) {
		t.setText(text);
		press(t);
	}

	/** Tagged triangles are bisected at their longest edge, and the neighbour with them. */
	@Test
	public void rivaraBisection() {
		PgElementSet g = mesh(new double[][] {{0, 0}, {1, 0}, {0, 1}, {1, 1}}, new int[][] {{0, 1, 2}, {3, 2, 1}});
		g.setTagElement(0, 1);
		// Triangle 0 and its neighbour share the hypotenuse 1-2, the longest edge of both. One new
		// vertex 4 goes at its midpoint and each triangle is halved.
		apply(g, PgElementSet_Menu.MTHD_RIVARA_BISECTION);
		assertEquals(4, g.getNumElements());
		assertArrayEquals(new double[] {.5, .5, 0.}, g.getVertex(4).m_data, 0.);
		// The neighbour's longest edge lies on the boundary: it is bisected there too, no hanging node.
		g = mesh(new double[][] {{1, -1}, {2, 0}, {0, 0}, {0, 2}}, new int[][] {{0, 1, 2}, {2, 1, 3}});
		g.setTagElement(0, 1);
		apply(g, PgElementSet_Menu.MTHD_RIVARA_BISECTION);
		// Edge 1-2 has length 2 and the neighbour's edge 1-3 has length 2√2. The neighbour is
		// split at 1-3 and then at 1-2: 2+3 elements and 4+2 vertices.
		assertEquals(5, g.getNumElements());
		assertEquals(6, g.getNumVertices());
		// Longest edge not listed opposite vertex 0: the diagonal is still the one split.
		g = grid(2, true);
		g.setTagElement(0, 1);
		apply(g, PgElementSet_Menu.MTHD_RIVARA_BISECTION);
		// Element 0 is (0,1,4); its diagonal 0-4 is shared with element 1, so both are halved.
		// That gives 8+2 elements, with new vertex 9 at the centre of the first square.
		assertEquals(10, g.getNumElements());
		assertArrayEquals(new double[] {.5, .5, 0.}, g.getVertex(9).m_data, 0.);
		// Nothing tagged, or no triangles: unchanged.
		g = grid(1, false);
		// The first run has nothing tagged; the second has the only element tagged, but it is a
		// quad.
		apply(g, PgElementSet_Menu.MTHD_RIVARA_BISECTION);
		g.setTagElement(0, 1);
		apply(g, PgElementSet_Menu.MTHD_RIVARA_BISECTION);
		assertEquals(1, g.getNumElements());
	}

	/** Simplify collapses edges down to the slider's count; Cancel restores, Ok keeps. */
	@Test
	public void simplifyDialog() {
		for (int run=0; run<2; run++) {
			// 32 triangles on 25 vertices.
			PgElementSet g = grid(4, true);
			apply(g, PgElementSet_Menu.MTHD_SIMPLIFY);
			PwSimplify_Dialog d = (PwSimplify_Dialog)window(PwSimplify_Dialog.class);
			d.m_infoPanel.m_remainElements.setValue(16);
			press(d.m_infoPanel.m_bOK);
			assertEquals(16, g.getNumElements());
			for (int i=0; i<g.getNumVertices(); i++)
				assertEquals(0., g.getVertex(i).m_data[2], 0.);
			// No hole: the boundary stays, so the triangles still cover the square.
			double area = 0.;
			for (int i=0; i<16; i++)
				area += g.getAreaOfElement(i);
			assertEquals(16., area, 1e-9);
			// The first run leaves by Cancel and must get all 32 triangles back; the second leaves
			// by Ok and keeps 16.
			press(run == 0 ? d.m_infoPanel.m_bDispose : d.m_infoPanel.m_bOkDispose);
			assertFalse(d.isDisplayable());
			assertEquals(run == 0 ? 32 : 16, g.getNumElements());
		}
	}

	/** Clip at u = 1.5 keeps the cut right column; negative side flips, Cancel restores, Ok keeps. */
	@Test
	public void clipDialog() {
		for (int run=0; run<2; run++) {
			PgElementSet g = grid(2, false);
			// 4 quads on 9 vertices, in the columns x in [0,1] and [1,2].
			apply(g, PgElementSet_Menu.MTHD_CLIP);
			PwClip_Dialog d = (PwClip_Dialog)window(PwClip_Dialog.class);
			// Enter goes into the first text field of each info panel: the function u, then the
			// constant 1.5.
			enter(field(d.m_pwClip.m_function.getInfoPanel(), 0), "u");
			enter(field(d.m_pwClip.m_clipConst.getInfoPanel(), 0), "1.5");
			assertEquals(2, g.getNumElements());
			// The three cut points on x=1.5 are added to the 9 vertices.
			assertEquals(12, g.getNumVertices());
			for (int i=0; i<2; i++)
				for (int k=0; k<4; k++)
					assertTrue(g.getVertex(g.getElement(i).m_data[k]).m_data[0] >= 1.5);
			Checkbox side = ((PwClip_IP)d.m_pwClip.getInfoPanel()).m_cPositive;
			side.setState(false);
			// Checkbox.setState notifies no listener, so the user's change is sent as an event.
			side.dispatchEvent(new ItemEvent(side, ItemEvent.ITEM_STATE_CHANGED, side, ItemEvent.DESELECTED));
			// The left column gives two whole quads plus the two cut halves.
			assertEquals(4, g.getNumElements());
			press(d, run == 0 ? "bCancel" : "bOk");
			assertFalse(d.isDisplayable());
			// Cancel drops the 3 cut points; Ok keeps them.
			assertEquals(run == 0 ? 9 : 12, g.getNumVertices());
		}
	}

	/** Closing indices and repeated indices are dropped, elements with less than 3 vertices removed. */
	@Test
	public void removeDegenerateElements() {
		PgElementSet g = mesh(new double[][] {{0, 0}, {1, 0}, {2, 0}, {0, 1}, {1, 1}, {2, 1}},
			new int[][] {{0, 1, 4, 3, 0}, {1, 1, 2, 5}, {2, 2, 5}});
		// Element 0 loses its closing 0 and element 1 its second 1. Element 2 becomes (2,5) and is
		// removed.
		apply(g, PgElementSet_Menu.MTHD_REMOVE_DEGENERATE_ELEMENTS);
		assertEquals(2, g.getNumElements());
		assertArrayEquals(new int[] {0, 1, 4, 3}, g.getElement(0).m_data);
		assertArrayEquals(new int[] {1, 2, 5}, g.getElement(1).m_data);
	}

	/** Two triangles stored with 6 vertices share an edge afterwards: 4 vertices, neighbours across it. */
	@Test
	public void identifyEqualVertices() {
		PgElementSet g = mesh(new double[][] {{0, 0}, {1, 0}, {0, 1}, {1, 0}, {1, 1}, {0, 1}},
			new int[][] {{0, 1, 2}, {3, 4, 5}});
		apply(g, PgElementSet_Menu.MTHD_IDENTIFY_EQUAL_VERTICES);
		// Vertices 3 and 5 repeat 1 and 2, and vertex 4 moves down to index 3.
		assertEquals(4, g.getNumVertices());
		assertArrayEquals(new int[] {1, 3, 2}, g.getElement(1).m_data);
		// Element 0 meets element 1 only across edge 1-2, opposite its vertex 0.
		assertEquals(1, g.getNeighbour(0).m_data[0]);
	}

	/** A quad listed clockwise is turned to the orientation of element 0. */
	@Test
	public void orientate() {
		PgElementSet g = grid(2, false);
		// Element 1 is (1,2,5,4) in the grid; listed backwards, it faces -z.
		g.setElement(1, vec(new int[] {1, 4, 5, 2}));
		// Adjacency is rebuilt for the changed element before orientating.
		g.makeNeighbour();
		apply(g, PgElementSet_Menu.MTHD_ORIENTATE);
		assertArrayEquals(new int[] {1, 2, 5, 4}, g.getElement(1).m_data);
		for (int i=0; i<4; i++)
			assertEquals(1., g.getElementNormals()[i].m_data[2], 1e-12);
	}

	/** The item is in the Modeling menu and removes a vertex that no element uses. */
	@Test
	public void removeUnusedVertices() {
		// Vertex 2 at (5,5) is in no element.
		PgElementSet g = mesh(new double[][] {{0, 0}, {1, 0}, {5, 5}, {0, 1}}, new int[][] {{0, 1, 3}});
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(g);
		// The menu is built under its configured label so its items can be listed.
		Menu modeling = menu.addMenu(PsConfig.getMessage("Modeling"));
		String item = PgElementSet_Menu.m_elementSetMethod[PgElementSet_Menu.MTHD_REMOVE_UNUSED_VERTICES];
		boolean found = false;
		for (int i=0; i<modeling.getItemCount(); i++)
			found |= item.equals(modeling.getItem(i).getLabel());
		assertTrue(found);
		menu.applyMethod(item);
		assertEquals(3, g.getNumVertices());
		// Index 3 moves down to 2 once vertex 2 is gone.
		assertArrayEquals(new int[] {0, 1, 2}, g.getElement(0).m_data);
	}

	/** Non-conforming gives each corner its vertex, conforming shares them; the last two items conform. */
	@Test
	public void harmonic() {
		PgElementSet g = MenuCurvatureTest.octahedron();
		// 8 triangles with 3 corners each give 24 vertices.
		apply(g, PgElementSet_Menu.MTHD_NON_CONFORMING);
		assertEquals(24, g.getNumVertices());
		assertFalse(g.isConforming());
		apply(g, PgElementSet_Menu.MTHD_CONFORMING);
		assertEquals(6, g.getNumVertices());
		assertTrue(g.isConforming());
		apply(g, PgElementSet_Menu.MTHD_CONFORMING_TO_FULL);
		assertEquals(24, g.getNumVertices());
		assertTrue(g.isConforming());
		apply(g, PgElementSet_Menu.MTHD_NON_CONFORMING_TO_FULL);
		assertEquals(6, g.getNumVertices());
		PnConjugate.makeNonConforming(g);
		apply(g, PgElementSet_Menu.MTHD_NON_CONFORMING_TO_QUARTER);
		assertEquals(6, g.getNumVertices());
	}

	/** Offset 0.5 moves the octahedron to radius 1.5; the animation keeps radius 1+offset; Reset restores. */
	@Test
	public void evolve() throws InterruptedException {
		PgElementSet g = MenuCurvatureTest.octahedron();
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(g);
		// Evolve is a point set item, and the element set menu accepts it too.
		assertTrue(menu.applyMethod(PgPointSet_Menu.m_pointSetMethod[PgPointSet_Menu.MTHD_EVOLVE]));
		Window d = window(PjEvolve_Dialog.class);
		PjEvolve_IP ip = (PjEvolve_IP)d.getComponent(0);
		TextField offset = field(ip.m_pjEvolve.m_offsetFactor.getInfoPanel(), 0);
		enter(offset, "0.5");
		for (int i=0; i<6; i++)
			assertEquals(1.5, g.getVertex(i).length(), 1e-12);
		assertEquals("0.5", offset.getText());
		press(ip.m_bAnimate);
		// Waits at most 100*20 ms for the animation to move vertex 0.
		for (int i=0; i<100 && g.getVertex(0).length() == 1.5; i++)
			Thread.sleep(20);
		press(ip.m_bAnimate);
		// Lets the animation end its last step before the vertex is read.
		Thread.sleep(100);
		// Vertex 0 stays on the x-axis, so its x coordinate equals the radius.
		assertEquals(1.+ip.m_pjEvolve.m_offsetFactor.getValue(), g.getVertex(0).m_data[0], 1e-12);
		press(ip.m_bReset);
		assertEquals(1., g.getVertex(0).length(), 1e-12);
		// This class has no cleanup after each test, so the dialog is closed here.
		d.dispose();
	}
}
