package jv.project;

import jv.object.PsUpdateIf;

/**
 * Interface of a geometry as the displays see it: a named object in the update chain that knows
 * the displays showing it.
 */
public interface PgGeometryIf extends PsUpdateIf {
	/** Register a display that shows this geometry; the display calls this when it adds the geometry. */
	void addDisplay(PvDisplayIf display);
	/** Unregister a display that no longer shows this geometry. */
	void removeDisplay(PvDisplayIf display);
}
