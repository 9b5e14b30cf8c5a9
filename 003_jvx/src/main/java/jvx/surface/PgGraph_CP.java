package jvx.surface;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Control panel of a graph.
 */
public class PgGraph_CP extends PsPanel {

	/*=================================
	 *	Instance Variables	
	 *=================================*/

	/**
	 * Associated graph.
	 */
	protected PgGraph m_graph;

	/*=================================
	 * Constructors
	 *=================================*/

	public PgGraph_CP() {
		// init runs only for this exact class; subclasses call it themselves.
		if (this.getClass() == PgGraph_CP.class)
			init();
	}

	/*=================================
	 *	Methods
	 *=================================*/

	/**
	 * Set the parent graph and add the control panel of its domain.
	 * @param parent The graph.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent is assumed to be a PgGraph; any other type throws here.
		m_graph = (PgGraph) parent;

		// The domain's own control panel is embedded, if it has one.
		if (m_graph.m_domain != null) {
			if(m_graph.m_domain.getControlPanel() != null)
				this.add(m_graph.m_domain.getControlPanel());
		}
	}

	public void init() {
		super.init();
	}
}
