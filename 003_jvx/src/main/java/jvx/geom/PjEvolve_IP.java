package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** Evolve project interactive array panel.
 * This panel provides menu and buttons to control the evolve project.
 * It will insert the offset factor panel of this project.
 */
public class PjEvolve_IP extends PsPanel implements 
	 ActionListener, ItemListener
{

	/** evolve project to be controlled. */
	protected PjEvolve	m_pjEvolve;

	/** Button start animation/stop animation. */
	protected Button	m_bAnimate;

	/** Button reset parallel surface. */
	protected Button	m_bReset;

	/** Checkbox Evolution along the vertex normal.  */
	protected Checkbox	m_cNormal;

	/** Checkbox Evolution along the vertex vector.  */
	protected Checkbox	m_cVector;

	/** Checkbox Evolution along mean curvature.  */
	protected Checkbox	m_cMean;

	/** Checkbox Evolution along gauss curvature.  */
	protected Checkbox	m_cGauss;

	/** Subpanel for visualization of PjProject's options. */
	protected PsPanel m_pFactor;

/**
 * PjEvolve_IP constructor.
 */
public PjEvolve_IP() 
{
	PsPanel panel;
	PsPanel left = this;
	
	addTitle(PsConfig.getMessage("Evolution"));

	PsPanel dirPanel = new PsPanel();
	dirPanel.add(new Label(PsConfig.getMessage("Direction")));
	
	// Checkboxes and CheckboxGroups
	panel = new PsPanel();
	// Grid of 2 rows by 3 columns holding the four direction choices.
	panel.setLayout(new GridLayout(2,3));
	CheckboxGroup group = new CheckboxGroup();
	m_cNormal= new Checkbox(PsConfig.getMessage("Vertex Normal"),	group, true);
	m_cNormal.addItemListener(this);
	panel.add(m_cNormal);

	m_cVector= new Checkbox(PsConfig.getMessage("Vertex Vector"),	group, false);
	// Only the vertex normal choice is enabled; the other three boxes can only be set through
	// update.
	m_cVector.setEnabled(false);
	m_cVector.addItemListener(this);
	panel.add(m_cVector);

	m_cMean= new Checkbox(PsConfig.getMessage("Mean Curvature"),	group, false);
	m_cMean.setEnabled(false);
	m_cMean.addItemListener(this);
	panel.add(m_cMean);

	m_cGauss= new Checkbox(PsConfig.getMessage("Gauss Curvature"),	group, false);
	m_cGauss.setEnabled(false);
	m_cGauss.addItemListener(this);
	panel.add(m_cGauss);

	dirPanel.add(panel);
	left.add(dirPanel);
	// Panel to show project's options.
	m_pFactor= new PsPanel();
	left.add(m_pFactor);
	
	// control panel with reset and animate buttons
	Panel bottom= new Panel();
	bottom.setLayout(new FlowLayout(FlowLayout.CENTER));

	m_bReset= new Button(PsConfig.getMessage("bReset"));
	m_bReset.addActionListener(this);
	bottom.add(m_bReset);
	
	m_bAnimate= new Button(PsConfig.getMessage("bAnimate"));
	m_bAnimate.addActionListener(this);
	bottom.add(m_bAnimate);
	add(bottom);

	// Only an exact PjEvolve_IP calls init here, so a subclass can finish its own setup first.
	if (getClass() == PjEvolve_IP.class) init();
}

/*************************************
 * Action and event handling methods *
 *************************************/

/** Take action on item state change of direction choice.
 * Change direction of parallel field evolution.
 */
public void itemStateChanged(ItemEvent e)
{
	Object src = e.getSource();

	if (src == m_cNormal) {
		// m_pjEvolve is null until setParent, so box events before that would fail.
		m_pjEvolve.setDirection(0);
	} else if (src == m_cVector) {
		m_pjEvolve.setDirection(1);
	} else if (src == m_cMean) {
		m_pjEvolve.setDirection(2);
	} else if (src == m_cGauss) {
		m_pjEvolve.setDirection(3);
	}
}

/*****************************************
 * Getting and setting of data and state *
 *****************************************/

/** Set parent project and install its offset factor panel.
  * @param parent sending PjEvolve project.
  */
public void setParent(PsUpdateIf parent)
{
	super.setParent(parent);
	m_pjEvolve= (PjEvolve)parent;

	// Replace private project option panel by current project's option panel
	m_pFactor.removeAll();
	// The offset factor's own panel is placed here, so edits to it reach the project as updates
	// from m_offsetFactor.
	m_pFactor.add(((PsObject)m_pjEvolve.m_offsetFactor).getInfoPanel());
	validate();
}

/** Update action when parallel surface animation changes.
  * @param event event object sent by the source that is updated.
  * @return status of update action: true if done, false if no update.
  */
public boolean update(Object event) 
{
	// nothing to update if data object is null
	if (event == null) return false;

	if (m_pjEvolve == event)	// check for project selection
	{
		// Make visualization fit to project state.
		Checkbox ch;
		switch (m_pjEvolve.getDirection()) {
		case 0: ch=m_cNormal; break;
		case 1: ch=m_cVector; break;
		case 2: ch=m_cMean; break;
		case 3: ch=m_cGauss; break;
		// Unknown directions show the normal box, though the project keeps its own value.
		default: ch=m_cNormal;
		}
		// State is set only when it differs, to avoid needless changes on each project update.
		if (!ch.getState()) ch.setState(true);
		return true;
	} else return super.update(event);
}

/*********************************
 * Specific EVOLUTION methods *
 *********************************/

/** Perform action for buttons.
  * @param e action event of the reset or animate button.
  */
public void actionPerformed(ActionEvent e)
{
	Object src= e.getSource();
	if (src == m_bReset) {
		// Reset stops any animation, restores the default direction and offset, then the saved
		// vertices, and finally tells the geometry through update.
		m_pjEvolve.stop();
		m_bAnimate.setLabel(PsConfig.getMessage("bAnimate"));
		m_pjEvolve.init();
		m_pjEvolve.restoreGeometry();
		m_pjEvolve.update(m_pjEvolve);
	} else if (src == m_bAnimate) {
		// The button label records whether an animation is running, so it must stay in step with
		// start and stop.
		if (m_bAnimate.getLabel().equals(PsConfig.getMessage("bStop"))) {
			m_bAnimate.setLabel(PsConfig.getMessage("bAnimate"));
			m_pjEvolve.stop();
		} else {
			m_bAnimate.setLabel(PsConfig.getMessage("bStop"));
			m_pjEvolve.start();
			m_pjEvolve.update(m_pjEvolve);
		}
	}
}

	public void init()
	{
		super.init();
	}

} // PjEvolve_IP
