package jv.rsrc;

import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * Information about a model: its title, authors and abstract. getXml writes them into the root
 * node "model" of an XML source, setXml reads them back; subclasses show them in a dialog
 * PsModelInfo_IP.
 */
public class PsModelInfo extends PsObject {
	/** Dialog showing this information, created by the showInfoPanel of subclasses. */
	protected PsModelInfo_IP	m_dialog;
	/** Title of the model. */
	protected String			m_title		= "";
	/** Names of the authors of the model. */
	protected String []			m_authors	= new String[0];
	/** Abstract of the model. */
	protected String			m_abstract	= "";

	/** XML source whose root node "model" holds the title, the authors and the abstract. */
	public PsXmlSrc getXml() {
		PsXmlSrc src = new PsXmlSrc();
		// The root is named "model" here, but setXml reads whatever root node it finds without
		// checking its name.
		src.root = new PsXmlNode("model");
		src.root.addChild("title", m_title);
		PsXmlNode authors = src.root.addChild("authors");
		for (int i=0; i<m_authors.length; i++)
			authors.addChild("author", m_authors[i]);
		src.root.addChild("abstract", m_abstract);
		return src;
	}
	/** Read title, authors and abstract from the root node of the XML source. */
	public void setXml(PsXmlSrc src) {
		PsXmlNode root = src.getRootNode();
		if (root == null) {
			PsDebug.warning("missing root node.", this);
			return;
		}
		m_title = text(PsXmlSrc.getText(root, "title"));
		PsXmlNode [] authors = PsXmlSrc.getChildrenNamed(PsXmlSrc.getElement(root, "authors"), "author");
		// A missing "authors" node or no "author" children gives an empty array, never null.
		m_authors = new String[authors == null ? 0 : authors.length];
		for (int i=0; i<m_authors.length; i++)
			m_authors[i] = text(authors[i].getTextValue());
		m_abstract = text(PsXmlSrc.getText(root, "abstract"));
	}
	private static String text(String text) {
		// Turns missing text into "", so the three fields are never null.
		return text == null ? "" : text;
	}
}
