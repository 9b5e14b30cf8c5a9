/*
 * Runs the numeric routines on tiny flat meshes and checks them against closed-form answers.
 * mesh() places the 2D points in the z=0 plane, sets the triangles and builds the neighbour data.
 * field() fills a constant (1,0,0) field on elements or vertices. entry() reads one cell of a
 * sparse stiffness row, with 0 for any column not stored.
 */
package jvx.numeric;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.geom.PgVectorField;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PwBary;

/** Jacobi eigenvalues, Runge-Kutta streamlines, root finder, ODE, LIC, stiffness matrices and Hodge energies on small inputs. */
public class NumericTest {
	static PgElementSet mesh(double[][] v, int[][] e) {
		PgElementSet s = new PgElementSet(3);
		s.setNumVertices(v.length);
		for (int i=0; i<v.length; i++) s.setVertex(i, new PdVector(v[i][0], v[i][1], 0.));
		s.setNumElements(e.length);
		for (int i=0; i<e.length; i++) {
			PiVector el = new PiVector(3);
			el.set(e[i][0], e[i][1], e[i][2]);
			s.setElement(i, el);
		}
		s.makeNeighbour();
		return s;
	}
	/** Two unit squares [0,2]x[0,1], each of two triangles. */
	static PgElementSet strip() {
		// Triangles {0,1,4} and {0,4,3} cover the left square; {1,2,5} and {1,5,4} cover the right
		// one.
		return mesh(new double[][] {{0,0},{1,0},{2,0},{0,1},{1,1},{2,1}}, new int[][] {{0,1,4},{0,4,3},{1,2,5},{1,5,4}});
	}
	static PgVectorField field(PgElementSet g, int basedOn, int num) {
		PgVectorField f = new PgVectorField(3);
		// The tests pass 1 with one vector per element and 0 with one per vertex, and num matches
		// that count.
		f.setBasedOn(basedOn);
		f.setGeometry(g);
		f.setNumVectors(num);
		for (int i=0; i<num; i++) f.getVectors()[i].set(new double[] {1., 0., 0.});
		return f;
	}

	@Test public void jacobiSolvesSymmetricEigenproblem() {
		PdMatrix mat = new PdMatrix(2);
		mat.m_data = new double[][] {{2., 1.}, {1., 1.}};
		PdVector value = new PdVector(2);
		PdVector[] vector = PdVector.realloc(null, 2, 2);
		PnJacobi.computeEigenvectors(mat, 2, value, vector);
		// The trace is 3 and the determinant 1, so the eigenvalues are (3±√5)/2, about 2.618 and
		// 0.382, larger first.
		assertArrayEquals(new double[] {(3+Math.sqrt(5))/2, (3-Math.sqrt(5))/2}, value.m_data, 1e-12);
		// Row 0 of the input must still read {2,1} after the solve.
		assertArrayEquals(new double[] {2., 1.}, mat.m_data[0], 0.);
		assertTrue(PnJacobi.test(mat, 2, value, vector));
	}

	/** Element, vertex and translation fields that are (1,0,0) everywhere: six steps of 0.25 go 1.5 along x. */
	@Test public void rungeKuttaFollowsConstantField() {
		PgElementSet g = strip();
		PnElementRK element = new PnElementRK(g);
		element.setVectorField(field(g, 1, 4));
		PnVertexRK vertex = new PnVertexRK(g);
		vertex.setVectorField(field(g, 0, 6));
		assertEquals(3, vertex.m_vec[0].length);
		// Each pair (elem[i], loc[i]) names vertex i as a corner of an element: element 0 {0,1,4}
		// at loc 0, 1 and 2 gives vertices 0, 1 and 4; element 1 {0,4,3} at loc 2 gives vertex 3;
		// element 2 {1,2,5} at loc 1 and 2 gives vertices 2 and 5.
		int[] elem = {0, 0, 2, 1, 0, 2}, loc = {0, 1, 1, 2, 2, 2};
		PdBaryDir[] dir = new PdBaryDir[6];
		for (int i=0; i<6; i++) {
			dir[i] = new PdBaryDir(3);
			PwBary.projectOntoElement(g, elem[i], new PdVector(1., 0., 0.), dir[i]);
		}
		PnTranslationRK translation = new PnTranslationRK(g);
		translation.setVectorField(elem, dir, loc);
		PdBary start = new PdBary(3);
		// In element 1 {0,4,3}, the point is 0.6·(0,0)+0.1·(1,1)+0.3·(0,1) = (0.1,0.4), the first
		// vertex checked below; six steps of 0.25 then reach x = 1.6.
		start.m_data = new double[] {0.6, 0.1, 0.3};
		for (PnGeodesicRK rk : new PnGeodesicRK[] {element, vertex, translation}) {
			PgPolygonOnElementSet out = new PgPolygonOnElementSet(g);
			rk.solve(out, 1, start, 0.25, 6);
			PgPolygon line = out.getPolygon();
			assertArrayEquals(new double[] {0.1, 0.4, 0.}, line.getVertex(0).m_data, 1e-12);
			assertArrayEquals(new double[] {1.6, 0.4, 0.}, line.getVertex(line.getNumVertices()-1).m_data, 1e-8);
		}
	}

