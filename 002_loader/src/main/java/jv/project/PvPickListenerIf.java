package jv.project;

/**
 * Listener of picks in a display: the selection of a geometry.
 */
public interface PvPickListenerIf {
	/** The geometry was selected in the display. */
	void selectGeometry(PgGeometryIf geometry);
}
