package jv.function;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.thirdParty.expr.Expr;
import jv.thirdParty.expr.Parser;
import jv.thirdParty.expr.Syntax_error;
import jv.thirdParty.expr.Variable;

/**
 * Vector of functions, each a formula in the same variables, named u, v, w and then u3, u4, ...
 * by their position. Formulas are parsed with jv.thirdParty.expr; a formula that does not parse
 * keeps the previous one. The info panel PuFunction_IP edits the formulas.
 */
public class PuFunction extends PsObject {
	/** Names of the first variables; further ones are named u3, u4, ... */
	private static final String []	VARIABLE_NAMES = {"u", "v", "w"};
	/** Formulas as given, one for each function. */
	protected String []			m_expression;
	/** Parsed formulas, one for each function. */
	protected Expr []			m_expr;
	/** Variables of the formulas. */
	protected Variable []		m_variable;

	/** Create one function of three variables u, v, w, the formula 0. */
	public PuFunction() {
		super("Function");
		m_expression = new String[] {"0"};
		m_expr = new Expr[1];
		// Setting the variables parses the formulas, which fills m_expr[0]. m_expr must therefore
		// have its size already.
		setNumVariables(3);
	}
	/** Number of functions. */
	public int getNumFunctions() {
		return m_expression.length;
	}
	/** Set the number of functions; new functions get the formula 0. */
	public void setNumFunctions(int num) {
		// A smaller num drops the last functions. A negative num throws
		// NegativeArraySizeException.
		String [] expression = new String[num];
		Expr [] expr = new Expr[num];
		for (int i=0; i<num; i++) {
			expression[i] = i < m_expression.length ? m_expression[i] : "0";
			// Kept functions keep their parsed formula; only new ones parse "0".
			expr[i] = i < m_expr.length ? m_expr[i] : parse(expression[i]);
		}
		m_expression = expression;
		m_expr = expr;
	}
	/** Number of variables. */
	public int getNumVariables() {
		return m_variable.length;
	}
	/** Set the number of variables and parse the formulas anew. */
	public void setNumVariables(int num) {
		m_variable = new Variable[num];
		for (int i=0; i<num; i++)
			m_variable[i] = Variable.make(getVariableName(i));
		// A formula that no longer parses gets null, and eval then returns false.
		for (int i=0; i<m_expression.length; i++)
			m_expr[i] = parse(m_expression[i]);
	}
	/** Name of the variable at the given position: u, v, w, then u3, u4, ... */
	public String getVariableName(int ind) {
		// Index 0 gives u, 2 gives w, 3 gives u3, 4 gives u4.
		return ind < VARIABLE_NAMES.length ? VARIABLE_NAMES[ind] : "u"+ind;
	}
	/** Formula of the function at the given position. */
	public String getExpression(int ind) {
		return m_expression[ind];
	}
	/** Set the formula of the function at the given position; false, keeping the old one, when it does not parse. */
	public boolean setExpression(String expression, int ind) {
		// Parsing first leaves both arrays unchanged when the formula fails.
		Expr expr = parse(expression);
		if (expr == null)
			return false;
		m_expression[ind] = expression;
		m_expr[ind] = expr;
		return true;
	}
	/** Values of all functions at the given values of the variables; false when a formula is missing. */
	public boolean eval(double [] value, double [] var) {
		// The lock is the class, so evaluations of different PuFunction objects also wait for each
		// other.
		synchronized (PuFunction.class) {
			// The variables are shared by name with every formula, so setting and evaluating
			// must not interleave with another evaluation.
			int numVar = Math.min(var.length, m_variable.length);
			for (int i=0; i<numVar; i++)
				m_variable[i].setValue(var[i]);
			boolean ok = true;
			int numFunc = Math.min(value.length, m_expr.length);
			for (int i=0; i<numFunc; i++) {
				// A missing formula leaves its entry in value as it was.
				if (m_expr[i] == null) {
					ok = false;
					continue;
				}
				value[i] = m_expr[i].getValue();
			}
			return ok;
		}
	}
	/** Value of the first function with the first variable set to x. */
	public double eval(double x) {
		double [] value = new double[1];
		// The result flag is ignored; a missing first formula gives 0.
		eval(value, new double[] {x});
		return value[0];
	}
	/** Parsed formula, or null with a warning when it does not parse. */
	private Expr parse(String expression) {
		try {
			return Parser.parse(expression);
		} catch (Syntax_error e) {
			PsDebug.warning(e.getMessage(), this);
			return null;
		}
	}
}
