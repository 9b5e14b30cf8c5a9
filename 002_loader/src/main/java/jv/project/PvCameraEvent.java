package jv.project;

import java.util.EventObject;

/**
 * Event of a camera of a display, sent to the camera listeners; its source is the display.
 */
public class PvCameraEvent extends EventObject {
	/** Create a camera event of the given display. */
	public PvCameraEvent(Object display) {
		// EventObject refuses a null source with IllegalArgumentException, so display must not be
		// null.
		super(display);
	}
}
