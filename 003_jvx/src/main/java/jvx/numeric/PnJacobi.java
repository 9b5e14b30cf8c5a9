package jvx.numeric;

import jv.number.PuString;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuMath;

/**
* Class for solving full eigenvalue problem using Jacobi Method.
*/
public class PnJacobi {


	/**
	* Print eigenvalues in ascending numerical order.
	* @param dim   dimension of matrix.
	* @param eValue array of eigenvalues.
	*/
	public static void printEigenvalues( int dim, PdVector eValue) {

		// Find number of digits for formatting indices.
		int numDigits= (int) PuMath.log( 10.0, dim)+1+1;

		// Heapsort the eigenvalues.
		int index[]= new int[dim];
		// The heapsort fills index with positions in ascending order of eigenvalue; the printed
		// index i is the rank, not the original position.
		PuMath.heapsort( dim, eValue.m_data, index);

		// Print the eigenvalues in the new order
		StringBuffer sbuffer= new StringBuffer( "Print Eigenvalues:\n");
		for (int i=0; i<dim; i++) {
			sbuffer.append(" eValue["+PuString.intToString(i, numDigits)+"] = "
							+eValue.getEntry(index[i]) +"\n");
		}
		PsDebug.message( sbuffer.toString());
	}

	/**
	* Test accuracy of eigenvalues and eigenvectors by comparing
	* Mat*eVec[i] versus eValue[i]*eVec[i].
	* @param dim   dimension of matrix.
	* @param mat   symmetric matrix.
	* @param eValue Eigenvalues.
	* @param eVector Corresponding eigenvectors.
	*/
	public static boolean test( PdMatrix mat, int dim, PdVector eValue,
								PdVector[] eVector) {
		// Find number of digits for formatting indices.
		int numDigits= (int) PuMath.log( 10.0, dim)+1+1;

		// Check the Eigenvectors:
		boolean flag= true;
		double  norm;
		PdVector difference= new PdVector( dim);
		StringBuffer sbuffer
			= new StringBuffer( "Starting test of eigenvector computation:\n");
		for (int i=0; i<dim; i++) {
			difference.setConstant(0.0);
			difference.leftMultMatrix( mat, eVector[i]);
			// This scales eVector[i] in place, so after the test the stored eigenvectors are no
			// longer the computed ones.
			eVector[i].multScalar( eValue.getEntry(i));
			difference.sub( eVector[i]);
			norm= difference.length();
			sbuffer.append("\t Abs(Mat*eVec["+PuString.intToString(i, numDigits)
						  +"]-eValue["+PuString.intToString(i, numDigits)
						  +"]*eVec["+PuString.intToString(i, numDigits)+"]) = "
						  +norm+"\n");
			// The residual bound is absolute, so it is stricter for eigenvectors of matrices with
			// large entries.
			if (norm > 1.0e-10) {
				flag= false;
			}
		}
		PsDebug.message( sbuffer.toString());
		return flag;
	}


	/**
	* Main method for testing the classes functionality.
	*/
	public static void main( String[] args) {

		// Setup testproblem.
		int dim= 2;
		PdMatrix mat= new PdMatrix( dim);
		mat.m_data[0][0]= 2.0;
		mat.m_data[0][1]= 1.0;
		mat.m_data[1][0]= 1.0;
		mat.m_data[1][1]= 1.0;
		PdVector eValue= new PdVector( dim);
		PdVector eVector[]= PdVector.realloc( null, dim, dim);

		// Compute eigenvalues and eigenvectors.
		PnJacobi jacobi= new PnJacobi();
		jacobi.computeEigenvectors( mat, dim, eValue, eVector);

		// Test the results.
		PnJacobi.test( mat, dim, eValue, eVector);
	}


