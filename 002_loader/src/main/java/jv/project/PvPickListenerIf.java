package jv.project;

import jv.vecmath.PdVector;

/**
 * Listener of picks in a display: picks of points, elements and vertices, and the selection
 * of a geometry.
 */
public interface PvPickListenerIf {
	/** A point of a geometry was picked. */
	void pickInitial(PvPickEvent event);
	/** A point of a geometry is dragged. */
	void dragInitial(PvPickEvent event);
	/** A point of the display background was picked. */
	void pickDisplay(PvPickEvent event);
	/** A point of the display background is dragged. */
	void dragDisplay(PvPickEvent event);
	/** Vertices inside the picked region are to be marked. */
	void markVertices(PvPickEvent event);
	/** Vertices inside the picked region are to be unmarked. */
	void unmarkVertices(PvPickEvent event);
	/** Vertex index of the geometry was picked at the given position. */
	void pickVertex(PgGeometryIf geometry, int index, PdVector position);
	/** Vertex index of the geometry is dragged to the given position. */
	void dragVertex(PgGeometryIf geometry, int index, PdVector position);
	/** The geometry was selected in the display. */
	void selectGeometry(PgGeometryIf geometry);
}
