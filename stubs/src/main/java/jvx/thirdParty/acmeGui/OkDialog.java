package jvx.thirdParty.acmeGui;

import java.awt.Frame;
import java.awt.Image;

/**
 * Replacement of outside code: stands for the notice dialog of the small AWT dialog package
 * jvx.thirdParty.acmeGui that the library was shipped with. A modal message beside an icon, with
 * one Ok button.
 */
public class OkDialog extends ButtonDialog {
	/** Modal box showing the icon (or null) and the message, closed by its Ok button (answer 1). */
	public OkDialog(Frame owner, Image icon, String message) {
		super(owner, "Notice", icon, message, new String[] {"Ok"});
	}
}
