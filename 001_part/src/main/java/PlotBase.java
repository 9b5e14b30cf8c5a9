import java.awt.Color;
import java.awt.Rectangle;

/**
 * A plot object: a list of points and a list of series, each series a segment between two of the
 * points with its own colour, together with the settings that say how and where it is drawn.
 * Subclasses fill the lists and rebuild them in notifyChanged(this).
 */
public abstract class PlotBase {

	/** Number of coordinates of each point. */
	public int dimension;
	/** The points, at least pointCapacity entries. */
	public Vector3[] points = new Vector3[0];
	/** Number of entries of points that have been created. */
	public int pointCapacity;
	/** The series, at least seriesCapacity entries. */
	public Series[] series = new Series[0];
	/** Colour of each series. */
	public Color[] colors = new Color[0];
	/** Number of entries of series that have been created. */
	public int seriesCapacity;
	/** Number of series in use. */
	public int seriesCount;
	/** Kind of plot object. */
	public int type;
	/** How the series are drawn. */
	public int drawMode;
	/** Whether the plot stays fixed when the view is moved. */
	public boolean fixed;
	/** Width of the lines. */
	public double lineWidth;
	/** Name of the plot, shown to the user. */
	public String name;
	/** Layout mode of the plot in its window. */
	public int layoutMode;
	/** Position and size of the plot in its window. */
	public Rectangle layoutBounds = new Rectangle();
	/** Anchor of the plot in its layout. */
	public int layoutAnchor;
	/** Whether the plot is shown. */
	public boolean visible;
	/** Depth at which the plot is drawn. */
	public double depth;
	/** Whether the plot is selected. */
	public boolean selected;
	/** Whether the lines of the series are drawn. */
	public boolean drawLines;
	/** Whether the labels of points and series are drawn. */
	public boolean drawLabels;

	/** Creates an empty plot whose points have the given number of coordinates. */
	public PlotBase(int dimension) {
		this.dimension = dimension;
	}

	/** Makes room for count points, keeping the points already created and creating the new ones. */
	public void allocatePoints(int count) {
		// Never shrinks: a smaller count leaves points and pointCapacity as they are.
		if (count <= pointCapacity)
			return;
		Vector3[] newPoints = new Vector3[count];
		// Existing Vector3 objects are moved, not copied, so references held elsewhere to them
		// stay live.
		System.arraycopy(points, 0, newPoints, 0, pointCapacity);
		for (int i=pointCapacity; i<count; i++)
			newPoints[i] = new Vector3(dimension);
		points = newPoints;
		pointCapacity = count;
	}

	/** Sets the number of series in use to count, creating series and colour slots as needed. */
	public void allocateSeries(int count) {
		// Capacity only grows; a smaller count only lowers seriesCount and keeps the spare Series
		// for reuse.
		if (count > seriesCapacity) {
			Series[] newSeries = new Series[count];
			Color[] newColors = new Color[count];
			System.arraycopy(series, 0, newSeries, 0, seriesCapacity);
			// New colour slots start null, unlike the new Series objects, which are created below.
			System.arraycopy(colors, 0, newColors, 0, seriesCapacity);
			for (int i=seriesCapacity; i<count; i++)
				newSeries[i] = new Series();
			series = newSeries;
			colors = newColors;
			seriesCapacity = count;
		}
		// Set even when nothing grew, so count 0 empties the plot without freeing any arrays.
		seriesCount = count;
	}

	/** Sets the kind of plot object. */
	public void setType(int type) {
		this.type = type;
	}

	/** Sets how the series are drawn. */
	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	/** Sets whether the plot stays fixed when the view is moved. */
	public void setFixed(boolean fixed) {
		this.fixed = fixed;
	}

	/** Sets the width of the lines. */
	public void setLineWidth(double width) {
		lineWidth = width;
	}

	/** Sets the name of the plot. */
	public void setName(String name) {
		this.name = name;
	}

	/** Sets the layout mode, the position and size, and the anchor of the plot in its window. */
	public void setLayout(int mode, int x, int y, int width, int height, int anchor) {
		layoutMode = mode;
		// The Rectangle is reused rather than replaced, so anyone holding layoutBounds sees the
		// new values.
		layoutBounds.setBounds(x, y, width, height);
		layoutAnchor = anchor;
	}

	/** Empties the plot: no series in use. */
	public void reset() {
		// Only the count is cleared; points, Series objects, colours and settings are kept for
		// reuse.
		seriesCount = 0;
	}

	/** Rebuilds the plot from its settings by reporting a change of the plot itself. */
	public void refresh() {
		// Subclasses that override notifyChanged rebuild when they see source == this.
		notifyChanged(this);
	}

	/** Tells the plot that source changed; returns true when the plot itself changed, false for a source it does not know. */
	public boolean notifyChanged(Object source) {
		// The base answers true only for this plot itself; overrides can call it to test that
		// case.
		return source == this;
	}
}
