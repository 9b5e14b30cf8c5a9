package jvx.surface;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Control panel of a PgDomain.
 */

public class PgDomain_CP extends PsPanel {

    protected PgDomain	m_domain;

    /**
     * Construct an empty CP.
     */
    public PgDomain_CP() {
	    super();
	    if (getClass() == PgDomain_CP.class)
	    	init();
    }
    
    /**
     * Set PgDomain as control panel parent.
     */
  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The parent must be a PgDomain; the descriptor's panel is embedded only when the domain has a
    // descriptor.
    m_domain = (PgDomain)parent;
    m_lTitle.setText(PsConfig.getMessage("ControlOf")+" "+m_domain.getName());
    if (m_domain.m_descr != null)
    	add(m_domain.m_descr.getInfoPanel());
  }

  /**
   * Initialize this panel.
   */
  public void init() {
    super.init();
    m_lTitle = addTitle("");
  }
}
