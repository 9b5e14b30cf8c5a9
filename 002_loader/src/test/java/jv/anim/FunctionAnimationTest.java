/*
 * Checks that a PuFunction evaluates its expressions at given values of u, v and w and rejects an
 * unbalanced one. It also checks that a PsAnimation run once from 0 to 3 in steps of 1 tells its
 * listener each time, in order.
 */
package jv.anim;

import static org.junit.Assert.*;

import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jv.function.PuFunction;
import org.junit.Test;

/** Formulas evaluated with their variables; an animation telling its listeners the time. */
public class FunctionAnimationTest {
	@Test
	public void formulasAreEvaluatedWithTheirVariables() {
		PuFunction f = new PuFunction();
		f.setNumFunctions(2);
		assertTrue(f.setExpression("(u-1)*(u-1)+v*v+w*w-2", 0));
		assertTrue(f.setExpression("u*v", 1));
		assertFalse(f.setExpression("u*(", 1));
		double [] value = new double[2];
		// At (1, 2, 3) the first formula gives 0+4+9-2 = 11 and the second 1*2 = 2, so the failed
		// setExpression left u*v in place.
		assertTrue(f.eval(value, new double[] {1., 2., 3.}));
		assertArrayEquals(new double[] {11., 2.}, value, 1e-12);
		f.setNumVariables(1);
		f.setExpression("u*u-2", 0);
		assertEquals(2., f.eval(2.), 1e-12);
	}

	@Test
	public void animationTellsListenersEachTime() throws InterruptedException {
		// The listener may be called on another thread, hence a synchronized Vector and a latch
		// counted down at time 3.
		final Vector<Double> times = new Vector<Double>();
		final CountDownLatch end = new CountDownLatch(1);
		PsAnimation anim = new PsAnimation();
		anim.addTimeListener(new PsTimeListenerIf() {
			public boolean setTime(PsTimeEvent e) {
				times.add(e.getTime());
				if (e.getTime() == 3.)
					end.countDown();
				return true;
			}
			public PsAnimation getAnimation() { return null; }
			public void setAnimation(PsAnimation a) { }
			public boolean hasAnimation() { return false; }
		});
		anim.setTimeInterval(0., 3., 1., 1.);
		anim.setRepeat(PsAnimation.REPEAT_NONE);
		anim.start(0);
		assertTrue(end.await(5, TimeUnit.SECONDS));
		// Lets any late call arrive, so a time after 3 would show in the list.
		Thread.sleep(200);
		assertEquals("[0.0, 1.0, 2.0, 3.0]", times.toString());
		assertEquals(3., anim.getTime(), 0.);
	}
}