	/**
	* Compute the eigenvalues and eigenvectors of a symmetric real matrix
	* using Jacobi's method.
	* @param mat   Symmetric matrix.
	* @param dim   dimension of matrix.
	* @param eValue Array for eigenvalues, containing solution on return.
	* @param eVector Array of eigenvectors, containing the solution on return.
	* @return  Returns the number of rotations performed.
	*/
    public static int computeEigenvectors( PdMatrix mat, int dim,
	PdVector eValue, PdVector[] eVector ) {

		int   ip, iq, i, j;
		double t, theta, tau, h, g, c, s, toler;
		int maxiter,numiter,numrot;

		// Get the eigenvalues as an array.
		double eigenv[]= eValue.m_data;

		// Define some temporary arrays.
		double[] b    = new double[dim];
		double[] z    = new double[dim];
		// The work copy a is rotated in place, so mat itself is never modified; eVector and eValue
		// are overwritten.
		double[][] a= new double[dim][dim];

		// Copy the matrix.
		for ( i=0; i<dim; i++) {
			for ( j=0; j<dim; j++) {
				a[i][j]= mat.m_data[i][j];
			}
		}

		// Initialize eigenvectors matrix as unit matrix and
		// set b and eigenv as diagonal of matrix.
		for ( ip=0; ip<dim; ip++ ) {
			// Each eVector[ip] must already have length dim; after the rotations eVector[k] is the
			// eigenvector paired with eigenv[k].
			eVector[ip].setConstant( 0.0);
			eVector[ip].setEntry( ip, 1.0);
			b[ip]= a[ip][ip];
			eigenv[ip]= b[ip];
			z[ip]= 0.0;  // used to record changes
		}

		// Begin iteration:
		maxiter= 50;
		numrot= 0;
		numiter= 0;
		do {
			// Sum absolute values of the upper off-diagonal part of matrix.
			g= 0.0;
			for (iq=0; iq<dim-1; iq++) {
				for (ip= iq+1; ip<dim; ip++) {
				 	g+= Math.abs(a[iq][ip]);
				}
			}
			// If sum is close to zero return.
			if (g < 1e-10) {
				return numrot;
			}

			// During the first three sweeps only elements larger than a fifth of the average
			// off-diagonal size are rotated; later sweeps rotate every nonzero element. Example:
			// dim=2, g=1.0 gives toler=0.05.
			if ( numiter < 3 ) {
				toler= (0.20 * g/(dim * dim));
			} else {
				toler= 0.0;
			}

			// rotate
			for (iq=0; iq<dim-1; iq++) {
			 	for (ip= iq+1; ip<dim; ip++) {
					g= 100.0 * Math.abs(a[iq][ip]);

					/* after four sweeps, skip the rotation
					   if the off-diagonal element is small */
					if ( numiter > 3
					&& (float) (Math.abs(eigenv[iq])+g)==(float) Math.abs(eigenv[iq])
					&& (float) (Math.abs(eigenv[ip])+g)==(float) Math.abs(eigenv[ip])
					) {
						a[iq][ip]= 0.0;
					} else
					if (Math.abs(a[iq][ip]) > toler) {
						h = eigenv[ip]-eigenv[iq];
						// When h is so large that adding 100*|a[iq][ip]| does not change it in
						// float precision, theta would be huge and theta*theta could overflow; t
						// is then approximated by a[iq][ip]/h, which is 1/(2*theta).
						if ( (float)(Math.abs(h)+g) == (float)Math.abs(h) ) {
							t= a[iq][ip]/h;
						} else {
							theta = 0.5 * h / (a[iq][ip]);
							// Of the two roots of t*t + 2*theta*t - 1 = 0 this picks the smaller
							// one, so the rotation angle stays at most pi/4 in magnitude; the sign
							// is restored below.
							t= 1.0/(Math.abs(theta) + Math.sqrt(1.0 + theta*theta));
							if (theta < 0.0) {
								t = -t;
							}
						}

						// c and s are the cosine and sine of the rotation angle with tangent t;
						// tau = s/(1+c) lets each update be written as old value plus a small
						// correction, which loses less precision than the plain c/s form. Example:
						// t=1 gives c≈0.7071, s≈0.7071, tau≈0.4142.
						c   = 1.0/Math.sqrt( 1.0 + t*t );
						s   = t*c;
						tau = s/(1.0 + c);
						h   = t * a[iq][ip];
						// z accumulates the diagonal changes of this sweep; b is updated from z
						// only after the sweep, so rounding from many small updates does not build
						// up in eigenv.
						z[iq]       -= h;
						z[ip]       += h;
						eigenv[iq]  -= h;
						eigenv[ip]  += h;
						a[iq][ip]     = 0.0;

						// Apply the rotation to the remaining matrix elements.
						for ( i=0; i<iq; i++ ) {
							g = a[i][iq];
							h = a[i][ip];
							a[i][iq] = g - s * ( h + g * tau );
							a[i][ip] = h + s * ( g - h * tau );
						}
						for ( i=iq+1; i<ip; i++ ) {
							g = a[iq][i];
							h = a[i][ip];
							a[iq][i] = g - s * ( h + g * tau );
							a[i][ip] = h + s * ( g - h * tau );
						}
						for ( i=ip+1;  i<dim; i++ ) {
							g = a[iq][i];
							h = a[ip][i];
							a[iq][i] = g - s * ( h + g * tau );
							a[ip][i] = h + s * ( g - h * tau );
						}
						// Apply the rotation to the eigenvectors.
						for ( i=0;  i<dim; i++ ) {
							g = eVector[iq].m_data[i];
							h = eVector[ip].m_data[i];
							eVector[iq].m_data[i] = g - s * ( h + g * tau );
							eVector[ip].m_data[i] = h + s * ( g - h * tau );
						}
						numrot++;
					}
				}
			}

			for ( ip=0; ip<dim; ip++ ) {
			        	b[ip] += z[ip];
			        	eigenv[ip] = b[ip];
			        	z[ip]  = 0.0;
			}
		} while (++numiter < maxiter);

		// Too many iterations: Should not occur.
		PsDebug.warning( "Too many iterations in routine jacobi");
		return numrot;
	}


