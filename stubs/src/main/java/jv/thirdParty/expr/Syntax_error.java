package jv.thirdParty.expr;

/**
 * Replacement of outside code: stands for the syntax error of the formula package jv.thirdParty.expr
 * that the library was built with. Its message says what is wrong with the formula.
 */
public class Syntax_error extends Exception {
	/** Error whose message says what is wrong with the formula. */
	public Syntax_error(String message) {
		super(message);
	}
}