	@Test public void rootFinderBracketsAndRefines() {
		PuFunction f = new PuFunction();
		f.setExpression("u*u-2", 0);
		// u²-2 on [0,2], split 10 ways, has one sign change, at √2.
		PdVector roots = PnRootFinder.findRoots(f, 0., 2., 10);
		assertEquals(1, roots.getSize());
		assertEquals(Math.sqrt(2.), roots.m_data[0], 1e-12);
		// Both ends of [2,3] give positive values (2 and 7); for this unbracketed interval the
		// result is expected to be exactly 1.
		assertEquals(1., PnRootFinder.zbrent(f, 2., 3., 1e-12), 0.);
		PuFunction g = new PuFunction();
		g.setExpression("u-5", 0);
		// u-5 is negative on all of [0,1]; the expected bracket keeps 0 and moves only the right
		// end past the root at 5.
		assertArrayEquals(new double[] {0., 5.8}, PnRootFinder.zbrac(g, 0., 1.), 1e-12);
		// An interval of zero width yields no bracket.
		assertNull(PnRootFinder.zbrac(g, 1., 1.));
		PuFunction h = new PuFunction();
		h.setExpression("u+v", 0);
		// u+v along (0,0)→(1,1) equals 2t, so the value 1 is reached at t = 0.5.
		assertArrayEquals(new double[] {0.5, 0.5}, PnRootFinder.findValue(h, new double[] {0,0}, new double[] {1,1}, 1.), 1e-10);
	}

	/** A step function never comes within 1e-10 of the value between its levels: bisection ends at the jump. */
	@Test(timeout=10000) public void findValueEndsAtJump() {
		PuFunction f = new PuFunction();
		f.setExpression("floor(2*u)", 0);
		// floor(2u) is 0 below 0.5 and 1 from there, so 0.5 is never hit; bisection must stop at
		// the jump, and the timeout catches an endless loop.
		assertEquals(0.5, PnRootFinder.findValue(f, new double[] {0.}, new double[] {1.}, 0.5)[0], 1e-12);
	}

	@Test public void odeExpressionGivesFirstOrderSystem() {
		PnOdeExpr ode = new PnOdeExpr();
		ode.setOrder(2);
		ode.setEquation("-y");
		double[] yPrime = new double[2];
		ode.diffEquation(0., new double[] {1., 0.}, yPrime);
		// For y'' = -y the state {y, y'} = {1,0} gives {y', -y} = {0,-1}.
		assertArrayEquals(new double[] {0., -1.}, yPrime, 0.);
	}

	/** An equation that does not parse has no value: neither the previous equation's nor none at all. */
	@Test public void odeWithUnparsedEquationHasNoValue() {
		PnOdeExpr ode = new PnOdeExpr();
		ode.setOrder(2);
		ode.setEquation("-y");
		ode.setEquation("-y+");
		double[] yPrime = new double[2];
		ode.diffEquation(0., new double[] {1., 0.}, yPrime);
		assertEquals(0., yPrime[0], 0.);
		// After the failed parse the first slot still copies y' (0), but the equation's slot is
		// NaN instead of the old -y.
		assertTrue(Double.isNaN(yPrime[1]));
		PnOdeExpr fresh = new PnOdeExpr();
		fresh.setEquation("-y+");
		fresh.diffEquation(0., new double[] {1.}, yPrime);
		assertTrue(Double.isNaN(yPrime[0]));
	}

	/** One right triangle laid out 113 x 51 pixels; noise is smeared along the field, (1,0,0), which runs up and right. */
	@Test public void licSmearsNoiseAlongField() {
		PgElementSet g = mesh(new double[][] {{0,0},{1,0},{0,1}}, new int[][] {{0,1,2}});
		PnElementRK rk = new PnElementRK(g);
		rk.setVectorField(field(g, 1, 1));
		PnLIC lic = new PnLIC(g, 100, 0., rk);
		lic.makeLIC();
		int w = lic.getTextureWidth(), h = lic.getTextureHeight();
		assertEquals(113, w);
		assertEquals(51, h);
		int[] pix = lic.getPixArray(null);
		double along = 0., across = 0.;
		for (int y=1; y<h-1; y++)
			for (int x=0; x<w-1; x++) {
				// The low byte (blue) of each pixel is compared with the pixel up-right, along the
				// field, and with the one down-right, across it.
				int c = pix[y*w+x]&255, up = pix[(y-1)*w+x+1]&255, down = pix[(y+1)*w+x+1]&255;
				along += Math.abs(c-up);
				across += Math.abs(c-down);
			}
		// Along the field the neighbour differences must total under 70% of those across it.
		assertTrue(along+" "+across, along < 0.7*across);
	}

