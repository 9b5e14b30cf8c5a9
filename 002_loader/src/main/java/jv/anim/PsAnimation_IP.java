package jv.anim;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of an animation: its name, the slider and field of its time, and buttons to start
 * and stop it.
 */
public class PsAnimation_IP extends PsPanel implements ActionListener {
	/** Animation shown in this panel. */
	protected PsAnimation		m_anim;
	/** Button starting the animation. */
	protected Button			m_bStart;
	/** Button stopping the animation. */
	protected Button			m_bStop;

	/** Create the panel; it shows an animation once setParent gives it one. */
	public PsAnimation_IP() {
		// The title stays empty until setParent gives the panel an animation.
		addTitle("");
	}
	/** Set the animation shown in this panel and add the panel of its time. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PsAnimation; any other parent fails with a ClassCastException.
		m_anim = (PsAnimation)parent;
		add(m_anim.m_time.getInfoPanel());
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_bStart = new Button(PsConfig.getMessage("Start"));
		m_bStart.addActionListener(this);
		buttons.add(m_bStart);
		m_bStop = new Button(PsConfig.getMessage("Stop"));
		m_bStop.addActionListener(this);
		buttons.add(m_bStop);
		add(buttons);
		// Sets the title at once from the animation's name.
		update(m_anim);
	}
	/** Refresh the title from the animation. */
	public boolean update(Object event) {
		// Before setParent m_anim is null, and every event goes to the super class.
		if (m_anim != null && event == m_anim) {
			m_lTitle.setText(m_anim.getName());
			return true;
		}
		return super.update(event);
	}
	/** Start or stop the animation. */
	public void actionPerformed(ActionEvent event) {
		// Start on a running animation does nothing, and stop on a stopped one does nothing.
		if (event.getSource() == m_bStart)
			m_anim.start();
		else if (event.getSource() == m_bStop)
			m_anim.stop();
	}
}
