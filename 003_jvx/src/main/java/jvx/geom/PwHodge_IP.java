/*
 * Builds the info panel for a vector field decomposition workshop: a "Components" tab with buttons
 * that toggle the rotation-free, divergence-free and harmonic parts and the u and w potentials,
 * checkboxes for zero-gradient boundaries and auto decompose, and a decompose button. setParent
 * must run before the controls do anything, because it casts the parent to PwHodge, adds the info
 * panels of the selected vector field and of the two minimizers, and copies the workshop's flags
 * into the checkboxes. Until then both listeners return at once. The decompose button either
 * starts or stops a minimization, depending on m_minimizing, which setMinimizing keeps in step
 * with the button's label.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

/**
* Info Panel for Vector Field Decomposition.
* Defines layout of Info Panel and actions to be taken by elements.
*/

public class PwHodge_IP extends PsPanel implements ActionListener, 
													 ItemListener {
    protected PwHodge		m_pwHodge;
	protected PsPanel 		m_pDecomp;
	protected PsTabPanel	m_tabPanel;
	protected Button 		m_cRotFree, m_cDivFree, m_cHarmonic;
	protected Button 		m_cUGraph, m_cWGraph, m_cDecompose;
	protected Checkbox		m_cBoundsU, m_cBoundsW, m_cAutoUpdate;
	protected boolean		m_minimizing = false;
	
	/**
	 * Switches the five display buttons together; the decompose button and the checkboxes keep
	 * their state.
	 */
	public void setEnabledDisplays(boolean enabled) {
		m_cRotFree.setEnabled(enabled);
		m_cDivFree.setEnabled(enabled);
		m_cHarmonic.setEnabled(enabled);
		m_cUGraph.setEnabled(enabled);
		m_cWGraph.setEnabled(enabled);
	}

	
	public PwHodge_IP() {
	   	addTitle("Vector Field Decomposition");	  
	   	// Components tab
		m_pDecomp = new PsPanel();
		m_cBoundsU = new Checkbox("Zero Gradient Boundaries U", true);
		m_cBoundsU.addItemListener(this);
		m_cBoundsW = new Checkbox("Zero Gradient Boundaries W", true);
		m_cBoundsW.addItemListener(this);
		m_cAutoUpdate = new Checkbox("Auto Decompose", true);
		m_cAutoUpdate.addItemListener(this);
		m_pDecomp.add(new Label("Show..."));
		Panel panel = new Panel();
		// Two rows of three cells hold the five display buttons, so one cell stays empty.
		panel.setLayout(new GridLayout(2, 3));
		m_pDecomp.add(panel);
		m_cRotFree	= new Button("rot free");
    	m_cRotFree.addActionListener(this);
		panel.add(m_cRotFree);    
		m_cDivFree	= new Button("div free");
    	m_cDivFree.addActionListener(this);
		panel.add(m_cDivFree);    
		m_cHarmonic	= new Button("harmonic");
    	m_cHarmonic.addActionListener(this);
		panel.add(m_cHarmonic);    
		m_cUGraph   = new Button("potential u");
		m_cUGraph.addActionListener(this);
		panel.add(m_cUGraph);
		m_cWGraph   = new Button("potential w");
		m_cWGraph.addActionListener(this);
		panel.add(m_cWGraph);
		m_pDecomp.add(m_cAutoUpdate);
		m_pDecomp.add(m_cBoundsU);
		m_pDecomp.add(m_cBoundsW);
		m_pDecomp.addLine(1);
		m_cDecompose = new Button("decompose");
		m_cDecompose.addActionListener(this);
		m_pDecomp.add(m_cDecompose);
		
		m_tabPanel = new PsTabPanel();
		add(m_tabPanel);
		validate();
		// init runs here only for an instance of exactly this class, so it is not called in the
		// middle of a subclass's construction.
		if (getClass() == PwHodge_IP.class) {
			init();
		}
	}
	

/**
* Item state changed.
*/
	
	public void itemStateChanged(ItemEvent ie) {
		// Events that arrive before setParent has linked a workshop are ignored.
		if (m_pwHodge == null) {
  			return;
		}
		if (ie.getSource() == m_cBoundsU) {
			m_pwHodge.setZeroBoundsU(m_cBoundsU.getState());
		}
		else if (ie.getSource() == m_cBoundsW) {
			m_pwHodge.setZeroBoundsW(m_cBoundsW.getState());
		}
		else if (ie.getSource() == m_cAutoUpdate) {
			m_pwHodge.setAutoUpdate(m_cAutoUpdate.getState());
			// Turning auto decompose on starts a minimization at once; turning it off only clears
			// the flag.
			if (m_cAutoUpdate.getState()) {
				m_pwHodge.minimize();
			}
		}
		return;
	}

/**
* Define Parent Object.
*/
	
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_pwHodge = (PwHodge) parent;
		// Add Info Panel of selected Vector Field
		if (m_pwHodge.m_selectedVF != null) {
			// The selected field's own info panel is appended to the Components panel, below the
			// decompose button.
			m_pDecomp.add(m_pwHodge.m_selectedVF.getInfoPanel());
		}
		m_tabPanel.init();
		m_tabPanel.addPanel("Components", m_pDecomp);
		if (m_pwHodge.m_diriU != null) {
			m_tabPanel.addPanel("MinU", m_pwHodge.m_diriU.getInfoPanel());
		}
		if (m_pwHodge.m_diriW != null) {
			m_tabPanel.addPanel("MinW", m_pwHodge.m_diriW.getInfoPanel());
		}
		m_tabPanel.validate();
		m_tabPanel.setVisible("Components");
		// The checkboxes mirror the workshop's current flags; AWT's setState fires no ItemEvent,
		// so this does not call back into the workshop.
		m_cBoundsU.setState(m_pwHodge.m_zeroBoundsU);
		m_cBoundsW.setState(m_pwHodge.m_zeroBoundsW);
		m_cAutoUpdate.setState(m_pwHodge.m_autoUpdate);
	}

