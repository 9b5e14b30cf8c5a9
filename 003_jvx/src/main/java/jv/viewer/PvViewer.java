package jv.viewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.loader.PgWrlLoader;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsViewerIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;

import jvx.geom.PgElementSet_Menu;
import jvx.geom.PwPlatonic;
import jvx.numeric.PnEnergyMinimizer;
import jvx.numeric.PnEnergyMinimizer_Menu;

/**
 * Stand-in for the viewer program that hosted this library, which is not rebuilt: the shortest start
 * that sets the library going. main reads the VRML files named on the command line (with none it
 * builds a platonic solid and shows the panel of the PwPlatonic workshop to pick another), shows the
 * geometries in a PvDisplay in a frame whose menu bar holds the method menu of the first geometry
 * and, for a triangle mesh, that of an energy minimizer of it, whose panel is shown too, and
 * registers the viewer and the frame with PsConfig. Closing the frame ends the program.
 */
public class PvViewer implements PsViewerIf, ActionListener {

	/** Solid built when no file is given. */
	public static final String		DEFAULT_SOLID = "Octahedron";

	/** Main frame of the viewer. */
	protected Frame					m_frame;
	/** Display of the main frame. */
	protected PvDisplay				m_display;
	/** Projects run by the viewer, with their panels shown beside the display. */
	protected Vector				m_project = new Vector();
	/** Panel beside the display holding the panels of the projects. */
	protected Panel					m_projectPanel;

	/** Create the viewer with its frame and display, and register both with PsConfig. */
	public PvViewer() {
		m_frame = new Frame("Viewer");
		m_frame.setLayout(new BorderLayout());
		m_display = new PvDisplay("Display");
		m_frame.add("Center", m_display);
		m_projectPanel = new Panel(new BorderLayout());
		m_frame.add("East", m_projectPanel);
		m_frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				m_frame.dispose();
				// Closing the main frame ends the whole program.
				System.exit(0);
			}
		});
		// Registers this viewer and its frame with PsConfig.
		PsConfig.init(this, m_frame);
	}

	/**
	 * Start the viewer with the VRML files named in args, or with a platonic solid and its workshop
	 * when there are none.
	 */
	public static void main(String[] args) {
		PvViewer viewer = new PvViewer();
		Vector geom = new Vector();
		for (int i=0; i<args.length; i++) {
			PgJvxSrc[] read = PgWrlLoader.read(args[i]);
			// Files that give nothing are skipped, and so are null entries.
			if (read == null)
				continue;
			for (int j=0; j<read.length; j++)
				if (read[j] != null)
					geom.addElement(read[j]);
		}
		// The solid is built only when no file is named, not when all the files fail.
		if (args.length == 0) {
			PgElementSet solid = new PgElementSet(3);
			PwPlatonic.setSolid(solid, DEFAULT_SOLID);
			geom.addElement(solid);
			viewer.addProject(new PwPlatonic(solid));
		}
		// Nothing to show: exit with status 1.
		if (geom.isEmpty()) {
			PsDebug.error("no geometry read from the files given");
			System.exit(1);
		}
		viewer.show(geom);
	}

	/**
	 * Show the geometries in the display, the first one selected, and put the method menu of the first
	 * one into the menu bar of the frame, which is then opened.
	 */
	protected void show(Vector geom) {
		for (int i=0; i<geom.size(); i++)
			m_display.addGeometry((PgElementSet)geom.elementAt(i));
		PgElementSet first = (PgElementSet)geom.firstElement();
		// addGeometry already selected the first; selecting it again tells the pick listeners.
		m_display.selectGeometry(first);
		// fit comes after all geometries are added, so that the bounding box covers them all.
		m_display.fit();
		PgElementSet_Menu menu = new PgElementSet_Menu();
		menu.init(first);
		// The display is repainted after every method, since some methods change a geometry
		// without updating it.
		listenToItems(menu);
		MenuBar bar = new MenuBar();
		bar.add(menu);
		// The energy minimizer of the first geometry (its own domain), when it is triangulated, that
		// is, has triangles, so that the start leaves a loaded model as it is: its panel below the
		// projects' panels and its method menu in the menu bar.
		if (first.getNumElements() > 0 && first.getDimOfElements() == 3) {
			PnEnergyMinimizer minimizer = new PnEnergyMinimizer();
			minimizer.setName("Minimizer");
			minimizer.setSurface(first, first);
			m_projectPanel.add("Center", minimizer.getInfoPanel());
			// Fills the minimizer's panel from its current state.
			minimizer.update(minimizer);
			PnEnergyMinimizer_Menu minimizerMenu = new PnEnergyMinimizer_Menu();
			minimizerMenu.init(minimizer);
			listenToItems(minimizerMenu);
			bar.add(minimizerMenu);
		}
		m_frame.setMenuBar(bar);
		// pack comes after the menu bar and the panels are added, so that the frame's size makes
		// room for them.
		m_frame.pack();
		m_frame.setVisible(true);
	}

	/** Add this viewer as a listener of every item below the menu. */
	private void listenToItems(Menu menu) {
		for (int i=0; i<menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			// Submenus are walked recursively, and only leaf items get the listener.
			if (item instanceof Menu)
				listenToItems((Menu)item);
			else
				item.addActionListener(this);
		}
	}

	/** A method of the menu has been applied: repaint the display. */
	public void actionPerformed(ActionEvent event) {
		m_display.repaint();
	}

	/** Run the project: its info panel is shown beside the display and filled from the project. */
	protected void addProject(PsObject project) {
		m_project.addElement(project);
		Panel panel = project.getInfoPanel();
		if (panel != null) {
			// Project panels go to the top, and the minimizer panel takes the centre.
			m_projectPanel.add("North", panel);
			project.update(project);
		}
	}

	/** Remove the project of the given name and its panel; false if the viewer has none of that name. */
	public boolean removeProject(String name) {
		for (int i=0; i<m_project.size(); i++) {
			PsObject project = (PsObject)m_project.elementAt(i);
			// A null name matches no project.
			if (name != null && name.equals(project.getName())) {
				m_project.removeElementAt(i);
				if (project.getInfoPanel() != null)
					m_projectPanel.remove(project.getInfoPanel());
				// Lays out the frame again after its panel is removed.
				m_frame.validate();
				return true;
			}
		}
		return false;
	}

	/** Display of the main frame. */
	public PvDisplayIf getDisplay() {
		return m_display;
	}

	/** Create a display of the given name; when bShow it is opened in a frame of its own. */
	public PvDisplayIf newDisplay(String name, boolean bShow) {
		final PvDisplay display = new PvDisplay(name);
		// Closing this frame disposes only that frame, not the program.
		if (bShow) {
			final Frame frame = new Frame(name);
			frame.add("Center", display);
			frame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					frame.dispose();
				}
			});
			frame.pack();
			frame.setVisible(true);
		}
		return display;
	}
}
