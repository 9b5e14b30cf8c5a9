package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * This class produces the user interface for the PwModel workshop.
 * The user interface displays a checkbox group to choose the modification
 * (truncate, truncate and fill, shrink, stellate, punch), a slider for the
 * modification parameter and buttons to accept or cancel the changes.
 */

public class PwModel_IP extends PsPanel implements ActionListener, ItemListener {

	/**
	 * Checkbox to truncate the geometry.
	 */
	protected Checkbox m_cTruncate;

	/**
	 * Checkbox to truncate the geometry and fill the cut.
	 */
	protected Checkbox m_cTruncateFill;
	/**
	 * Checkbox to shrink the elements.
	 */
	protected Checkbox m_cShrink;

	/**
	 * Button to ok changes
	 */
	protected Button m_bOK;

	/**
	 * Button to cancel changes.
	 */
	protected Button m_bCancel;

	/**
	 * Groups the five modification checkboxes so that exactly one is selected at a time.
	 */
	protected CheckboxGroup m_gModel;


	protected Checkbox m_cStellate;
	protected Checkbox m_cPunch;	
	
	/**
	 * Parameter of the current modification.
	 */
	protected PuDouble m_parameter;

	/**
	 * Currently attached workshop.
	 */
	protected PwModel m_pwModel;

	// Current modification, one of the checkbox types below.
	protected int modifyType = 0;
	
	// For correct destroyal
	protected boolean m_bDispose = false;

	// Magic numbers
	protected double m_parameterTrunc    = 0.3;
	/**
	 * Starting slider values per modification; update() overwrites the matching field with the
	 * last slider value, so reselecting a modification restores it.
	 */
	protected double m_parameterShrink   = 0.9;
	protected double m_parameterStellate = 1.0;
	protected double m_parameterPunch    = 0.6;

	/**
	 * Per-modification slider bounds, saved from m_parameter when leaving a modification and
	 * restored by setBounds on return.
	 */
	protected double m_truncParamLowerBound    = 0.05;
	protected double m_truncParamUpperBound    = 0.45;
	protected double m_shrinkParamLowerBound   = 0;
	protected double m_shrinkParamUpperBound   = 1;		
	protected double m_stellateParamLowerBound = 0;
	protected double m_stellateParamUpperBound = 3;		
	protected double m_punchParamLowerBound    = 0;
	protected double m_punchParamUpperBound    = 1;		
	
