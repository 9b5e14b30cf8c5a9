package jv.thirdParty.expr;

import java.util.Hashtable;

/**
 * Replacement of outside code: stands for the variable of the formula package jv.thirdParty.expr
 * that the library was built with. There is one variable for each name; formulas parsed after a
 * variable was made may use its name, and see the value last set.
 */
public class Variable extends Expr {
	/** All variables made so far, by name. */
	private static final Hashtable<String, Variable> m_variables = new Hashtable<String, Variable>();

	/** Name of the variable, as used in formulas. */
	final String m_name;
	/** Current value. */
	private double m_value;

	private Variable(String name) {
		m_name = name;
	}

	/** Returns the one variable of this name, made on the first call with the name. */
	public static synchronized Variable make(String name) {
		Variable var = m_variables.get(name);
		if (var == null) {
			var = new Variable(name);
			m_variables.put(name, var);
		}
		return var;
	}

	/** Variables made so far, looked up by the parser. */
	static synchronized Variable[] getVariables() {
		return m_variables.values().toArray(new Variable[m_variables.size()]);
	}

	/** Sets the value that every formula using this variable sees from now on. */
	public void setValue(double value) {
		m_value = value;
	}

	/** Current value of the variable. */
	public double getValue() {
		return m_value;
	}
}
