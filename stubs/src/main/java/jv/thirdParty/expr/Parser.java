package jv.thirdParty.expr;

import java.util.ArrayList;
import java.util.Set;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.ValidationResult;
import net.objecthunter.exp4j.operator.Operator;

/**
 * Replacement of outside code: stands for the parser of the formula package jv.thirdParty.expr that
 * the library was built with. The parsing and evaluation are handed on to the library exp4j
 * (net.objecthunter:exp4j). A formula may use the variables made with {@link Variable#make(String)}
 * before it is parsed, numbers, + - * / ^ %, parentheses and exp4j's functions (sin, cos, exp, sqrt, ...).
 */
public class Parser {
	/**
	 * Division in Java's double arithmetic: dividing by zero gives Infinity or NaN, as a formula
	 * evaluated in Java would, where exp4j's own division throws an exception.
	 */
	private static final Operator m_divide = new Operator("/", 2, true, Operator.PRECEDENCE_DIVISION) {
		public double apply(double... args) {
			return args[0] / args[1];
		}
	};

	/** Parses the formula over the variables made so far; throws Syntax_error saying what is wrong. */
	public static Expr parse(String formula) throws Syntax_error {
		Variable[] known = Variable.getVariables();
		Expression expression;
		try {
			ExpressionBuilder builder = new ExpressionBuilder(formula).operator(m_divide);
			for (int i=0; i<known.length; i++) {
				builder.variable(known[i].m_name);
			}
			expression = builder.build();
		} catch (RuntimeException e) {
			// exp4j reports unknown names, empty formulas and unbalanced parentheses this way.
			String reason = e.getMessage() != null ? e.getMessage() : "unbalanced parentheses or misplaced token";
			throw new Syntax_error("cannot parse \""+formula+"\": "+reason);
		}
		ValidationResult result = expression.validate(false);
		if (!result.isValid()) {
			throw new Syntax_error("cannot parse \""+formula+"\": "+String.join(", ", result.getErrors()));
		}
		// Keep the variables that the formula uses; exp4j's constants (e, pi) are among its
		// names too, and stay constants unless a variable of that name was made.
		Set<String> names = expression.getVariableNames();
		ArrayList<Variable> used = new ArrayList<Variable>();
		for (int i=0; i<known.length; i++) {
			if (names.contains(known[i].m_name)) {
				used.add(known[i]);
			}
		}
		return new Formula(expression, used.toArray(new Variable[used.size()]));
	}

	/** A parsed formula: the exp4j expression and the variables it uses. */
	private static final class Formula extends Expr {
		private final Expression m_expression;
		private final Variable[] m_used;

		Formula(Expression expression, Variable[] used) {
			m_expression = expression;
			m_used = used;
		}

		/** Value of the formula with the current values of its variables. */
		public double getValue() {
			for (int i=0; i<m_used.length; i++) {
				m_expression.setVariable(m_used[i].m_name, m_used[i].getValue());
			}
			return m_expression.evaluate();
		}
	}
}
