/*
 * Opens a non-modal dialog that hosts the modeling workshop's info panel for one element set. The
 * dialog passes workshop updates on to the element set and closes itself once the info panel's
 * dispose flag is set.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDialog;

public class PwModel_Dialog extends PsDialog {

	protected PwModel_IP 		m_infoPanel;
	protected PgElementSet		m_elementSet;
	protected PwModel			m_pwModel;

/**
* Default constructor.
*/

	public PwModel_Dialog(PgElementSet elementSet) {
		super(PsConfig.getFrame(), PsConfig.getMessage("Modeling"), false);
		setSize(350, 300);
		m_elementSet  = elementSet;
		// This panel is replaced two lines later by the workshop's own info panel.
		m_infoPanel = new PwModel_IP();
        m_pwModel = new PwModel(m_elementSet);
        // With the dialog as parent, the workshop's updates reach update below.
        m_pwModel.setParent(this);
        m_infoPanel = (PwModel_IP) m_pwModel.getInfoPanel();
        m_infoPanel.setVisible(true);
        add( m_infoPanel );
    	init();
	}

/**
* Update the element set when the modeling workshop changes,
* and dispose the dialog if requested by the info panel.
*/

	public boolean update(Object event) {
		if (event == m_pwModel) {
			m_pwModel.m_elementSet.update(m_pwModel.m_elementSet);
			// When dispose is requested, the inspector is removed by the panel's name and the
			// dialog closes without forwarding the event.
			if (m_infoPanel.m_bDispose) {
				m_pwModel.m_elementSet.removeInspector( 
					m_pwModel.getInfoPanel().getName() );
				dispose();
				return true;
			}
			// The update is forwarded with the dialog itself as the event, not the workshop.
			return super.update(this);
		}
		return super.update(event);
	}
}
