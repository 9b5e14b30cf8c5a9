package jvx.numeric;

import java.io.Serializable;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
* Class PnConjugateGradient implements a minimization procedure to find a local minimum
* of a function primarily on the basis of conjugate gradients. The algorithm is described
* in Numerical Recipes chapter 10.6.
*/

public class PnConjugateGradient implements Serializable {
	protected static int		ITMAX = 500;
	protected static double	EPS = 1.0e-14;

	private int				m_iter;		// Count iterations.
	protected int				m_size;
	
	protected PnLinMin_Local	m_linmin = new PnLinMin_Local();
	protected PdVector 		m_g = new PdVector();
	protected PdVector		m_h = new PdVector();
	protected PdVector		m_xi = new PdVector();
	
	
	
/**
* Constructor
*/
public PnConjugateGradient () {
}

	/**
	* Conjugate Gradient algorithm from Numerical Recipe
	* @param p parameter vector from which the search is started. The final parameters are returned in p.
	* @param ftol function tolerance.
	* @param function function that is to be minimized. This function must implement eval(PdVector)
	* and evalGradient(PdVector, PdVector)
	* @return funtion value at minimum.
	*/
	public double  dfrprmn(PdVector p, double ftol, PnFunction function) {
		int  i, j, its;
		double  gg, dgg, gam, fp, fret;		
		m_iter = 0;
		// Initialization.
		if(p==null)	return 0;
		// Buffers are resized only when the length changes, so repeated calls on equal sizes reuse
		// them.
		if (m_size != p.getSize())
			setSize(p.getSize());
		function.evalGradient(p, m_xi);		// Initial gradient.
		fp = function.eval(p);				// Initial function value.
		for (i=0; i<m_size; i++) {
			// The starting direction is the steepest descent, the negative gradient, and it also
			// starts h.
			m_g.m_data[i] = -m_xi.m_data[i];
			m_xi.m_data[i] = m_h.m_data[i] = m_g.m_data[i];
		}
		// Loop over iterations.
		for (its=1; its<=ITMAX; its++) {
			m_iter = its;
			fret=m_linmin.dlinmin(ftol, p, m_xi, function);
			// If the function turned off evaluation during the line search, evaluation is switched
			// back on and the current value is returned.
			if(!function.isEvaluable()) {
				function.enableEvaluation(true);
				return fret;
			}
			// Relative stopping test; EPS keeps it meaningful when both values are near zero.
			if (2.0*Math.abs(fret-fp) <= ftol*(Math.abs(fret)+Math.abs(fp)+EPS))
				return fret;
			function.evalGradient(p, m_xi);	// evaluate Gradient again for next iteration.
			fp = function.eval(p);
			gg=dgg=0.0;
			for (j=0; j<m_size; j++) {
				gg += m_g.m_data[j]*m_g.m_data[j];
				// Polak-Ribiere numerator: m_g holds the negative old gradient, so (xi+g)·xi is
				// (new-old)·new.
				dgg += ( m_xi.m_data[j] + m_g.m_data[j] ) * m_xi.m_data[j];
			}
			if (gg == 0.0)			// Gradient is exactly zero.
				return fret;
			// For example gg=4 and dgg=1 give gam=0.25, so 0.25 of the previous direction is added
			// to the new steepest descent.
			gam = dgg/gg;
			for (j=0; j<m_size; j++) {
				m_g.m_data[j] = -m_xi.m_data[j];
				m_xi.m_data[j] = m_h.m_data[j] = m_g.m_data[j] + gam * m_h.m_data[j];
			}
		}
		PsDebug.warning("too many iterations = "+m_iter);
		// A return of -1 marks running out of iterations, not a function value.
		return -1.;
	}
	/**
* Has to be called before optimization if vector has a new length!
	* @param size dimension of vectors
*/
protected void	setSize(int size) {
	m_size	 = size;
	m_linmin.setDim(m_size);
	m_g.setSize(m_size);
	m_h.setSize(m_size);
	m_xi.setSize(m_size);
}
/**
* Get number of iterations from last optimization call. 
* @return  number of iterations.
*/
public int	getNumIterations () {
	return m_iter;
}
}
