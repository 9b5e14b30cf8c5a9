package jvx.numeric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.MenuBar;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvViewer;

/** The energy minimizer driven as a user drives it: through its panel's controls and its method menu. */
public class EnergyMinimizerTest {
	/**
	 * Frames and panels opened by one test would otherwise still be open in the next, which reads
	 * the frame's menu bar.
	 */
	@After public void closeAll() {
		for (Window w : Window.getWindows()) w.dispose();
	}

	/** Square of four triangles round a centre vertex at height z. */
	static PgElementSet square(double z) {
		PgElementSet s = new PgElementSet(3);
		s.setNumVertices(5);
		// Corners 0 to 3 stay on the plane z=0; only the centre vertex 4 carries the height.
		double[][] v = {{0,0,0}, {1,0,0}, {1,1,0}, {0,1,0}, {0.5,0.5,z}};
		for (int i=0; i<5; i++) s.setVertex(i, new PdVector(v[i][0], v[i][1], v[i][2]));
		s.setNumElements(4);
		for (int i=0; i<4; i++) {
			PiVector e = new PiVector(3);
			// Element i is (i, i+1 mod 4, 4); for i=3 that is (3, 0, 4), so all four triangles
			// meet at the centre.
			e.set(i, (i+1)%4, 4);
			s.setElement(i, e);
		}
		s.makeNeighbour();
		return s;
	}
	/** Minimizer of the raised square over the flat one, with its panel. */
	static PnEnergyMinimizer_IP panel(PgElementSet domain, PgElementSet surface) {
		PnEnergyMinimizer m = new PnEnergyMinimizer();
		m.setSurface(domain, surface);
		return (PnEnergyMinimizer_IP)m.getInfoPanel();
	}
	static void select(PnEnergyMinimizer_IP ip, int energy) {
		ip.m_cEnergy.select(energy);
		// Choice.select fires no ItemEvent, so the panel's handler is called by hand, as a user's
		// choice would call it.
		ip.itemStateChanged(new ItemEvent(ip.m_cEnergy, ItemEvent.ITEM_STATE_CHANGED, ip.m_cEnergy.getSelectedItem(), ItemEvent.SELECTED));
	}
	/** Press the button and wait until the minimizer's thread has ended. */
	static void press(PnEnergyMinimizer_IP ip, java.awt.Button b) throws InterruptedException {
		ip.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
		// Polls up to 500 times 10 ms, 5 s in all, until the minimizer has stopped and is no
		// longer running.
		for (int i=0; i<500 && (ip.m_energyMinimizer.isRunning() || !ip.m_energyMinimizer.isStopped()); i++)
			Thread.sleep(10);
		assertTrue(ip.m_energyMinimizer.isStopped());
	}

	@Test public void minimizeDirichletFlattensTheSquare() throws Exception {
		PgElementSet surface = square(1.);
		PnEnergyMinimizer_IP ip = panel(square(0.), surface);
		select(ip, 0);
		press(ip, ip.m_bMinimize);
		PnEnergyMinimizer m = ip.m_energyMinimizer;
		assertTrue(m.getEnergy() instanceof PnDiriEnergy);
		// Each tent triangle has z = 2 times the distance from its rim, so |grad z| = 2 on area
		// 1/4, giving 1/2 per triangle and 2 in all. The x and y parts add 1, so the start is 3.
		// Once z is flat, 1 is left.
		assertEquals(3.0, m.m_initialEnergy, 1e-12);
		assertEquals(1.0, m.m_finalEnergy, 1e-9);
		assertArrayEquals(new double[] {0.5, 0.5, 0.}, surface.getVertex(4).m_data, 1e-6);
		// Tolerance 0: a boundary vertex must not move at all.
		assertArrayEquals(new double[] {1., 0., 0.}, surface.getVertex(1).m_data, 0.);
	}

	/** The panel shows Area at first, and Minimize runs that energy: the tent's area 2.236 goes to 1. */
	@Test public void panelRunsTheEnergyItShows() throws Exception {
		PgElementSet surface = square(1.);
		PnEnergyMinimizer_IP ip = panel(square(0.), surface);
		assertEquals("Area", ip.m_cEnergy.getSelectedItem());
		press(ip, ip.m_bMinimize);
		assertTrue(ip.m_energyMinimizer.getEnergy() instanceof PnAreaEnergy);
		// Each tent triangle has base 1 and slant height sqrt(1.25), so its area is sqrt(5)/4.
		// Four of them give sqrt(5), about 2.236.
		assertEquals(Math.sqrt(5.), ip.m_energyMinimizer.m_initialEnergy, 1e-12);
		assertEquals(1.0, ip.m_energyMinimizer.m_finalEnergy, 1e-9);
	}

