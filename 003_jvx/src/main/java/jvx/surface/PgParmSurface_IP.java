package jvx.surface;

import jv.function.PuFunction_EvalPanel;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.objectGui.PsTabPanel;

/**
 * This class implements info panel for parmSurface.
 */
public class PgParmSurface_IP extends PsPanel {

	/*=================================
	 *	Instance Variables	
	 *=================================*/

	/**
	 * Associated parametric surface.
	 */
	protected PgParmSurface m_parmSurface;

	/**
	 * Tab panel holding the panels of domain, function and evaluation.
	 */
	protected PsTabPanel m_tabPanel;

	/*=================================
	 * Constructors
	 *=================================*/

	public void init() {
		super.init();
		m_tabPanel = new PsTabPanel();
		this.add(m_tabPanel);
	}

	public PgParmSurface_IP() {
		if (this.getClass() == PgParmSurface_IP.class)
			init();
	}

	/*=================================
	 *	Methods
	 *=================================*/

	/**
	 * Set the parent surface and fill the tab panel with the panels
	 * of its domain, its function and an evaluation panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_parmSurface = (PgParmSurface) parent;

		// All three members are needed; the panel stays empty and only warns when any one is
		// missing.
		if (m_parmSurface.m_domain != null && m_parmSurface.m_function != null && m_parmSurface.m_surface != null) {
			// The tab panel is reset, so a repeated setParent does not add the tabs twice.
			m_tabPanel.init();
			m_tabPanel.addPanel(PsConfig.getMessage("Domain"), m_parmSurface.m_domain.getInfoPanel());
			m_tabPanel.addPanel(PsConfig.getMessage("Surface"), m_parmSurface.m_function.getInfoPanel());
      // The Surface tab is selected; the Eval tab is added after that and does not become the
      // visible one.
      m_tabPanel.setVisible(PsConfig.getMessage("Surface"));
			PuFunction_EvalPanel evalPanel = new PuFunction_EvalPanel();
			// The evaluation panel works directly on the surface's function object.
			evalPanel.setFunction(m_parmSurface.m_function);
			m_tabPanel.addPanel(PsConfig.getMessage("Eval"), evalPanel);
		} else {
			PsDebug.warning("missing instance variable in parmSurface.");
		}
	}

	public boolean setVisible(String panelName) {
		m_tabPanel.setVisible(panelName);
		return true;
	}
	
	/**
	 * Process update requests coming from the observed Geometry.
	 *
	 * Called by observed object when some of their attributes are changed
	 * by someone else.
	 * @param event Source of update call.
	 */
	public boolean update(Object event) {
		if (m_parmSurface == null) {
			PsDebug.warning("missing parmSurface");
			// With no parent surface set, the update is treated as handled and reports success.
			return true;
		}
		if (event == m_parmSurface) {
			// Changes of the surface itself need no action in this panel.
			return true;
		} else {
			return super.update(event);
		}
	}
}
