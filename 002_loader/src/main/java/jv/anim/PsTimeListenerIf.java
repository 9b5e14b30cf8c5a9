package jv.anim;

/**
 * Listener of an animation, told of each new time.
 */
public interface PsTimeListenerIf {
	/** Show the state at the time of the event; true when done. */
	boolean setTime(PsTimeEvent event);
}
