package jv.project;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * Geometry as read from a file: an element set that also holds polygons (index lists of
 * vertices) with their colours, and the type of the geometry it describes, so that a loaded
 * model is an element set that the menus work on.
 */
public class PgJvxSrc extends PgElementSet {
	/** Type of a point set. */
	public static final int		POINT_SET		= 30;
	/** Type of a polygon set. */
	public static final int		POLYGON_SET		= 32;
	/** Type of an element set. */
	public static final int		ELEMENT_SET		= 33;

	/** Type of the geometry described: POINT_SET, POLYGON_SET or ELEMENT_SET. */
	protected int				m_type			= ELEMENT_SET;
	/** Number of polygons. */
	protected int				m_numPolygons;
	/** Polygons as vertex indices. */
	protected PiVector[]		m_polygon		= new PiVector[0];
	/** Polygon colours, null if none. */
	protected Color[]			m_polygonColor;
	/** Colour of polygons without own colour. */
	protected Color				m_globalPolygonColor;
	/** Whether polygons are shown. */
	protected boolean			m_bShowPolygons;
	/** Whether polygons are shown in their own colours. */
	protected boolean			m_bShowPolygonColors;

	/** Create an empty geometry in three-dimensional space. */
	public PgJvxSrc() {
		this(3);
	}
	/** Create an empty geometry whose vertices have the given dimension. */
	public PgJvxSrc(int dim) {
		super(dim);
		// Same pattern as PgGeometry: only the exact class runs init here.
		if (getClass() == PgJvxSrc.class)
			init();
	}
	/** Reset the display attributes, keeping the data. */
	public void init() {
		super.init();
		m_globalPolygonColor = Color.black;
		m_bShowPolygons = true;
		m_bShowPolygonColors = false;
	}
	/** Type of the geometry described: 30 point set, 32 polygon set, 33 element set. */
	public int getType() {
		return m_type;
	}
	/** Set the type of the geometry described: 30 point set, 32 polygon set, 33 element set. */
	public void setType(int type) {
		// An unknown type only warns and keeps the previous type.
		if (type != POINT_SET && type != POLYGON_SET && type != ELEMENT_SET) {
			PsDebug.warning("unknown geometry type = "+type, this);
			return;
		}
		m_type = type;
	}
	/** Number of polygons. */
	public int getNumPolygons() {
		return m_numPolygons;
	}
	/** Set the number of polygons, keeping the existing ones; new ones are empty. */
	public void setNumPolygons(int num) {
		m_numPolygons = num;
		m_polygon = PiVector.realloc(m_polygon, num, 0);
		// Colours are resized only when present; with no colours the array stays null and none are
		// created.
		if (m_polygonColor != null)
			m_polygonColor = reallocColors(m_polygonColor, num, m_globalPolygonColor);
	}
	/** Array of the polygons (the stored one). */
	public PiVector[] getPolygons() {
		return m_polygon;
	}
	/** Copy the vertex indices of the given polygons into the first of the stored ones, up to getNumPolygons(). */
	public void setPolygons(PiVector[] polygon) {
		if (polygon == null)
			return;
		// Extra given polygons beyond getNumPolygons() are ignored. With fewer given, the
		// remaining stored polygons keep their indices.
		int n = Math.min(polygon.length, m_numPolygons);
		for (int i=0; i<n; i++)
			m_polygon[i].copy(polygon[i]);
	}
	/** Array of polygon colours (the stored one), null if none. */
	public Color[] getPolygonColors() {
		return m_polygonColor;
	}
	/** Set a copy of the given polygon colours; null removes them. */
	public void setPolygonColors(Color[] color) {
		m_polygonColor = copyColors(color, m_numPolygons, m_globalPolygonColor);
	}
	/** Colour of polygons without own colour. */
	public Color getGlobalPolygonColor() {
		return m_globalPolygonColor;
	}
	/** Set the colour of polygons without own colour. */
	public void setGlobalPolygonColor(Color color) {
		m_globalPolygonColor = color;
	}
	/** Show or hide the polygons. */
	public void showPolygons(boolean flag) {
		m_bShowPolygons = flag;
	}
	/** Show the polygons in their own colours or in the global colour. */
	public void showPolygonColors(boolean flag) {
		m_bShowPolygonColors = flag;
	}
	/** Copy another geometry, as PgElementSet.copy, and if it is a PgJvxSrc its type and polygons. */
	public void copy(PgGeometry geom) {
		super.copy(geom);
		// super.copy runs first. A source that is not a PgJvxSrc contributes only the element set
		// part.
		if (!(geom instanceof PgJvxSrc) || geom == this)
			return;
		PgJvxSrc src = (PgJvxSrc)geom;
		m_type = src.m_type;
		// The count must be set before setPolygons, which copies only up to m_numPolygons. For
		// example, a source with 5 polygons copied into one with 2 would otherwise copy just 2.
		setNumPolygons(src.m_numPolygons);
		setPolygons(src.m_polygon);
		// Uses the source's global colour before m_globalPolygonColor is overwritten on the next
		// line.
		m_polygonColor = copyColors(src.m_polygonColor, m_numPolygons, src.m_globalPolygonColor);
		m_globalPolygonColor = src.m_globalPolygonColor;
		m_bShowPolygons = src.m_bShowPolygons;
		m_bShowPolygonColors = src.m_bShowPolygonColors;
	}
}
