/*
 * Checks the text appendXml writes for empty, text-only, nested and mixed nodes, starting from a
 * null buffer and an empty indent.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import jv.rsrc.PsXmlNode;

/** Job: serialise an XML tree with appendXml. */
public class PsXmlNodeTest {

	private static String xml(PsXmlNode node) {
		return PsXmlNode.appendXml(null, node, "").toString();
	}

	@Test
	public void writesPlainNestedAndMixed() {
		PsXmlNode a = new PsXmlNode("a");
		// An empty node is self-closed, text keeps it on one line, and each child goes on its own
		// tab-indented line.
		assertEquals("<a/>\n", xml(a));
		a.appendText("x");
		assertEquals("<a>x</a>\n", xml(a));

		PsXmlNode r = new PsXmlNode("r");
		r.addChild("b", "y").setAttribute("k", "v");
		assertEquals("<r>\n\t<b k=\"v\">y</b>\n</r>\n", xml(r));
		r.removeChildren();
		assertEquals("<r/>\n", xml(r));

		PsXmlNode p = new PsXmlNode("p");
		// In mixed mode a space is expected after Hello before the inline child, and a newline
		// before the closing tag.
		p.mixed = true;
		p.addContent("Hello");
		PsXmlNode b = new PsXmlNode("b");
		b.appendText("world");
		p.addContent(b);
		p.addContent(".");
		assertEquals("<p>Hello <b>world</b>.\n</p>\n", xml(p));
	}
}
