package jvx.geom;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * This Dialog displays the info panel of a cell operator.
 */
public class PnCellOperator_Dialog extends PsDialog {
	//Parent
	protected PnCellOperator m_cellOperator;	

	//Panel of the Operator
	protected PsPanel m_infoPanel;	
	
	/**
	* Dialog for CellOperator.
	*/
	public PnCellOperator_Dialog(PnCellOperator cellOperator) {
		super(PsConfig.getFrame(), PsConfig.getMessage("CellOperatorPanel"), false);
		this.setSize(400,350);	
		m_cellOperator = cellOperator;
		// Calls the superclass directly because the overridden setParent would run init before the
		// exact-class check below.
		super.setParent(m_cellOperator);
		m_infoPanel = m_cellOperator.getInfoPanel();
		m_infoPanel.setVisible(true);
		this.add(m_infoPanel);		
		// Pick and update registrations made here are undone in dispose.
		m_cellOperator.requestPick();
		m_cellOperator.m_geom.addUpdateListener(m_cellOperator);
		if (this.getClass() == PnCellOperator_Dialog.class)
			init();
	}
	
	/**
	 * Set the owner of this Dialog as the PnCellOperator Panel parent.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PnCellOperator, otherwise this cast throws.
		m_cellOperator = (PnCellOperator)parent;
		init();
	}
	
	/**
	 * Passes the update on to the superclass.
	 */
	public boolean update(Object event) {
		return super.update(event);
	}
	
	
	public void dispose() {
		// Colors are restored before the geometry update, so the display shows the restored mode;
		// the superclass dispose runs last.
		m_cellOperator.releasePick();
		m_cellOperator.m_geom.removeUpdateListener(m_cellOperator);
		if (m_cellOperator.m_outputType == PnCellOperator.SET_COLOR)
			m_cellOperator.restoreColors();
		m_cellOperator.m_geom.update(m_cellOperator.m_geom);
		super.dispose();
	}
	
	
	public void init () {		
		super.init();
	}
}
