package jvx.geom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsConfig;
import jv.project.PvPickEvent;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvViewer;
import jvx.thirdParty.acmeGui.ButtonDialog;

/** Workshops of the element set menu run through applyMethod, their dialogs driven through their fields and buttons. */
public class MenuWorkshopTest {
	static PvViewer viewer;

	/**
	 * Leftover windows are closed first, since window(title) returns the first showing dialog with
	 * that title.
	 */
	@Before public void open() { closeAll(); viewer = new PvViewer(); }
	@After public void closeAll() {
		for (Window w : Window.getWindows())
			if (w.isDisplayable()) w.dispose();
	}

	static String m(String key) { return PsConfig.getMessage(key); }
	/** Run the menu item on the geometry. */
	static void apply(PgElementSet g, int item) {
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(g);
		assertTrue(menu.applyMethod(PgElementSet_Menu.m_elementSetMethod[item]));
	}
	/**
	 * Adds the geometry to the viewer's display and returns it for chaining.
	 */
	static PgElementSet shown(PgElementSet g) { viewer.getDisplay().addGeometry(g); return g; }
	static PgElementSet octa() { PgElementSet g = new PgElementSet(3); PwPlatonic.setSolid(g, "Octahedron"); return g; }
	/** Grid of n x n unit squares in z=0, as quads or each split along its diagonal from (i,j). */
	static PgElementSet grid(int n, boolean tri) {
		PgElementSet g = new PgElementSet(3);
		g.setNumVertices((n+1)*(n+1));
		for (int i=0; i<(n+1)*(n+1); i++) g.setVertex(i, new PdVector(i%(n+1), i/(n+1), 0.));
		g.setDimOfElements(tri ? 3 : 4);
		g.setNumElements(tri ? 2*n*n : n*n);
		for (int e=0, j=0; j<n*n; j++) {
			// This is the lower left vertex of square j: for n=2, j=3 gives 4 at (1,1).
			int a = j/n*(n+1)+j%n;
			if (tri) { g.setElement(e++, vec(a, a+1, a+n+2)); g.setElement(e++, vec(a, a+n+2, a+n+1)); }
			else g.setElement(e++, vec(a, a+1, a+n+2, a+n+1));
		}
		g.makeNeighbour();
		return g;
	}
	/**
	 * No copy is made; the element keeps the array passed in.
	 */
	static PiVector vec(int... i) { PiVector v = new PiVector(i.length); v.m_data = i; return v; }
	static void assertVec(double[] v, PdVector w) { assertArrayEquals(v, w.m_data, 1e-12); }

