/*
 * Builds an AWT panel that edits a PgDomainDescr: two checkboxes switch the descriptor between its
 * full domain and a thin strip around one u or v line, a six-row grid holds the descriptor's own
 * info panels for the four bounds and two line counts, and a button resets it. init must run
 * before setParent, because setParent fills the m_pBounds panel that init creates.
 */
package jvx.surface;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Panel allowing to tune a domain descriptor.
 */

public class PgDomainDescr_IP extends PsPanel implements ActionListener, ItemListener {

	/**
	 * Domain being controlled.
	 */
	protected PgDomainDescr	m_domain;

	protected Checkbox		m_cULink;
	protected Checkbox		m_cVLink;

	protected Panel			m_pBounds;
	protected Label			m_lULines;
	protected TextField		m_tULines;
	protected Label			m_lVLines;
	protected TextField		m_tVLines;

	protected Button		m_bReset;

	/**
	 * Construct an empty IP editor.
	 */
	public PgDomainDescr_IP() {
		super();
		// Subclasses skip this call and must run init themselves.
		if (getClass() == PgDomainDescr_IP.class)
			init();
	}

	/**
	 * Process item state change events.
	 */ 
	public void itemStateChanged(ItemEvent evt) {
		// Events that arrive before setParent has linked a descriptor are ignored.
		if (m_domain == null) 
			return;
		Object source = evt.getSource();
		if (source == m_cULink) {
			// Turning the strip on saves the current u bounds and line count in the descriptor,
			// and turning it off restores them.
			m_domain.showULine(m_cULink.getState());
			m_domain.update(m_domain);
			return;
		}
		else if (source == m_cVLink) {
			m_domain.showVLine(m_cVLink.getState());
			m_domain.update(m_domain);
			return;
		}
	}

	/**
	 * Set domain as control panel parent.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// A parent that is not a PgDomainDescr throws a ClassCastException here.
		m_domain = (PgDomainDescr)parent;
		// Clearing first keeps a repeated setParent from stacking a second set of rows into the
		// six-row grid.
		m_pBounds.removeAll();
		m_pBounds.add(m_domain.m_uMin.getInfoPanel());
		m_pBounds.add(m_domain.m_vMin.getInfoPanel());
		m_pBounds.add(m_domain.m_uMax.getInfoPanel());
		m_pBounds.add(m_domain.m_vMax.getInfoPanel());
		m_pBounds.add(m_domain.m_numULines.getInfoPanel());
		m_pBounds.add(m_domain.m_numVLines.getInfoPanel());
	}

	/**
	 * Process update.
	 */
	public boolean update(Object event) {
		if (m_domain == null) {
			PsDebug.warning("missing domain");
			return true;
		}
		// Re-reads the strip flags so the checkboxes match the descriptor, for example after a
		// reset.
		if (event == m_domain) {
			m_cULink.setState(m_domain.isShowingULine());
			m_cVLink.setState(m_domain.isShowingVLine());
			return true;
	    }
	    return super.update(event);
	}

	/**
	 * Process actions.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (m_domain == null) 
			return;
		if (evt.getSource() == m_bReset) {
			// Resets the descriptor's bounds and line counts to its stored defaults; the next two
			// calls then sync the checkboxes and pass a null event to the descriptor.
			m_domain.init();
			update(m_domain);
			m_domain.update(null);
			return;
		}
	}

	/**
	 * Init panel.
	 */
	public void init() {
		super.init();
		
		// ROW A: checkboxes for ULink and VLink.
		Panel pane1;
		pane1 = new Panel();
		pane1.setLayout(new GridLayout(1, 2));
		add(pane1);
		// Checkboxes for ULink and VLink.
		m_cULink = new Checkbox(PsConfig.getMessage("ShowULine"));
		m_cULink.addItemListener(this);
		pane1.add(m_cULink);
		m_cVLink = new Checkbox(PsConfig.getMessage("ShowVLine"));
		m_cVLink.addItemListener(this);
		pane1.add(m_cVLink);
		
		// Bounds for u, v and number of lines.
		m_pBounds = new Panel();
		m_pBounds.setLayout(new GridLayout(6, 1));
		add(m_pBounds);
		
		// Reset button.
		Panel pane2;
		pane2 = new Panel();
		pane2.setLayout(new FlowLayout(FlowLayout.CENTER));
		m_bReset = new Button(PsConfig.getMessage("bReset"));
		m_bReset.addActionListener(this);
		pane2.add(m_bReset);
		add(pane2);
	}
}
