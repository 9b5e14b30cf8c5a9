package jvx.numeric;

import java.io.Serializable;

import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * Line minimisation with derivatives, as in Numerical Recipes chapter 10.3 and 10.6 (mnbrak, dbrent,
 * dlinmin): the minimum of a function along a line is bracketed and then located by Brent's method
 * using the derivative along the line.
 */
public class PnLinMin_Local implements Serializable {
	/**
	 * GOLD is the default magnification of successive bracket intervals. GLIMIT is the largest
	 * magnification allowed for a parabolic step.
	 */
	protected static final double	GOLD = 1.618034;
	protected static final double	GLIMIT = 100.;
	/**
	 * TINY keeps the parabola's denominator nonzero when q equals r.
	 */
	protected static final double	TINY = 1.0e-20;
	protected static final int		ITMAX = 100;
	/**
	 * ZEPS is an absolute tolerance, so the stopping test still works when the minimum lies at
	 * parameter 0.
	 */
	protected static final double	ZEPS = 1.0e-10;

	/**
	 * This is compared with the size of p in dlinmin, and the work vectors are resized when it
	 * differs.
	 */
	protected int			m_dim;
	/** Start point and direction of the current line. */
	protected PdVector		m_pcom = new PdVector();
	protected PdVector		m_xicom = new PdVector();
	/** Point on the line, and the gradient there. */
	protected PdVector		m_xt = new PdVector();
	protected PdVector		m_df = new PdVector();
	/** Function being minimised along the line. */
	protected transient PnFunction	m_func;
	/** Bracket found by mnbrak. */
	private double			m_ax, m_bx, m_cx;

	/** Set the number of variables of the functions to be minimised. */
	public void setDim(int dim) {
		m_dim = dim;
		m_pcom.setSize(dim);
		m_xicom.setSize(dim);
		m_xt.setSize(dim);
		m_df.setSize(dim);
	}

	/**
	 * Minimise the function along the line through p in direction xi. On return p is the point of the
	 * minimum, xi the displacement from the old p to it, and the function value there is returned.
	 * @param ftol relative tolerance of the position of the minimum along the line
	 */
	public double dlinmin(double ftol, PdVector p, PdVector xi, PnFunction f) {
		if (m_dim != p.getSize())
			setDim(p.getSize());
		m_func = f;
		for (int j=0; j<m_dim; j++) {
			m_pcom.m_data[j] = p.m_data[j];
			m_xicom.m_data[j] = xi.m_data[j];
		}
		// The bracket search starts at parameters 0 and 1, that is, at p itself and at p+xi.
		mnbrak(0., 1.);
		double[] xmin = new double[1];
		double fret = dbrent(m_ax, m_bx, m_cx, ftol, xmin);
		for (int j=0; j<m_dim; j++) {
			// xi is scaled to the actual displacement. For example, xmin 0.5 halves xi, and p
			// moves by that.
			xi.m_data[j] *= xmin[0];
			p.m_data[j] += xi.m_data[j];
		}
		// The function is released after use, and the field is transient, so it is never
		// serialised.
		m_func = null;
		return fret;
	}

	/** Function value at parameter x of the line. */
	private double f1dim(double x) {
		for (int j=0; j<m_dim; j++)
			m_xt.m_data[j] = m_pcom.m_data[j] + x*m_xicom.m_data[j];
		return m_func.eval(m_xt);
	}

	/** Derivative along the line at parameter x: the gradient there times the direction. */
	private double df1dim(double x) {
		for (int j=0; j<m_dim; j++)
			m_xt.m_data[j] = m_pcom.m_data[j] + x*m_xicom.m_data[j];
		PdVector grad = m_func.evalGradient(m_xt, m_df);
		double df = 0.;
		for (int j=0; j<m_dim; j++)
			df += grad.m_data[j]*m_xicom.m_data[j];
		return df;
	}

	/** |a| with the sign of b. */
	private static double sign(double a, double b) {
		return b >= 0. ? Math.abs(a) : -Math.abs(a);
	}

