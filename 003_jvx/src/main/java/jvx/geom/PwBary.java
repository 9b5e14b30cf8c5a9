package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
* This class contains several functions concerning barycentric directions
* on some triangular element set.
*
*/

public class PwBary {
	private static PgElementSet prevGeom = null;
	private static int prevElement = -1;

	private static double AA,BB,CC,AB,BC,AC;

	private static final double eps = 0.0000000001;


	/** Computes the parallel transport of bdir around vertex vert of element el. */
	public static PdBaryDir[] getTransRepresentation(PgElementSet geom, int el, PdBaryDir bdir, int vert, PiVector elems, PiVector vertexLocInd) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (bdir == null) {
			PsDebug.warning("Missing vector.");
			return null;
		}
		if (el < 0 || el >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return null;
		}
		if (vert < 0 || vert >= 3) {
			PsDebug.warning("Invalid vertex.");
			return null;
		}
		//Ensure bdir has norm equal to transported bdir
		PdVector angles = new PdVector(1);
		// Must run before the loop below, since it resizes and fills elems, vertexLocInd and
		// angles in star order starting at el.
		double angle = getTransRepresentationValues(geom, el, bdir, vert, elems, vertexLocInd, angles); //Also fills elems and vertexLocInd with data from star
		double norm = PwBary.norm(geom, el, bdir, false);

