package jvx.geom;

import java.awt.Button;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

public class PgTube_CP extends PsPanel {
	protected PgTube	m_tube;
	protected PsPanel	m_pTube;
	protected Button	m_bReset;
	
	/**
	 * Constructor of the control panel.
	 */
	public PgTube_CP() {
		// init runs only for this exact class, so a subclass calls it after its own setup.
		if (this.getClass() == jvx.geom.PgTube_CP.class) 
			this.init();
	}
	/**
	  * Sets reference to the PsUpdateIf object to
	  * be controlled by the panel which is this tube object.
	  */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent has to be a PgTube, otherwise the cast throws; the parameter panels are added
		// on each call.
		m_tube = (PgTube)parent;
		// Add discretization parameter and thickness.
		m_pTube.add( m_tube.getDiscr().getInfoPanel());
		m_pTube.add( m_tube.getThickness().getInfoPanel());
	}
	/**
	 * Update routine. Updates from the tube itself
	 * are accepted without further action.
	 */	
	public boolean update(Object source) {
		// Updates coming from the tube need no refresh, since the info panels follow their own
		// parameters.
		if (source == m_tube) {
			 return true;
		}
		else return super.update(source);
	}
	public void init() {
		super.init();
		this.addTitle(PsConfig.getMessage("Tube"));
		m_pTube	= new PsPanel();
		this.add(m_pTube);
	}
}