	/** A step that has to shrink its step size still moves only the inner vertex (stiff thin domain). */
	@Test public void stepKeepsBoundaryFixedWhileBacktracking() throws Exception {
		PgElementSet domain = square(0.), surface = square(1.);
		// The domain's centre moves to (0.5, 0.001), so the triangle over edge 0-1 becomes a
		// near-flat sliver.
		domain.getVertex(4).m_data[1] = 0.001;
		PnEnergyMinimizer_IP ip = panel(domain, surface);
		select(ip, 0);
		ip.m_energyMinimizer.enableUpdateDomain(false);
		double before = ip.m_energyMinimizer.m_initialEnergy;
		press(ip, ip.m_bStep);
		for (int i=0; i<4; i++)
			assertArrayEquals(square(0.).getVertex(i).m_data, surface.getVertex(i).m_data, 0.);
		assertTrue(ip.m_energyMinimizer.getEnergy().eval(coords(surface)) < before);
	}
	static PdVector coords(PgElementSet s) {
		PdVector c = new PdVector(15);
		// Vertex i/3, coordinate i%3 gives 15 = 5 x 3 values; for example entry 13 is the y of
		// vertex 4.
		for (int i=0; i<15; i++) c.m_data[i] = s.getVertex(i/3).m_data[i%3];
		return c;
	}

	/** Each Info item of the menu runs its own action; a name the menu does not know is declined. */
	@Test public void menuItemsRunTheirOwnActions() {
		PnEnergyMinimizer m = new PnEnergyMinimizer();
		m.setSurface(square(0.), square(1.));
		m.setEnergy(new PnDiriEnergy());
		PnEnergyMinimizer_Menu menu = new PnEnergyMinimizer_Menu();
		menu.init(m);
		String[] expected = {"Hessian of Functional", "Print Eigenvalues and Eigenvectors", "Hessian Q"};
		// Restored in finally, so a failed assertion does not leave later output in a discarded
		// buffer.
		PrintStream out = System.out;
		try {
			for (int i=0; i<3; i++) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				System.setOut(new PrintStream(buf));
				assertTrue(menu.applyMethod(PnEnergyMinimizer_Menu.m_energyMinimizerMethod[i]));
				// The header may be the first line or follow other printed lines.
				assertTrue(buf.toString(), buf.toString().startsWith(expected[i]) || buf.toString().contains("\n"+expected[i]));
				if (i == 0) assertTrue(buf.toString().contains("[0.0, 0.0, 2.0]"));
			}
		} finally {
			System.setOut(out);
		}
		assertFalse(menu.applyMethod("Print Nothing"));
	}

	/** The start joins a minimizer to a mesh of triangles only; a triangle without inner vertex has an empty spectrum. */
	@Test public void startJoinsMinimizerToTriangles() throws Exception {
		File file = File.createTempFile("model", ".wrl");
		file.deleteOnExit();
		Files.write(file.toPath(), ("#VRML V2.0 utf8\nShape { geometry IndexedFaceSet {"
			+" coord Coordinate { point [0 0 0, 1 0 0, 0 1 0] } coordIndex [0 1 2 -1] } }\n").getBytes());
		// A mesh of triangles gets a second menu, the minimizer's, at index 1.
		PvViewer.main(new String[] {file.getPath()});
		MenuBar bar = PsConfig.getFrame().getMenuBar();
		assertEquals(2, bar.getMenuCount());
		PnEnergyMinimizer_Menu menu = (PnEnergyMinimizer_Menu)bar.getMenu(1);
		assertTrue(menu.applyMethod(PnEnergyMinimizer_Menu.m_energyMinimizerMethod[1]));
		assertEquals(0, menu.m_energyMinimizer.m_eValue.getSize());

		Files.write(file.toPath(), ("#VRML V2.0 utf8\nShape { geometry IndexedLineSet {"
			+" coord Coordinate { point [0 0 0, 2 0 0] } coordIndex [0 1 -1] } }\n").getBytes());
		PvViewer.main(new String[] {file.getPath()});
		// A line set is not made of triangles, so no minimizer menu is added.
		assertEquals(1, PsConfig.getFrame().getMenuBar().getMenuCount());
	}
}
