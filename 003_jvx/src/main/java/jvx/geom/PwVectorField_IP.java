package jvx.geom;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * This class is an interface class used to create a user interface for PwVectorField.
 */
public class PwVectorField_IP extends PsPanel implements ActionListener,ItemListener {

	/**
	 * Instance of one of the PwVectorFields.
	 */
	protected PwVectorField	m_pwVF;

	/**
	 * Panels with information about the singularities and the vector fields.
	 */	
	protected PsPanel	m_pSing, m_pField = new PsPanel();
	
	/**
	 * CardLayout to handle various singularity property panels.
	 */
	protected CardLayout m_cards;
	
	/**
	 * Panel which is managed by CardLayout containing properties.
	 */
	protected Panel m_pProperties;

	/**
	 * Buttons to create a new element based or vertex based vector field.
	 */
	protected Button m_bNew, m_bNewVertexBased;
	
	/**
	 * Button (Del) to delete selected vector field.
	 */
	protected Button m_bDel;
	
	/**
	 * Button (Fix) to fix selected vector field.
	 */
	protected Button m_bOk;
	
	/**
	 * Choice (List) to change singularity type.
	 */
	protected Choice m_lTypes;
	
	/**
	 * Checkbox to automatically make singularities tangential to surface.
	 */
	protected Checkbox  m_cMakeTangential;

	/**
	 * Label showing whether the selected field is element or vertex based; created in the
	 * constructor and placed into the panel by setParent.
	 */
	protected Label m_lBasedOn;

	/**
	 * Show if field is based on element or vertex.
	 */
	protected void updateField()
	{
		// Without a parent or a selected field there is nothing to inspect, so the label keeps its
		// previous text.
		if(m_pwVF==null || m_pwVF.m_VF==null)
			return;
		// 1 denotes an element based field
		if(m_pwVF.m_VF.getBasedOn()== 1)
		{
			m_lBasedOn.setText("Field is Element Based");
			return;
		}
		else
		{	m_lBasedOn.setText("Field is Vertex Based");
		}
	}
	
	/**
	 * Button (Add) to add a new singularity.
	 */
	protected Button m_bAddSing;

	/**
	 * Button (Delete Selected) to remove selected singularity.
	 */
	protected Button m_bRemoveSing;

	/**
	 * Button (Delete All) to remove all singularities.
	 */
	protected Button m_bClearSing;
    
	/**
	 * Constructor.
	 */
	public PwVectorField_IP()
	{	super();
		
		
		////////////////////////////////////// Vector fields 
		m_pField.addTitle("Vector Fields");
		add(m_pField);

		
		// Separator line between the vector field panel and the singularity panel.
		addLine(1);
		//////////////////////////////////////////////////
		
		m_pSing = new PsPanel(); 
		m_pSing.addTitle("Singularities");
		add(m_pSing);	

		// Starts checked, matching the tangential option as set on in the checkbox; update later
		// overwrites it with m_makeTangential.
		m_cMakeTangential = new Checkbox("make tangential", true);
		m_cMakeTangential.addItemListener(this);
		
		m_lBasedOn=new Label();
		// vector field buttons
		m_bNew 		= new Button("Add Element Based");
		m_bNew.addActionListener(this);	
		m_bNewVertexBased 		= new Button("Add Vertex Based");
		m_bNewVertexBased.addActionListener(this);	
		m_bDel 		= new Button("Delete Selected");
		m_bDel.addActionListener(this);
		m_bOk  		= new Button("Fix Selected");
		m_bOk.addActionListener(this);
		m_pSing.add(new Label("Press 'p' and drag singularity vertex."));

		// The choice indices 0 to 4 must match the type codes used by setCenterType and
		// getCenterType, since selected index and type are exchanged directly.
		m_lTypes = new Choice();
		m_lTypes.addItemListener(this);
		// Exactly five types are listed, one per property card added in setParent.
		for (int i=0; i<=4; i++)
			m_lTypes.addItem(PwVectorField.TYPE_STRINGS[i]);	
		m_bAddSing 	= new Button("Add");
		m_bAddSing.addActionListener(this);
		m_bRemoveSing 	= new Button("Delete Selected");
		m_bRemoveSing.addActionListener(this);
		m_bClearSing 	= new Button("Delete All");
		m_bClearSing.addActionListener(this);
	
		// init panel containing different property subpanels
		m_cards = new CardLayout();
		// Cards are keyed by the type strings; they are added in setParent, so before a parent is
		// set the panel has no cards.
		m_pProperties = new Panel();
		m_pProperties.setLayout(m_cards);
		validate();
	
		// Only the exact class calls init here, so a subclass can finish its own constructor first
		// and call init itself.
		if(this.getClass() == PwVectorField_IP.class)
			init();
	}

