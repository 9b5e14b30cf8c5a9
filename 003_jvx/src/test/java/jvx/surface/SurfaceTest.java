package jvx.surface;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.vecmath.PdVector;

/** Parameter domains, parametrised surfaces and graphs, driven as the panels drive them. */
public class SurfaceTest {
	/** Components of the given class in the panel, in the order of the panel. */
	private static <T> List<T> find(Container c, Class<T> cl, List<T> list) {
		for (Component x : c.getComponents()) {
			if (cl.isInstance(x))
				list.add(cl.cast(x));
			if (x instanceof Container)
				find((Container)x, cl, list);
		}
		return list;
	}
	/** Type text into a field and press Enter. */
	private static void enter(TextField field, String text) {
		field.setText(text);
		// setText fires no action, so the field's first listener is called as Enter would call it.
		field.getActionListeners()[0].actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, text));
	}
	private static PuFunction function(String... expr) {
		PuFunction f = new PuFunction();
		f.setNumVariables(2);
		f.setNumFunctions(expr.length);
		for (int i=0; i<expr.length; i++)
			f.setExpression(expr[i], i);
		return f;
	}

	/** f=(u,v,uv) on [0,1]^2 with 2x2 lines; the domain panel's line field and u-line checkbox recompute it. */
	@Test
	public void parmSurfaceWithPanel() {
		PgParmSurface ps = new PgParmSurface(3);
		PgDomainDescr descr = new PgDomainDescr(2);
		ps.setDomain(descr);
		ps.setFunction(function("u", "v", "u*v"));
		PgElementSet surface = new PgElementSet(3);
		ps.setSurface(surface);
		descr.setSize(0, 0, 1, 1);
		// With 2x2 lines v runs fastest: vertex 1 is (u,v) = (0,1) and vertex 3 is (1,1), giving z
		// = uv = 1.
		descr.setDiscr(2, 2);
		ps.computeSurface();
		assertEquals(4, surface.getNumVertices());
		assertEquals(1, surface.getNumElements());
		assertArrayEquals(new double[] {0, 1, 0}, surface.getVertex(1).m_data, 0.);
		assertArrayEquals(new double[] {1, 1, 1}, surface.getVertex(3).m_data, 0.);

		Container ip = ps.getInfoPanel();
		// fields: uMin, vMin, uMax, vMax, u lines, v lines, then the formulas
		enter(find(ip, TextField.class, new ArrayList<TextField>()).get(4), "3");
		assertEquals(6, surface.getNumVertices());
		assertArrayEquals(new double[] {0.5, 1, 0.5}, surface.getVertex(3).m_data, 1e-12);

		Checkbox uLine = find(ip, Checkbox.class, new ArrayList<Checkbox>()).get(0);
		uLine.setState(true);
		uLine.getItemListeners()[0].itemStateChanged(new ItemEvent(uLine, ItemEvent.ITEM_STATE_CHANGED, uLine, ItemEvent.SELECTED));
		// u runs over the strip [0.5, 0.6] with two lines
		assertEquals(4, surface.getNumVertices());
		assertEquals(0.6, surface.getVertex(2).m_data[0], 1e-12);
	}

	/** A domain change before a surface is set computes nothing and reports no surface update. */
	@Test
	public void parmSurfaceWithoutSurface() {
		PgParmSurface ps = new PgParmSurface(3);
		PgDomainDescr descr = new PgDomainDescr(2);
		ps.setDomain(descr);
		ps.setFunction(function("u", "v", "u*v"));
		// No surface is set, so there is nothing to compute and false is returned.
		assertFalse(ps.update(descr));
	}

	/** A plain update before the domain is set is passed on and leaves the surface alone. */
	@Test
	public void parmSurfaceUpdateBeforeDomain() {
		PgParmSurface ps = new PgParmSurface(3);
		PgElementSet surface = new PgElementSet(3);
		ps.setSurface(surface);
		assertTrue(ps.update(null));
		assertEquals(0, surface.getNumVertices());
	}

	/** The default domain [-20,20]^2 with 9x9 lines; the v minimum is initialised as well. */
	@Test
	public void domainDefaults() {
		PgDomain domain = new PgDomain(2);
		domain.computeSurface();
		// 9x9 lines give 81 vertices and 8x8 = 64 quads, with step 40/8 = 5. Vertex 10 is grid
		// (1,1), i.e. (-15,-15).
		assertEquals(81, domain.getNumVertices());
		assertEquals(64, domain.getNumElements());
		assertArrayEquals(new double[] {-15, -15}, domain.getVertex(10).m_data, 0.);
		domain.getDescr().setSize(0, 0, 1, 1);
		domain.getDescr().setDiscr(2, 3);
		// the uMax slider of the control panel, ten line steps of 0.1 up, reaches the domain
		Scrollbar uMax = find(domain.getControlPanel(), Scrollbar.class, new ArrayList<Scrollbar>()).get(2);
		// Ten steps of 0.1 raise uMax from 1 to 2. With 2x3 lines, vertex 5 is u index 1 and v
		// index 2, i.e. (2,1).
		uMax.setValue(uMax.getValue()+10);
		uMax.getAdjustmentListeners()[0].adjustmentValueChanged(new AdjustmentEvent(uMax,
			AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, uMax.getValue()));
		assertEquals(6, domain.getNumVertices());
		assertArrayEquals(new double[] {2, 1}, domain.getVertex(5).m_data, 1e-9);
	}

	/** The graph joins domain and surface coordinates, and evaluates a function over the domain. */
	@Test
	public void graph() {
		PgElementSet domain = new PgElementSet(2);
		domain.setNumVertices(3);
		domain.setVertex(1, new PdVector(1, 0));
		domain.setVertex(2, new PdVector(0, 1));
		domain.setNumElements(1);
		domain.getElement(0).set(0, 1, 2);
		PgElementSet surface = new PgElementSet(1);
		surface.setNumVertices(3);
		for (int i=0; i<3; i++)
			surface.getVertex(i).m_data[0] = i;
		PgGraph graph = new PgGraph(3);
		graph.setSurfaces(domain, surface);
		graph.update(surface);
		// A graph vertex is the domain's (x, y) followed by the surface value; vertex 1 gives (1,
		// 0, 1).
		assertArrayEquals(new double[] {1, 0, 1}, graph.getVertex(1).m_data, 0.);
		assertArrayEquals(new double[] {0, 1, 2}, graph.getVertex(2).m_data, 0.);
		graph.setFunction(function("u+v"));
		// After setFunction the third coordinate is u+v; at (0,1) that is 1.
		assertArrayEquals(new double[] {0, 1, 1}, graph.getVertex(2).m_data, 0.);
	}

	/** A plain update of a graph before setSurfaces is passed on. */
	@Test
	public void graphUpdateBeforeSurfaces() {
		assertTrue(new PgGraph(3).update(null));
	}

	/** A copy shares domain and surface and follows a change of the surface. */
	@Test
	public void graphCopy() {
		PgElementSet domain = new PgElementSet(2);
		domain.setNumVertices(1);
		PgElementSet surface = new PgElementSet(1);
		surface.setNumVertices(1);
		PgGraph graph = new PgGraph(3);
		graph.setSurfaces(domain, surface);
		PgGraph copy = new PgGraph(3);
		copy.copy(graph);
		surface.getVertex(0).m_data[0] = 5;
		copy.update(surface);
		// The surface change shows up as the copy's third coordinate, 5.
		assertEquals(5, copy.getVertex(0).m_data[2], 0.);
	}
}
