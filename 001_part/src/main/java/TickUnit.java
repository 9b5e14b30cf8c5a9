/**
 * A named bounded real control of an AxisGrid, such as the distance between major ticks. A value
 * set from outside is clamped to the range and reported to the grid's notifyChanged.
 */
public class TickUnit {

	/** Name shown to the user. */
	public String name;
	/** Grid told of each change. */
	public AxisGrid parent;
	/** Current value. */
	public double value;
	/** Value restored by reset(). */
	public double defaultValue;
	/** Lower bound of the value. */
	public double min = -Double.MAX_VALUE;
	/** Upper bound of the value. */
	public double max = Double.MAX_VALUE;

	/** Creates an unbounded control named name that reports its changes to parent. */
	public TickUnit(String name, AxisGrid parent) {
		this.name = name;
		this.parent = parent;
	}

	/** Returns the current value. */
	public double getValue() {
		return value;
	}

	/** Sets the value, clamped to the range, and reports the change to the grid. */
	public void setValue(double newValue) {
		// Clamped first: with range 0.5..10, 20.0 is stored as 10.0 and 0.1 as 0.5. NaN stays NaN
		// through Math.max and Math.min.
		value = Math.max(min, Math.min(max, newValue));
		parent.notifyChanged(this);
	}

	/** Sets the bounds and clamps the value into them, without reporting. */
	public void setRange(double newMin, double newMax) {
		min = newMin;
		max = newMax;
		// A range change is silent; the grid is not told even when the clamp moved the value.
		value = Math.max(min, Math.min(max, value));
	}

	/** Restores the default value, without reporting. */
	public void reset() {
		// defaultValue starts at 0.0 and is not clamped, so reset can leave a value outside
		// min..max.
		value = defaultValue;
	}
}
