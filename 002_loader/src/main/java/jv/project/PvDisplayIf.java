package jv.project;

import java.awt.event.KeyListener;

import jv.vecmath.PdMatrix;

/**
 * Interface of a display that shows geometries: the workshops add and select geometries, listen
 * to picks and keys, and read the camera transformation through it.
 */
public interface PvDisplayIf {
	/** Add a geometry to the display; the display registers itself with the geometry. */
	boolean addGeometry(PgGeometryIf geometry);
	/** Remove a geometry from the display. */
	boolean removeGeometry(PgGeometryIf geometry);
	/** Make the geometry the selected one of the display. */
	void selectGeometry(PgGeometryIf geometry);
	/** Fit the camera so that all geometries are seen. */
	void fit();
	/** Update the display, e.g. repaint after a change of the event source. */
	boolean update(Object event);
	/** Name of the display. */
	String getName();
	/** Select the camera with the given number. */
	void selectCamera(int type);
	/** Set the major interaction mode, e.g. picking or dragging. */
	void setMajorMode(int mode);
	/** Add a listener told of picks in the display. */
	void addPickListener(PvPickListenerIf listener);
	/** Remove a pick listener. */
	void removePickListener(PvPickListenerIf listener);
	/** Give the pick focus to the listener, so that picks go to it. */
	void requestPickFocus(PvPickListenerIf listener);
	/** Give the pick focus back to the display. */
	void releasePickFocus();
	/** Transformation matrix of the given kind of the current camera. */
	PdMatrix getTransMatrix(int type);
	/** Add a listener of the key events of the display. */
	void addKeyListener(KeyListener listener);
	/** Remove a listener of the key events of the display. */
	void removeKeyListener(KeyListener listener);
}
