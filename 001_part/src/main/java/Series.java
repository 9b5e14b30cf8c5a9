/**
 * A series of a plot: a segment between two of the plot's points, with an optional text label.
 */
public class Series {

	/** Index of the first point in the plot's point list. */
	public int startPoint;
	/** Index of the second point in the plot's point list. */
	public int endPoint;
	/** Text drawn with the segment, or null. */
	public String label;

	/** Sets the indices of the two end points in the plot's point list. */
	public void setPoints(int start, int end) {
		// Indices are not checked against the plot's point count; a bad index fails only when it
		// is used.
		startPoint = start;
		endPoint = end;
	}
}
