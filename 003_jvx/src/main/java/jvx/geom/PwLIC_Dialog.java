package jvx.geom;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;

public class PwLIC_Dialog extends PsDialog {

	protected PwLIC	m_pwLIC;

/**
* Construct dialog for Line Integral Convolution.
* param pwLIC Parent Workshop Line Integral Convolution.
*/

	public PwLIC_Dialog(PwLIC pwLIC) {
		// Passing false makes the dialog modeless, so the viewer stays usable while it is open.
		super(PsConfig.getFrame(), "Line Integral Convolution", false);
		m_pwLIC = pwLIC;
		setLayout( new BorderLayout() );
		setSize(350, 300);
		add("Center", m_pwLIC.getInfoPanel());
		add("South", getBottomButtons(16));
		if (getClass() == PwLIC_Dialog.class) {
			init();
		}
	}

/**
* Window closing.
* param evt Window event.
*/

	public void windowClosing(WindowEvent evt) {
		// Stops the running LIC thread before the dialog closes.
		m_pwLIC.stopLIC();
		super.windowClosing(evt);
	}

/**
* Action performed.
* param evt Action Event.
*/

	public void actionPerformed(ActionEvent evt) {
		// The close button first stops the LIC thread; the superclass handler then closes the dialog.
		if (evt.getSource() == super.m_bClose) {
			m_pwLIC.stopLIC();
		}
		super.actionPerformed(evt);
	}

}
