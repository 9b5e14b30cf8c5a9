package jv.anim;

/**
 * Event of an animation telling its time listeners the current time.
 */
public class PsTimeEvent {
	/** Time of the event. */
	protected double			m_time;

	/** Create an event of the given time. */
	public PsTimeEvent(double time) {
		// The time is fixed here, so a listener sees the time of this step even if the animation
		// has moved on.
		m_time = time;
	}
	/** Time of the event. */
	public double getTime() {
		return m_time;
	}
}
