package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * This class produces the user interface for the createPlatonic plugin.
 * The user interface displays a list of all models and is displayed in the properties panel.
 */

public class PwPlatonic_IP extends PsPanel implements ItemListener {

	/**
	 * Currently attached workshop.
	 */
	protected PwPlatonic m_pwPlatonic;

	/**
	 * list of solids.
	 */
	protected List m_lSolid;


	/**
	 * Construct a new User-Interface.
	 * In specializations of this class this default method should be replaced by something along the following lines:
	 *<pre><code>
	 *    public PwPlatonic_IP() {
	 *        super();
	 *        if (getClass() == PwPlatonic_IP.class) {
	 *            init();
	 *        }
	 *    }
	 *</code></pre>
	 */
    public PwPlatonic_IP() {
		super();
		// This If-Block is needed to avoid double call of init() in the case of
		// subclassing.
		if (getClass() == PwPlatonic_IP.class) {
			// init() is only called when this exact class is built, so a subclass constructor
			// calls it once itself.
			init();
		}
	}   

	/**
	 * After a click onto the list, the selected solid replaces the current
	 * geometry of the workshop, and the workshop is updated.
	 * 
	 * @param e	the event as provided from the associated list.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource(); 
		if (source == m_lSolid) {
			// With single selection, a deselect event can give -1, and then no solid is set.
			int index = m_lSolid.getSelectedIndex();
			if (index < 0)
				return;
			PwPlatonic.setSolid(m_pwPlatonic.m_elementSet, m_lSolid.getItem(index));		
			// one Update is needed.
			m_pwPlatonic.update(this);
		}
	}
	/**
	 * Set the parent of this user-interface.
	 * Sets the associated workshop.
	 * @param pui parent workshop.
	 */
    public void setParent(PsUpdateIf pui) {
		super.setParent(pui);
		// The parent must be a PwPlatonic; any other PsUpdateIf throws ClassCastException.
		m_pwPlatonic = (PwPlatonic)pui;
	}
    
    /**
     * Update of model changes.
     * The model to be rendered currently should be highlighted in the list.
     * For this we update the list. 
     * This method is called from the workshop that is the generator of the model.
     * @param source the object that called this update method should be the workshop whose GUI we implement here.
     */
    public boolean update(Object source){
		if (source == m_pwPlatonic) {
			// Refills the list from the static names and selects the current solid type.
			m_lSolid.removeAll();
			for (int i=0; i<PwPlatonic.m_solidName.length; i++) {
				m_lSolid.addItem(PwPlatonic.m_solidName[i]);
				if (i==PwPlatonic.m_solidType) m_lSolid.select(i);
			}
			return true;
		}
		return super.update(source);
    }

    /**
     * Initialisation.
     */
	public void init() {
		super.init();
		
		Container panel = new Panel();
		panel.setLayout(new GridLayout(1, 2));
		add(panel);
		
		
		
		Container labelPanel = new Panel();
		labelPanel.setLayout(new BorderLayout());
		
		Label label = new Label(PsConfig.getMessage("Solids"), Label.LEFT);
		label.setFont(PsConfig.getFont(3));
		labelPanel.add("North", label);
		panel.add(labelPanel);
		
		
		// Eight visible rows; false allows only one solid to be selected.
		m_lSolid = new List(8, false);
		m_lSolid.addItemListener(this);
		panel.add(m_lSolid);
	}
}
