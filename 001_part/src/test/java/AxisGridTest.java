import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Job: ticks and lines of an axis for the range -10..10. */
public class AxisGridTest {

	/**
	 * Builds a point with exactly three coordinates.
	 */
	private static Vector3 vec(double x, double y, double z) {
		Vector3 v = new Vector3(3);
		v.coords[0] = x;
		v.coords[1] = y;
		v.coords[2] = z;
		return v;
	}

	/**
	 * Returns the coordinates of a series' start or end point, found through its index into the
	 * grid's point list.
	 */
	private static double[] point(AxisGrid g, int seriesIndex, boolean end) {
		Series s = g.series[seriesIndex];
		return g.points[end ? s.endPoint : s.startPoint].coords;
	}

	@Test
	public void unitMode() {
		// Axis along x with offsets along y, over the range -10..10.
		AxisGrid g = new AxisGrid(vec(1, 0, 0), vec(0, 1, 0));
		g.buildGridLines();
		assertArrayEquals(new double[] {-5, 0, 5}, Arrays.copyOf(g.majorTickValues, 3), 1e-12);
		// Minor ticks come in pairs symmetric about zero, the outermost pair first.
		assertArrayEquals(new double[] {-7.5, 7.5, -2.5, 2.5}, Arrays.copyOf(g.minorTickValues, 4), 1e-12);
		// axis, 3 labels, 3 major and 4 minor primary lines
		assertEquals(11, g.seriesCount);
		assertArrayEquals(new double[] {-10, 0, 0}, point(g, 0, false), 1e-12);
		assertArrayEquals(new double[] {10, 0, 0}, point(g, 0, true), 1e-12);
		assertEquals("5", g.points[g.series[3].startPoint].label);
		assertArrayEquals(new double[] {-5, 0.5, 0}, point(g, 4, true), 1e-12);
		assertArrayEquals(new double[] {-7.5, 0.25, 0}, point(g, 7, true), 1e-12);
		// For these inputs the offset equals the cross product x cross y = (0, 0, 1).
		assertArrayEquals(new double[] {0, 0, 1}, g.lineOffset.coords, 1e-12);
		// rule: a new unit is reported to the grid, which rebuilds
		g.updateRange(2, 1);
		assertEquals(8.0, g.majorTickValues[8], 1e-12);
		// 1 axis, 9 labels, 9 major lines and 10 minor lines give 29 series.
		assertEquals(1 + 2*9 + 10, g.seriesCount);
	}

	@Test
	public void linearMode() {
		AxisGrid g = new AxisGrid(vec(1, 0, 0), vec(0, 1, 0));
		g.useUnitMode = false;
		g.buildGridLines();
		// 5 hashes: 6 segments, both ends; 2 minor hashes in each of the 6 gaps
		assertEquals(1 + 7 + 7 + 12, g.seriesCount);
		// The majors split -10..10 into 6 steps of 20/6; the minors split it into 18 steps of
		// 20/18.
		assertEquals(-10 + 20.0/6, g.majorTickValues[1], 1e-9);
		assertEquals(10, g.majorTickValues[6], 1e-9);
		assertEquals(-10 + 20.0/18, g.minorTickValues[0], 1e-9);
		// rule: a hash count is limited to 0..2*max by the grid
		g.setHashCounts(30, 2);
		// The value 30 is clamped down to 20.
		assertEquals(20, g.getMajorHashCount());
	}
}
