package jvx.math;

import jv.project.PvCameraEvent;
import jv.project.PvCameraListenerIf;

/**
* MathCameraListener passes camera events of the PvCameraListenerIf interface
* to the Mathematica handlers registered for them.
*/
public class MathCameraListener extends MathListener 
	implements PvCameraListenerIf,Runnable {

	/**
	 * Non null while a handler runs; further camera events arriving then are dropped, not queued.
	 */
	protected Thread m_thread;
	protected String m_currentMethod;
	protected PvCameraEvent m_currentEvent;

	/**
	 * Handle event dragCamera, ignored while a previous event is still handled.
	 * @param cameraEvent event from camera interface
	 * @see jv.project.PvCameraListenerIf#dragCamera(jv.project.PvCameraEvent)
	 */
	public void dragCamera(PvCameraEvent cameraEvent) {
		if(m_thread!=null) {
			return;
		}
		m_currentMethod="dragCamera";
		m_currentEvent=cameraEvent;
		// The handler runs on its own thread so the viewer is not blocked while the kernel
		// evaluates.
		m_thread=new Thread(this, "JavaView: camera event handling");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
	}
	/**
	 * Handle event pickCamera, ignored while a previous event is still handled.
	 * @param cameraEvent event from camera interface
	 * @see jv.project.PvCameraListenerIf#pickCamera(jv.project.PvCameraEvent)
	 */
	public void pickCamera(PvCameraEvent cameraEvent) {
		if(m_thread!=null) {
			return;
		}
		m_currentMethod="pickCamera";
		m_currentEvent=cameraEvent;
		m_thread=new Thread(this, "JavaView: camera event handling");
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
	}
	
	/**
	 * Perform the handler of the current event and free the thread.
	 */
	public void run() {
		// Clearing the thread afterwards reopens the listener for the next event; if perform
		// throws, m_thread stays set and later events are ignored.
		perform(getHandler(m_currentMethod),m_currentEvent);
		m_thread=null;
	}
	
	
}
