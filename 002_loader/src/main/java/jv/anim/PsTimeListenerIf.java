package jv.anim;

/**
 * Listener of an animation, told of each new time.
 */
public interface PsTimeListenerIf {
	/** Show the state at the time of the event; true when done. */
	boolean setTime(PsTimeEvent event);
	/** Animation this listener belongs to, or null. */
	PsAnimation getAnimation();
	/** Set the animation this listener belongs to. */
	void setAnimation(PsAnimation anim);
	/** Whether this listener has an animation. */
	boolean hasAnimation();
}
