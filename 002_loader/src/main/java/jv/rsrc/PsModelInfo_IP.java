package jv.rsrc;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.object.PsViewerIf;

/**
 * Dialog showing the information of a model, PsModelInfo: its title, authors (one a line) and
 * abstract stacked in the panel p, to which subclasses add their own fields. When editable, Submit
 * copies the fields into the model, tells it, and closes; Clear blanks the fields.
 */
public class PsModelInfo_IP extends PsDialog {
	/** Whether the user may edit and submit the information. */
	protected boolean			m_bEditable;
	/** Model whose information is shown. */
	protected PsModelInfo		m_modelInfo;
	/** Viewer showing the model. */
	protected PsViewerIf		m_viewer;
	/** Panel stacking the fields; subclasses add theirs. */
	protected PsPanel			p;
	/** Field of the title. */
	protected TextField			m_tTitle;
	/** Field of the authors, one a line. */
	protected TextArea			m_tAuthors;
	/** Field of the abstract. */
	protected TextArea			m_tAbstract;
	/** Button copying the fields into the model, shown when editable. */
	protected Button			m_bSubmit;
	/** Button blanking the fields, shown when editable. */
	protected Button			m_bClear;

	/** Create the dialog, editable or not; init() builds its fields. */
	public PsModelInfo_IP(boolean editable) {
		super(PsConfig.getFrame(), "Model Information", false);
		m_bEditable = editable;
	}
	/** Build the fields and buttons. */
	public void init() {
		super.init();
		// Clears earlier components, so calling init again does not duplicate the fields.
		removeAll();
		setLayout(new BorderLayout());
		p = new PsPanel();
		p.addTitle("Model Information");
		m_tTitle = p.addTextField("Title", 40);
		m_tAuthors = new TextArea(3, 40);
		p.addLabelComponent("Authors", m_tAuthors);
		m_tAbstract = new TextArea(5, 40);
		p.addLabelComponent("Abstract", m_tAbstract);
		m_tTitle.setEditable(m_bEditable);
		m_tAuthors.setEditable(m_bEditable);
		m_tAbstract.setEditable(m_bEditable);
		add(p, BorderLayout.CENTER);
		Panel buttons = getBottomButtons(BUTTON_CLOSE);
		if (m_bEditable) {
			m_bSubmit = new Button(PsConfig.getMessage("bSubmit"));
			m_bSubmit.addActionListener(this);
			// Inserted at 0 and 1, so Submit and Clear come before the Close button.
			buttons.add(m_bSubmit, 0);
			m_bClear = new Button(PsConfig.getMessage("bClear"));
			m_bClear.addActionListener(this);
			buttons.add(m_bClear, 1);
		}
		add(buttons, BorderLayout.SOUTH);
	}
	/** Set the model whose information is shown. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PsModelInfo; anything else throws ClassCastException.
		m_modelInfo = (PsModelInfo)parent;
	}
	/** Set the viewer showing the model. */
	public void setViewer(PsViewerIf viewer) {
		m_viewer = viewer;
	}
	/** An update from the model fills the fields with its information. */
	public boolean update(Object event) {
		// Only updates sent by its own model fill the fields; all others go to PsDialog.
		if (m_modelInfo == null || event != m_modelInfo)
			return super.update(event);
		m_tTitle.setText(m_modelInfo.m_title);
		StringBuffer authors = new StringBuffer();
		for (int i=0; i<m_modelInfo.m_authors.length; i++)
			authors.append(i == 0 ? "" : "\n").append(m_modelInfo.m_authors[i]);
		m_tAuthors.setText(authors.toString());
		m_tAbstract.setText(m_modelInfo.m_abstract);
		return true;
	}
	/** Submit copies the fields into the model, tells it and closes; Clear blanks the fields. */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		// m_bSubmit and m_bClear stay null when not editable. The null check keeps a null source
		// from matching them.
		if (source != null && source == m_bSubmit) {
			m_modelInfo.m_title = m_tTitle.getText();
			// StringTokenizer skips empty lines, so "A\n\nB" gives two authors. trim also removes
			// a trailing "\r".
			StringTokenizer lines = new StringTokenizer(m_tAuthors.getText(), "\n");
			m_modelInfo.m_authors = new String[lines.countTokens()];
			for (int i=0; i<m_modelInfo.m_authors.length; i++)
				m_modelInfo.m_authors[i] = lines.nextToken().trim();
			m_modelInfo.m_abstract = m_tAbstract.getText();
			// The model is told before the dialog closes.
			m_modelInfo.update(this);
			dispose();
		} else if (source != null && source == m_bClear) {
			m_tTitle.setText("");
			m_tAuthors.setText("");
			m_tAbstract.setText("");
		} else
			super.actionPerformed(event);
	}
}
