package jv.viewer;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Stand-in for the 3D renderer of the viewer program, which is not rebuilt: a plain AWT canvas that
 * keeps its geometries, the selected geometry, its camera and its pick listeners, and paints, as
 * text, each geometry's name and its numbers of vertices, elements, polygons and vector fields. It
 * repaints whenever one of its geometries is updated. It does no 3D drawing. In place of picking
 * in a picture, it shows the elements of the selected element set as a row of numbered boxes in
 * their colours, labelled by their names where they have one; a click on a box picks that element.
 */
public class PvDisplay extends Canvas implements PvDisplayIf {

	/** Kind of transformation for getTransMatrix: from screen to world coordinates. */
	public static final int			MATRIX_SCREEN_TO_WORLD = 128;
	/** Paint tag for getting repainted when a geometry is updated. */
	public static final int			PAINT_ON_UPDATE = 1;

	/** Geometries shown, in the order they were added. */
	protected Vector				m_geometry = new Vector();
	/** Selected geometry, null when none. */
	protected PgGeometryIf			m_selected;
	/** Listeners told of picks and of the selection of a geometry. */
	protected Vector				m_pickListener = new Vector();
	/** Listener holding the pick focus, null when the display holds it. */
	protected PvPickListenerIf		m_pickFocus;
	/** Number of the current camera. */
	protected int					m_camera;
	/** Major interaction mode. */
	protected int					m_majorMode;
	/** Camera transformation from world to screen coordinates, set by fit(). */
	protected PdMatrix				m_view;
	/** Paint tags that are switched on, a bit for each tag. */
	protected int					m_paintTag = PAINT_ON_UPDATE;
	/** Width and height of the box of an element. */
	private static final int		BOX_WIDTH = 30, BOX_HEIGHT = 18;
	/** Top of the boxes of the elements, as last painted. */
	private int						m_boxTop;

