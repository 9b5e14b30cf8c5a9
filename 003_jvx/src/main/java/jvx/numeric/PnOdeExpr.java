package jvx.numeric;

import jv.object.PsDebug;
import jv.thirdParty.expr.Expr;
import jv.thirdParty.expr.Parser;
import jv.thirdParty.expr.Syntax_error;
import jv.thirdParty.expr.Variable;

/**
 * PnOdeExpr is an expression solver for ordinary differential equations (ODE).
 * The equation is specified via an expression pattern string.
 * The variables for solving the ODE: 
 * x independent variable, y function value, dy derivative 1, d2y derivative 2,
 * d3y derivative 3, d4y derivative 4.
 */
public class PnOdeExpr extends PnOde {

	/** Variable string used in equations. */
	public static final String[] m_defaultVariable = { "x", "y", "dy", "d2y", "d3y", "d4y"};

	/** Current equation. */
	protected Expr m_expr;
	
	protected String m_equation;

	protected Variable[] m_parm,	  // parameters if any
						 m_var;        // variables (e.g. x, y + derivatives). 


// Constructor

	/** 
	 * Constructor without equation
	 * -> you need to set equation by yourself if you want to use it.
	 */
	 public PnOdeExpr() {
		// Only the exact class runs init here; a subclass runs its own init at the end of its own
		// constructor, after its fields exist.
		if (this.getClass() == PnOdeExpr.class) {
			init();
		}
	}

// Methods 

	/** 
	 * Set order of ODE.
	 */
	public void setOrder(int order) {
		if (order == m_order) {
			return;
		}
		// The base class is told first, and m_order is then set here as well, so diffEquation
		// always works with the new order.
		super.setOrder(order);
		m_order = order;
	}

	/**
	 * Set equation for the ODE.
	 */
	public void setEquation(String equation) {
		// If parsing fails, m_expr is null, so the equation has no value until a new one parses.
		m_equation = new String(equation);
		try {
			// parse the string into an expression
			m_expr = Parser.parse(m_equation);
		} catch (Syntax_error se) {
			m_expr = null;
			PsDebug.warning("Syntax error parsing string eq = "+equation+"\n\tSyntax error: "+se);
		}
	}
	
	/**
	 * Create terminal variables for parameters.
	 */
	public void setEquation(String equation, String[] parm) {
		int nop;
		// With null parm the parameter variables from an earlier call stay in place.
		if (parm != null) {
			nop = parm.length;
			m_parm = new Variable[nop];
			for (int i=0; i<nop; i++) {
				m_parm[i] = Variable.make(parm[i]);
			}
		}
		setEquation(equation);
	}
	
	/**
	 * Evaluate the ODE as a first order system and store the derivatives in yPrime.
	 */
	public void diffEquation(double x, double[] y, double[] yPrime) {
		int i;
		// Variables are made by name, so setting them here gives the parsed expression its values;
		// this needs init to have run, and m_order must be at most 5 because only y through d4y
		// exist.
		m_var[0].setValue(x);
		for (i=0; i<m_order; i++) {
			m_var[i+1].setValue(y[i]);
		}
		// set derivative of y
		for (i=0; i<m_order-1; i++) {
			// Order n becomes a first order system: each lower derivative's rate is simply the
			// next entry of y, e.g. with order 2, yPrime[0]=y[1].
			yPrime[i] = y[i+1];
		}
		// set highest value, NaN while no equation has been parsed
		yPrime[m_order-1] = m_expr==null ? Double.NaN : m_expr.getValue();
	}

// I/O

	/** Called by standard constructors: assign fields default values.
	 */
	public void init() {
		super.init();
		m_var = new Variable[m_defaultVariable.length];
		int size = m_defaultVariable.length;
		for (int i=0; i<size; i++) {
			m_var[i] = Variable.make(m_defaultVariable[i]);
		}
	}

}