	/** The showing dialog of the title, or null. */
	static Window window(String title) {
		// Only showing dialogs are searched, and null comes back when none matches, so a missing
		// dialog fails at its first use.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog)w).getTitle())) return w;
		return null;
	}
	/** Button or checkbox with the label, or the text field after the label of a number. */
	static Component find(Container c, String label) {
		Component[] k = c.getComponents();
		for (int i=0; i<k.length; i++) {
			if (k[i] instanceof Button && label.equals(((Button)k[i]).getLabel())
				|| k[i] instanceof Checkbox && label.equals(((Checkbox)k[i]).getLabel())) return k[i];
			// A text field counts only if it follows the label in the same container.
			if (k[i] instanceof Label && label.equals(((Label)k[i]).getText()))
				for (int j=i+1; j<k.length; j++) if (k[j] instanceof TextField) return k[j];
			// Searches depth first, returning the first match in component order.
			Component r = k[i] instanceof Container ? find((Container)k[i], label) : null;
			if (r != null) return r;
		}
		return null;
	}
	/** Press the button, or select the checkbox, as the user does. */
	static void press(Container c, String label) {
		Component k = find(c, label);
		if (k instanceof Button) { k.dispatchEvent(new ActionEvent(k, ActionEvent.ACTION_PERFORMED, label)); return; }
		((Checkbox)k).setState(true);
		// Checkbox.setState fires no item event, so it is sent here as the user's click would be.
		k.dispatchEvent(new ItemEvent((Checkbox)k, ItemEvent.ITEM_STATE_CHANGED, k, ItemEvent.SELECTED));
	}
	/** Type the value into the field of the number and press Enter. */
	static void type(Container c, String label, String value) {
		TextField t = (TextField)find(c, label);
		t.setText(value);
		// Enter in the field commits the number, as the user does.
		t.dispatchEvent(new ActionEvent(t, ActionEvent.ACTION_PERFORMED, value));
	}
	static void choose(Container c, String item) {
		for (Component k : c.getComponents()) {
			// Every Choice below c is set to item. select fires no event, so one is dispatched.
			if (k instanceof Choice) { ((Choice)k).select(item); k.dispatchEvent(new ItemEvent((Choice)k, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED)); }
			else if (k instanceof Container) choose((Container)k, item);
		}
	}
	/**
	 * Sent as from the window's close box, so the window's own closing handling runs.
	 */
	static void close(Window w) { w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); }
	/** From another thread: wait for the modal box, note its text, run onShow, press its button. */
	static Thread answer(final String button, final StringBuilder text, final Runnable onShow) {
		final Thread caller = Thread.currentThread();
		// The box is modal and blocks the calling thread in Dialog.show, so it is answered from
		// here. Start this before the call that opens the box.
		Thread t = new Thread(() -> {
			// Polls for up to 1000*10 ms.
			for (int i=0; i<1000; i++, sleep(10))
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof ButtonDialog) {
						labels(w, text);
						// onShow runs while the box is still up, before the button is pressed.
						if (onShow != null) onShow.run();
						press(w, button);
						// A box closed before its modal loop began leaves the caller waiting: close it again.
						for (int k=0; k<100 && inShow(caller); k++, sleep(20)) w.dispose();
						return;
					}
		});
		t.start();
		return t;
	}
	static boolean inShow(Thread t) {
		// True while t is inside Dialog.show, that is, still blocked by a modal box.
		for (StackTraceElement e : t.getStackTrace())
			if (e.getClassName().equals("java.awt.Dialog") && e.getMethodName().equals("show")) return true;
		return false;
	}
	static void labels(Container c, StringBuilder text) {
		for (Component k : c.getComponents())
			if (k instanceof Label) text.append(((Label)k).getText()).append(' ');
			else if (k instanceof Container) labels((Container)k, text);
	}
	static void sleep(long ms) { try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); } }

	@Test public void modeling() {
		PgElementSet g = octa();
		apply(g, PgElementSet_Menu.MTHD_MODELING);
		Window w = window(m("Modeling"));
		press(w, m("TruncateFill"));		// truncated octahedron: 8 hexagons and 6 squares
		assertEquals(24, g.getNumVertices());
		assertEquals(14, g.getNumElements());
		press(w, m("bCancel"));
		// Cancel brings back the octahedron's 6 vertices.
		assertEquals(6, g.getNumVertices());
		assertFalse(w.isShowing());
		apply(g, PgElementSet_Menu.MTHD_MODELING);
		w = window(m("Modeling"));
		press(w, m("Stellate"));
		// One apex per face gives 6+8 vertices, and each of the 8 triangles is split in 3.
		assertEquals(14, g.getNumVertices());
		assertEquals(24, g.getNumElements());
		type(w, m("Parameter"), "0.5");		// apex of face 0 at its centre plus 0.5 along the normal
		// The face (1,0,0),(0,1,0),(0,0,1) has its centre (1/3,1/3,1/3) at distance 1/√3.
		assertEquals(1./Math.sqrt(3.)+0.5, g.getVertex(6).length(), 1e-12);
		press(w, m("bOk"));
		assertEquals(24, g.getNumElements());
		assertFalse(w.isShowing());
	}

	/** Edges of the boundary polygons, each as "a b" with a < b, sorted. */
	static java.util.List<String> edges(PgBndPolygon[] bnd) {
		java.util.List<String> l = new java.util.ArrayList<>();
		for (PgBndPolygon b : bnd)
			for (int i=0; i+1<b.getNumVertices(); i++) {
				int u = b.getVertexInd().m_data[i], v = b.getVertexInd().m_data[i+1];
				l.add(Math.min(u, v)+" "+Math.max(u, v));
			}
		java.util.Collections.sort(l);
		return l;
	}
	/** TruncateFill on a square of two triangles: the boundary passes the copies of the tip vertices 1 and 2. */
	@Test public void truncateFillBoundary() {
		PgElementSet g = grid(1, true);
		// The boundary is made before the workshop runs, so the boundary checked is the one the
		// workshop leaves behind.
		g.assureBoundary(0);
		apply(g, PgElementSet_Menu.MTHD_MODELING);
		press(window(m("Modeling")), m("TruncateFill"));
		// Boundaries made afresh from the elements must match those the workshop left.
		assertEquals(edges(g.makeBoundaries()), edges(g.getBoundaries()));
	}
	/** Truncate without filling: the boundary is made from the truncated elements, holes included. */
	@Test public void truncateBoundary() {
		PgElementSet g = grid(1, true);
		g.assureBoundary(0);
		apply(g, PgElementSet_Menu.MTHD_MODELING);
		press(window(m("Modeling")), m("Truncate"));
		assertEquals(edges(g.makeBoundaries()), edges(g.getBoundaries()));
	}

	static String tagged(PgElementSet g) {
		String s = "";
		// Gives the indices with tag 1, space separated, or an empty string when none is tagged.
		for (int i=0; i<g.getNumElements(); i++) if (g.getElement(i).hasTag(1)) s += " "+i;
		return s.trim();
	}
	@Test public void cellOperator() {
		PgElementSet g = shown(grid(5, false));
		apply(g, PgElementSet_Menu.MTHD_CELLOPERATOR);
		PnCellOperator_Dialog w = (PnCellOperator_Dialog)window(m("CellOperatorPanel"));
		PnCellOperator op = w.m_cellOperator;
		// Cells 11-13 are the middle row; cell j sits at column j%5, row j/5.
		for (int i=11; i<=13; i++) op.pickInitial(new PvPickEvent(i, 0, null));
		press(w, m("bStep"));		// Life on the corona: the blinker turns
		// The row has turned into the middle column.
		assertEquals("7 12 17", tagged(g));
		type(w, m("NumberOfIterations"), "1");
		press(w, m("Start"));
		// Waits up to 200*10 ms for the run thread to end.
		for (int i=0; op.m_thread != null && i<200; i++) sleep(10);
		assertEquals("11 12 13", tagged(g));
		press(w, m("bClear"));
		for (int i : new int[] {6, 7, 8, 11, 12, 13, 16, 17, 18}) op.pickInitial(new PvPickEvent(i, 0, null));
		press(w, m("Majority"));
		press(w, m("bStep"));		// a cell stays on where more than half of its corona is on
		// Cell 7 has 6, 8, 11, 12 and 13 on, 5 of 8. Corner 6 has only 7, 11 and 12 on, 3 of 8, so
		// it goes off.
		assertEquals("7 11 12 13 17", tagged(g));
	}

	@Test public void cellOperatorRestart() throws Exception {
		PgElementSet g = shown(grid(5, false));
		apply(g, PgElementSet_Menu.MTHD_CELLOPERATOR);
		PnCellOperator_Dialog w = (PnCellOperator_Dialog)window(m("CellOperatorPanel"));
		PnCellOperator op = w.m_cellOperator;
		press(w, m("Start"));
		sleep(100);
		Thread first = op.m_thread;
		press(w, m("Stop"));
		press(w, m("Start"));		// at once, while the first thread sleeps: it ends all the same
		first.join(1000);
		assertFalse(first.isAlive());
		press(w, m("Stop"));
	}
	@Test public void cellOperatorColorStates() {
		PgElementSet g = shown(grid(2, false));
		apply(g, PgElementSet_Menu.MTHD_CELLOPERATOR);
		PnCellOperator op = ((PnCellOperator_Dialog)window(m("CellOperatorPanel"))).m_cellOperator;
		op.setOutputType(PnCellOperator.SET_COLOR);
		op.setNumStates(3);
		op.pickInitial(new PvPickEvent(0, 0, null));
		op.pickInitial(new PvPickEvent(0, 0, null));	// state 2 takes the last colour
		assertEquals(op.getColor(1), g.getElementColor(0));
	}

	@Test public void minesweeper() throws Exception {
		final PgElementSet g = shown(octa());
		apply(g, PgElementSet_Menu.MTHD_MINESWEEPER);
		final PnMinesweeper game = ((PnMinesweeper_Dialog)window(m("MTHD_MINESWEEPER"))).m_minesweeper;
		final String[] name = new String[8];
		StringBuilder text = new StringBuilder();
		// Started before the pick, since the result box is modal; onShow reads the faces while the
		// box is up.
		Thread t = answer("Ok", text, () -> {
			for (int i=0; i<8; i++) name[i] = game.m_bMines[i] ? "mine" : ((P_Vector)g.getElement(i)).getName();
		});
		game.pickInitial(new PvPickEvent(0, 0, null));	// the one mine lies on the opposite face
		t.join();
		assertTrue(text.toString().startsWith("You found 1 mines on 8 faces"));
		java.util.Arrays.sort(name);
		// Face 0 shows 0. The other six faces touch the opposite face at a vertex and show 1.
		assertArrayEquals(new String[] {"0", "1", "1", "1", "1", "1", "1", "mine"}, name);
	}
	@Test public void minesweeperRules() throws Exception {
		// No face of a 3x3 grid lies outside the corona of its centre: no mine, won at once.
		PgElementSet g = shown(grid(3, false));
		apply(g, PgElementSet_Menu.MTHD_MINESWEEPER);
		Window w = window(m("MTHD_MINESWEEPER"));
		StringBuilder text = new StringBuilder();
		// Picking the centre face 4 opens all nine.
		Thread t = answer("Ok", text, null);
		((PnMinesweeper_Dialog)w).m_minesweeper.pickInitial(new PvPickEvent(4, 0, null));
		t.join();
		assertTrue(text.toString().startsWith("You found 0 mines on 9 faces"));
		press(w, m("bClose"));
		// Opening a mine explodes the faces; the game is not restarted before the explosion ends.
		g = shown(grid(5, false));
		apply(g, PgElementSet_Menu.MTHD_MINESWEEPER);
		PnMinesweeper game = ((PnMinesweeper_Dialog)window(m("MTHD_MINESWEEPER"))).m_minesweeper;
		// Seeded so the mines lie the same way on each run.
		game.m_random = new Random(1);
		game.pickInitial(new PvPickEvent(0, 0, null));
		int mine = 0;
		while (!game.m_bMines[mine]) mine++;
		game.pickInitial(new PvPickEvent(mine, 0, null));
		// Lets the explosion begin.
		sleep(200);
		assertTrue(game.m_bExploding);
		assertFalse(game.m_bFirstPick);
		// Stopped so the animation does not outlive the test.
		game.m_expl.getAnimation().stop();
	}
	@Test public void minesweeperChordOnMine() {
		// A chord open with a wrong flag explodes; the game is not restarted before the explosion ends.
		PgElementSet g = shown(grid(5, false));
		apply(g, PgElementSet_Menu.MTHD_MINESWEEPER);
		PnMinesweeper game = ((PnMinesweeper_Dialog)window(m("MTHD_MINESWEEPER"))).m_minesweeper;
		game.m_random = new Random(1);
		game.pickInitial(new PvPickEvent(0, 0, null));
		// Finds the first face with mark 2 and at least one mined neighbour.
		int face = 0;
		while (game.m_markI.m_data[face] != 2 || game.m_minedNeighbours.m_data[face] == 0) face++;
		// Shift picks place flags.
		game.m_bShift = true;
		PiVector cell = game.m_infCell[face];
		// Flags as many unopened, mine-free cells of the face as it has mines around it, so the
		// count matches but the flags are wrong. Entry 0 and entries of -1 are skipped.
		for (int j=1, k=0; j<cell.getSize() && k<game.m_minedNeighbours.m_data[face]; j++)
			if (cell.m_data[j] > -1 && !game.m_bMines[cell.m_data[j]] && game.m_markI.m_data[cell.m_data[j]] == 0) {
				game.pickInitial(new PvPickEvent(cell.m_data[j], 0, null));
				k++;
			}
		game.m_bShift = false;
		// A plain pick on the face opens its unflagged neighbours, which hold the mines.
		game.pickInitial(new PvPickEvent(face, 0, null));
		sleep(200);
		assertTrue(game.m_bExploding);
		assertFalse(game.m_bFirstPick);
		game.m_expl.getAnimation().stop();
	}

	@Test public void identifyCloseVertices() {
		PgElementSet g = new PgElementSet(3);
		// Vertex 3 is 0.001 from vertex 1, and vertex 5 equals vertex 2.
		double[][] v = {{0, 0, 0}, {1, 0, 0}, {0, 1, 0}, {1.001, 0, 0}, {1, 1, 0}, {0, 1, 0}};
		g.setNumVertices(6);
		for (int i=0; i<6; i++) g.setVertex(i, new PdVector(v[i]));
		g.setNumElements(2);
		g.setElement(0, vec(0, 1, 2));
		g.setElement(1, vec(3, 4, 5));
		apply(g, PgElementSet_Menu.MTHD_IDENTIFY_CLOSE_VERTICES);
		Window w = window(m("MTHD_IDENTIFY_CLOSE_VERTICES"));
		press(w, m("distAbsolute"));
		type(w, m("dist"), "0.01");
		String marks = "";
		for (int i=0; i<6; i++) marks += g.getVertex(i).hasTag(1) ? 1 : 0;
		// Vertices with a partner within 0.01 are tagged: 1, 2, 3 and 5.
		assertEquals("011101", marks);
		press(w, m("bIdentify"));
		assertEquals(4, g.getNumVertices());
		// Vertices 3 and 5 are taken onto 1 and 2, and vertex 4 is renumbered 3.
		assertArrayEquals(new int[] {1, 3, 2}, g.getElement(1).m_data);
		press(w, m("bReset"));
		assertEquals(6, g.getNumVertices());
		press(w, m("bClose"));
		// Close clears the tags.
		assertFalse(g.getVertex(1).hasTag(1));
		assertFalse(w.isShowing());
	}

	@Test public void modelVectorField() {
		PgElementSet g = shown(grid(2, false));
		apply(g, PgElementSet_Menu.MTHD_MODEL_VECTOR_FIELD);
		PwVectorField_Dialog w = (PwVectorField_Dialog)window("Create/Modify Vector Fields");
		press(w, "Add Vertex Based");
		press(w, "Add");
		choose(w, "Sink/Source");
		PwVectorField vf = w.m_pwVF;
		vf.m_centers.setVertex(0, new PdVector(1., 1., 0.));	// the centre dragged to (1,1,0)
		vf.m_centers.update(vf.m_centers);
		PgVectorField f = g.getVectorField(0);
		// Vertex 0 lies √2 from the centre; its vector is (centre - vertex) scaled by e^-√2.
		double e = Math.exp(-Math.sqrt(2.));
		assertVec(new double[] {e, e, 0.}, f.getVector(0));
		// Vertex 4 is the centre itself.
		assertVec(new double[] {0., 0., 0.}, f.getVector(4));
		choose(w, "Straight");		// a constant field in the direction of the angle
		type(w, "Angle", "90");
		type(w, "Size", "2");
		for (int i=0; i<9; i++) assertVec(new double[] {0., 2., 0.}, f.getVector(i));
		press(w, "Fix Selected");
		press(w, m("bClose"));
		// The fixed field stays after Close.
		assertEquals(1, g.getNumVectorFields());
		assertEquals(2., f.getVector(8).m_data[1], 1e-12);
		assertTrue(g.isShowingElements());
		assertFalse(w.isShowing());
	}

	/** A centre added and tuned before any field exists is taken into the field made after it. */
	@Test public void modelVectorFieldCentreFirst() {
		PgElementSet g = shown(grid(2, false));
		apply(g, PgElementSet_Menu.MTHD_MODEL_VECTOR_FIELD);
		PwVectorField_Dialog w = (PwVectorField_Dialog)window("Create/Modify Vector Fields");
		choose(w, "Sink/Source");
		press(w, "Add");
		type(w, "Size", "2");
		assertEquals(0, w.m_pwVF.getSelectedCenter());
		press(w, "Add Vertex Based");
		double l = Math.sqrt(2*.99*.99+.0001), e = .99*Math.exp(-l);	// centre at (.01,.01,.01), vertex 4 at (1,1,0)
		assertVec(new double[] {-e, -e, 0.}, g.getVectorField(0).getVector(4));
	}
	/** A sink is a Sink/Source centre of negative slope. */
	@Test public void modelVectorFieldSink() {
		PgElementSet g = shown(grid(2, false));
		apply(g, PgElementSet_Menu.MTHD_MODEL_VECTOR_FIELD);
		PwVectorField_Dialog w = (PwVectorField_Dialog)window("Create/Modify Vector Fields");
		press(w, "Add Vertex Based");
		choose(w, "Sink/Source");
		press(w, "Add");
		PwVectorField vf = w.m_pwVF;
		vf.m_centers.setVertex(0, new PdVector(1., 1., 0.));
		vf.m_centers.update(vf.m_centers);
		// The negative slope turns the vector at vertex 0 away from the centre.
		type(vf.m_slope2.getInfoPanel(), "Slope", "-1");
		double e = Math.exp(-Math.sqrt(2.));
		assertVec(new double[] {-e, -e, 0.}, g.getVectorField(0).getVector(0));
	}
	/** On the plane z=x a straight field of angle 0 is (1,0,0) made tangential. */
	@Test public void modelVectorFieldStraightTangential() {
		PgElementSet g = grid(2, false);
		for (int i=0; i<9; i++) g.getVertex(i).m_data[2] = g.getVertex(i).m_data[0];
		apply(shown(g), PgElementSet_Menu.MTHD_MODEL_VECTOR_FIELD);
		PwVectorField_Dialog w = (PwVectorField_Dialog)window("Create/Modify Vector Fields");
		press(w, "Add Vertex Based");
		choose(w, "Straight");
		press(w, "Add");
		// The plane's normal is (1,0,-1)/√2. (1,0,0) minus its normal part (.5,0,-.5) gives
		// (.5,0,.5) at every vertex.
		for (int i=0; i<9; i++) assertVec(new double[] {.5, 0., .5}, g.getVectorField(0).getVector(i));
	}
	/** In the plane the z^k centre of power 4 adds 4 z^3, z the offset to the centre divided by 8 and conjugated. */
	@Test public void modelVectorFieldPower() {
		PgElementSet g = new PgElementSet(2);
		g.setNumVertices(4);
		double[][] v = {{0, 0}, {2, 0}, {2, 2}, {0, 2}};
		for (int i=0; i<4; i++) g.setVertex(i, new PdVector(v[i]));
		g.setNumElements(1);
		g.setElement(0, vec(0, 1, 2, 3));
		g.makeNeighbour();
		apply(shown(g), PgElementSet_Menu.MTHD_MODEL_VECTOR_FIELD);
		PwVectorField_Dialog w = (PwVectorField_Dialog)window("Create/Modify Vector Fields");
		press(w, "Add Vertex Based");
		choose(w, "z^k");
		press(w, "Add");
		PwVectorField vf = w.m_pwVF;
		vf.m_centers.setVertex(0, new PdVector(0., 0.));
		vf.m_centers.update(vf.m_centers);
		type(w, "Power k", "4");
		// (-1+i)³ = 2+2i, so 4z³ = 4(2+2i)/64 = (1+i)/8.
		assertVec(new double[] {.125, .125}, g.getVectorField(0).getVector(2));	// z = (-1+i)/4
	}
	/** Used from a program, without display or geometry. */
	@Test public void vectorFieldWithoutDisplay() {
		PgElementSet g = grid(2, false);
		// Built with no display.
		PwVectorField vf = new PwVectorField(null);
		vf.setGeometry(g);
		vf.makeNewVF(0);
		vf.removeVF(0);
		assertEquals(0, g.getNumVectorFields());
		vf.close();
		assertTrue(g.isShowingElements());
		new PwVectorField(viewer.getDisplay()).close();
	}

	/** The panel's update refreshes the field the image is made of. */
	@Test public void licPanelUpdate() {
		PgElementSet g = grid(2, false);
		PgVectorField f = new PgVectorField(3);
		f.setGeometry(g);
		g.addVectorField(f);
		apply(g, PgElementSet_Menu.MTHD_MAKE_LIC);
		PwLIC lic = ((PwLIC_Dialog)window("Line Integral Convolution")).m_pwLIC;
		assertTrue(lic.update(lic.getInfoPanel()));
	}
	@Test public void lic() throws Exception {
		PgElementSet g = grid(2, false);
		PgVectorField f = new PgVectorField(3);
		f.setGeometry(g);
		for (int i=0; i<9; i++) f.getVector(i).set(new double[] {1., .3, 0.});
		g.addVectorField(f);
		apply(g, PgElementSet_Menu.MTHD_MAKE_LIC);
		assertEquals(8, g.getNumElements());	// triangulated
		PwLIC_Dialog w = (PwLIC_Dialog)window("Line Integral Convolution");
		PwLIC lic = w.m_pwLIC;
		type(w, "LIC size", "40");
		press(w, "Compute LIC Image");
		// Waits up to 10 s for the computation thread.
		lic.m_LIC.join(10000);
		assertTrue(g.getTexture().getImage() != null);
		assertTrue(((PwLIC_IP)lic.getInfoPanel()).m_time.getText().matches("LIC time: \\d+ ms"));
		// Closing the window stops a running computation.
		type(w, "LIC size", "500");
		press(w, "Compute LIC Image");
		// The thread is held before closing so it can be joined afterwards.
		Thread run = lic.m_LIC;
		close(w);
		run.join(2000);
		assertFalse(run.isAlive());
	}
}