	/**
	 * Change type of selected singularity or the tangential option.
	 * @param e1 	item event.
	 */

	public void itemStateChanged(ItemEvent e1) {
		Object source = e1.getSource();
		if (m_pwVF == null)	return;

		if (source == m_lTypes)
		{	// select type of currently selected singularity
			// The center index is one based with values below 1 meaning no selection, so
			// subtracting 1 gives the array index; with nothing selected this passes -1.
			m_pwVF.setCenterType(m_pwVF.m_centerIndex.getValue()-1, 
				m_lTypes.getSelectedIndex());
		}
		else if (source == m_cMakeTangential)
		{	m_pwVF.setMakeTangential(m_cMakeTangential.getState());
			// The field notifies itself so that its geometry and this panel are refreshed with the
			// new option.
			m_pwVF.update(m_pwVF);
		}
	}

	/**
	 * Set parent update object.
	 * @param pParent 	parent update object, usually of class PwVectorField, 
	 *					but can be any object of class derived from PwVectorField.
	 */
	public void setParent(PsUpdateIf pParent) {
		super.setParent(pParent);
		// The parent must be a PwVectorField or a subclass, otherwise this cast throws
		// ClassCastException.
		m_pwVF = (PwVectorField)pParent;
	
		// create layout of panel up to the component list
		///////////////////////////////////////////////////////
		// vector field
		PsPanel pVF = new PsPanel();
		// Each info panel is added only if the slider object exists, so a subclass may leave
		// properties null and simply get fewer controls.
		if (m_pwVF.m_VFIndex != null)	 pVF.add(((PsObject)m_pwVF.m_VFIndex).getInfoPanel());
		Panel pButtons = new Panel();
		pButtons.add(m_bNew);
		pButtons.add(m_bNewVertexBased);
		pVF.add(pButtons);

		Panel pButtons2 = new Panel();
		pButtons2.add(m_bDel);
		pButtons2.add(m_bOk);
		pVF.add(pButtons2);
		m_pField.add(pVF);
		// One row with two columns: the based-on label on the left, the tangential checkbox on the
		// right.
		Panel pLb=new Panel();
		pLb.setLayout(new GridLayout(1,2));
		m_pField.add(pLb);
		pLb.add(m_lBasedOn);
		pLb.add(m_cMakeTangential);

		/////////////////////////////////////////////////////////
		// singularities
		PsPanel pSing = new PsPanel();
		if (m_pwVF.m_centerIndex != null)	pSing.add(((PsObject)m_pwVF.m_centerIndex).getInfoPanel());
		Panel pButtonsSing = new Panel();
		pButtonsSing.add(m_bAddSing);
		pButtonsSing.add(m_bRemoveSing);
		pButtonsSing.add(m_bClearSing);
		pSing.add(pButtonsSing);
		m_pSing.add(pSing);	

		Panel pSType = new Panel();
		m_pSing.add(pSType);
		pSType.setLayout(new GridLayout(1,2));
		pSType.add(new Label("Singularity Type:"));
		pSType.add(m_lTypes);

		m_pSing.add(new Label("Properties:"));
		m_pSing.add(m_pProperties);

		//////////////////////////////////////////////////////////
		// show panel for node
		PsPanel pNode = new PsPanel();
		if (m_pwVF.m_centerInfluence != null)	 
			pNode.add(((PsObject)m_pwVF.m_centerInfluence).getInfoPanel());
		if (m_pwVF.m_angleStraight!= null)	 
			pNode.add(((PsObject)m_pwVF.m_angleStraight).getInfoPanel());
		// Card names are the type strings, so update can switch cards from a type index; node
		// properties belong to type 2.
		m_pProperties.add(PwVectorField.TYPE_STRINGS[PwVectorField.TYPE_STRAIGHT], pNode);
		//////////////////////////////////////////////////////////
		// show half saddle
		PsPanel pHalfSaddle = new PsPanel();
		if (m_pwVF.m_slope != null)
			pHalfSaddle.add(((PsObject)m_pwVF.m_slope).getInfoPanel());
		if (m_pwVF.m_principleA != null)
			pHalfSaddle.add(((PsObject)m_pwVF.m_principleA).getInfoPanel());
		if (m_pwVF.m_principleB != null)
			pHalfSaddle.add(((PsObject)m_pwVF.m_principleB).getInfoPanel());
		if (m_pwVF.m_angleExp != null)
			pHalfSaddle.add(((PsObject)m_pwVF.m_angleExp).getInfoPanel());
		// Type 0 card holds the half saddle controls.
		m_pProperties.add(PwVectorField.TYPE_STRINGS[PwVectorField.TYPE_ROTATION], 
			pHalfSaddle);
		//////////////////////////////////////////////////////////
		// show saddle
		PsPanel pSaddle = new PsPanel();
		if (m_pwVF.m_slope2 != null)
			pSaddle.add(((PsObject)m_pwVF.m_slope2).getInfoPanel());
		// Type 1 card holds the saddle controls.
		m_pProperties.add(PwVectorField.TYPE_STRINGS[PwVectorField.TYPE_GRADIENT], 
			pSaddle);
		//////////////////////////////////////////////////////////
		// show real saddle
		PsPanel pRealSH = new PsPanel();
		if (m_pwVF.m_xStretch != null)
			pRealSH.add(((PsObject)m_pwVF.m_xStretch).getInfoPanel());
		if (m_pwVF.m_yStretch != null)
			pRealSH.add(((PsObject)m_pwVF.m_yStretch).getInfoPanel());
		if (m_pwVF.m_rotation != null)
			pRealSH.add(((PsObject)m_pwVF.m_rotation).getInfoPanel());

		// Type 3 card holds stretch and rotation controls.
		m_pProperties.add(PwVectorField.TYPE_STRINGS[PwVectorField.TYPE_LINEAR],
			pRealSH);		
		//////////////////////////////////////////////////////////
		// show strong rotation
		PsPanel pStrongRotation = new PsPanel();
		if (m_pwVF.m_zkFact != null)
			pStrongRotation.add(((PsObject)m_pwVF.m_zkFact).getInfoPanel());
		if (m_pwVF.m_power != null)
			pStrongRotation.add(((PsObject)m_pwVF.m_power).getInfoPanel());
		// Type 4 card holds the strong rotation controls.
		m_pProperties.add(PwVectorField.TYPE_STRINGS[PwVectorField.TYPE_Z_K],
			pStrongRotation);		


		// initially show first property panel
		m_cards.show(m_pProperties, PwVectorField.TYPE_STRINGS[0]);

	}

