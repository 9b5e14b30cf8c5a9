package jvx.numeric;

/**
 * Base of the solvers of an ordinary differential equation of order m_order, written as the first
 * order system y' = f(x, y) in the unknowns y, dy, ..., up to the derivative of order m_order-1.
 */
public abstract class PnOde {

	/** Order of the differential equation, the length of the system's vector y. */
	protected int		m_order;

	/** Set the order of the differential equation. */
	public void setOrder(int order) {
		// The order is not checked. Order 2 means y = (y, dy).
		m_order = order;
	}

	/** Assign the fields their default values: a first order equation. */
	public void init() {
		m_order = 1;
	}
}
