package jv.object;

/**
 * Messages for the user: plain messages go to standard output, warnings and errors to standard
 * error, each with the name of the object that sent it when one is given.
 */
public class PsDebug {
	/** Print a message. */
	public static void message(String text) {
		System.out.println(text);
	}
	/** Print a warning. */
	public static void warning(String text) {
		System.err.println("Warning: "+text);
	}
	/** Print a warning sent by the given object. */
	public static void warning(String text, Object sender) {
		// Goes through warning(String), so the "Warning: " prefix comes before the sender's name.
		warning(senderName(sender)+text);
	}
	/** Print a warning about the given exception. */
	public static void warning(Exception e, String text) {
		warning(text+": "+e);
	}
	/** Print an error. */
	public static void error(String text) {
		System.err.println("Error: "+text);
	}
	/** Print an error sent by the given object. */
	public static void error(String text, Object sender) {
		error(senderName(sender)+text);
	}
	/**
	 * Prefix of a message: empty for no sender, otherwise the simple class name, as in "PsObject:
	 * ".
	 */
	private static String senderName(Object sender) {
		if (sender == null)
			return "";
		return sender.getClass().getSimpleName()+": ";
	}
}
