package jv.anim;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * Animation: a time running in steps of the line increment from the minimum to the maximum time,
 * once or repeatedly, on its own thread between start() and stop(). Each new time is told to the
 * time listeners through setTime(PsTimeEvent).
 */
public class PsAnimation extends PsObject implements Runnable {
	/** Repeat mode: run once up to the maximum time and stop there. */
	public static final int		REPEAT_NONE		= 0;
	/** Repeat mode: after the maximum time start again from the minimum time. */
	public static final int		REPEAT_LOOP		= 1;
	/** Time, with the time interval as its bounds and the step as its line increment. */
	protected PuDouble			m_time;
	/** Repeat mode, REPEAT_NONE or REPEAT_LOOP. */
	protected int				m_repeat		= REPEAT_LOOP;
	/** Pause between two steps in milliseconds. */
	protected long				m_sleepTime		= 50;
	/** Listeners told of each new time. */
	protected Vector			m_timeListener	= new Vector();
	/** Thread running the animation, null while stopped. */
	protected volatile Thread	m_thread;
	/** Dialog holding the info panel, created by getAnimationPanel(). */
	protected PsDialog			m_dialog;

	/** Create a stopped animation at time 0 of the interval 0 to 100 in steps of 1. */
	public PsAnimation() {
		super("Animation");
		m_time = new PuDouble("Time", this);
		// Bounds are min, max, line increment and page increment: 0 to 100, one frame per step of
		// 1, page 10.
		m_time.setBounds(0., 100., 1., 10.);
	}
	/** Add a listener told of each new time. */
	public void addTimeListener(PsTimeListenerIf listener) {
		// Adding a listener twice keeps one entry, so it is told only once per time.
		if (!m_timeListener.contains(listener))
			m_timeListener.addElement(listener);
	}
	/** Remove a time listener. */
	public void removeTimeListener(PsTimeListenerIf listener) {
		m_timeListener.removeElement(listener);
	}
	/** Set the interval of the time and its steps: the line increment is the step of a frame. */
	public void setTimeInterval(double min, double max, double lineIncr, double pageIncr) {
		m_time.setBounds(min, max, lineIncr, pageIncr);
	}
	/** Current time. */
	public double getTime() {
		return m_time.getValue();
	}
	/** Maximum time. */
	public double getMaxTime() {
		return m_time.getMax();
	}
	/** Page increment of the time. */
	public double getTimePageIncr() {
		return m_time.getPageIncr();
	}
	/** Set the time, clamped to the interval, and tell the time listeners. */
	public void setTime(double time) {
		m_time.setValue(time);
		fireTime();
	}
	/** Set the repeat mode, REPEAT_NONE or REPEAT_LOOP. */
	public void setRepeat(int mode) {
		m_repeat = mode;
	}
	/** Start the animation from the current time; a run once at its end starts from the minimum. */
	public synchronized void start() {
		// A start while running keeps the one thread already there.
		if (m_thread != null)
			return;
		// A run-once animation left at its maximum would otherwise end at its first step in run(),
		// since the time is already at the maximum.
		if (m_repeat == REPEAT_NONE && getTime() >= getMaxTime())
			setTime(m_time.getMin());
		m_thread = new Thread(this, "Animation "+getName());
		// The daemon flag keeps a running animation from holding the JVM open.
		m_thread.setDaemon(true);
		m_thread.start();
	}
	/** Start the animation from the given step of the interval, step 0 being the minimum time. */
	public void start(int step) {
		// With the interval 0 to 100 in steps of 1, start(5) begins at time 5.
		setTime(m_time.getMin()+step*m_time.getLineIncr());
		start();
	}
	/** Stop the animation after the current step. */
	public synchronized void stop() {
		// Clearing m_thread first ends the loop in run() at its next check even if the interrupt
		// comes late. Stop called from a listener on the animation thread does not interrupt
		// itself.
		Thread thread = m_thread;
		m_thread = null;
		if (thread != null && thread != Thread.currentThread())
			thread.interrupt();
	}
	/** Steps of the animation's thread; not to be called directly. */
	public void run() {
		Thread self = Thread.currentThread();
		// Only the current animation thread keeps running. After stop() and a new start(), the old
		// thread leaves at its next check, so two threads never keep stepping.
		while (m_thread == self) {
			try {
				Thread.sleep(m_sleepTime);
			} catch (InterruptedException e) {
				// An interrupted pause ends the run.
				break;
			}
			// Checked again after the pause, so a stop during the sleep sends no further time.
			if (m_thread != self)
				break;
			double next;
			if (getTime() >= getMaxTime()) {
				if (m_repeat == REPEAT_NONE) {
					// Cleared under the lock and only if still this thread, so a new thread made
					// by a concurrent start() is kept.
					synchronized (this) {
						if (m_thread == self)
							m_thread = null;
					}
					break;
				}
				// Looping from 0 to 100 in steps of 1 gives the times 99, 100, 0, 1, ...
				next = m_time.getMin();
			} else
				next = getTime()+m_time.getLineIncr();
			setTime(next);
		}
	}
	/** A change of the time in the info panel tells the time listeners. */
	public boolean update(Object event) {
		// The panel has already changed m_time, so only the listeners remain to be told.
		if (event == m_time) {
			fireTime();
			return true;
		}
		return super.update(event);
	}
	/** Whether the dialog of getAnimationPanel() has been created. */
	public boolean hasAnimationPanel() {
		return m_dialog != null;
	}
	/**
	 * Dialog holding the info panel, created once; closing it stops the animation and hands the
	 * dialog to its parent as update(dialog).
	 */
	public PsDialog getAnimationPanel() {
		if (m_dialog == null) {
			final PsDialog dialog = new PsDialog(PsConfig.getFrame(), getName(), false);
			dialog.add(getInfoPanel(), BorderLayout.CENTER);
			dialog.add(dialog.getBottomButtons(PsDialog.BUTTON_CLOSE), BorderLayout.SOUTH);
			dialog.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent event) {
					stop();
					PsUpdateIf parent = dialog.getFather();
					if (parent != null)
						parent.update(dialog);
				}
			});
			dialog.pack();
			m_dialog = dialog;
		}
		return m_dialog;
	}
	/** Tell the time listeners the current time. */
	private void fireTime() {
		PsTimeEvent event = new PsTimeEvent(getTime());
		// The listeners are copied first, so a listener may add or remove listeners while it is
		// being told.
		Object [] listener = m_timeListener.toArray();
		for (int i=0; i<listener.length; i++)
			((PsTimeListenerIf)listener[i]).setTime(event);
	}
}
