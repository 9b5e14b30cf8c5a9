/*
 * Holds up to five submission records in parallel arrays, each with an id, a date and a review
 * (rating, reviewer, review date, comment), and maps them to and from a "submissions" element of
 * the model's XML resource tree. getXml lets the superclass build the source and then appends the
 * records through fillRsrcTree. setXml lets the superclass read its own part, then reads the
 * "submission" children back and keeps at most the first five. showInfoPanel opens an editing
 * dialog bound to this object.
 */
package jvx.rsrc;

import jv.object.PsDebug;
import jv.object.PsViewerIf;
import jv.rsrc.PsModelInfo;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;

public class PsSubmission extends PsModelInfo {

	/**
	 * Offered in the dialog's rating choice; the first entry is its default selection.
	 */
	protected static final String[] RATING = {"pending", "accept", "reject", "revise"};

	protected static final int		m_maxNumSubmissions = 5;
	/**
	 * Count of valid leading entries in every array below, from 0 to m_maxNumSubmissions; entries
	 * past it are never written to XML.
	 */
	protected int					m_numSubmissions;
	protected String[]				m_submissionId = new String[m_maxNumSubmissions], m_submissionDate = new String[m_maxNumSubmissions];
	protected String[]				m_rating = new String[m_maxNumSubmissions], m_reviewerId = new String[m_maxNumSubmissions], m_reviewDate = new String[m_maxNumSubmissions];
	protected String[]				m_reviewComment = new String[m_maxNumSubmissions];

	public void showInfoPanel(boolean editable, PsViewerIf viewer) {
		// A new dialog is built on each call; setParent must precede update, because the panel's
		// update returns false while it has no submission.
		super.m_dialog = new PsSubmission_IP(editable);
		super.m_dialog.init();
		super.m_dialog.setParent(this);
		super.m_dialog.setViewer(viewer);
		super.m_dialog.update(this);
		super.m_dialog.setLocation(20,5);
		super.m_dialog.setSize(800,800);
		super.m_dialog.setVisible(true);
	}

	public PsXmlSrc getXml() {
		PsXmlSrc xmlSrc = super.getXml();
		if(xmlSrc == null) {
			PsDebug.warning("super class failed to create Xml source.");
			return null;
		}
		return fillRsrcTree(xmlSrc);
	}

	public void setXml(PsXmlSrc node) {
		if(node == null) {
			PsDebug.warning("missing resource.");
			return;
		}
		super.setXml(node);
		PsXmlNode rootNode	= node.getRootNode();
		if(rootNode == null) {
			// Without a root, fillRsrcTree creates a "model" root holding a submissions node built
			// from the current fields, so the lookup below finds a node.
			PsXmlSrc xmlSrc	= fillRsrcTree(node);
			rootNode		= xmlSrc.getRootNode();
		}
		PsXmlNode submissionNode = PsXmlSrc.getElement(rootNode, "submissions");
		if(submissionNode != null) {
			PsXmlNode[] history = PsXmlSrc.getChildrenNamed(submissionNode, "submission");
			if(history != null && history.length>0) {
				// With seven submission children, for example, only the first five are read.
				m_numSubmissions = Math.min(history.length, m_maxNumSubmissions);
				// The arrays are reallocated so that entries left from an earlier load beyond the
				// new count read as null.
				m_submissionId		= new String[m_maxNumSubmissions];
				m_submissionDate	= new String[m_maxNumSubmissions];
				m_rating			= new String[m_maxNumSubmissions];
				m_reviewerId		= new String[m_maxNumSubmissions];
				m_reviewDate		= new String[m_maxNumSubmissions];
				m_reviewComment		= new String[m_maxNumSubmissions];
				PsXmlNode reviewNode;
				for(int i=0; i<m_numSubmissions; i++) {
					m_submissionId[i]	= PsXmlSrc.getText(history[i], "submissionid");
					m_submissionDate[i]	= PsXmlSrc.getText(history[i], "submissiondate");
					reviewNode	= PsXmlSrc.getElement(history[i], "review");
					m_rating[i]		= reviewNode.getAttribute("rating");
					m_reviewerId[i]		= PsXmlSrc.getText(reviewNode, "reviewerid");
					m_reviewDate[i]		= PsXmlSrc.getText(reviewNode, "reviewdate");
					m_reviewComment[i]	= PsXmlSrc.getText(reviewNode, "reviewcomment");
				}
			} else {
				m_numSubmissions = 0;
				PsDebug.warning("missing submission node.");
			}
		} else {
			m_numSubmissions = 0;
			PsDebug.warning("missing submissions node.");
		}
	}

	private PsXmlSrc fillRsrcTree(PsXmlSrc node) {
		PsXmlNode rootNode = node.getRootNode();
		if(rootNode == null)
			rootNode = node.root = new PsXmlNode("model");
		PsXmlNode submissionNode = PsXmlSrc.getElement(rootNode, "submissions");
		if(submissionNode == null) {
			submissionNode = new PsXmlNode("submissions");
			rootNode.addChild(submissionNode);
		}
		// Old children are removed first so that repeated getXml calls do not duplicate the
		// records.
		submissionNode.removeChildren();
		PsXmlNode historyNode, reviewNode;
		for(int i=0; i<m_numSubmissions; i++) {
			historyNode = submissionNode.addChild("submission");
			// The num attribute is 1-based: the first record gets "1".
			historyNode.setAttribute("num", String.valueOf(i+1));
			historyNode.addChild("submissionid",	m_submissionId[i]);
			historyNode.addChild("submissiondate",	m_submissionDate[i]);
			reviewNode = historyNode.addChild("review");
			reviewNode.setAttribute("rating", m_rating[i]);
			reviewNode.addChild("reviewerid",	m_reviewerId[i]);
			reviewNode.addChild("reviewdate",	m_reviewDate[i]);
			reviewNode.addChild("reviewcomment", m_reviewComment[i]);
		}
		return node;
	}
}
