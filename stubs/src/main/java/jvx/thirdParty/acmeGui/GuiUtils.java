package jvx.thirdParty.acmeGui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Replacement of outside code: stands for the helpers of the small AWT dialog package
 * jvx.thirdParty.acmeGui that the library was shipped with; here only the notice icon.
 */
public class GuiUtils {
	/** Size of the notice icon in pixels. */
	private static final int ICON_SIZE = 32;

	/** A small notice icon, a white "i" on a blue disc, lettered in the component's font if it has one. */
	public static Image noticeIcon(Component comp) {
		BufferedImage image = new BufferedImage(ICON_SIZE, ICON_SIZE, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(40, 90, 200));
		g.fillOval(1, 1, ICON_SIZE-2, ICON_SIZE-2);
		Font font = comp.getFont();
		if (font == null) {
			font = new Font("SansSerif", Font.PLAIN, 12);
		}
		g.setFont(font.deriveFont(Font.BOLD, ICON_SIZE*0.7f));
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.white);
		g.drawString("i", (ICON_SIZE-fm.stringWidth("i"))/2, (ICON_SIZE+fm.getAscent()-fm.getDescent())/2);
		g.dispose();
		return image;
	}
}
