package jv.project;

/**
 * Listener of picks in a display: the selection of a geometry and the pick of one of its elements.
 */
public interface PvPickListenerIf {
	/** The geometry was selected in the display. */
	void selectGeometry(PgGeometryIf geometry);
	/** An element of the selected geometry was picked in the display. */
	void pickInitial(PvPickEvent event);
}