	/**
	* Print eigenvalues in ascending numerical order with corresponding
	* eigenvectors.
	* @param dim   dimension of matrix.
	* @param eValue Array of eigenvalues.
	* @param eVector Array of eigenvectors.
	*/
	public static void printEigenvectors( int dim, PdVector eValue,
										  PdVector[] eVector) {

		// Find number of digits for formatting indices.
		int numDigits= (int) PuMath.log( 10.0, dim)+1+1;

		// Heapsort the eigenvalues.
		int index[]= new int[dim];
		PuMath.heapsort( dim, eValue.m_data, index);

		// Print the eigenvalues in the new order
		StringBuffer sbuffer
			= new StringBuffer( "Print Eigenvalues and Eigenvectors:\n");
		for (int i=0; i<dim; i++) {
			sbuffer.append(" eValue["+PuString.intToString(i, numDigits)+"] = "
							+eValue.getEntry(index[i]));
			sbuffer.append(" eVector["+PuString.intToString(i, numDigits)+"] = ");
			// The eigenvector is taken through the same index, so it stays paired with its
			// eigenvalue after sorting.
			sbuffer.append( eVector[index[i]].toShortString());
		}
		PsDebug.message( sbuffer.toString());
	}


	/**
	* Test method for a symmetric 12x12 matrix built from three coefficients.
	* @param a    Coefficient of Matrix
	* @param b    Coefficient of Matrix
	* @param c    Coefficient of Matrix
	*/
	public static boolean testWayneExample( double a, double b, double c) {

		// Setup testproblem.
		int dim= 12;
		PdMatrix mat= new PdMatrix( dim);
		mat.m_data= new double[][] {
		  { a,   0.0, 0.0, -b,   -c,  0.0, 0.0, 0.0, 0.0, -b,   c,   0.0},
		  { 0.0, a,   0.0,  0.0, -b,  0.0, 0.0, 0.0, 0.0, 0.0, -b,   0.0},
		  { 0.0, 0.0, a,    0.0, 0.0, -b,  0.0, 0.0, 0.0, 0.0, 0.0,  -b},

		  { -b,  0.0, 0.0,   a,  0.0, 0.0, -b,  0.0, 0.0, 0.0, 0.0, 0.0},
		  { -c,  -b, 0.0,   0.0,  a,  0.0,  c,  -b,  0.0, 0.0, 0.0, 0.0},
		  { 0.0, 0.0, -b,   0.0, 0.0,  a,  0.0, 0.0, -b,  0.0,  0.0,  0.0},

		  { 0.0, 0.0, 0.0,  -b,   c,  0.0,  a,  0.0, 0.0, -b,   -c,  0.0},
		  { 0.0, 0.0, 0.0,  0.0,  -b, 0.0,  0.0 , a,  0.0, 0.0, -b,   0.0},
		  { 0.0, 0.0, 0.0,  0.0, 0.0, -b,   0.0, 0.0,  a,  0.0, 0.0,  -b},

		  { -b,  0.0, 0.0,  0.0, 0.0, 0.0,  -b,  0.0, 0.0,  a,  0.0,  0.0},
		  { c,   -b,  0.0,  0.0, 0.0, 0.0,  -c,  -b,   0.0, 0.0,  a,   0.0},
		  { 0.0, 0.0, -b,   0.0, 0.0, 0.0,  0.0, 0.0,  -b,  0.0, 0.0,   a}
		};

		// A separate copy is kept for the test, as the test scales the eigenvectors in place.
		PdMatrix matrix= new PdMatrix( dim);
		matrix.copy( mat);
		PdVector eValue= new PdVector( dim);
		PdVector eVector[]= PdVector.realloc( null, dim, dim);

		// Compute eigenvalues and eigenvectors.
		PnJacobi jacobi= new PnJacobi();
		jacobi.computeEigenvectors( mat, dim, eValue, eVector);

		// Test the results.
		 PsDebug.message( matrix.toString());
		 PnJacobi.printEigenvalues( dim, eValue);
		return PnJacobi.test( matrix, dim, eValue, eVector);
	}


}