	/**
	 * Bracket a minimum of f1dim starting from the parameters ax and bx: sets m_ax, m_bx, m_cx with
	 * m_bx between the others and f1dim(m_bx) below both ends.
	 */
	private void mnbrak(double ax, double bx) {
		double fa = f1dim(ax);
		double fb = f1dim(bx);
		double tmp;
		// The values are swapped so that the search runs downhill from ax towards bx.
		if (fb > fa) {
			tmp = ax; ax = bx; bx = tmp;
			tmp = fa; fa = fb; fb = tmp;
		}
		double cx = bx + GOLD*(bx-ax);
		double fc = f1dim(cx);
		double fu, u;
		// The loop ends once fc is no longer below fb, which means the minimum is bracketed.
		while (fb > fc) {
			double r = (bx-ax)*(fb-fc);
			double q = (bx-cx)*(fb-fa);
			// u is the minimum of the parabola through a, b and c.
			u = bx - ((bx-cx)*q - (bx-ax)*r)/(2.*sign(Math.max(Math.abs(q-r), TINY), q-r));
			// ulim is the farthest a parabolic step may go beyond c.
			double ulim = bx + GLIMIT*(cx-bx);
			if ((bx-u)*(u-cx) > 0.) {
				// Parabolic u between b and c.
				fu = f1dim(u);
				if (fu < fc) {
					ax = bx; bx = u;
					// Each break leaves a valid bracket and skips the shift at the end of the
					// loop.
					break;
				} else if (fu > fb) {
					cx = u;
					break;
				}
				// The parabolic point was of no use, so fall back to the default magnification.
				u = cx + GOLD*(cx-bx);
				fu = f1dim(u);
			} else if ((cx-u)*(u-ulim) > 0.) {
				// Parabolic u between c and its allowed limit.
				fu = f1dim(u);
				if (fu < fc) {
					bx = cx; cx = u; u = cx + GOLD*(cx-bx);
					fb = fc; fc = fu; fu = f1dim(u);
				}
			} else if ((u-ulim)*(ulim-cx) >= 0.) {
				u = ulim;
				fu = f1dim(u);
			} else {
				u = cx + GOLD*(cx-bx);
				fu = f1dim(u);
			}
			ax = bx; bx = cx; cx = u;
			fa = fb; fb = fc; fc = fu;
		}
		m_ax = ax; m_bx = bx; m_cx = cx;
	}

	/**
	 * Brent's method with derivatives: the minimum of f1dim in the bracket ax, bx, cx to the relative
	 * precision tol. Its parameter is stored in xmin[0] and its value returned.
	 */
	private double dbrent(double ax, double bx, double cx, double tol, double[] xmin) {
		double a = Math.min(ax, cx);
		double b = Math.max(ax, cx);
		double x, w, v, u, fx, fw, fv, fu, dx, dw, dv, du;
		double d = 0., e = 0.;
		// x is the best point so far, w the second best, and v the previous w.
		x = w = v = bx;
		fw = fv = fx = f1dim(x);
		dw = dv = dx = df1dim(x);
		for (int iter=0; iter<ITMAX; iter++) {
			double xm = 0.5*(a+b);
			double tol1 = tol*Math.abs(x) + ZEPS;
			double tol2 = 2.*tol1;
			// Stop once the bracket lies within tol2 of x.
			if (Math.abs(x-xm) <= (tol2-0.5*(b-a))) {
				xmin[0] = x;
				return fx;
			}
			boolean bisect = true;
			if (Math.abs(e) > tol1) {
				// Secant steps from the derivatives at w and v; take one that stays in the bracket
				// and goes downhill.
				double d1 = 2.*(b-a);
				double d2 = d1;
				if (dw != dx)
					d1 = (w-x)*dx/(dx-dw);
				if (dv != dx)
					d2 = (v-x)*dx/(dx-dv);
				double u1 = x+d1;
				double u2 = x+d2;
				boolean ok1 = (a-u1)*(u1-b) > 0. && dx*d1 <= 0.;
				boolean ok2 = (a-u2)*(u2-b) > 0. && dx*d2 <= 0.;
				double olde = e;
				// The step is accepted only if it is at most half the step before last. Otherwise
				// bisect, so the steps keep shrinking.
				e = d;
				if (ok1 || ok2) {
					if (ok1 && ok2)
						d = (Math.abs(d1) < Math.abs(d2) ? d1 : d2);
					else if (ok1)
						d = d1;
					else
						d = d2;
					if (Math.abs(d) <= Math.abs(0.5*olde)) {
						bisect = false;
						u = x+d;
						// Keep u at least tol2 away from the bracket ends.
						if (u-a < tol2 || b-u < tol2)
							d = sign(tol1, xm-x);
					}
				}
			}
			if (bisect) {
				// Bisect the segment on the downhill side given by the sign of the derivative.
				e = (dx >= 0. ? a-x : b-x);
				d = 0.5*e;
			}
			if (Math.abs(d) >= tol1) {
				u = x+d;
				fu = f1dim(u);
			} else {
				u = x+sign(tol1, d);
				fu = f1dim(u);
				// A minimal step that goes uphill ends the search.
				if (fu > fx) {
					xmin[0] = x;
					return fx;
				}
			}
			du = df1dim(u);
			if (fu <= fx) {
				// u is the new best point, and the bracket shrinks to the side of x that contains
				// u.
				if (u >= x) a = x; else b = x;
				v = w; fv = fw; dv = dw;
				w = x; fw = fx; dw = dx;
				x = u; fx = fu; dx = du;
			} else {
				if (u < x) a = u; else b = u;
				if (fu <= fw || w == x) {
					v = w; fv = fw; dv = dw;
					w = u; fw = fu; dw = du;
				} else if (fu < fv || v == x || v == w) {
					v = u; fv = fu; dv = du;
				}
			}
		}
		// After ITMAX iterations the best point found so far is returned anyway.
		PsDebug.warning("too many iterations in line minimisation");
		xmin[0] = x;
		return fx;
	}
}
