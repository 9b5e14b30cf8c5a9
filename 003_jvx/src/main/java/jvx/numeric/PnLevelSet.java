package jvx.numeric;

import jv.vecmath.PdVector;

/** Abstract function class of a level set function. */
public abstract class PnLevelSet extends PnFunction{


	/** Space dimension of function domain */
	protected int m_dim;


    /*****************************************************************
	 Constructors
	 */

	/** Creates a level set. */
	public PnLevelSet() {
		if (this.getClass() == PnLevelSet.class) {
		this.init();
	}
	}

	/******************************************************************
	 Level set utilities
	 */

	/** Projects a point onto a level set. Default does nothing and
	 * returns true. */
	public boolean projectToLevel(PdVector x) {
		return true;
	}


	/*****************************************************************
	 * Initialization.
	 */
    public void init() {
	super.init();
	 }
}
