/**
 * A named bounded integer control of an AxisGrid, such as the number of major ticks. A value set
 * from outside is clamped to the range and reported to the grid's notifyChanged.
 */
public class TickCount {

	/** Name shown to the user. */
	public String name;
	/** Grid told of each change. */
	public AxisGrid parent;
	/** Current value. */
	public int value;
	/** Value restored by reset(). */
	public int defaultValue;
	/** Lower bound of the value. */
	public int min = Integer.MIN_VALUE;
	/** Upper bound of the value. */
	public int max = Integer.MAX_VALUE;

	/** Creates an unbounded control named name that reports its changes to parent. */
	public TickCount(String name, AxisGrid parent) {
		this.name = name;
		this.parent = parent;
	}

	/** Sets the value, clamped to the range, and reports the change to the grid. */
	public void setValue(int newValue) {
		// Clamped before reporting, so the grid sees 20 for 30 when max is 20. If min exceeds max,
		// min wins.
		value = Math.max(min, Math.min(max, newValue));
		parent.notifyChanged(this);
	}

	/** Sets the bounds and clamps the value into them, without reporting. */
	public void setRange(int newMin, int newMax) {
		min = newMin;
		max = newMax;
		// A range change is silent; the grid is not told even when the clamp moved the value.
		value = Math.max(min, Math.min(max, value));
	}

	/** Restores the default value, without reporting. */
	public void reset() {
		// defaultValue starts at 0 and is not clamped, so reset can leave a value outside
		// min..max.
		value = defaultValue;
	}
}
