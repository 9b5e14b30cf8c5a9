package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** 
 * Info panel for class PwSimplify.
 */
public class PwSimplify_IP	 extends		PsPanel
									 implements		ActionListener, ItemListener  {

	/** 
	 * Observed controller.
	 */
	protected PwSimplify m_pwSimplify;

	/**
	 * puInteger for the number of elements remaining after simplification.
	 */
	protected PuInteger m_remainElements;
	
	/**
	 * puDouble for normal angle.
	 */
	protected PuDouble m_normalAngle;
	
	/**
	 * Checkbox to select model to be checked for normals.
	 */
	protected Checkbox m_cCheckNormals;
	/**
	 * Checkbox to select if reduction is forced.
	 */
	protected Checkbox m_cForceSimplify;
	/**
	 * Checkbox to select if the boundary is retained.
	 */
	protected Checkbox m_cRetainBoundary;
	
	/**
	 * Checkbox to select if marked vertices are considered in simplification.
	 */
	protected Checkbox m_cRetainMarkedVertices;

	/**
	 * Checkbox to select model to be checked for angles.
	 */
	protected Checkbox m_cCheckAngles;
	/**
	 * Checkbox to select if edges are flipped first.
	 */
	protected Checkbox m_cFlipEdges;
	
	/**
	 * Button for simplify.
	 */
	protected Button m_bOK;

	/**
	 * Button to get back original geometry if user is not satisfied.
	 */
	protected Button m_bDispose;

	/**
	 * Button OK and dispose.
	 */
	protected Button m_bOkDispose;
	
	/**
	 * Number of current elements.
	 */
	protected TextField m_pNumEl;

	/**
	 * Info panel constructor.
	 */
	public PwSimplify_IP() {
		// The check on the exact class stops init() from running here for subclasses, which would
		// otherwise initialize twice.
		if (this.getClass() == PwSimplify_IP.class)
			this.init();
	}

	/** 
	 * Handles checkbox actions by setting the selected control.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		// Simplification
		if (source == m_cRetainBoundary)
			 m_pwSimplify.retainBoundary(m_cRetainBoundary.getState());
			
		// The checks are separate ifs rather than an else chain, but only one of them matches a
		// given source.
		if(source == m_cRetainMarkedVertices)
			m_pwSimplify.retainMarkedVertices(m_cRetainMarkedVertices.getState());
			
		if (source == m_cCheckNormals) {
			// Force reduction is allowed only while at least one of the angle or normal criteria
			// is on; turning both off also clears force reduction in the worker.
			m_pwSimplify.checkNormals(m_cCheckNormals.getState());
			// If neither angle nor normal criterion is chosen, then forceSimplify should not be active
			if(m_cCheckAngles.getState() == false && m_cCheckNormals.getState() == false) {
				// Disable checkbox...
				m_cForceSimplify.setState(false);
				// The worker is told directly because setState() on an AWT checkbox does not fire
				// an item event.
				m_pwSimplify.forceSimplify(false);
				m_cForceSimplify.setEnabled(false);
			} else 	m_cForceSimplify.setEnabled(true);	
		}

		if(source == m_cForceSimplify) 
			m_pwSimplify.forceSimplify(m_cForceSimplify.getState());

		if (source == m_cCheckAngles) {
			// Flip edges depends on angle checking and, for re-enabling, on a mesh with three
			// vertices per element.
			m_pwSimplify.checkAngles(m_cCheckAngles.getState());
			// Edges are only flipped if angles are checked.
			if(m_cCheckAngles.getState() == false) {
				// Disable checkbox...
				m_cFlipEdges.setState(false);
				// Clearing the checkbox alone would leave the worker with flipping still on, since
				// setState() fires no event.
				m_pwSimplify.flipEdges(false);
				m_cFlipEdges.setEnabled(false);
			} else if(m_pwSimplify.m_elementSet.getDimOfElements() == 3)
				m_cFlipEdges.setEnabled(true);
			
			// If neither angle nor normal criterion is chosen, then forceSimplify should not be active
			if(m_cCheckAngles.getState() == false && m_cCheckNormals.getState() == false) {
				// Disable checkbox...
				m_cForceSimplify.setState(false);
				m_pwSimplify.forceSimplify(false);
				m_cForceSimplify.setEnabled(false);
			} else 	m_cForceSimplify.setEnabled(true);	
		}
		
		if (source == m_cFlipEdges)
			m_pwSimplify.flipEdges( m_cFlipEdges.getState());

	}

	/**
	 * Set the associated worker.
	 */
	public void setParent(PsUpdateIf parent) {
		// setParent() must run after init(), because the slider and text field created there are
		// used here.
		super.setParent(parent);
		// Get associated worker for getting fields to display.
		m_pwSimplify = (PwSimplify) parent;
		// Initialize number of elements slider.
		m_remainElements.setDefBounds(2, m_pwSimplify.m_elementSet.getNumElements(), 1,
			m_pwSimplify.m_elementSet.getNumElements()/10);
		// With 1000 elements the slider runs from 2 to 1000 in steps of 1 and starts at 100. For
		// fewer than 20 elements the start value and the large step are below 2.
		m_remainElements.setDefValue(m_pwSimplify.m_elementSet.getNumElements()/10);
		m_remainElements.init();
		m_pNumEl.setText(String.valueOf(m_pwSimplify.m_elementSet.getNumElements()));
		// Enable flip edges if triangle mesh and angle checking is active.
		if(m_pwSimplify.m_elementSet.getDimOfElements() == 3 &&
			 m_cCheckAngles.getState() == true) {
			m_cFlipEdges.setEnabled(true);
		} else {
			// The worker is kept in step with a checkbox that is forced off here.
			m_cFlipEdges.setState(false);
			m_pwSimplify.flipEdges( false);
			m_cFlipEdges.setEnabled(false);
		}
	}

	/** 
	 * Update on events from observed controller. 
	 */
	public boolean update(Object event) {
		if(event == m_pwSimplify) {
			// An event from the worker carries its current element count, shown without
			// recomputing the slider bounds.
			m_pNumEl.setText(String.valueOf(m_pwSimplify.m_numEl));
			return super.update(this);
		}
		// Check for update call from associated geometry.
		if (event == m_pwSimplify.m_elementSet) {
			// Enable all checkboxes if something changed in the geometry
			m_cCheckAngles.setEnabled(true);
			// A change in the geometry re-enables the checkboxes that were locked when Simplify
			// was pressed, so a further run can be configured.
			m_cCheckNormals.setEnabled(true);
			m_cRetainBoundary.setEnabled(true);
			m_cRetainMarkedVertices.setEnabled(true);
			
			// If neither angle nor normal criterion is chosen, then forceSimplify should not be active
			if(m_cCheckAngles.getState() == false && m_cCheckNormals.getState() == false) {
				// Disable checkbox...
				m_cForceSimplify.setState(false);
				m_pwSimplify.forceSimplify(false);
				m_cForceSimplify.setEnabled(false);
			} else 	m_cForceSimplify.setEnabled(true);
			
			// Enable flip edges if triangle mesh and angle checking is active.
			if(m_pwSimplify.m_elementSet.getDimOfElements() == 3 && 
				m_cCheckAngles.getState() == true) {
				m_cFlipEdges.setEnabled(true);
			} else {
				m_cFlipEdges.setState(false);
				m_pwSimplify.flipEdges( false);
				m_cFlipEdges.setEnabled(false);
			}
			
			// Initialize number of elements slider.
			m_remainElements.setDefBounds(2, m_pwSimplify.m_elementSet.getNumElements(), 1,
				m_pwSimplify.m_elementSet.getNumElements()/10);
			// The slider bounds follow the new element count, so the target never exceeds the
			// current size.
			m_remainElements.setDefValue(m_pwSimplify.m_elementSet.getNumElements()/10);
			m_remainElements.init();
			m_pNumEl.setText(String.valueOf(m_pwSimplify.m_elementSet.getNumElements()));
			
			return super.update(this);
		}
		return super.update(event);
	}

	/** 
	 * Handles button actions.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();

		// The options are locked during simplification and are unlocked only when the geometry
		// reports a change.
		if (source == m_bOK) {
			// Disable all checkboxes to prevent further selections
			m_cCheckAngles.setEnabled(false);
			m_cCheckNormals.setEnabled(false);
			m_cRetainBoundary.setEnabled(false);
			m_cFlipEdges.setEnabled(false);
			m_cForceSimplify.setEnabled(false);
			m_cRetainMarkedVertices.setEnabled(false);
			// Simplify to the requested number of elements.
			m_pwSimplify.simplify(m_remainElements.getValue());
		}

		if (source == m_bDispose) {
			// The flag must be set before update(this), because closing the dialog reads it to
			// decide whether to restore the copy.
			m_pwSimplify.m_bSetSimplified = false;
			m_pwSimplify.update(this);
		}
		
		if (source == m_bOkDispose) {
			m_pwSimplify.m_bSetSimplified = true;
			m_pwSimplify.update(this);
		}

	}


	/** 
	 * Initialization.
	 */
	public void init() {
		super.init();
		PsPanel panel = new PsPanel();
		panel.setLayout(new GridLayout(6, 1));
		this.add(panel);
		
		// Number of elements slider, bounds are set in setParent().
		m_remainElements = new PuInteger(PsConfig.getMessage("NumOfElements"), this);
		// The slider is initialized here without bounds; setParent() sets them once the element
		// set is known.
		m_remainElements.init();
		panel.add(m_remainElements.getInfoPanel());
		
		// Display number of current elements.
		PsPanel numE = new PsPanel();
		numE.setLayout( new  GridLayout(1,2) );		
		numE.add(new Label(PsConfig.getMessage("CurrentNumElements")+":"));		
		m_pNumEl = new TextField( 10);
		m_pNumEl.setEditable( false);
		numE.add( m_pNumEl);		
		panel.add( numE);

		PsPanel retain = new PsPanel();
		retain.setLayout(new GridLayout(1, 2));
		
		m_cRetainBoundary = new Checkbox(PsConfig.getMessage("RetainBoundary"), false);
		m_cRetainBoundary.addItemListener(this);
		retain.add(m_cRetainBoundary);
		
		// Marked vertices are retained and normals checked by default, so force reduction starts
		// enabled.
		m_cRetainMarkedVertices = new Checkbox(PsConfig.getMessage("RetainMarkedVertices"), true);
		m_cRetainMarkedVertices.addItemListener(this);
		retain.add(m_cRetainMarkedVertices);
		panel.add(retain);
		
		// Panel containing the check normals and force reduction checkboxes.
		PsPanel normalCheck = new PsPanel();
		normalCheck.setLayout(new GridLayout(1, 2));

		// Checkbox for check normals.
		m_cCheckNormals = new Checkbox(PsConfig.getMessage("CheckNormals"), true);
		// Listen to state changes.
		m_cCheckNormals.addItemListener(this);
		normalCheck.add(m_cCheckNormals);

		// Checkbox for force simplify.
		m_cForceSimplify = new Checkbox(PsConfig.getMessage("ForceReduction"), true);
		// Listen to state changes.
		m_cForceSimplify.addItemListener(this);
		normalCheck.add(m_cForceSimplify);

		panel.add(normalCheck);

		// Panel containing the check angles and flip edges checkboxes.
		PsPanel anglesPanel = new PsPanel();
		anglesPanel.setLayout(new GridLayout(1, 2));

		// Checkbox for check angles.
		m_cCheckAngles = new Checkbox(PsConfig.getMessage("AvoidThinTriangles"), false);
		// Listen to state changes.
		m_cCheckAngles.addItemListener(this);
		anglesPanel.add(m_cCheckAngles);

		// Checkbox for flip edges.
		m_cFlipEdges = new Checkbox(PsConfig.getMessage("FlipEdgesFirst"), false);
		// Listen to state changes.
		m_cFlipEdges.addItemListener(this);
		anglesPanel.add(m_cFlipEdges);

		panel.add(anglesPanel);
		
		// Buttons
		PsPanel buttons = new PsPanel();
		buttons.setLayout(new FlowLayout() );
		
		m_bOK = new Button(PsConfig.getMessage("Simplify"));
		m_bOK.addActionListener(this);
		buttons.add(m_bOK);

		m_bDispose = new Button(PsConfig.getMessage("bCancel"));
		m_bDispose.addActionListener(this);
		buttons.add(m_bDispose);
		
		// This button keeps the simplified result; Cancel restores the original geometry.
		m_bOkDispose = new Button(PsConfig.getMessage("bOk"));
		m_bOkDispose.addActionListener(this);
		buttons.add(m_bOkDispose);
		
		panel.add( buttons);
	}
}
