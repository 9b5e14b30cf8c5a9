package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;

/**
* Interactive panel of the clipping workshop with the panels of its
* function and clipping constant.
*/   
public class PwClip_IP 
		extends    PsPanel 
		implements ActionListener, ItemListener {
    protected PwClip m_pwClip;
    protected Checkbox m_cPositive;
    protected Panel     m_pSlider = new Panel();
    protected Button	bReset;

/**
* Constructor.
*/
public PwClip_IP() {

	// create panel
	m_pSlider.setLayout(new PsStackLayout(1));
	add(m_pSlider);
	Panel nPanel = new PsPanel();
	nPanel.setLayout(new GridLayout(1,2));
	nPanel.add(new Label(PsConfig.getMessage("Show")));
	m_cPositive  = new Checkbox(PsConfig.getMessage
								("PositiveRegion"));	
	m_cPositive.addItemListener(this);
	nPanel.add(m_cPositive);
	add(nPanel);
	
	Panel bPanel = new Panel();
	bPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
	bReset  = new Button(PsConfig.getMessage("bReset"));
	bReset.addActionListener(this);
	bPanel.add(bReset);
	add(bPanel);

    // init runs only for this exact class, so a subclass can finish its own setup first.
    if (getClass() == jvx.geom.PwClip_IP.class) init();
}
/**
* Handle item events.
* @param event event to handle.
*/
public void itemStateChanged(ItemEvent event){
	
	// set flag for positive region
	if (event.getSource() == m_cPositive) {
		// m_pwClip is set in setParent, so an event arriving before the parent is attached would
		// fail here.
		m_pwClip.setPositiveVisible(m_cPositive.getState());
		m_pwClip.update(this);	
	}
}
/**
* Set parent. 
* This methode is called from this panel's parent.
* @param parent Parent of this panel, should be the clipping workshop.
*/
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// The parent must be a PwClip; any other type throws a ClassCastException.
	m_pwClip = (PwClip)parent;
	// The function and clip constant panels go into the stacked slider panel, function first.
	m_pSlider.add(m_pwClip.m_function.getInfoPanel());
	m_pSlider.add(m_pwClip.m_clipConst.getInfoPanel());
}
/**
* Handle updates from parent.
* @param src source of update.
*/
public boolean update(Object src) {
	// Only an update from the workshop resyncs the checkbox; any other source goes to the
	// superclass.
	if (src == m_pwClip) {
		m_cPositive.setState(m_pwClip.isPositiveVisible());
		return true;
	} 
	return super.update(src);
}
/**
* Handle action events.
*/
public void actionPerformed(ActionEvent event){
	
	// reset application
	if (event.getSource() == bReset) {
		// Reset reinitializes the workshop, copies its positive-region flag back into the checkbox
		// so the two match, then propagates the change.
		m_pwClip.init();
		m_cPositive.setState(m_pwClip.isPositiveVisible());
		m_pwClip.update(this);
	}
}
/**
* Initialization.
*/
public void init(){
    super.init();
}
}
