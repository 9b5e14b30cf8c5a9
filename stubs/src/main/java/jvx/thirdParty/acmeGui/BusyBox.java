package jvx.thirdParty.acmeGui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Replacement of outside code: stands for the busy box of the small AWT dialog package
 * jvx.thirdParty.acmeGui that the library was shipped with. A box that is not modal, so show()
 * returns at once; it tells the user that a long computation runs, until done() closes it.
 */
public class BusyBox extends Dialog {
	/** Box titled and labelled with the title, e.g. the name of the computation. */
	public BusyBox(Frame owner, String title) {
		super(owner, title, false);
		add(new Label(title+" ...", Label.CENTER));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	/** Closes the box when the computation is done. */
	public void done() {
		dispose();
	}
}
