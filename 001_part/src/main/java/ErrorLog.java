/**
 * Log of problems found while reading the model records.
 */
public final class ErrorLog {

	/** Prints the message to standard error. */
	public static void log(String message) {
		// Nothing is kept or thrown; each message becomes one line on standard error.
		System.err.println(message);
	}
}