	// === Types for checkbox =================
	protected static final int SHRINK		= 0;
	/**
	 * Values of modifyType; the field starts at SHRINK, matching the Shrink checkbox being
	 * preselected in init().
	 */
	protected static final int TRUNCATE		= 1;
	protected static final int STELLATE		= 2;
	protected static final int TRUNCATEFILL = 3;	
	protected static final int PUNCH 		= 4;	
	
	
	/**
	 * Construct a new User-Interface.
	 * In specializations of this class this default method should be replaced by something along the following lines:
	 *<pre><code>
	 *    public PwModel_IP() {
	 *        super();
	 *        if (getClass() == PwModel_IP.class) {
	 *            init();
	 *        }
	 *    }
	 *</code></pre>
	 */
    public PwModel_IP() {
		// init() is only called when this exact class is built, so a subclass constructor calls it
		// once itself.
		super();
		// This If-Block is needed to avoid double call of init() in the case of
		// subclassing.
		if (getClass() == PwModel_IP.class) {
			init();
		}
	}   
	/**
	 * After a click on a checkbox, the respective modification is applied to the geometry.
	 * <br> 
	 * The parameter bounds of the previous modification are stored, the geometry is
	 * restored from its copy, the parameter is set to the bounds and value of the new
	 * modification, and the modification is applied.
	 * 
	 * @param e	the event as provided from the associated checkbox.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// m_bUpdateSender stays true while this panel changes the geometry and is reset after the
		// workshop update.
		m_pwModel.m_bUpdateSender = true;
		if (source == m_cTruncateFill) {
			// TRUNCATE and TRUNCATEFILL share one set of bounds and one value, m_parameterTrunc.
			if ((modifyType==TRUNCATEFILL)||(modifyType==TRUNCATE)) {
				m_truncParamUpperBound = m_parameter.getMax();
				m_truncParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==SHRINK) {
				m_shrinkParamUpperBound = m_parameter.getMax();
				m_shrinkParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==STELLATE) {
				m_stellateParamUpperBound = m_parameter.getMax();
				m_stellateParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==PUNCH) {
				m_punchParamUpperBound = m_parameter.getMax();
				m_punchParamLowerBound = m_parameter.getMin();
			}
			modifyType = TRUNCATEFILL;
			// Restores the unmodified geometry first so modifications never stack on each other.
			m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
			// Bounds are set before the value so the stored value is checked against the new
			// range, not the previous one.
			m_parameter.setBounds(m_truncParamLowerBound, m_truncParamUpperBound);
			m_parameter.setValue(m_parameterTrunc);
			// The last argument true fills the cut; the Truncate branch passes false.
			PwModel.truncate(m_pwModel.m_elementSet, m_parameter.getValue(), true);
			m_pwModel.update(null);	
		} else if (source == m_cTruncate) {
			if ((modifyType==TRUNCATEFILL)||(modifyType==TRUNCATE)) {
				m_truncParamUpperBound = m_parameter.getMax();
				m_truncParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==SHRINK) {
				m_shrinkParamUpperBound = m_parameter.getMax();
				m_shrinkParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==STELLATE) {
				m_stellateParamUpperBound = m_parameter.getMax();
				m_stellateParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==PUNCH) {
				m_punchParamUpperBound = m_parameter.getMax();
				m_punchParamLowerBound = m_parameter.getMin();
			}			
			modifyType = TRUNCATE;
			m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
			m_parameter.setBounds(m_truncParamLowerBound, m_truncParamUpperBound);
			m_parameter.setValue(m_parameterTrunc);
			PwModel.truncate(m_pwModel.m_elementSet, m_parameter.getValue(), false);
			m_pwModel.update(null);
		} else if (source == m_cShrink) {
			if ((modifyType==TRUNCATEFILL)||(modifyType==TRUNCATE)) {
				m_truncParamUpperBound = m_parameter.getMax();
				m_truncParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==SHRINK) {
				m_shrinkParamUpperBound = m_parameter.getMax();
				m_shrinkParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==STELLATE) {
				m_stellateParamUpperBound = m_parameter.getMax();
				m_stellateParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==PUNCH) {
				m_punchParamUpperBound = m_parameter.getMax();
				m_punchParamLowerBound = m_parameter.getMin();
			}			
			modifyType = SHRINK;
			m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
			m_parameter.setBounds(m_shrinkParamLowerBound, m_shrinkParamUpperBound);
			m_parameter.setValue(m_parameterShrink);
			PwModel.shrink(m_pwModel.m_elementSet, m_parameter.getValue());
			m_pwModel.update(null);
		} else if (source == m_cStellate) {
			if ((modifyType==TRUNCATEFILL)||(modifyType==TRUNCATE)) {
				m_truncParamUpperBound = m_parameter.getMax();
				m_truncParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==SHRINK) {
				m_shrinkParamUpperBound = m_parameter.getMax();
				m_shrinkParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==STELLATE) {
				m_stellateParamUpperBound = m_parameter.getMax();
				m_stellateParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==PUNCH) {
				m_punchParamUpperBound = m_parameter.getMax();
				m_punchParamLowerBound = m_parameter.getMin();
			}			
			modifyType = STELLATE;
			m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
			m_parameter.setBounds(m_stellateParamLowerBound, m_stellateParamUpperBound);		
			m_parameter.setValue(m_parameterStellate);
			PwModel.stellate(m_pwModel.m_elementSet, m_parameter.getValue());
			m_pwModel.update(null);
		} else if (source == m_cPunch) {
			if ((modifyType==TRUNCATEFILL)||(modifyType==TRUNCATE)) {
				m_truncParamUpperBound = m_parameter.getMax();
				m_truncParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==SHRINK) {
				m_shrinkParamUpperBound = m_parameter.getMax();
				m_shrinkParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==STELLATE) {
				m_stellateParamUpperBound = m_parameter.getMax();
				m_stellateParamLowerBound = m_parameter.getMin();
			}
			if (modifyType==PUNCH) {
				m_punchParamUpperBound = m_parameter.getMax();
				m_punchParamLowerBound = m_parameter.getMin();
			}			
			modifyType = PUNCH;
			m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
			m_parameter.setBounds(m_punchParamLowerBound, m_punchParamUpperBound);
			m_parameter.setValue(m_parameterPunch);
			PwModel.punch(m_pwModel.m_elementSet, m_parameter.getValue());					
			m_pwModel.update(null);
		}
		// Cleared on every path, including events from unknown sources.
		m_pwModel.m_bUpdateSender = false;
	}
	/**
	 * Set the parent of this user-interface.
	 * Sets the associated workshop.
	 * @param pui parent workshop.
	 */
    public void setParent(PsUpdateIf pui) {
		super.setParent(pui);
		// The parent must be a PwModel; any other PsUpdateIf throws ClassCastException.
		m_pwModel = (PwModel)pui;
	}
	/**
	 * Notification that the parameter has changed.  
	 * <br> 
	 * Whenever the parameter has been changed, the geometry is restored from its copy,
	 * the new parameter value is stored and the current modification is applied again.
	 * 
	 * @param  source source object
	 * @return true if notification was caught, false otherwise.
     */
	public boolean update(Object source) {
		// One of the parameters has changed
		if (source == m_parameter) {			
			// Each branch restores the copy, stores the slider value for the active modification
			// and reapplies it once.
			m_pwModel.m_bUpdateSender = true;
			if (modifyType==TRUNCATEFILL) {
				m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
				m_parameterTrunc = m_parameter.getValue();
				PwModel.truncate(m_pwModel.m_elementSet, m_parameter.getValue(), true);
				m_pwModel.update(null);
			} else if (modifyType==TRUNCATE) {
				m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
				m_parameterTrunc = m_parameter.getValue();				
				PwModel.truncate(m_pwModel.m_elementSet, m_parameter.getValue(), false);
				m_pwModel.update(null);
			} else if (modifyType==SHRINK) {
				m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
				m_parameterShrink = m_parameter.getValue();
				PwModel.shrink(m_pwModel.m_elementSet, m_parameter.getValue());
				m_pwModel.update(null);
			} else if (modifyType==STELLATE) {
				m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
				m_parameterStellate = m_parameter.getValue();
				PwModel.stellate(m_pwModel.m_elementSet, m_parameter.getValue());
				m_pwModel.update(null);
			} else if (modifyType==PUNCH) {
				m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
				m_parameterPunch = m_parameter.getValue();
				PwModel.punch(m_pwModel.m_elementSet, m_parameter.getValue());
				m_pwModel.update(null);
			}
			m_pwModel.m_bUpdateSender = false;
			// Slider events are consumed here and not passed to the superclass.
			return true;
		}
		return super.update(source);
	}
	/**
	 * Catches the event of one of the buttons. If the button is "OK", the modified geometry
	 * is kept and the status of the associated frame will be set to be disposable.
	 * If the button is "Cancel", the changes are discarded.
     */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
	    if (source == m_bOK) {
			m_pwModel.m_bUpdateSender = true;
			// OK makes the modified geometry the new base copy, so later restores start from the
			// accepted result.
			m_pwModel.m_elementSetCopy.copy(m_pwModel.m_elementSet);
			// Marks the frame as disposable for the workshop update that follows.
			m_bDispose = true;
			m_pwModel.update(null);
			m_pwModel.m_bUpdateSender = false;
			return;
		} else if (source == m_bCancel) {
			// Cancel restores the base copy; see cancel().
			cancel();
		}
   }
    
    /**
     * Get the modification parameter.
     */
    public PuDouble getParameter() {return m_parameter; }

    /**
     * Initialisation.
     */
	public void init() {
		super.init();
		// === CheckBoxes of Models ===
		Container panel = new PsPanel();
		// Three rows by two columns hold the five checkboxes, leaving one cell empty.
		panel.setLayout(new GridLayout(3, 2));			
		add(panel);		
		m_gModel = new CheckboxGroup();		
		
		m_cTruncate = new Checkbox(PsConfig.getMessage("Truncate"), m_gModel, false);	
		m_cTruncate.addItemListener(this);
		panel.add(m_cTruncate);			

		m_cTruncateFill = new Checkbox(PsConfig.getMessage("TruncateFill"), m_gModel, false);
		m_cTruncateFill.addItemListener(this);
		panel.add(m_cTruncateFill);	
		
		// Shrink is selected initially, consistent with modifyType starting at SHRINK.
		m_cShrink = new Checkbox(PsConfig.getMessage("Shrink"), m_gModel, true);
		m_cShrink.addItemListener(this);
		panel.add(m_cShrink);	
		
		m_cStellate = new Checkbox(PsConfig.getMessage("Stellate"), m_gModel, false);
		m_cStellate.addItemListener(this);
		panel.add(m_cStellate);
		
		m_cPunch = new Checkbox(PsConfig.getMessage("Punch"), m_gModel, false);	
		m_cPunch.addItemListener(this);
		panel.add(m_cPunch);
		
		// === Slider for parameter ===
		m_parameter = new PuDouble(PsConfig.getMessage("Parameter"), this);
		// Default bounds 0 to 1 and default value 0.9 match the shrink settings
		// m_shrinkParamLowerBound, m_shrinkParamUpperBound and m_parameterShrink.
		m_parameter.setDefBounds(0, 1, 0.05, 0.1);
		m_parameter.setDefValue(0.9);
		m_parameter.init();
		add(m_parameter.getInfoPanel());
				
		// === Buttons === 
		panel = new Panel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		m_bOK = new Button(PsConfig.getMessage("bOk"));
		m_bOK.addActionListener(this);
		panel.add(m_bOK);
		m_bCancel = new Button(PsConfig.getMessage("bCancel"));
		m_bCancel.addActionListener(this);
		panel.add(m_bCancel);
		add(panel);
	}
	/**
	 * Resets all settings: cancel
	 * 
	 */
	public void cancel() {
		// Discards the pending modification by copying the base geometry back, then marks the
		// frame disposable.
		m_pwModel.m_bUpdateSender = true;
		m_pwModel.m_elementSet.copy(m_pwModel.m_elementSetCopy);
		m_bDispose = true;
		m_pwModel.update(null);
		m_pwModel.m_bUpdateSender = false;
	}
    
    
    
}
