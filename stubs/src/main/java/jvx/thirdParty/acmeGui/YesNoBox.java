package jvx.thirdParty.acmeGui;

import java.awt.Frame;

/**
 * Replacement of outside code: stands for the yes/no box of the small AWT dialog package
 * jvx.thirdParty.acmeGui that the library was shipped with. A modal question with the buttons Yes
 * (answer 1) and No (answer 2).
 */
public class YesNoBox extends ButtonDialog {
	/** Modal box asking the question, with Yes (answer 1) and No (answer 2). */
	public YesNoBox(Frame owner, String title, String question) {
		super(owner, title, null, question, new String[] {"Yes", "No"});
	}
}
