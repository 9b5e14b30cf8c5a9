package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.PdVector;

/**
 * A finite element in jvx is a function from a domain mesh to some other
 * mesh, typically a range mesh. A PgFem is simply a function form to R, hence
 * a realvalued function.
 * A PgFem should be created as a partial function over some element index,
 * so it is evaluated in some element and the coefficients (barycentric
 * coordinates in some finite element).
 * The only parameter which requires overhead in the creation of PgFem's
 * are typically the global coefficients of the Finite Element. These
 * coefficients can be easily computed by any FEM over a PgElementSet.
 * The idea of this class is to enable lazy evaluation of functions
 * which have been computed once as some attribute on a typically
 * domain mesh.
 */
public abstract class PgFem extends PsObject {



	//CONSTRUCTOR/////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructor
	 */
	public PgFem() {
		// init() is called only when the runtime class is exactly PgFem, which leaves
		// initialization to the constructors of subclasses.
		if (getClass() == PgFem.class)
		 { init(); }
	}

//PUBLIC METHODS/////////////////////////////////////////////////////////////////////////////

	public void init() {
		super.init();
	}

	/**
	 * Evaluate this function f in a specified element.
	 *
	 * @param domain is the PgElementSet which is the domain of the PgFem.
	 * @param ind is the index of the element in the PgElementSet
	 * @param coef gives the coefficients (barycentric coordinates) of the
	 *             location of the evaluation point(s)
	 * @return the evaluation of f in the index-ind-th element of the
	 *             domain PgElementSet at the position specified by coefs.
	 */
	public double eval(PgElementSet domain, int ind, PdVector coef) {
		// The base implementation always returns 0. Subclasses override this method to supply the
		// actual function.
		double value = 0;
		return value;
	}


	/**
	 * Evaluate this function f in a specified element.
	 *
	 * @param domain is the PgElementSet which is the domain of the PgFem.
	 * @param ind is the index of the element in the PgElementSet
	 * @param coef gives the coefficients (barycentric coordinates) of the
	 *             location of the evaluation point(s)
	 * @param grad contains the result. Therefore it has to be of the same
	 *             size as the coordinate dimension. Note that for a
	 *             scalar-valued function described with an PgFem, the
	 *             gradient will be a vector!
	 */
	public void eval(
		PgElementSet domain,
		int ind,
		PdVector coef,
		PdVector grad) {

	}

}