	/** Create an empty display with the given name. */
	public PvDisplay(String name) {
		// The view stays the identity until fit is called.
		setName(name);
		m_view = new PdMatrix(4);
		m_view.setIdentity();
		setBackground(Color.white);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				pick(event.getX(), event.getY());
			}
		});
	}

	/**
	 * Pick the element of the selected element set whose box holds the point: the listener with the
	 * pick focus, or else each pick listener, is told of a pick at the element's centre.
	 */
	protected void pick(int x, int y) {
		// Boxes start 10 px from the left and at m_boxTop as last painted; a click before the
		// first paint of an element set finds m_boxTop at 0.
		if (!(m_selected instanceof PgElementSet) || x < 10 || y < m_boxTop)
			return;
		// Row times boxes per row plus column: with 15 per row, x = 75 and y = m_boxTop + 20 give
		// row 1, column 2, element 17.
		int ind = (y-m_boxTop)/BOX_HEIGHT*boxesPerRow()+(x-10)/BOX_WIDTH;
		// A column past the row's end would otherwise wrap into the next row's elements.
		if ((x-10)/BOX_WIDTH >= boxesPerRow() || ind >= ((PgElementSet)m_selected).getNumElements())
			return;
		// The picked point is the element's centre, with barycentric weights of 1/3 each.
		PvPickEvent event = new PvPickEvent(ind, 0, new PdBary(1./3., 1./3., 1./3.));
		// The holder of the pick focus is told alone. The array copy lets a listener change the
		// listener list while being told.
		Object[] listener = m_pickFocus != null ? new Object[] {m_pickFocus} : m_pickListener.toArray();
		for (int i=0; i<listener.length; i++)
			((PvPickListenerIf)listener[i]).pickInitial(event);
	}

	/** Number of element boxes in a row. */
	private int boxesPerRow() {
		// The width is taken as at least 480 px, less a 10 px margin on each side: 480 gives
		// 460/30 = 15 boxes. There is never less than one box per row.
		return Math.max(1, (Math.max(getSize().width, 480)-20)/BOX_WIDTH);
	}

	/** Add a geometry, register the display with it, and select it if none is selected; false if shown already. */
	public boolean addGeometry(PgGeometryIf geometry) {
		// Null and geometries already shown are refused, so a geometry is never registered twice.
		if (geometry == null || m_geometry.contains(geometry))
			return false;
		m_geometry.addElement(geometry);
		// Registering lets the geometry's updates reach update() here and repaint.
		geometry.addDisplay(this);
		if (m_selected == null)
			m_selected = geometry;
		repaint();
		return true;
	}

	/** Remove a geometry and unregister the display from it; false if not shown. */
	public boolean removeGeometry(PgGeometryIf geometry) {
		if (!m_geometry.removeElement(geometry))
			return false;
		geometry.removeDisplay(this);
		// The selection falls to the first remaining geometry, or to null when none is left.
		if (m_selected == geometry)
			m_selected = m_geometry.isEmpty() ? null : (PgGeometryIf)m_geometry.firstElement();
		repaint();
		return true;
	}

	/** Geometries shown in this display. */
	public PgGeometryIf[] getGeometries() {
		PgGeometryIf[] geom = new PgGeometryIf[m_geometry.size()];
		// A copy, so that callers cannot change the list of shown geometries.
		m_geometry.copyInto(geom);
		return geom;
	}

	/** Make a shown geometry the selected one and tell the pick listeners. */
	public void selectGeometry(PgGeometryIf geometry) {
		// A geometry that is not shown changes nothing, and no listener is told.
		if (!m_geometry.contains(geometry))
			return;
		m_selected = geometry;
		Object[] listener = m_pickListener.toArray();
		for (int i=0; i<listener.length; i++)
			((PvPickListenerIf)listener[i]).selectGeometry(geometry);
		repaint();
	}

	/**
	 * Fit the camera to the geometries: the view moves the centre of their bounding box to the origin
	 * and scales their largest diameter to 1.
	 */
	public void fit() {
		PdVector min = null, max = null;
		for (int i=0; i<m_geometry.size(); i++) {
			// Only point sets have vertices to bound; other geometries are skipped.
			if (!(m_geometry.elementAt(i) instanceof PgPointSet))
				continue;
			PgPointSet geom = (PgPointSet)m_geometry.elementAt(i);
			PdVector[] vertex = geom.getVertices();
			for (int j=0; j<geom.getNumVertices(); j++) {
				// The first vertex seeds min and max.
				if (min == null) {
					min = new PdVector(3);
					max = new PdVector(3);
					for (int k=0; k<3; k++)
						min.m_data[k] = max.m_data[k] = coord(vertex[j], k);
				}
				for (int k=0; k<3; k++) {
					min.m_data[k] = Math.min(min.m_data[k], coord(vertex[j], k));
					max.m_data[k] = Math.max(max.m_data[k], coord(vertex[j], k));
				}
			}
		}
		// With no vertices, the view stays the identity.
		m_view.setIdentity();
		if (min != null) {
			double diam = PdVector.dist(min, max);
			// When all vertices coincide, diam is 0, and a scale of 1 avoids dividing by zero.
			double scale = diam > 0. ? 1./diam : 1.;
			for (int k=0; k<3; k++) {
				m_view.m_data[k][k] = scale;
				// For example, a box from (0,0,0) to (2,0,0) has diam 2, scale 0.5 and x
				// translation -0.5, which maps x in [0,2] to [-0.5,0.5].
				m_view.m_data[k][3] = -scale*0.5*(min.m_data[k]+max.m_data[k]);
			}
		}
		repaint();
	}

	/** Coordinate k of a vertex, 0 beyond its dimension. */
	private static double coord(PdVector v, int k) {
		// 2D vertices count as lying at z = 0.
		return k < v.getSize() ? v.m_data[k] : 0.;
	}

	/**
	 * Transformation of the current camera: with MATRIX_SCREEN_TO_WORLD the one from screen to world
	 * coordinates, otherwise the one from world to screen coordinates. The matrix is a new copy.
	 */
	public PdMatrix getTransMatrix(int type) {
		PdMatrix m = new PdMatrix(4);
		if (type != MATRIX_SCREEN_TO_WORLD) {
			m.copy(m_view);
			return m;
		}
		// The view is a scaling s followed by a translation t: its inverse scales by 1/s and
		// translates by -t/s.
		m.setIdentity();
		// This holds only while the view has just a diagonal and a translation, as fit sets it.
		// For s = 0.5 and t = -0.5, the inverse scales by 2 and translates by 1.
		for (int k=0; k<3; k++) {
			double s = m_view.m_data[k][k];
			m.m_data[k][k] = 1./s;
			m.m_data[k][3] = -m_view.m_data[k][3]/s;
		}
		return m;
	}

	/** A geometry was updated: repaint, unless painting on update is switched off. */
	public boolean update(Object event) {
		if ((m_paintTag & PAINT_ON_UPDATE) != 0)
			repaint();
		return true;
	}

	/** Switch a paint tag on or off; switching one on repaints. */
	public void setPaintTag(int tag, boolean flag) {
		if (flag) {
			m_paintTag |= tag;
			repaint();
		} else
			m_paintTag &= ~tag;
	}

	/** Select the camera with the given number. */
	public void selectCamera(int type) {
		m_camera = type;
		repaint();
	}

	/** Set the major interaction mode. */
	public void setMajorMode(int mode) {
		m_majorMode = mode;
		repaint();
	}

	/** Add a listener told of picks and of the selection of a geometry. */
	public void addPickListener(PvPickListenerIf listener) {
		if (listener != null && !m_pickListener.contains(listener))
			m_pickListener.addElement(listener);
	}

	/** Remove a pick listener; it loses the pick focus if it has it. */
	public void removePickListener(PvPickListenerIf listener) {
		m_pickListener.removeElement(listener);
		if (m_pickFocus == listener)
			m_pickFocus = null;
	}

	/** Give the pick focus to the listener, which becomes a pick listener if it is none yet. */
	public void requestPickFocus(PvPickListenerIf listener) {
		// addPickListener ignores null and duplicates; a null listener here leaves the focus with
		// the display.
		addPickListener(listener);
		m_pickFocus = listener;
	}

	/** Give the pick focus back to the display. */
	public void releasePickFocus() {
		m_pickFocus = null;
	}

	/** Room for a line for each geometry and for the boxes of the elements of the selected one. */
	public Dimension getPreferredSize() {
		int numElements = m_selected instanceof PgElementSet ? ((PgElementSet)m_selected).getNumElements() : 0;
		// The height is 80 px plus 20 per geometry (at least 3) plus the rows of boxes, rounded
		// up: 16 elements at 15 per row take 2 rows.
		return new Dimension(480, 80+20*Math.max(3, m_geometry.size())
			+BOX_HEIGHT*((numElements+boxesPerRow()-1)/boxesPerRow()));
	}

	/**
	 * Paint a header with the display's name, camera and mode, then a line for each geometry with its
	 * name and its numbers of vertices, elements, polygons and vector fields; the selected one is
	 * marked by an arrow. Below, the boxes of the elements of the selected element set.
	 */
	public void paint(Graphics g) {
		g.setFont(PsConfig.getFont(PsConfig.FONT_TEXT));
		FontMetrics fm = g.getFontMetrics();
		// One text line is the font height plus 4 px.
		int h = fm.getHeight()+4;
		int y = h;
		g.setColor(Color.black);
		g.drawString(getName()+"   camera "+m_camera+"   mode "+m_majorMode, 10, y);
		y += h;
		Object[] geom = m_geometry.toArray();
		for (int i=0; i<geom.length; i++) {
			g.drawString((geom[i] == m_selected ? "> " : "  ")+describe((PgGeometryIf)geom[i]), 10, y);
			y += h;
		}
		if (!(m_selected instanceof PgElementSet))
			return;
		PgElementSet set = (PgElementSet)m_selected;
		g.drawString("Elements of "+set.getName()+" (click one to pick it):", 10, y);
		// pick reads this top, so boxes must be laid out as in pick: half a line below the
		// caption.
		m_boxTop = y+h/2;
		for (int i=0; i<set.getNumElements(); i++) {
			int bx = 10+i%boxesPerRow()*BOX_WIDTH, by = m_boxTop+i/boxesPerRow()*BOX_HEIGHT;
			// Element colours are used only when the set has them and shows them; otherwise the
			// box is light grey.
			Color color = set.hasElementColors() && set.isShowingElementColors() ? set.getElementColor(i) : null;
			g.setColor(color != null ? color : Color.lightGray);
			// Boxes are 2 px smaller than their cell to leave a gap.
			g.fillRect(bx, by, BOX_WIDTH-2, BOX_HEIGHT-2);
			g.setColor(Color.black);
			g.drawRect(bx, by, BOX_WIDTH-2, BOX_HEIGHT-2);
			String name = set.getElement(i).getName();
			// Unnamed elements are labelled by their index.
			g.drawString(name != null ? name : String.valueOf(i), bx+3, by+BOX_HEIGHT-5);
		}
	}

	/** Name of the geometry and its numbers of vertices, elements, polygons and vector fields. */
	private static String describe(PgGeometryIf geom) {
		int numVertices = 0, numElements = 0, numPolygons = 0, numVectorFields = 0;
		if (geom instanceof PgPointSet) {
			numVertices = ((PgPointSet)geom).getNumVertices();
			numVectorFields = ((PgPointSet)geom).getNumVectorFields();
		}
		if (geom instanceof PgElementSet)
			numElements = ((PgElementSet)geom).getNumElements();
		// A PgJvxSrc reports its own polygon count, and a PgPolygon counts as one.
		if (geom instanceof PgJvxSrc)
			numPolygons = ((PgJvxSrc)geom).getNumPolygons();
		else if (geom instanceof PgPolygon)
			numPolygons = 1;
		return geom.getName()+": "+numVertices+" vertices, "+numElements+" elements, "
			+numPolygons+" polygons, "+numVectorFields+" vector fields";
	}
}