/**
* Set state minimizing.
*/
	
	public void setMinimizing(boolean minimizing) {
		// The label tells the user that pressing the button now stops the run.
		if (minimizing) {
		    m_cDecompose.setLabel("decomposing...");
		}
		else {
			m_cDecompose.setLabel("decompose");
		}
		m_minimizing = minimizing;
	}
	
/**
* Update all involved elements
*/
	
	public boolean update(Object event) {
		return super.update(event);
	}

/**
* Action performed.
*/
	
	public void actionPerformed(ActionEvent ae) {
		if (m_pwHodge == null) {
			return;
		}
		Object source = ae.getSource();
		// The rot free component and the u potential share display 0, so that display stays shown
		// while either of them is on. For example, with the component on and the graph off,
		// pressing this button hides display 0.
		if (source == m_cRotFree) {
			m_pwHodge.setVisibleComponent(0, !m_pwHodge.getVisibleComponent(0));
			m_pwHodge.setDisplayVisibility(
                0, 
                m_pwHodge.getVisibleComponent(0) || m_pwHodge.getVisibleGraph(0));
		}
		else if (source == m_cDivFree) {
			m_pwHodge.setVisibleComponent(1, !m_pwHodge.getVisibleComponent(1));
			m_pwHodge.setDisplayVisibility(
                1, 
                m_pwHodge.getVisibleComponent(1) || m_pwHodge.getVisibleGraph(1));
		}
		else if (source == m_cHarmonic) {
			m_pwHodge.setVisibleComponent(2, !m_pwHodge.getVisibleComponent(2));
			// Display 2 depends only on the harmonic component, because index 2 has no potential
			// graph button.
			m_pwHodge.setDisplayVisibility(
                2, 
                m_pwHodge.getVisibleComponent(2));
		}
		else if (source == m_cUGraph) {
			m_pwHodge.setVisibleGraph(0, !m_pwHodge.getVisibleGraph(0));
			m_pwHodge.setDisplayVisibility(
                0, 
                m_pwHodge.getVisibleComponent(0) || m_pwHodge.getVisibleGraph(0));
		}
		else if (source == m_cWGraph) {
			m_pwHodge.setVisibleGraph(1, !m_pwHodge.getVisibleGraph(1));
			m_pwHodge.setDisplayVisibility(
                1, 
                m_pwHodge.getVisibleComponent(1) || m_pwHodge.getVisibleGraph(1));
		}
		else if (source == m_cDecompose) {
			// The same button stops a running minimization and starts one otherwise; this relies
			// on setMinimizing having been kept current.
			if (m_minimizing) {
				m_pwHodge.stop();
			}
			else {
				m_pwHodge.minimize();
			}
		}
	}
 
 	public void init() {
		super.init();
	}
}
