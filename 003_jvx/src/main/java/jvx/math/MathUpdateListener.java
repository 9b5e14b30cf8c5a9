package jvx.math;

import jv.object.PsUpdateIf;

/**
 * MathUpdateListener allows to wrap and react upon to selection changes.<br>
 * Implements PsUpdateIf.
 */
public class MathUpdateListener extends MathListener
										implements PsUpdateIf, Runnable{
	
	/**
	 * parent containing data elements.
	 */
	protected PsUpdateIf m_parent;

	/**
	 * Non null while the worker thread runs.
	 */
	private Thread m_thread=null;
	private Object m_nextEvent, m_event;

	/**
	 * Set parent update object.
	 * @param pParent 	parent update object, can be any object.
	 */
	public void setParent(PsUpdateIf pParent) {
		m_parent = pParent;
	}

	/**
	 * Get father object.
	 * @return 			the parent update object.
	 */
	public PsUpdateIf getFather() {
		return m_parent;
	}
	
	/**
	 * Handle update event in a separate thread; while a calculation is running
	 * only the latest event is kept for the next run.
	 * @param event		update event.
	 * @return			always true.
	 */
	public synchronized boolean update(Object event) {
		// Events arriving during a run overwrite m_nextEvent, so only the latest one is handled
		// next and earlier ones are lost. A null event starts no worker, as it would do no work.
		if( m_thread == null && event != null ) {
			m_event=event;
			m_thread = new Thread(this, "JavaView: Mathematica Calculation" );
			// Minimum priority keeps the calculation from slowing the user interface.
			m_thread.setPriority(Thread.MIN_PRIORITY);
			m_thread.start();
		}
		else {
			m_nextEvent=event;
		}
		return true;
	}

	public void run() {
		// A null event ends the loop, so an update called with null does no work.
		while( m_event != null ) {
			perform(getHandler("update"), m_event);
			if(m_parent != null ) {
				// The parent is told that this listener produced new results after each handler
				// call.
				m_parent.update(this);
			}
			// Under the lock of update, so an event arriving meanwhile is either taken here or,
			// once the worker is released, starts a new one.
			synchronized(this) {
				m_event=m_nextEvent;
				m_nextEvent=null;
				if( m_event == null )
					m_thread=null;
			}
		}
	}

}
