package jvx.numeric;

import jv.function.PuFunction;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

public class PnRootFinder {
	 
	/**
	 * Find a point between vA and vB where the function attains the given value, by bisection.
	 */
	public static double[] findValue(PuFunction function, double[] vA, double[] vB, double value) {
		int i;
		double dotA, dotB;
		int nop = vA.length;
		if (nop == 0) {
			PsDebug.warning("vertex dimension is zero, returning first vertex");
			// On bad input the first vertex itself is returned, not a copy, so callers must not
			// change the result if they still use vA.
			return vA;
		}
		if (vB.length != nop) {
			PsDebug.warning("vertices have different dimension, returning first vertex");
			return vA;
		}
		double[] temp = new double[1];
		// Evaluate function at both end points
		function.eval(temp, vA);
		dotA = temp[0] - value;
		if (Math.abs(dotA) < 1e-10) {  // in fact curve hits root
			return (double[])vA.clone();
		}
		function.eval(temp, vB);
		dotB = temp[0] - value;
		if (Math.abs(dotB) < 1e-10) {
			return (double[])vB.clone();
		}
		// The ends must straddle the value; an exact hit at either end was already returned above.
		if (dotA * dotB > 0f) {
			PsDebug.warning("differences between the points function values and the\n" +
							"\tgiven value have same sign, returning first vertex");
			return vA;
		}
		// Do binary search along curve to find zero points of function
		double[] vL = (double[])vA.clone();
		double[] vR = (double[])vB.clone();
		double[] vM = new double[nop];
		// The loop ends when |f(vM)-value| < 1e-10, or after 100 halvings, by when the ends have met
		// at the crossing of a function that jumps or is too steep to get that close.
		for (int iter=0; iter<100; iter++) {  // Do some basic bisection 
			// Compute middle value Mk
			for (i=0; i<nop; i++) {
				vM[i] = (vL[i] + vR[i]) * 0.5;
			}
			function.eval(temp, vM);
			double dotM = temp[0] - value;
			// If distance is near zero, we found the point
			if (Math.abs(dotM) < 1e-10) {
				break;
			}
			// Keep the half whose ends still differ in sign relative to dotA.
			if (dotM*dotA < 0f) {
				dotB = dotM;
				for (i=0; i<nop; i++) {
					vR[i] = vM[i];
				}
			}
			else {
				dotA = dotM;
				for (i=0; i<nop; i++) { 
					vL[i] = vM[i];
				}
			}
		}
		// vM is a new array, never aliasing vA or vB.
		return vM;	
	}

	public static PdVector findRoots(PuFunction function, double leftX, double rightX,
							  int numSteps) {
		double tol=1e-12;
		double[] xl = new double[numSteps];
		double[] xh = new double[numSteps];
		// Intervals found are capped at numSteps, which matches the size of xl and xh.
		int nb = zbrak(function, leftX, rightX, numSteps, xl, xh, numSteps);
		PdVector roots = new PdVector(nb);
		for (int i=0; i<nb; i++) {
			// A failing zbrent puts xl[i]-1 into the vector instead of a root.
			roots.setEntry(i, zbrent(function, xl[i], xh[i], tol));
		}
		return(roots);
	}
	
