package jv.project;

/**
 * Listener of the camera of a display.
 */
public interface PvCameraListenerIf {
	/** The camera was picked. */
	void pickCamera(PvCameraEvent event);
	/** The camera is dragged. */
	void dragCamera(PvCameraEvent event);
}
