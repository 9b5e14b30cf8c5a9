package jvx.geom;

import java.awt.Color;

import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;

/**
 * Basic class of a Bezier curve. A Bezier curve is a functional polygon.
 * Its vertices are given by a fixed set of control points
 * which are connected by straight lines. The resulting control polygon
 * defines via some combinatorics the Bezier curve.
 * The degree of the curve is given by the number of control points
 * minus 1.
 */
public class PgBezierCurve extends PgPolygon {

  /**
   * Degree of the Bezier curve
   */
  protected int m_degree;

  /**
   * The number of control points
   */
  protected int m_numControlPoints;

  /**
   * The vertices of the control polygon.
   */
  protected PdVector[] m_controlPoint;

  /**
   * Default render attribute of the control point display.
   */
  protected boolean m_bShowControlPoints;

  /**
   * Default render attribute of the control tagged point display.
   */
  protected boolean m_bShowTaggedControlPoints;

  /**
   * Default render attribute of the control polygon display.
   */
  protected boolean m_bShowControlPolygon;

  /**
   * Default render attribute of the convex hull display.
   */
  protected boolean m_bShowConvexHull;

  /**
   * Global color of the control points.
   */
  protected Color m_globalControlPointColor;

  /**
   * Global color of the tagged control points.
   */
  protected Color m_globalTaggedControlPointColor;

  /**
   * Global color of the control polygon.
   */
  protected Color m_globalControlPolygonColor;

  /**
   * Set number of vertices to Bezier curve. The number of vertices of
   * the logical Bezier curve can be chosen arbitral, the vertices are
   * computed directly by a loop of 'eval'.
   * @param numVertices to be set.
   */
  public void setNumVertices(int numVertices) {
    // Changing the vertex count requires the vertex positions to be evaluated again, so the new
    // array is filled by sampling the curve right away.
    super.setNumVertices(numVertices);
    computeVertices();
  }

  /**
   * Compute the vertices by successive evulation.
   */
  protected void computeVertices() {
    // With no vertices or no control points there is nothing to sample. This check also avoids
    // computing dt from a zero count, and eval on a curve without control points.
    if (m_numVertices == 0 || m_numControlPoints == 0)
      return;
    double t = 0;
    // The parameter is spread evenly over [0,1] so that the first vertex lies at t=0 and the last
    // at t=1. For example, 5 vertices give dt=0.25 and t=0, 0.25, 0.5, 0.75, 1. A single vertex
    // gives dt=-1/0, but the loop only evaluates it at t=0.
    double dt = 1. / (m_numVertices - 1.);
    for (int i = 0; i < m_numVertices; i++) {
      eval(m_vertex[i], t);
      t += dt;
    }
  }

  /**
   * Constructor of parametrized Bezier curve.
   * @param dim dimension of the Bezier curve.
   */
  public PgBezierCurve(int dim) {
    super(dim);
    // init() runs here only when the object is exactly this class, so subclasses can run their own
    // init after their constructors.
    if (getClass() == PgBezierCurve.class) {
      init();
    }
  }

  /**
   * Get the degree of the Bezier curve.
   */
  protected int getDegree() {
    return m_degree;
  }

  /**
   * Set the degree of the Bezier curve.
   * The process will allocate enough data
   * according to the degree, but will not
   * will not delete any unnecessary data.
   * @param degree the new degree
   */
  protected void setDegree(int degree) {
    // The degree can only grow here. A smaller degree leaves the control point array and m_degree
    // unchanged.
    if (degree > m_degree) {
      setNumControlPoints(degree + 1);
    }
  }

  /**
   * Add one more control point to the Bezier curve.
   * @param controlPoint.
   */
  public void addControlPoint(PdVector controlPoint) {
    // The array is enlarged first so that the new last index exists before the point is copied
    // into it.
    setNumControlPoints(m_numControlPoints + 1);
    setControlPoint(m_numControlPoints - 1, controlPoint);
  }

