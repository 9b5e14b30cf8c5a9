/*
 * Tests that each listener kind, hooked to its source (display, camera event, animation, element
 * set), writes one EvaluatePacket line to standard output when a bound event fires. For the whole
 * class, System.out is redirected into one shared buffer. packets() waits for a line, then drains
 * the buffer, so each assertion sees only the output since the last call. The test compares that
 * output with packet(), built from the handler code and the event object's string form.
 */
package jvx.math;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jv.anim.PsAnimation;
import jv.geom.PgElementSet;
import jv.object.PsUpdateIf;
import jv.project.PvCameraEvent;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each listener kind, attached as the host attaches it, sends ToExpression[code][object] over the link. */
public class MathListenerTest {
	private static final ByteArrayOutputStream s_out = new ByteArrayOutputStream();
	private static PrintStream s_sysOut;

	/** The stand-in link writes to System.out as it is when the link is first used, so capture it before. */
	@BeforeClass
	public static void captureOut() {
		s_sysOut = System.out;
		// With autoflush on, each println reaches the buffer at once.
		System.setOut(new PrintStream(s_out, true));
	}

	@AfterClass
	public static void restoreOut() {
		// Restores the real stream so later test classes print normally.
		System.setOut(s_sysOut);
	}

	/** Packets written since the last call, waiting up to 5 s for a whole line (handlers may run on a thread). */
	private static String packets() throws InterruptedException {
		// Polls at most 100 times at 50 ms, about 5 s, and stops as soon as the text ends in a
		// newline; on timeout it returns whatever is there, so the assert shows the partial text.
		for (int i=0; i<100 && !s_out.toString().endsWith("\n"); i++)
			Thread.sleep(50);
		// ByteArrayOutputStream locks on itself, so holding that lock keeps a write from another
		// thread from landing between toString and reset and being lost.
		synchronized (s_out) {
			String text = s_out.toString().trim();
			s_out.reset();
			return text;
		}
	}

	private static String packet(String code, Object object) {
		return "EvaluatePacket[ToExpression[\""+code+"\"]["+object+"]]";
	}

	@Test
	public void pickListenerOfDisplaySendsGeometryAndPoint() throws InterruptedException {
		PgElementSet geom = new PgElementSet(3);
		PvDisplay disp = new PvDisplay("Display");
		disp.addGeometry(geom);
		MathPickListener l = new MathPickListener();
		l.setHandler("selectGeometry", "Print");
		l.setHandler("pickVertex", "Function[p, p]");
		disp.addPickListener(l);
		disp.selectGeometry(geom);
		assertEquals(packet("Print", geom), packets());
		PdVector point = new PdVector(1., 2., 3.);
		// dragVertex has no handler, so the next read must hold only the pickVertex packet.
		l.dragVertex(geom, 0, point);		// no handler bound: nothing is sent
		l.pickVertex(geom, 0, point);
		assertEquals(packet("Function[p, p]", point), packets());
	}

	@Test
	public void cameraListenerSendsEventOnItsThread() throws InterruptedException {
		MathCameraListener l = new MathCameraListener();
		l.setHandler("dragCamera", "Print");
		PvCameraEvent event = new PvCameraEvent(new PvDisplay("Display"));
		l.dragCamera(event);
		assertEquals(packet("Print", event), packets());
	}

	@Test
	public void timerListenerOfAnimationSendsTime() throws InterruptedException {
		MathTimerListener l = new MathTimerListener();
		l.setHandler("setTime", "Print");
		PsAnimation anim = new PsAnimation();
		anim.addTimeListener(l);
		anim.setTime(2.5);
		assertEquals(packet("Print", "2.5"), packets());
	}

	@Test
	public void updateListenerOfObjectSendsObjectAndTellsParent() throws InterruptedException {
		final CountDownLatch told = new CountDownLatch(1);
		MathUpdateListener l = new MathUpdateListener();
		l.setHandler("update", "Print");
		l.setParent(new PsUpdateIf() {
			public boolean update(Object event) { told.countDown(); return true; }
			public PsUpdateIf getFather() { return null; }
			public void setParent(PsUpdateIf parent) { }
			public String getName() { return "parent"; }
		});
		PgElementSet geom = new PgElementSet(3);
		geom.addUpdateListener(l);
		geom.update(null);
		// The packet is read only after the parent has been told, so the update has run.
		assertTrue(told.await(5, TimeUnit.SECONDS));
		assertEquals(packet("Print", geom), packets());
	}
}
