/*
 * Builds a description tree with a detail, MSC codes, optional keywords and one article reference,
 * parses it with a null second argument, and checks each parsed field.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import jv.rsrc.PsXmlNode;

/** Job: parse a description node into a Description record. */
public class DescriptionTest {

	/**
	 * When withKeywords is false the keywords element is left out, so the second test parses a
	 * tree without it while the references stay in place.
	 */
	private static PsXmlNode description(boolean withKeywords) {
		PsXmlNode d = new PsXmlNode("description");
		d.addChild("detail", "Intro").addChild("p", "First");
		PsXmlNode msc = d.addChild("msc2000");
		msc.addChild("primary", "53A10");
		msc.addChild("secondary", "49Q05");
		if (withKeywords) {
			PsXmlNode k = d.addChild("keywords");
			k.addChild("keyword", "minimal");
			k.addChild("keyword", "surface");
		}
		PsXmlNode ref = d.addChild("references").addChild("refarticle");
		ref.addChild("refauthor", "A");
		ref.addChild("reftitle", "T");
		ref.addChild("refjournal", "J");
		ref.addChild("refyear", "2000");
		return d;
	}

	@Test
	public void parsesSummaryMscKeywordsReferences() {
		Description d = new Description();
		d.parseDescription(description(true), null);
		// The summary is expected to be the detail text followed by its p child written as markup,
		// plus a trailing newline.
		assertEquals("Intro<p>First</p>\n", d.summary);
		// Only the secondary code appears in secondaryMsc.
		assertArrayEquals(new String[] {"49Q05"}, d.secondaryMsc);
		assertArrayEquals(new String[] {"minimal", "surface"}, d.keywords);
		assertEquals(1, d.referenceCount);
		// A refarticle element is expected to give the reference type Article.
		assertEquals("Article", d.referenceTypes[0]);
		assertEquals("A", d.referenceAuthors[0]);
		assertEquals("T", d.referenceTitles[0]);
		assertEquals("J", d.journals[0]);
		assertEquals("2000", d.years[0]);
	}

	@Test
	public void missingElementStillReadsReferences() {
		Description d = new Description();
		d.parseDescription(description(false), null);
		// Keywords stay null when their element is absent, yet parsing still goes on to the
		// references.
		assertNull(d.keywords);
		assertEquals(1, d.referenceCount);
		assertEquals("Article", d.referenceTypes[0]);
	}
}