	/**
	 * Update interface after a change in geometry has occured.
	 * @param pucEvent		update event caused by picking.
	 * @return 				whether next level should be updated.
	 * @see 				super class PsPanel
	 */
	public boolean update(Object pucEvent)
	{	// after any update update buttons
		// Only events from the own field refresh the controls; all other events go to the
		// superclass.
		if (pucEvent == m_pwVF && m_pwVF != null) {
			// show singularity properties
			double val;
			int sindex;
			// Without a center index or with no singularity selected no singularity data is shown,
			// but the based-on label and checkbox are still refreshed below.
			if (m_pwVF.m_centerIndex != null && m_pwVF.m_centerIndex.getValue() >= 1) {
				// get singularity index to show properties of
				sindex = m_pwVF.m_centerIndex.getValue()-1;
				// The returned type also indexes TYPE_STRINGS, so it must lie in 0 to 4.
				int t = m_pwVF.getCenterType(sindex);
				// select current type of singularity 
				m_lTypes.select(t);
				// show panel of selected singularity
				// the following must work as the type strings were inserted in order
				m_cards.show(m_pProperties, PwVectorField.TYPE_STRINGS[t]);

				// Parameter slot k holds one entry per singularity; slots 0 to 6, 10 and 11 map to
				// the sliders below, slots 7 to 9 have no slider here.
				if (m_pwVF.m_centerInfluence  != null  &&
					m_pwVF.m_parameters[PwVectorField.P_INFL] != null) {
					// if property exists show values
					val = m_pwVF.m_parameters[PwVectorField.P_INFL].getEntry(sindex);
					m_pwVF.m_centerInfluence.setValue(val);			
				}
				if (m_pwVF.m_angleStraight  != null  &&
					m_pwVF.m_parameters[PwVectorField.P_ANGSTR] != null) {
					// if property exists show values
					val = m_pwVF.m_parameters[PwVectorField.P_ANGSTR].getEntry(sindex);
					m_pwVF.m_angleStraight.setValue(val);			
				}
				if (m_pwVF.m_slope  != null  && 
					m_pwVF.m_parameters[PwVectorField.P_SLOP] != null) {
					// if property exists show values
					val = m_pwVF.m_parameters[PwVectorField.P_SLOP].getEntry(sindex);
					m_pwVF.m_slope.setValue(val);			
				}
				if (m_pwVF.m_principleA  != null  && 
					m_pwVF.m_parameters[PwVectorField.P_PRINCA] != null) {
					val = m_pwVF.m_parameters[PwVectorField.P_PRINCA].getEntry(sindex);
					m_pwVF.m_principleA.setValue(val);			
				}
				if (m_pwVF.m_principleB  != null  && 
					m_pwVF.m_parameters[PwVectorField.P_PRINCB] != null) {
					val = m_pwVF.m_parameters[PwVectorField.P_PRINCB].getEntry(sindex);
					m_pwVF.m_principleB.setValue(val);			
				}
				if (m_pwVF.m_angleExp  != null  && 
					m_pwVF.m_parameters[PwVectorField.P_ANGEXP] != null) {
					val = m_pwVF.m_parameters[PwVectorField.P_ANGEXP].getEntry(sindex);
					m_pwVF.m_angleExp.setValue(val);			
				}
				if (m_pwVF.m_slope2  != null  &&
					m_pwVF.m_parameters[PwVectorField.P_SLOP2] != null) {
					val = m_pwVF.m_parameters[PwVectorField.P_SLOP2].getEntry(sindex);
					m_pwVF.m_slope2.setValue(val);			
				}
				
				if (m_pwVF.m_zkFact  != null  && 
					m_pwVF.m_parameters[PwVectorField.P_ZKFACT] != null) {
					val = m_pwVF.m_parameters[PwVectorField.P_ZKFACT].getEntry(sindex);
					m_pwVF.m_zkFact.setValue(val);			
				}
				if (m_pwVF.m_power  != null  && 
					m_pwVF.m_parameters[PwVectorField.P_POWER] != null) {
					val = m_pwVF.m_parameters[PwVectorField.P_POWER].getEntry(sindex);
					// This slider takes an int, so the stored double is truncated toward zero,
					// e.g. 2.9 becomes 2.
					m_pwVF.m_power.setValue((int)val);			
				}
			}
			updateField();
			m_cMakeTangential.setState(m_pwVF.m_makeTangential);
			
			return true;
		}
		else {
			return super.update(pucEvent);
		}
	}



