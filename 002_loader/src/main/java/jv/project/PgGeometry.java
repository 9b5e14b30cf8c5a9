package jv.project;

import java.util.Enumeration;
import java.util.Vector;

import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/**
 * Base of all geometries: the dimension of the space of its vertices, a name, visibility, a
 * model matrix, and the displays that show it. An update of a geometry also tells its displays.
 */
public class PgGeometry extends PsObject implements PgGeometryIf {
	/** Dimension of the space of the vertices. */
	protected int			m_dim;
	/** Whether displays show this geometry. */
	protected boolean		m_bVisible		= true;
	/** Model matrix applied by the displays, null for the identity. */
	protected PdMatrix		m_modelMatrix;
	/** Displays that show this geometry. */
	protected Vector		m_display		= new Vector();

	/** Create a geometry whose vertices have the given dimension; it has no name until one is set. */
	public PgGeometry(int dim) {
		super();
		m_dim = dim;
		// init runs only for this exact class. A subclass calls init from its own constructor once
		// its field initializers have run, which would otherwise overwrite what init set.
		if (getClass() == PgGeometry.class)
			init();
	}
	/** Reset the display attributes of the geometry, keeping its data. */
	public void init() {
		super.init();
		m_bVisible = true;
	}
	/** Dimension of the space of the vertices. */
	public int getDimOfVertices() {
		return m_dim;
	}
	/** Whether the geometry is shown by its displays. */
	public boolean isVisible() {
		return m_bVisible;
	}
	/** Show or hide the geometry in its displays. */
	public void setVisible(boolean flag) {
		m_bVisible = flag;
	}
	/** Set the model matrix applied by the displays; the matrix is copied, null means identity. */
	public void setModelMatrix(PdMatrix matrix) {
		if (matrix == null) {
			m_modelMatrix = null;
			return;
		}
		// An existing matrix is reused and overwritten rather than replaced.
		if (m_modelMatrix == null)
			m_modelMatrix = new PdMatrix();
		m_modelMatrix.copy(matrix);
	}
	/** Centre of the bounding box of the geometry; a geometry without vertices has the origin. */
	public PdVector getCenter() {
		return new PdVector(m_dim);
	}
	/** Length of the diagonal of the bounding box; 0 for a geometry without vertices. */
	public double getDiameter() {
		return 0.;
	}
	/** Register a display that shows this geometry. */
	public void addDisplay(PvDisplayIf display) {
		// Null and duplicates are ignored, so each display is updated once per update.
		if (display != null && !m_display.contains(display))
			m_display.addElement(display);
	}
	/** Unregister a display. */
	public void removeDisplay(PvDisplayIf display) {
		m_display.removeElement(display);
	}
	/** Enumeration of the displays (PvDisplayIf) that show this geometry. */
	public Enumeration getDisplays() {
		// Enumerates a clone, so displays may add or remove themselves while the caller walks the
		// enumeration.
		return ((Vector)m_display.clone()).elements();
	}
	/**
	 * Update of the geometry: tells update listeners, info panel and parent as PsObject does,
	 * then every display that shows the geometry.
	 */
	public boolean update(Object event) {
		boolean res = super.update(event);
		// Snapshot, so a display that removes itself during its update does not disturb the loop.
		Object [] display = m_display.toArray();
		for (int i=0; i<display.length; i++)
			if (display[i] != event)
				((PvDisplayIf)display[i]).update(this);
		return res;
	}
	/** Copy dimension, visibility and model matrix of another geometry; name and displays stay. */
	public void copy(PgGeometry geom) {
		// Self-copy is skipped.
		if (geom == null || geom == this)
			return;
		m_dim = geom.m_dim;
		m_bVisible = geom.m_bVisible;
		setModelMatrix(geom.m_modelMatrix);
	}
}
