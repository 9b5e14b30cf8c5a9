package jv.vecmath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Rules of jv.vecmath that the mesh and numeric jobs rest on. */
public class VecmathTest {
	private static final double EPS = 1e-12;

	/** Cross product and rotation are right-handed; angle(PdVector,PdVector) is in degrees, the array forms and ctg are per vertex in radians. */
	@Test
	public void orientationAndAngles() {
		PdVector z = PdVector.crossNew(new PdVector(1., 0., 0.), new PdVector(0., 1., 0.));
		assertEquals(1., z.m_data[2], EPS);
		PdMatrix r = new PdMatrix(3);
		// A rotation by pi/2 about z takes x to y.
		assertTrue(PuReflect.makeRotation(r, z, Math.PI/2));
		PdVector x = new PdVector(1., 0., 0.);
		x.leftMultMatrix(r);
		assertEquals(1., x.m_data[1], EPS);
		assertEquals(90., PdVector.angle(new PdVector(1., 0., 0.), new PdVector(0., 2., 0.)), EPS);
		PdVector a = new PdVector(0., 0., 0.), b = new PdVector(1., 0., 0.), c = new PdVector(0., 2., 0.);
		double[] ang = new double[3];
		// The angles are in radians, one at each vertex, with the right angle at a.
		PdVector.angle(ang, a, b, c);
		assertEquals(Math.PI/2, ang[0], EPS);
		assertEquals(Math.PI, ang[0]+ang[1]+ang[2], EPS);
		double[] ctg = new double[3];
		PuVectorGeom.ctg(ctg, a, b, c);
		assertEquals(0., ctg[0], EPS);
		// ctg holds the cotangent of each vertex angle; at a, cot(pi/2) = 0.
		assertEquals(1./Math.tan(ang[1]), ctg[1], EPS);
		// The triangle has legs 1 and 2, so its area is 1.
		assertEquals(1., PdVector.area(new PdVector[] {a, b, c}), EPS);
	}

	/** getBary and getVertex are inverse to each other; validate clamps and rescales to sum 1. */
	@Test
	public void barycentricRoundTrip() {
		PdVector a = new PdVector(1., 0., 0.), b = new PdVector(0., 2., 0.), c = new PdVector(0., 0., 3.);
		PdBary bary = new PdBary(0.2, 0.3, 0.5);
		PdVector p = new PdVector(3);
		// p = 0.2a + 0.3b + 0.5c = (0.2, 0.6, 1.5).
		PdBary.getVertex(p, bary, a, b, c);
		PdBary back = new PdBary(3);
		assertTrue(PdBary.getBary(back, p, a, b, c));
		for (int i=0; i<3; i++)
			assertEquals(bary.m_data[i], back.m_data[i], EPS);
		PdBary v = new PdBary(-0.5, 0.5, 1.5);
		// -0.5 is clamped to 0, then (0, 0.5, 1.5) with sum 2 is rescaled to (0, 0.25, 0.75).
		v.validate();
		assertEquals(0., v.m_data[0], EPS);
		assertEquals(0.25, v.m_data[1], EPS);
	}

	/** invert gives the inverse, det the determinant; leftMult puts its argument on the left. */
	@Test
	public void inverseAndDeterminant() {
		PdMatrix m = new PdMatrix(3);
		m.m_data = new double[][] {{2., 1., 0.}, {0., 1., 3.}, {1., 0., 1.}};
		// Expanding along row 0: 2(1*1 - 3*0) - 1(0*1 - 3*1) = 2 + 3 = 5.
		assertEquals(5., m.det(), EPS);
		PdMatrix inv = new PdMatrix(3);
		assertTrue(inv.invert(m));
		inv.rightMult(m);
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				assertEquals(i == j ? 1. : 0., inv.m_data[i][j], EPS);
		PdMatrix t = PuReflect.translate(new PdVector(1., 2., 3.));
		// The translation is applied first, then the scaling: z = (0 + 3) * 2 = 6.
		t.leftMult(PuReflect.scale(new PdVector(2., 2., 2.)));
		PdVector p = new PdVector(0., 0., 0., 1.);
		p.leftMultMatrix(t);
		assertEquals(6., p.m_data[2], EPS);
	}
}
