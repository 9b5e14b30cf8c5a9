package jv.project;

import java.util.Vector;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.object.PsObject;

/**
 * A named project working on geometries, possibly animated: it listens to the updates of its
 * geometries, to the picks of the displays and to the time of its animation. The pick handler
 * here ignores the selection; projects override it if they use it, and setTime if they animate.
 */
public class PjProject extends PsObject implements PvPickListenerIf, PsTimeListenerIf {
	/** Geometries of the project. */
	protected Vector		m_geometry	= new Vector();
	/** Animation of the project, null if it has none; a project that animates creates it. */
	protected PsAnimation	m_anim;
	/** Set while init updates the geometries. */
	private boolean			m_bInitUpdate;

	/** Create a project with the given name. */
	public PjProject(String name) {
		super(name);
		// Only the exact class runs init here; subclasses call it after their own fields are set.
		if (getClass() == PjProject.class)
			init();
	}
	/**
	 * Reset the project; its geometries are updated so that their displays and listeners see the
	 * reset. A reset caused by that update does not update the geometries again.
	 */
	public void init() {
		super.init();
		// A geometry's update reaches this project as its update listener and may lead back into
		// init. The flag stops that recursion.
		if (m_bInitUpdate)
			return;
		m_bInitUpdate = true;
		try {
			// Snapshot, so geometries added or removed during an update do not disturb the loop.
			Object [] geom = m_geometry.toArray();
			for (int i=0; i<geom.length; i++)
				((PgGeometryIf)geom[i]).update(this);
		} finally {
			// Cleared in finally: if an update throws, later calls to init still update the
			// geometries.
			m_bInitUpdate = false;
		}
	}
	/** Stop the project: its animation stops, if it has one. */
	public void stop() {
		if (m_anim != null)
			m_anim.stop();
	}
	/** The base project has no state that depends on time: returns false. Animated projects override this. */
	public boolean setTime(PsTimeEvent event) {
		return false;
	}
	/** Add a geometry to the project, which then listens to its updates. */
	public void addGeometry(PgGeometryIf geom) {
		// Null and duplicates are ignored, so this project is registered as listener once per
		// geometry.
		if (geom == null || m_geometry.contains(geom))
			return;
		m_geometry.addElement(geom);
		if (geom instanceof PsObject)
			((PsObject)geom).addUpdateListener(this);
	}
	/** Remove all geometries from the project, which no longer listens to them. */
	public void removeGeometries() {
		Object [] geom = m_geometry.toArray();
		for (int i=0; i<geom.length; i++)
			if (geom[i] instanceof PsObject)
				((PsObject)geom[i]).removeUpdateListener(this);
		// Listeners are removed from the snapshot first; the vector is emptied only afterwards.
		m_geometry.removeAllElements();
	}
	/** Ignores the selection of a geometry; projects that use it override this. */
	public void selectGeometry(PgGeometryIf geometry) {
	}
	/** Ignores the pick of an element; projects that use it override this. */
	public void pickInitial(PvPickEvent event) {
	}
}
