/*
 * Tests how PsSubmission reads its submission history from XML, writes it back, and edits it in
 * its info panel. model builds an XML tree with n submission entries. The XML tests load it with
 * setXml, change the arrays, write it with getXml and read it into a fresh object. The panel tests
 * find the shown PsSubmission_IP window, then press its buttons by message key and fire item
 * events on the index choice, as a user would.
 */
package jvx.rsrc;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import jv.object.PsConfig;
import jv.rsrc.PsXmlNode;
import jv.rsrc.PsXmlSrc;
import org.junit.After;
import org.junit.Test;

/** The submission history read from and written into the model's XML, and edited in its info panel. */
public class PsSubmissionTest {
	@After
	public void disposeWindows() {
		// Disposing every panel after each test keeps show from returning a panel left showing by
		// an earlier test.
		for (Window w : Window.getWindows())
			if (w instanceof PsSubmission_IP)
				w.dispose();
	}

	/** A model whose history holds n submissions with ids S1, S2, ... */
	private static PsXmlSrc model(int n) {
		PsXmlSrc src = new PsXmlSrc();
		src.root = new PsXmlNode("model");
		PsXmlNode history = src.root.addChild("submissions");
		for (int i=1; i<=n; i++) {
			PsXmlNode sub = history.addChild("submission");
			sub.addChild("submissionid", "S"+i);
			// The day is built as "0"+i, so it reads as a two-digit day only for i up to 9.
			sub.addChild("submissiondate", "2004-01-0"+i);
			PsXmlNode review = sub.addChild("review");
			review.setAttribute("rating", "accept");
			review.addChild("reviewerid", "R"+i);
			review.addChild("reviewdate", "2004-02-01");
			review.addChild("reviewcomment", "ok");
		}
		return src;
	}

	/** The info panel shown by showInfoPanel. */
	private static PsSubmission_IP show(PsSubmission sub) {
		sub.showInfoPanel(true, null);
		for (Window w : Window.getWindows())
			if (w instanceof PsSubmission_IP && w.isShowing())
				return (PsSubmission_IP)w;
		// Failing here gives a clear message instead of a NullPointerException in the caller.
		throw new AssertionError("no panel shown");
	}

	private static Button button(Container c, String label) {
		for (Component k : c.getComponents()) {
			// A depth-first search through nested containers; press gets null and throws if no
			// button has the label.
			if (k instanceof Button && label.equals(((Button)k).getLabel()))
				return (Button)k;
			if (k instanceof Container && button((Container)k, label) != null)
				return button((Container)k, label);
		}
		return null;
	}

	private static void press(PsSubmission_IP p, String key) {
		// Buttons are found by the text PsConfig gives for the key, so the test follows the
		// configured label.
		Button b = button(p, PsConfig.getMessage(key));
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	private static void choose(PsSubmission_IP p, int index) {
		// In AWT, a select call fires no ItemEvent, so the event is dispatched by hand to reach
		// the panel's listener.
		p.m_cSubmissionIndex.select(index);
		p.m_cSubmissionIndex.dispatchEvent(new ItemEvent(p.m_cSubmissionIndex, ItemEvent.ITEM_STATE_CHANGED,
			p.m_cSubmissionIndex.getItem(index), ItemEvent.SELECTED));
	}

	@Test
	public void readChangeWriteReadGivesTheChange() {
		PsSubmission sub = new PsSubmission();
		sub.setXml(model(7));
		// The model holds seven entries, but only the first five are expected to be read.
		assertEquals(5, sub.m_numSubmissions);
		assertEquals("S5", sub.m_submissionId[4]);
		sub.m_reviewComment[1] = "changed";
		PsSubmission back = new PsSubmission();
		back.setXml(sub.getXml());
		assertEquals(5, back.m_numSubmissions);
		assertEquals("changed", back.m_reviewComment[1]);
		assertEquals("accept", back.m_rating[4]);
		assertEquals("R3", back.m_reviewerId[2]);
	}

	@Test
	public void panelSwitchesSubmitsPackedAndClears() {
		PsSubmission sub = new PsSubmission();
		sub.setXml(model(1));
		PsSubmission_IP p = show(sub);
		assertEquals("S1", p.m_tSubmissionId.getText());
		// Index 2 is past the single stored entry, so slot 1 stays empty.
		choose(p, 2);
		p.m_tSubmissionId.setText("S3");
		p.m_tSubmissionDate.setText("2005-03-03");
		p.m_cRating.select("revise");
		choose(p, 0);
		assertEquals("S1", p.m_tSubmissionId.getText());
		choose(p, 2);
		assertEquals("S3", p.m_tSubmissionId.getText());
		press(p, "bSubmit");
		// slot 2 has no date and is dropped: slot 3 becomes the second entry
		assertEquals(2, sub.m_numSubmissions);
		assertEquals("S3", sub.m_submissionId[1]);
		assertEquals("revise", sub.m_rating[1]);
		p = show(sub);
		press(p, "bClear");
		assertEquals("", p.m_tSubmissionId.getText());
		// Clear resets the fields and the rating to pending, but the stored history keeps both
		// entries.
		assertEquals("pending", p.m_cRating.getSelectedItem());
		assertEquals(2, sub.m_numSubmissions);
	}

	@Test
	public void submitWithoutHistoryStoresTheFields() {
		PsSubmission sub = new PsSubmission();
		// Without setXml the history is empty, so Submit stores the typed fields as the first
		// entry.
		PsSubmission_IP p = show(sub);
		p.m_tSubmissionId.setText("S9");
		p.m_tSubmissionDate.setText("2006-01-01");
		press(p, "bSubmit");
		assertEquals(1, sub.m_numSubmissions);
		PsSubmission back = new PsSubmission();
		back.setXml(sub.getXml());
		assertEquals("S9", back.m_submissionId[0]);
	}
}
