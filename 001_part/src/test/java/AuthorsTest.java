/*
 * Builds small authors trees by hand, runs Authors.parseAuthors on them, and checks the parsed
 * fields, the deep clone and the empty case.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

import jv.rsrc.PsXmlNode;

/** Job: parse an authors node into an Authors record. */
public class AuthorsTest {

	@Test
	public void parsesAuthorFields() {
		PsXmlNode authors = new PsXmlNode("authors");
		PsXmlNode author = authors.addChild("author");
		author.addChild("firstname", "Ann");
		author.addChild("lastname", "Lee");
		author.addChild("organization", "TU");
		PsXmlNode address = author.addChild("address");
		address.addChild("line", "Street 1");
		address.addChild("line", "Berlin");
		author.addChild("email", "a@b.c");
		author.addChild("url", "http://x");
		Authors a = new Authors();
		a.parseAuthors(authors);
		assertEquals(1, a.authorCount);
		// The six checked values come from column 0 of rows 0 to 5 of authorFields, which is the
		// first author. The two address lines are expected joined by a newline.
		String[] fields = new String[6];
		for (int i=0; i<6; i++)
			fields[i] = a.authorFields[i][0];
		assertArrayEquals(new String[] {"Ann", "Lee", "TU", "Street 1\nBerlin", "a@b.c", "http://x"}, fields);
		// rule: the clone owns copies of the field arrays
		Authors c = (Authors)a.clone();
		assertNotSame(a.authorFields[0], c.authorFields[0]);
		assertEquals("Ann", c.authorFields[0][0]);
	}

	@Test
	public void noAuthorsGivesEmptyArrays() {
		// With no author child, the count is 0 and row 5 is still an empty array, not null.
		Authors a = new Authors();
		a.parseAuthors(new PsXmlNode("authors"));
		assertEquals(0, a.authorCount);
		assertEquals(0, a.authorFields[5].length);
	}
}
