package jv.object;

import java.awt.Font;
import java.awt.Frame;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Configuration of the running program: its viewer and frame, fonts, version and the texts of the
 * user interface, read from the resource messages.properties beside this class.
 */
public class PsConfig {
	/** Index of the plain text font in getFont. */
	public static final int		FONT_TEXT		= 0;
	/** Index of the header font in getFont. */
	public static final int		FONT_HEADER		= 3;
	/**
	 * The order matches the indices of getFont: 0 plain, 1 bold, 2 italic, and 3 header, the
	 * FONT_HEADER index.
	 */
	private static final Font []	m_font = {
		new Font("Dialog", Font.PLAIN, 12), new Font("Dialog", Font.BOLD, 12),
		new Font("Dialog", Font.ITALIC, 12), new Font("Dialog", Font.BOLD, 14) };
	private static Properties		m_messages;
	private static PsViewerIf		m_viewer;
	private static Frame			m_frame;

	/** Register the viewer and its frame. */
	public static void init(PsViewerIf viewer, Frame frame) {
		m_viewer = viewer;
		m_frame = frame;
	}
	/** Viewer of the running program, or null when none is registered. */
	public static PsViewerIf getViewer() {
		return m_viewer;
	}
	/** Main frame of the running program, or null when none is registered. */
	public static Frame getFrame() {
		return m_frame;
	}
	/** Font of the given index: 0 plain, 1 bold, 2 italic, 3 header. */
	public static Font getFont(int type) {
		// An index outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return m_font[type];
	}
	/** Version of the library. */
	public static String getVersion() {
		return getMessage("Version");
	}
	/** Authors of the library. */
	public static String getAuthors() {
		return getMessage("Authors");
	}
	/** Text of the user interface for the given key; the key itself when it has no text. */
	public static synchronized String getMessage(String key) {
		// Read once, on the first request. The method is synchronized, so concurrent first calls
		// load the file only once.
		if (m_messages == null) {
			m_messages = new Properties();
			// A missing resource gives a null stream, and load then throws the caught
			// NullPointerException. The table stays empty, so every key is returned as itself.
			try (InputStream in = PsConfig.class.getResourceAsStream("messages.properties")) {
				m_messages.load(in);
			} catch (IOException | NullPointerException e) {
				PsDebug.warning("could not read messages.properties: "+e);
			}
		}
		// Without a text, the key itself is shown, such as "bOk" on a button.
		return m_messages.getProperty(key, key);
	}
}
