package jvx.math;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;

/**
* MathTimerListener passes the time of time events to the Mathematica handler
* bound to setTime.
*/
public class MathTimerListener extends MathListener implements PsTimeListenerIf{
	protected PsAnimation m_anim=null;
	
	public boolean setTime(PsTimeEvent evt) {
		// The time is boxed as a Double because perform takes an object and ignores null objects.
		perform(getHandler("setTime"), new java.lang.Double(evt.getTime()));
		return(true);
	}
	
	public PsAnimation getAnimation() {
		return this.m_anim;
	}
	
	public void setAnimation(PsAnimation anim) {
		this.m_anim=anim;
	}

	/**
	 * True only after an animation has been set.
	 */
	public boolean hasAnimation() {
	    if(m_anim != null) return true;
		else return false;
	}
	
}
