package jvx.numeric;

import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;

/** 
 * Any function that maps a vector to a double.
 * 
 */
public abstract class PnFunction extends PsObject {
	
	/**
	 * True by default; subclasses or callers may turn evaluation off with enableEvaluation.
	 */
	protected boolean		m_bEvaluable;	// flag whether function can be evaluated.
	
	public PnFunction() {
		m_bEvaluable = true;
	}
		
	/**
	 * Evaluate function at location coord.
	 */
	public abstract double eval(PdVector coord);

	/**
	 * Evaluate gradient of function at location coord.
	 */
	public abstract PdVector evalGradient(PdVector coord, PdVector gradient);

	/**
	 * Evaluate hessian of function.
	 */
	public abstract PdMatrix evalHessian(PdMatrix hessian);

	/**
	 * Get number of variables of function.
	 */
	public abstract int getNumOfVariables();
	
	/**
	 * Query whether function can be evaluated.
	 */
	public boolean isEvaluable() {
		return m_bEvaluable;
	}
	
	/**
	 * Enable or disable evaluation of function.
	 */
	public void enableEvaluation(boolean flag) {
		m_bEvaluable = flag;
	}
}
