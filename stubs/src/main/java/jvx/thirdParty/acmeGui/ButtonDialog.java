package jvx.thirdParty.acmeGui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Replacement of outside code: stands for the button dialog of the small AWT dialog package
 * jvx.thirdParty.acmeGui that the library was shipped with. A modal dialog showing an optional icon,
 * a message and a row of buttons: show() blocks until a button or the window's close box closes it,
 * and getAnswer() tells which button was pressed.
 */
public class ButtonDialog extends Dialog {
	/** Longest line of a message before it is broken at a space. */
	private static final int MAX_LINE = 60;

	/** Number of the button pressed, 1 for the first; 0 while none was pressed. */
	protected int m_answer = 0;

	/** Modal dialog with an icon (or null), the message and one button for each label, first = answer 1. */
	protected ButtonDialog(Frame owner, String title, Image icon, String message, String[] labels) {
		super(owner, title, true);
		setLayout(new BorderLayout(10, 10));
		if (icon != null) {
			add(new IconCanvas(icon), BorderLayout.WEST);
		}
		add(messagePanel(message), BorderLayout.CENTER);
		Panel buttons = new Panel(new FlowLayout(FlowLayout.CENTER));
		for (int i=0; i<labels.length; i++) {
			final int answer = i+1;
			Button button = new Button(labels[i]);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					m_answer = answer;
					dispose();
				}
			});
			buttons.add(button);
		}
		add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				dispose();
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	/** Number of the button that closed the dialog, 1 for the first (yes) button, 0 if none. */
	public int getAnswer() {
		return m_answer;
	}

	/** The message as labels, one for each line, long lines broken at spaces. */
	static Panel messagePanel(String message) {
		Panel panel = new Panel(new GridLayout(0, 1));
		String[] paragraphs = message.split("\n");
		for (int p=0; p<paragraphs.length; p++) {
			String rest = paragraphs[p];
			while (rest.length() > MAX_LINE) {
				int cut = rest.lastIndexOf(' ', MAX_LINE);
				if (cut <= 0) {
					cut = MAX_LINE;
				}
				panel.add(new Label(rest.substring(0, cut)));
				rest = rest.substring(cut).trim();
			}
			panel.add(new Label(rest));
		}
		return panel;
	}

	/** Shows an image at its own size. */
	private static final class IconCanvas extends Canvas {
		private final Image m_image;

		IconCanvas(Image image) {
			m_image = image;
		}

		/** Size of the image with a small margin. */
		public Dimension getPreferredSize() {
			int w = Math.max(m_image.getWidth(this), 0);
			int h = Math.max(m_image.getHeight(this), 0);
			return new Dimension(w+10, h+10);
		}

		/** Draws the image. */
		public void paint(Graphics g) {
			g.drawImage(m_image, 5, 5, this);
		}
	}
}
