package jv.thirdParty.expr;

/**
 * Replacement of outside code: stands for the expression of the formula package jv.thirdParty.expr
 * that the library was built with. An Expr is a parsed formula or a single {@link Variable}; its
 * value is computed from the current values of the variables.
 */
public abstract class Expr {
	/** Value of the expression with the current values of its variables. */
	public abstract double getValue();
}