		//Rotate each element by angle of opposing edge for each element scaled with norm from bdir
		PdBaryDir[] transredbdir = new PdBaryDir[elems.getSize()];
		PdBaryDir opposite = new PdBaryDir(3);
		PdBaryDir rotate = new PdBaryDir(3);
		for (int i = 0; i < transredbdir.length; i++) {
			int actelem = elems.getEntry(i);
			int vertLoc = vertexLocInd.getEntry(i);
			double actAngle = angles.getEntry(i);

			rotate.m_data[vertLoc] = -1.;
			rotate.m_data[(vertLoc+1)%3] = 1.;
			rotate.m_data[(vertLoc+2)%3] = 0.;

			opposite.m_data[vertLoc] = -1.;
			opposite.m_data[(vertLoc+1)%3] = 0.;
			opposite.m_data[(vertLoc+2)%3] = 1.;

			double normrotate = norm(geom, actelem, rotate, false);
			// A degenerate edge is only reported; rotate stays unnormalized and the loop
			// continues.
			if (normrotate < eps) {
				PsDebug.warning("Edges degenerated.");
			} else {
				rotate.multScalar(1./normrotate);
			}

			// Half of the element's inner angle at vertLoc, measured between its two edges leaving
			// the vertex.
			double actrotate = PwBary.getOrientedAngle(geom, actelem, rotate, opposite, false)/2.;
			// Rescales the accumulated angle so a full turn around the star maps to 2*PI even when
			// the angle sum differs from 2*PI; a closed star with sum 2*PI leaves the offset as
			// -actAngle.
			actrotate = actrotate - (2.*Math.PI)/angle * (actAngle + actrotate);

			transredbdir[i] = new PdBaryDir(3);
			PwBary.rotateInElement(geom, actelem, rotate, actrotate, transredbdir[i], false);
			// rotateInElement returns a direction as long as rotate, which is unit length here, so
			// scaling by norm restores the length of bdir.
			transredbdir[i].multScalar(norm);
		}
		return transredbdir;
	}

	/** Tests if vector "dir", starting at local vertex "el", shows into the element, i.e. to inside of that element. */
	public static boolean showsIntoElement(PdBaryDir dir, int el) {
		if (dir.m_data[el] <= 0 && dir.m_data[(el+1)%3] >= 0 && dir.m_data[(el+2)%3] >= 0) {
			return true;
		} else {
			return false;
		}
	}
	


	/** Returns the norm (length) of vector bdir, computed with the metric of element el of geom using Barycentric Local Metric. */
	public static double norm(PgElementSet geom, int el, PdBaryDir bdir, boolean updateCache) {
		double sqrnorm = PwBary.scalar(geom, el, bdir, bdir, updateCache);
		// Rounding can make the quadratic form of a zero direction slightly negative, so it is
		// clamped before the square root.
		if (sqrnorm < 0.) {
			return 0.;
		}
		return Math.sqrt(sqrnorm);
	}

	/**
		Returns the sum of the angles at the center vertex of the vertex star v.
		v: vertexStar around corresponding vertex
		g: geometry of element
		elemAngles can be provided by user to store the single angles of the elements
	*/
	public static double getVertexAngles(PgVertexStar v, PgElementSet g, PdVector elemAngles) {
		if (v == null) {
			PsDebug.warning("Missing vertexstar.");
			return -1.;
		}
		if (g == null) {
			PsDebug.warning("Missing geometry.");
			return -1.;
		}
		PiVector lelems = v.getElement();
		PiVector lemms = v.getVertexLocInd();
		int nrofelems = lelems.m_data.length;

		int nrofAngles = lelems.m_data.length;
		
		if (elemAngles == null) {
			elemAngles = new PdVector(nrofAngles);
		} else {
			if ( elemAngles.m_data == null || elemAngles.m_data.length != nrofAngles) {
				elemAngles.setSize(nrofAngles);
			}
		}

		double angle = 0;

		PdBaryDir a = new PdBaryDir(3);
		PdBaryDir b = new PdBaryDir(3);
		for (int i = 0; i < nrofelems; i++) {
			int actlem = lemms.m_data[i];

			a.m_data[actlem] = -1.;
			a.m_data[(actlem+1)%3] = 1.;
			a.m_data[(actlem+2)%3] = 0.;

			b.m_data[actlem] = -1.;
			b.m_data[(actlem+1)%3] = 0.;
			b.m_data[(actlem+2)%3] = 1.;
			// Passing i==0 refreshes the cached products for the first element; later elements
			// refresh automatically because el changes.
			double cosact = PwBary.scalar(g, lelems.m_data[i], a, b, i==0)
						/ PwBary.norm(g, lelems.m_data[i], a, false) 
						/ PwBary.norm(g, lelems.m_data[i], b, false);
			// Rounding can push the cosine just outside [-1,1], where Math.acos would return NaN.
			if (cosact > 1.) {
				cosact =  1.;
			} else
			if (cosact < -1.) {
				cosact =  -1.;
			}
			double actAngle = Math.acos(cosact);
			elemAngles.m_data[i] = actAngle;
			angle += actAngle;
		}
		return angle;
	}
	/** Returns the angle of reference direction "b" to target direction "a" in element el, in the range from -PI to PI. */
	public static double getOrientedAngle(PgElementSet geom, int el, PdBaryDir a, PdBaryDir b, boolean updateCache) {
		//Compute scalar product with reference axis of element
		PdBaryDir reference = new PdBaryDir(3);
		reference.m_data[0] = 0.;
		reference.m_data[1] = -1.;
		reference.m_data[2] = 1.;

		double rnorm = PwBary.norm(geom, el, reference, updateCache);
		if (rnorm < eps) {
			PsDebug.warning("Edges degenerated.");
			// The sentinel -3*PI lies outside the normal range -PI..PI, so callers can tell
			// failure from a real angle.
			return -3./2. * (2.*Math.PI);
		}
		reference.multScalar(1./rnorm);

		double[] angle = new double[2];
		PdBaryDir[] dirs = new PdBaryDir[2];
		dirs[0]=a;
		dirs[1]=b;
		for (int i = 0; i<2; i++) {
			angle[i] = PwBary.scalar(geom, el, dirs[i], reference, false);
			double anorm = PwBary.norm(geom, el, dirs[i], false);
			if (anorm < eps) {
				PsDebug.warning("Vector degenerated no."+i+".");
				if (dirs[i] != null) {
					PsDebug.warning(dirs[i].toShortString());
				}
				return -3./2. * (2.*Math.PI);
			}
			angle[i] /= anorm;
			if (angle[i] > 1.) {
				angle[i] = 1.;
			} else if (angle[i] < -1.) {
				angle[i] = -1.;
			}
			angle[i] = Math.acos(angle[i]);
			// acos alone gives 0..PI; the sign of the first barycentric coordinate decides on
			// which side of the reference edge the direction lies.
			if (dirs[i].m_data[0] < 0) {
				angle[i] *= (-1.);
			}
		}
		double ret = angle[1] - angle[0];
		// Folds the difference back into -PI..PI, e.g. 3*PI/2 becomes -PI/2.
		while(ret > Math.PI) {
			ret -= 2.*Math.PI;
		}
		while(ret < (-Math.PI)) {
			ret += 2.*Math.PI;
		}
		return ret;
	}


	/**
		Scalar product of x and y in the metric of element el of geom.
		The products of the element vertices are cached and reused
		unless updateCache is true or geom or el changed.
	*/
	public static double scalar(PgElementSet geom, int el,PdBaryDir x, PdBaryDir y, boolean updateCache) {
		if (geom == null) {
			PsDebug.warning("Missing element set.");
			return 0.;
		}
		if (x == null || x.getSize() != 3) {
			PsDebug.warning("No valid x.");
			return 0.;
		}
		if (y == null || y.getSize() != 3) {
			PsDebug.warning("No valid y.");
			return 0.;
		}
		if (el < 0 || el >= geom.getNumElements()) {
			PsDebug.warning("Not a valid element index " + el + ".");
			return 0.;
		}
		
		//Compute products of the element vertices & update cache if no cache is availible
		if (updateCache || PwBary.prevGeom != geom || PwBary.prevElement != el) {
			//Compute metric
			PdVector AV = ((PgPointSet)geom).getVertex(geom.getElement(el).m_data[0]);
			PdVector BV = ((PgPointSet)geom).getVertex(geom.getElement(el).m_data[1]);
			PdVector CV = ((PgPointSet)geom).getVertex(geom.getElement(el).m_data[2]);
			AA = 0.;
			BB = 0.;
			CC = 0.;
			AB = 0.;
			AC = 0.;
			BC = 0.;
				for (int w = 0; w < AV.getSize(); w++) {
					AA += AV.m_data[w] * AV.m_data[w];
					BB += BV.m_data[w] * BV.m_data[w];
					CC += CV.m_data[w] * CV.m_data[w];
					AB += AV.m_data[w] * BV.m_data[w];
					AC += AV.m_data[w] * CV.m_data[w];
					BC += BV.m_data[w] * CV.m_data[w];
				}
			PwBary.prevGeom = geom;
			PwBary.prevElement = el;
		}
		//compute scalar
		double Ax = x.m_data[0];
		double Bx = x.m_data[1];
		double Cx = x.m_data[2];
		double Ay = y.m_data[0];
		double By = y.m_data[1];
		double Cy = y.m_data[2];
		// For barycentric directions whose coordinates sum to zero this equals the Euclidean dot
		// product of the corresponding spatial vectors, e.g. x = y = (-1,1,0) gives AA - 2AB + BB
		// = |B - A|^2.
		double scalar = Ax * Ay * AA + Bx * By * BB + Cx * Cy * CC
				+ (Ax * By + Bx * Ay) * AB + (Bx * Cy + Cx * By) * BC
				+ (Cx * Ay + Ax * Cy) * AC;
		return scalar;
	}

	/**
		Computes the projective representation of a in all elements of the vertex star
		around vertex vert of element el.
		Also fills elems and vertexLocInd with data from the vertex star used.
	*/
	public static PdBaryDir[] getProjRepresentation(PgElementSet geom, int el, PdBaryDir a, int vert, PiVector elems, PiVector vertexLocInd) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (a == null) {
			PsDebug.warning("Missing vector.");
			return null;
		}
		if (el < 0 || el >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return null;
		}
		if (vert < 0 || vert >= 3) {
			PsDebug.warning("Invalid vertex.");
			return null;
		}

		//build vertex star
		PgVertexStar vstarr = new PgVertexStar();
		vstarr.makeVertexStar(geom, geom.getElement(el).m_data[vert], el);
		int firstElem = vstarr.getFirstElemInd();
		//fill return values
		elems.setSize(vstarr.getElement().getSize());
		elems.copy(vstarr.getElement());
		vertexLocInd.setSize(vstarr.getVertexLocInd().getSize());
		vertexLocInd.copy(vstarr.getVertexLocInd());
		

		PdBaryDir[] transrepra = new PdBaryDir[vstarr.getSize()];
		//Transform a from barycentric to euclidean representation
		PiVector[] hilf = (geom).getElements();
		PdVector[] points = ((PgPointSet)geom).getVertices();

		int dim = ((PgGeometry)geom).getDimOfVertices();
		PdVector pointc = new PdVector(dim);
	
		for (int i = 0; i<dim; i++) {
			pointc.m_data[i] = 0.;
		}	
		for (int i = 0; i<dim;i++) {
			for(int j=0; j<3; j++) {
				// Affine combination of the element's vertices; because a sums to zero this yields
				// a spatial vector, not a point.
				pointc.m_data[i] += a.m_data[j] * points[hilf[el].m_data[j]].m_data[i];
			}
		}

		for (int i = 0; i < transrepra.length; i++) {
			// The starting element keeps a unchanged; all others get the projection of its spatial
			// form.
			if (i == firstElem) {
				transrepra[i] = new PdBaryDir(3);
				transrepra[i].copy(a);
			} else {
				transrepra[i] = new PdBaryDir(3);
				projectOntoElement(geom, elems.m_data[i], pointc, transrepra[i]);
			}
		}
		return transrepra;
	}
	
	/** Returns the Transport-values (angles and direction) of parallel transport of bdir around vert. */
	public static double getTransRepresentationValues(PgElementSet geom, int el, PdBaryDir a, int vert, PiVector elems, PiVector vertexLocInd, PdVector values) {
		PgVertexStar vstarr = new PgVertexStar();
		vstarr.makeVertexStar(geom, geom.getElement(el).m_data[vert], el);
		int firstElem = vstarr.getFirstElemInd();
		//get star in new order from firstElem to firstElem and fill vertexLocInd, elems
		int nrofElems = vstarr.getElement().getSize();
		vertexLocInd.setSize(nrofElems);
		elems.setSize(nrofElems);
		for (int i = 0; i<nrofElems; i++) {
			elems.setEntry(i, vstarr.getElement().getEntry((i + firstElem) % nrofElems));
			vertexLocInd.setEntry(i, vstarr.getVertexLocInd().getEntry((i + firstElem) % nrofElems));
		}
		//get angles of elems, i.e. edges, that will be needed and get original angle
		PdVector elemAngles = new PdVector();
		double angle = PwBary.getVertexAngles(vstarr, geom, elemAngles);
		// For an open star this is the gap left by the boundary, added when the walk crosses it.
		double orangle = 2.*Math.PI - angle;
		// An open star is treated as covering a full turn so transport is measured against 2*PI.
		if (!vstarr.isClosed()) {
			angle = 2.*Math.PI;
		}

		//calculate angle of a to the reference edge
		double actangle = 0.;
		PdBaryDir standard = new PdBaryDir(3);
		standard.m_data[vert] = -1.;
		standard.m_data[(vert+1)%3] = 0.;
		standard.m_data[(vert+2)%3] = 1.;
		//Handle degenerated case
		double norm = PwBary.norm(geom, el, a, true);
		if (norm < eps) {
			actangle = 0.;
		} else {
			actangle = PwBary.getOrientedAngle(geom, el, a, standard, false);
		}

		values.setSize(nrofElems);
		// Entry 0 closes the turn: the full angle minus the first element's own angle plus the
		// angle of a to the reference edge.
		values.setEntry(0, angle - elemAngles.m_data[firstElem] + actangle);
		for (int i = firstElem + 1; i<firstElem + vstarr.getSize(); i++) {
			int actElem = i % vstarr.getSize();

			// Crossing index getSize() means the walk passed the boundary gap of an open star.
			if (!vstarr.isClosed() && i == vstarr.getSize()) {
				actangle += orangle;
			}
			values.setEntry(i - firstElem, actangle);

			actangle += elemAngles.m_data[actElem];
		}
		return angle;
	}

	/**
		Projects the euclidean vector p onto the plane of element "element"
		and returns it in res as barycentric direction, whose coordinates sum up to zero.
	*/
	public static void projectOntoElement(PgElementSet geom, int element, PdVector p, PdBaryDir res) {
		String degenerated = "Elements degenerated in element set.";
		PiVector[] hilf = geom.getElements();
		PdVector[] vertexes = ((PgPointSet)geom).getVertices();
		PdVector[] verm = new PdVector[3];
		int dim = ((PgGeometry)geom).getDimOfVertices();
		for (int i = 0; i<3; i++) {
			verm[i] = new PdVector(dim);
		}

		//Edges of the element starting at its first vertex
		for (int i = 0; i<3;i++) {
			verm[i].setSize(vertexes[hilf[element].m_data[i]].getSize());
			verm[i].copy(vertexes[hilf[element].m_data[i]]);
		}
		// Turns the second and third vertices into edge vectors from the first vertex.
		verm[1].sub(verm[0]);
		verm[2].sub(verm[0]);
		PdVector na = new PdVector(dim);
		for (int i=0; i<dim; i++) {
			na.m_data[i] = 0.;
		}

		if (dim == 3) {
			//Remove the normal component of p
			na = PdVector.crossNew(verm[1], verm[2]);
			double nanorm = na.length();
			if (nanorm < eps) {
				PsDebug.warning(degenerated);
				return;
			}
			na.multScalar(1./nanorm);
			// Subtracting the normal component leaves only the in-plane part of p in na.
			na.multScalar((-1.)*PdVector.dot(na,p));
			na.add(p);
		} else if (dim < 3) {
			// In two dimensions or less every vector lies in the plane already; for dim above 3 na
			// stays zero.
			na.copy(p);
		}

		double divisor = verm[1].sqrLength();
		if (divisor < eps) {
			PsDebug.warning(degenerated);
			return;
		}
		double lambda = PdVector.dot(na, verm[1]) / divisor;

		//Make second edge orthogonal to the first one
		double scalpb = PdVector.dot(verm[2],verm[1]) / divisor;
		// Gram-Schmidt step: verm[2] becomes orthogonal to the first edge, and verm[1] is
		// overwritten by its scaled negative.
		verm[1].multScalar(-scalpb);
		verm[2].add(verm[1]);

		divisor = verm[2].sqrLength();
		if (divisor < eps) {
			PsDebug.warning(degenerated);
			return;
		}
		double sigma = PdVector.dot(na, verm[2]) / divisor;
		res.setSize(3);
		// Coefficients are chosen so the three entries sum to zero, as a barycentric direction
		// must.
		res.m_data[0] = -lambda - sigma + sigma * scalpb;
		res.m_data[1] = lambda - sigma * scalpb;
		res.m_data[2] = sigma;
	}

	/**
		Rotates a in element el by angle and stores the rotated direction,
		having the length of a, in b.
	*/
	public static void rotateInElement(PgElementSet geom, int el, PdBaryDir a, double angle, PdBaryDir b, boolean updateCache) {
		//only need lowest coordinate
		int index = -1;
		double minimum = 1.;
		for (int i = 0; i< 3; i++) {
			// Starting minimum at 1 means a direction with all coordinates at least 1 leaves index
			// at -1, which then fails as an array index.
			if (a.m_data[i] < minimum) {
				index = i;
				minimum = a.m_data[i];
			}
		}
		//Perpendicular to vector a in index position, norm of vector must be > 0.
		double anorm = PwBary.norm(geom, el, a, updateCache);
		if (anorm < eps) {
			PsDebug.warning("Direction degenerated.");
			return;
		}
		PdBaryDir norma = new PdBaryDir(3);
		norma.copy(a);
		b.setSize(3);
		// With the smallest coordinate set to zero, b is a reference edge direction; the
		// projection below removes its component along a.
		b.m_data[index] = 0.;
		b.m_data[(index+1) % 3] = -1.;
		b.m_data[(index+2) % 3] = 1.;
		
		norma.multScalar(1./anorm);
		PdBaryDir aa = new PdBaryDir(3);
		aa.copy(norma);
		aa.multScalar(-1. * PwBary.scalar(geom, el, norma, b, false));
		for (int i=0; i<3; i++) {
			b.m_data[i] += aa.m_data[i];
		}
		
		double bnorm = PwBary.norm(geom, el, b, false);
		if (bnorm < eps) {
			PsDebug.warning("Edges degenerated.");
			return;
		}
		b.multScalar(1./bnorm);


		// b now holds a unit vector perpendicular to a, so cos and sin combine them into a
		// rotation by angle.
		norma.multScalar(Math.cos(angle));
		b.multScalar(Math.sin(angle));
		for (int i=0; i<3; i++) {
			b.m_data[i] += norma.m_data[i];
		}
		b.multScalar(anorm);
	}


	/**
		Rotates vector a around vertex vert of element el by angle fraction.
		The angle is scaled by target/2/PI, where target is either 2PI or the inner angle sum.
		
		The rotated direction is stored in res, the barycentric coordinates of the vertex
		in the resulting element in ext. Returns the resulting element, or -1 on failure.
	*/
	public static int rotateAtVertex(PgElementSet geom, int el, int vert, PdBaryDir a, PdBaryDir res, PdBary ext, double fraction) {
		PdVector elemAngles = new PdVector();
		PgVertexStar vstarr = new PgVertexStar();
		vstarr.makeVertexStar(geom, geom.getElement(el).m_data[vert], el);
		double angle = PwBary.getVertexAngles(vstarr, geom, elemAngles);
		double target = angle;
		if (!vstarr.isClosed()) {
			target = 2.*Math.PI;
		}

		// Negative fractions are lifted to the range from 0 upward; values above 2*PI are not
		// reduced.
		while (fraction < 0.) {
			fraction += (2.*Math.PI);
		}

		// Maps the fraction of a full turn onto the star's real angle, e.g. a sum of 5 and a
		// fraction of PI gives 2.5.
		double vecangle = target / 2. / Math.PI * fraction;

		PdBaryDir transf = new PdBaryDir(3);
		int firstElem = vstarr.getFirstElemInd();
		int actLemm = vstarr.getVertexLocInd().m_data[firstElem];
		int act = vstarr.getElement().m_data[firstElem];
		transf.m_data[actLemm] = -1.;
		transf.m_data[(actLemm+1)%3] = 0.;
		transf.m_data[(actLemm+2)%3] = 1.;
		double nra = PwBary.norm(geom, act, a, false);
		double ang = PwBary.scalar(geom, act, transf, a, false);
		double nrc = PwBary.norm(geom, act, transf, false);
		if (Math.abs(nrc) < eps) {
			PsDebug.warning("Edges degenerated in geometry.");
			return -1;
		}
		if (Math.abs(nra) < eps) {
			PsDebug.warning("Dir degenerated.");
			return -1;
		}


		ang = ang / nrc / nra;
		if (ang < -1.) {
			ang = -1.;
		} else if (ang > 1.) {
			ang = 1.;
		}

		ang = Math.acos(ang);
		double added = 0.;
		//Walk through the star until the element containing the rotated direction is reached
		while (ang+added < vecangle) {
			firstElem++;
			// When the walk wraps past the last element of an open star it must cross the boundary
			// gap; only rotations ending inside the gap, within 0.000001, are accepted.
			if (!vstarr.isClosed() && ((firstElem % (elemAngles.m_data.length)) == 0 && firstElem > 0)) {
				added += ang;
				ang = 2. * Math.PI - angle;
				if (ang + added < vecangle + 0.000001) {
					ang = Math.min(ang, vecangle - added);
				} else {
					PsDebug.warning("Rotating out of not-closed star not possible, returning -1.");
					return -1;
				}
			}
			added += ang;
			ang = elemAngles.m_data[firstElem%(elemAngles.m_data.length)];
		}
		actLemm = vstarr.getVertexLocInd().m_data[firstElem%vstarr.getSize()];
		act = vstarr.getElement().m_data[firstElem%(elemAngles.m_data.length)];
		// If the walk never left the start element, rotation happens directly from a within it.
		if (firstElem == vstarr.getFirstElemInd()) {
			res.setSize(3);
			rotateInElement(geom, act, a, vecangle-added, res, false);
		} else {
			// Otherwise the direction is built from the element's first edge at the vertex,
			// rotated by the remainder vecangle-added, and scaled to the length of a.
			transf.m_data[actLemm] = -1.;
			transf.m_data[(actLemm+1)%3] = 1.;
			transf.m_data[(actLemm+2)%3] = 0.;	

			nrc = PwBary.norm(geom, act, transf, false);
			if (Math.abs(nrc) < eps) {
				PsDebug.warning("Edges degenerated in geometry.");
				return -1;
			}
			transf.multScalar(1./nrc);

			PdBaryDir pb = new PdBaryDir(3);
			pb.m_data[actLemm] = -1.;
			pb.m_data[(actLemm+1)%3] = 0.;
			pb.m_data[(actLemm+2)%3] = 1.;

			PdBaryDir aa = new PdBaryDir(3);
			aa.copy(transf);
			aa.multScalar(-1. * PwBary.scalar(geom, act, pb, transf, false));

			for (int i=0; i<3; i++) {
				aa.m_data[i] += pb.m_data[i];
			}
			double nraa = PwBary.norm(geom, act, aa, false);
			if (Math.abs(nraa) < eps) {
				PsDebug.warning("Edges degenerated in geometry.");
				return -1;
			}
			aa.multScalar(1./nraa);
			res.copy(transf);
			res.multScalar(Math.cos(vecangle - added));
			pb.copy(aa);
			pb.multScalar(Math.sin(vecangle - added));
			for (int i=0; i<3; i++) {
				res.m_data[i] += pb.m_data[i];
			}
			res.multScalar(nra);
		}
		//Barycentric coordinates of the vertex in the resulting element
		ext.m_data[actLemm] = 1.;
		ext.m_data[(actLemm+1)%3] = 0.;
		ext.m_data[(actLemm+2)%3] = 0.;
		return act;
	}


	/** Returns the local index of the vertex given by "bary", -1 if it doesnt lie on a vertex. */
	public static int liesOnVertex(PdBary bary) {	
		int counter = 0;
		int vert = -1;
		for (int i = bary.getSize() - 1; i >= 0; i--) {
			// A point lies on a vertex exactly when two of its three coordinates are zero within
			// BARYEPS.
			if (Math.abs(bary.m_data[i]) < PgPolygonOnElementSet.BARYEPS) {
				counter++;
			} else {
				vert = i;
			}
		}
		if (counter == 2) {
			return vert;
		} else {
			return -1;
		}
	}
	
	/** Computes the geodesic representation of bdir along geodesic curve, at vertex vert. */
	public static PdBaryDir[] getGeodRepresentation(PgElementSet geom,int el,PdBaryDir bdir,int vert, PiVector elems, PiVector vertexLocInd) {
		if (geom == null) {
			PsDebug.warning("Missing geometry.");
			return null;
		}
		if (bdir == null) {
			PsDebug.warning("Missing vector.");
			return null;
		}
		if (el < 0 || el >= geom.getNumElements()) {
			PsDebug.warning("Invalid element.");
			return null;
		}
		if (vert < 0 || vert >= 3) {
			PsDebug.warning("Invalid vertex.");
			return null;
		}
		PgVertexStar vstarr = new PgVertexStar();
		vstarr.makeVertexStar(geom, geom.getElement(el).m_data[vert], el);

		elems.setSize(vstarr.getElement().getSize());
		elems.copy(vstarr.getElement());

		PdBaryDir[] geo = new PdBaryDir[vstarr.getSize()];
		double nor = PwBary.norm(geom, el, bdir, true);
		// A zero-length direction is represented by zero vectors in every element of the star.
		if (nor < eps) {
			for (int i = 0; i < geo.length; i++) {
				geo[i] = new PdBaryDir(0.,0.,0.);
			}
			return geo;
		}
		PdVector elemAngles = new PdVector();
		double angle = PwBary.getVertexAngles(vstarr, geom, elemAngles);
		double orangle = 2.*Math.PI - angle;
		if (!vstarr.isClosed()) {
			angle = 2.*Math.PI;
		}

		//Berechnet winkel zwischen bdir und Bezugsrichtung
		int firstElem = vstarr.getFirstElemInd();
		double additionalAngle = 0.;
		PdBaryDir refElem = new PdBaryDir(3);
		refElem.m_data[vert] = 1.;
		refElem.m_data[(vert+1)%3] = 0.;
		refElem.m_data[(vert+2)%3] = -1.;
		double ang = PwBary.scalar(geom, el, bdir, refElem, false);
		ang = ang/nor;

		double normeref = norm(geom, el, refElem, false);
		if (normeref < eps) {
			PsDebug.warning("Edges degenerated in element set.");
			return null;
		} else {
			ang = ang/normeref;
		}

		if (ang > 1.) {
			ang = 1.;
		} else if (ang < -1.) {
			ang = -1.;
		}
		ang = Math.acos(ang);

		// acos gives only 0..PI; a positive coordinate at the next vertex puts bdir on the other
		// side, so the angle is mirrored to 2*PI-ang.
		if (bdir.m_data[(vert+1)%3] > 0.) {
			ang = 2.*Math.PI-ang;
		}

		geo[firstElem] = new PdBaryDir(3);
		geo[firstElem].copy(bdir);
		vertexLocInd.setSize(vstarr.getVertexLocInd().getSize());
		vertexLocInd.copy(vstarr.getVertexLocInd());
		PdBaryDir refpunkt = new PdBaryDir(3);
		PdBaryDir a = new PdBaryDir(3);
		for (int i = firstElem + 1; i < firstElem + vstarr.getSize(); i++) {
			int actElem = i % vstarr.getSize();

			if (!vstarr.isClosed() && i == vstarr.getSize()) {
				additionalAngle += orangle;
			}

			int lemm = vertexLocInd.m_data[actElem];
			refElem.m_data[lemm] = -1.;
			refElem.m_data[(lemm+1)%3] = 1.;
			refElem.m_data[(lemm+2)%3] = 0.;

			double nrc = norm(geom, elems.m_data[actElem], refElem, false);
			if (nrc < eps) {
				PsDebug.warning("Edges degenerated in element set.");
				return null;
			} else {
				refElem.multScalar(1./nrc);
			}

			a.m_data[lemm] = -1.;
			a.m_data[(lemm+1)%3] = 0.;
			a.m_data[(lemm+2)%3] = 1.;

			//Berechne dazu ortogonalen
			PdBaryDir d = new PdBaryDir(3);
			d.copy(refElem);
			d.multScalar(-1.* PwBary.scalar(geom, elems.m_data[actElem], a, refElem, false));
			d.m_data[0] += a.m_data[0];
			d.m_data[1] += a.m_data[1];
			d.m_data[2] += a.m_data[2];
			nrc = norm(geom, elems.m_data[actElem], d, false);
			if (Math.abs(nrc) < eps) {
				PsDebug.warning("Edges degenerated in geometry.");
				return null;
			} else {
				d.multScalar(1./nrc);
			}
			// The geodesic continues straight through the vertex, leaving half the angle on each
			// side; theta subtracts what is already consumed by earlier elements and the angle of
			// bdir.
			double theta = angle/2. - additionalAngle-ang;

			geo[actElem] = new PdBaryDir(3);
			geo[actElem].copy(refElem);
			//mixe elem und d mit cos theta und sin theta
			geo[actElem].multScalar(Math.cos(theta));
			a.copy(d);
			a.multScalar(Math.sin(theta));
			geo[actElem].m_data[0] += a.m_data[0];
			geo[actElem].m_data[1] += a.m_data[1];
			geo[actElem].m_data[2] += a.m_data[2];
			geo[actElem].multScalar(nor);
			additionalAngle += elemAngles.m_data[actElem];
		}
		return geo;
	}
}
