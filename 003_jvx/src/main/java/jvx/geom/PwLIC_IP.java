/*
 * Provides the info panel of the LIC workshop, with a fast mode checkbox, a button that starts or
 * stops the computation, and a label for the last duration. The controls are created in the
 * constructor but added to the LIC panel only in setParent, together with the workshop's parameter
 * panels. PwLIC writes progress into the button's label and reports the elapsed time through
 * setTime.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* Info Panel for Line Integral Convolution
*/

public class PwLIC_IP extends PsPanel implements ActionListener, 
												 ItemListener {
    protected PwLIC		m_PwLIC;
    protected PsPanel	m_pLIC;
	/**
	 * Besides starting and stopping, the button's label serves as the progress display that
	 * PwLIC's run writes and later restores.
	 */
	protected 	Button 	m_bMakeLIC;
	protected 	Checkbox	m_fast;
    protected Label     m_time;
	
	public PwLIC_IP() {
	   	addTitle("Line Integral Convolution");	  
		m_time = new Label("LIC time: --");
		// LIC tab
		m_pLIC = new PsPanel();
		
		m_fast = new Checkbox("fast (euler) mode", false);
		m_fast.addItemListener(this);

		m_bMakeLIC = new Button("Compute LIC Image");
    	m_bMakeLIC.addActionListener(this);
		
    	add(m_pLIC);
		if (getClass() == PwLIC_IP.class) {
			init();
		}
	}

	public void itemStateChanged(ItemEvent ie) {
		if (m_PwLIC == null) {
			return;
		}
		if (ie.getSource() == m_fast) {
			// A selected box switches the workshop's integrator to first order.
			m_PwLIC.setFast(ie.getStateChange() == ItemEvent.SELECTED);
		}
	}

    public void setParent (PsUpdateIf parent) {
        super.setParent (parent);
        m_PwLIC = (PwLIC) parent;
        // The order of additions sets the layout: checkbox, parameter panels, button, then time
        // label.
        m_pLIC.add(m_fast);
        if (m_PwLIC.m_conv != null) {
            m_pLIC.add(m_PwLIC.m_conv.getInfoPanel());
        }
        if (m_PwLIC.m_minConv != null) {
            m_pLIC.add(m_PwLIC.m_minConv.getInfoPanel());
        }
        if (m_PwLIC.m_coarseness != null) {
            m_pLIC.add(m_PwLIC.m_coarseness.getInfoPanel());
        }
        if (m_PwLIC.m_LICSize!= null) {
            m_pLIC.add(m_PwLIC.m_LICSize.getInfoPanel());
        }
		m_pLIC.add(m_bMakeLIC);
		m_pLIC.add(m_time);
    }
	public void setTime(long time){
		m_time.setText("LIC time: "+ time + " ms");
	}
	public boolean update(Object event) {
		return super.update(event);
    }

/**
* Action performed
*/

	public void actionPerformed(ActionEvent ae) {
		if (m_PwLIC == null) {
			return;
		}
		if (ae.getSource() == m_bMakeLIC) {
			
			// One button toggles the computation: it stops a live thread and starts a new one
			// otherwise.
			if(m_PwLIC.isComputingLIC()){
				 m_PwLIC.stopLIC();
			}else{
				m_PwLIC.startLIC();
			}
		}
	}

	public void init() {
		super.init();
	}
}