	/** A sink at the centroid of a triangle: the pixels there collect more than 127 hits, and are still averaged to gray. */
	@Test public void licAveragesManyHits() {
		double[][] v = {{0,0},{1,0},{0,1}};
		PgElementSet g = mesh(v, new int[][] {{0,1,2}});
		PgVectorField f = field(g, 0, 3);
		// Each vertex vector points to the centroid (1/3,1/3); vertex 1 at (1,0) gets (-2/3,1/3).
		for (int i=0; i<3; i++) f.getVectors()[i].set(new double[] {1./3.-v[i][0], 1./3.-v[i][1], 0.});
		PnVertexRK rk = new PnVertexRK(g);
		rk.setVectorField(f);
		PnLIC lic = new PnLIC(g, 40, 0., rk);
		lic.setConvolutionWidth(35);
		lic.setMinConvolutionWidth(2);
		lic.makeLIC();
		for (int p : lic.getPixArray(null))
			assertEquals(Integer.toHexString(p), 0xff000000 | (p&255)*0x10101, p);
	}

	/** Cotangent weights of the square round its centre: 1/2 on the spokes, 0 on the rim, rows summing to 0. */
	@Test public void stiffnessMatricesOfSquare() {
		double[][] v = {{0,0},{1,0},{1,1},{0,1},{0.5,0.5}};
		int[][] e = {{0,1,4},{1,2,4},{2,3,4},{3,0,4}};
		PgElementSet flat = mesh(v, e), raised = mesh(v, e);
		raised.getVertex(4).m_data[2] = 1.;
		PnStiffMatrix diri = new PnStiffDiriConforming(flat);
		// Each spoke weighs 1/2, so the centre's diagonal is 4·1/2 = 2; edge 0-1 is on the rim
		// with a right angle opposite at vertex 4, and cot 90° = 0.
		assertEquals(2., entry(diri, 4, 4), 1e-12);
		assertEquals(-0.5, entry(diri, 0, 4), 1e-12);
		assertEquals(0., entry(diri, 0, 1), 1e-12);
		PnStiffMatrix[] all = {diri, new PnStiffSpring(flat), new PnStiffConformal(flat, raised)};
		for (PnStiffMatrix k : all)
			for (int i=0; i<5; i++) {
				double sum = 0.;
				for (int j=0; j<5; j++) sum += entry(k, i, j);
				assertEquals(0., sum, 1e-12);
			}
	}
	/** The non-conforming matrix of shared vertices has rows with unused slots; it still prints, expanded. */
	@Test public void nonConformingMatrixPrints() {
		PnStiffMatrix k = new PnStiffDiriNonConforming(mesh(new double[][] {{0,0},{1,0},{1,1},{0,1},{0.5,0.5}},
			new int[][] {{0,1,4},{1,2,4},{2,3,4},{3,0,4}}));
		// The centre vertex's row is expected to use 9 slots.
		assertEquals(9, k.m_snoe.m_data[4]);
		assertTrue(k.toString().contains("Stiffness Matrix (expanded)"));
	}

	/** Hodge energies with vertices of three coordinates: the gradient at the inner vertex is the derivative of eval. */
	@Test public void hodgeGradientsMatchTheirEnergies() {
		double[][] v = {{0,0},{1,0},{1,1},{0,1},{0.5,0.5}};
		int[][] e = {{0,1,4},{1,2,4},{2,3,4},{3,0,4}};
		PgElementSet domain = mesh(v, e);
		PgVectorField f = field(domain, 1, 4);
		for (int i=0; i<4; i++) f.getVectors()[i].set(new double[] {1., i, 0.});
		PnHodgeU u = new PnHodgeU();
		PnHodgeW w = new PnHodgeW();
		u.setSurface(domain, mesh(v, e));
		w.setSurface(domain, mesh(v, e));
		u.setVectorField(f);
		w.setVectorField(f);
		PdVector x = new PdVector(15);
		// 15 entries: five vertices of three coordinates, set to 0, 0.1, …, 1.4.
		for (int i=0; i<15; i++) x.m_data[i] = 0.1*i;
		for (PnEnergy energy : new PnEnergy[] {u, w}) {
			PdVector grad = energy.evalGradient(x, new PdVector(15));
			PdVector y = PdVector.copyNew(x);
			// Index 12 = 4·3 is the inner vertex's x; the central difference (up-down)/2h with h =
			// 1e-4 must match the gradient.
			y.m_data[12] += 1e-4;
			double up = energy.eval(y);
			y.m_data[12] -= 2e-4;
			double down = energy.eval(y);
			assertEquals((up-down)/2e-4, grad.m_data[12], 1e-8);
		}
	}
	static double entry(PnStiffMatrix k, int i, int j) {
		int pos = k.m_sindx[i].getIndexOf(j);
		// getIndexOf finds column j in row i; a missing column, or one past the row's used count,
		// reads as 0.
		return pos < 0 || pos >= k.m_snoe.m_data[i] ? 0. : k.m_stiff[i].m_data[pos];
	}
}