  /**
   * Copy the content of a geometry.
   * @param geom geometry to be copied.
   */
  public void copy(PgGeometry geom) {
    super.copy(geom);
    if (!(geom instanceof PgBezierCurve))
      return;
    // The control point count is matched first, then the points are copied.
    setNumControlPoints(((PgBezierCurve) geom).getNumControlPoints());
    PdVector.copy(m_controlPoint, 0, ((PgBezierCurve) geom).m_controlPoint, 0, m_numControlPoints);
  }

//PUBLIC ACCESS METHODS/////////////////////////////////////////////////////////////////////
////get information////
  /**
   * Get the number of control points.
   * @return the number of control points.
   */
  public int getNumControlPoints() {
    return m_numControlPoints;
  }

//SET INFORMATION/////////////////////////////////////////////////////////////////////////
////set information////
  /**
   * Set the number of control points.
   * @param numControlPoints the number of control points to be
   * to be set. If the number differs from the present number
   * of control points the array is reallocated with the new size.
   */
  public void setNumControlPoints(int numControlPoints) {
    // The array is reallocated only when the count really changes. m_degree is always kept equal
    // to the count minus one, so a count of 0 gives degree -1.
    if (m_numControlPoints == numControlPoints)
      return;
    m_numControlPoints = numControlPoints;
    m_degree = m_numControlPoints - 1;
    m_controlPoint =
      PdVector.realloc(m_controlPoint, m_numControlPoints, m_dim);
  }

  /**
   * Init Bezier curve with default values.
   */
  public void init() {
    super.init();
    // Starting from zero control points makes degree -1. eval must not be called until at least
    // one control point has been set; computeVertices samples nothing until then.
    setNumControlPoints(0);
    m_bShowControlPoints = true;
    m_bShowTaggedControlPoints = true;
    m_bShowControlPolygon = true;
    m_bShowConvexHull = false;
    m_globalControlPointColor = Color.blue;
    m_globalTaggedControlPointColor = Color.magenta;
    m_globalControlPolygonColor = Color.blue;
  }

  /**
   * Get the array of control points.
   * @return the vertex set.
   */
  protected PdVector[] getControlPoint() {
    return m_controlPoint;
  }

  /**
   * Set the control point at position index.
   * If the specified index is larger than the current number of
   * control points of the Bezier curve then NumControlPoints is
   * set accordingly and the new vertex is added to the array of
   * vertices.
   * @param index the index of the point.
   * @param point the point to be set.
   */
  public void setControlPoint(int index, PdVector point) {
    // A negative index or a null point is rejected with a warning and leaves the curve unchanged.
    if (index < 0 || point == null) {
      PsDebug.warning("index out of range, corrupt argument");
      return;
    }
    if (index > m_numControlPoints - 1) {
      PsDebug.warning(
        "index="
          + index
          + " > "
          + (m_numControlPoints - 1)
          + "=m_numControlPoints-1, bad programming style");
      // A too-large index grows the array to index+1 instead of failing. Any gap points in between
      // keep whatever values realloc gives them.
      setNumControlPoints(index + 1);
    }
    m_controlPoint[index].copy(point);
    // Each set resamples the whole curve, so setting n points one by one costs n full evaluations.
    computeVertices();
  }
////geometry evaluation methods//////////////////////////////////////////////////////////////
  /**
   * Evaluate Bezier curve at specified parameter t.
   * @param v result.
   * @param t paramter in [0,1]:
   */
  public void eval(PdVector v, double t) {
    // This is a Horner-like scheme in powers of t and (1-t). Each step multiplies the running sum
    // by (1-t) and adds the next binomial term C(deg,i)*t^i*P_i. The last point is added with
    // weight t^deg and no (1-t) factor. With m_degree 0 the first and last loops both use point 0,
    // which gives P0*(1-t)+P0*t = P0.
    PdVector[] controlPoint = m_controlPoint;
    double omt = 1. - t;
    double coef = 1.;
    double tp = t; // holds t^i
    // run from left to right
    for (int k = 0; k < m_dim; k++) {
      v.m_data[k] = controlPoint[0].m_data[k] * omt;
    }
    int deg = m_degree;
    for (int i = 1; i < deg; i++) {
      // This updates the binomial coefficient incrementally, C(deg,i) = C(deg,i-1)*(deg-i+1)/i.
      // For deg=3 it yields 3 and then 3.
      coef = coef * (deg - i + 1) / i;

      for (int k = 0; k < m_dim; k++) {
        v.m_data[k] = (v.m_data[k] + controlPoint[i].m_data[k] * coef * tp) * omt;
      }
      tp *= t;
    }
    for (int k = 0; k < m_dim; k++) {
      v.m_data[k] += controlPoint[m_degree].m_data[k] * tp;
    }
  }
}
