package jvx.thirdParty.acmeGui;

import java.awt.Frame;

/**
 * Replacement of outside code: stands for the error box of the small AWT dialog package
 * jvx.thirdParty.acmeGui that the library was shipped with. A modal message with one Ok button.
 */
public class ErrorBox extends ButtonDialog {
	/** Modal box telling the error message, closed by its Ok button (answer 1). */
	public ErrorBox(Frame owner, String title, String message) {
		super(owner, title, null, message, new String[] {"Ok"});
	}
}