	/**
	 * Find a root of the function bracketed by x1 and x2 up to tolerance tol.
	 * Returns x1-1 on failure.
	 */
	public static double zbrent(PuFunction function, double x1, double x2,
								double tol) {
		int iter;
		int ITMAX=100;  // Maximum allowed number of iterations.
		double EPS=3.0e-12;  //Machine floating-point precision.
		double a=x1;
		double b=x2;
		double c=0.0;
		double d=0.0;
		double e=0.0;
		double fa=function.eval(a), fb=function.eval(b);
		double fc=0.0,p=0.0,q=0.0,r=0.0,s=0.0,tol1=0.0,xm=0.0;
		
		// A zero at either end passes this check because the product is not positive.
		if (fb*fa > 0.0) {
			PsDebug.warning("root must be bracketed in initial interval.");
			// x1-1 is the failure sign; it lies outside the interval because b between x1 and x2
			// always comes back on success.
			return x1-1.0;
		}
		fc=fb;
		for (iter=0; iter<ITMAX; iter++) {
			// Keeps b and c on opposite sides of the root, so [b,c] always brackets it.
			if (fb*fc > 0.0) {
				// Rename a,b,c and adjust bounding interval d.
				c=a;
				fc=fa;
				e=d=b-a;
			}
			// b always holds the best estimate, the one with the smaller |f|.
			if (Math.abs(fc) < Math.abs(fb)) {
				a=b;
				b=c;
				c=a;
				fa=fb;
				fb=fc;
				fc=fa;
			}
			// Convergence check
			tol1=2.0*EPS*Math.abs(b)+0.5*tol;
			xm=0.5*(c-b);
			if (Math.abs(xm) <= tol1 || fb == 0.0) {
				 return b;
			}
			if (Math.abs(e) >= tol1 && Math.abs(fa) > Math.abs(fb)) {
				s=fb/fa;  // Attempt inverse quadratic interpolation.
				if (a == c) {
					p=2.0*xm*s;
					q=1.0-s;
				} else {
					q=fa/fc;
					r=fb/fc;
					p=s*(2.0*xm*q*(q-r)-(b-a)*(r-1.0));
					q=(q-1.0)*(r-1.0)*(s-1.0);
				}
				if (p > 0.0) {
					q=-q;       // Check whether in bounds.
				}
				p=Math.abs(p);
				double min1=3.0*xm*q-Math.abs(tol1*q);
				double min2=Math.abs(e*q);
				// Take the interpolated step only when it stays inside the bracket and is under
				// half the step before last; otherwise bisection keeps convergence certain.
				if (2.0*p < (min1 < min2 ? min1 : min2)) {
					e=d;
					d=p/q;      // Accept interpolation.
				} else {
					d=xm;
					e=d;        // Interpolation failed, use bisection.
				}
			} else {            // Bounds decreasing too slowly, use bisection.
				d=xm;
				e=d;
			}
			a=b;                // Move last best guess to a.
			fa=fb;
			// Steps are never smaller than tol1, so b always moves.
			if (Math.abs(d) > tol1) {
				b += d;
			}
			else {
				// Bracket minimum closer.
				b += (xm > 0.0 ? Math.abs(tol1) : -Math.abs(tol1));
			}	
			fb=function.eval(b);   // Evaluate function in new point
		}
		PsDebug.warning("maximum number of iterations exceeded");
		return x1-1.0;
	}

	/**
	 * Subdivide [x1,x2] into n steps and store up to nb intervals with a sign change
	 * in xb1, xb2. Returns the number of intervals found.
	 */
	public static int zbrak(PuFunction function, double x1, double x2,
					 int n, double xb1[], double xb2[], int nb) {
		int nbb=0;
		// n must be positive; n=0 gives an infinite dx.
		double dx=(x2-x1)/n;
		double x=x1;
		
		double fp=function.eval(x);
		for (int i=0; i<n; i++) {
			x += dx;
			double fc=function.eval(x);
			// A zero exactly on a grid point gives a product of 0 and is skipped.
			if (fc*fp < 0f) {
				xb1[nbb]=x-dx;
				xb2[nbb++]=x;
			}
			fp=fc;
			// Stop once nb intervals are stored so xb1 and xb2 do not overflow.
			if (nb == nbb) {
				return nbb;
			}
		}
		return nbb;
	}

	/**
	 * Method to return zero of the function between 2 vertices
	 */
	public static double[] findZero(PuFunction function, double[] vA, double[] vB) {
		return findValue(function, vA, vB, 0.);
	}
	
	/**
	 * Expand the interval [x1,x2] until it brackets a root. Returns null on failure.
	 */
	public static double[] zbrac(PuFunction function, double x1, double x2) {
		int j;
		double f1,f2;
		double factor=1.6;
		int ITMAX=50;
		double[] result = {x1, x2};
		if (x1 == x2) {
			PsDebug.warning("bad initial interval.");
			return null;
		}
		f1=function.eval(x1);
		f2=function.eval(x2);
		for (j=0; j<ITMAX; j++) {
			if (f1*f2 < 0.0) {
				return result;  // Success
			}
			if (Math.abs(f1) < Math.abs(f2)) {
				// Move the end with the smaller |f| outward by 1.6 times the first interval
				// length; x1 and x2 stay fixed, so every step has the same size.
				f1=function.eval(result[0] += factor*(x1 - x2));
			}
			else {
				f2=function.eval(result[1] += factor*(x2 - x1));
			}
		}
		return null;  // Failure
	}

	
}
