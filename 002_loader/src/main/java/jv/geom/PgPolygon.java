package jv.geom;

import jv.project.PgGeometry;

/**
 * Polygon: a point set whose vertices, in their order, are joined by edges (an open polyline).
 */
public class PgPolygon extends PgPointSet {
	/** Thickness of the edges in the display. */
	protected double		m_globalPolygonSize;

	/** Create an empty polygon whose vertices have the given dimension. */
	public PgPolygon(int dim) {
		super(dim);
		// Same guard as in PgPointSet: a subclass runs init() from its own constructor.
		if (getClass() == PgPolygon.class)
			init();
	}
	/** Reset the display attributes, keeping the data. */
	public void init() {
		super.init();
		m_globalPolygonSize = 1.;
	}
	/** Set the thickness of the edges in the display. */
	public void setGlobalPolygonSize(double size) {
		m_globalPolygonSize = size;
	}
	/** Length of the polygon: the sum of the lengths of its edges. */
	public double getLength() {
		double len = 0.;
		// With fewer than two vertices the length is 0. Last and first vertex are not joined.
		// Example: (0,0), (3,4), (3,0) give 5 + 4 = 9.
		for (int i=1; i<m_numVertices; i++) {
			double sum = 0.;
			double [] a = m_vertex[i-1].m_data, b = m_vertex[i].m_data;
			for (int k=0; k<a.length; k++)
				sum += (b[k]-a[k])*(b[k]-a[k]);
			len += Math.sqrt(sum);
		}
		return len;
	}
	/** Copy another geometry into this one, as PgPointSet.copy, and the edge thickness of a polygon. */
	public void copy(PgGeometry geom) {
		super.copy(geom);
		// Another point set still copies its vertex data, but the edge thickness is kept.
		if (geom instanceof PgPolygon)
			m_globalPolygonSize = ((PgPolygon)geom).m_globalPolygonSize;
	}
}