	/**
	 * Action performer.
	 * @param actionEvent	action event caused by interactive action on graphic interface.
	 * @see					ActionListener
	 */
	public void actionPerformed(ActionEvent actionEvent) {
		Object source = actionEvent.getSource();
		if (m_pwVF == null)	return;
	
		if (source == m_bOk) {
			m_pwVF.fixVF();
		}
		else if (source == m_bNew) {
			// Argument 1 creates an element based field, 0 a vertex based one, matching the test
			// in updateField.
			m_pwVF.makeNewVF(1);
			// select new field
			m_pwVF.selectVF(m_pwVF.getNumVectorFields()-1);
		}
		else if (source == m_bNewVertexBased) {
			m_pwVF.makeNewVF(0);
			// select new field
			m_pwVF.selectVF(m_pwVF.getNumVectorFields()-1);
		}
		else if (source == m_bDel) {
			m_pwVF.removeVF(m_pwVF.getSelectedVF());
		}

		else if (source == m_bAddSing) {
			int t = m_lTypes.getSelectedIndex();
			// The new singularity gets the type currently shown in the choice, and being appended
			// it is selected via the last index.
			m_pwVF.addCenter(t);
			// select new singularity
			m_pwVF.selectCenter(m_pwVF.getNumCenters()-1);
		}
		else if (source == m_bRemoveSing) {
			m_pwVF.removeCenter(m_pwVF.getSelectedCenter());
		}
		else if (source == m_bClearSing) {
			m_pwVF.clearCenter();
		}
	}

	public void init() {
		super.init();
	}
}
