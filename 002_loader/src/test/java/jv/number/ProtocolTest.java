/*
 * Checks that an update is handed to the parent along with the updated object. It also checks that
 * a PuDouble keeps its value within its bounds and tells its parent only when edited in its panel,
 * and that a menu item calls applyMethod with its own label.
 */
package jv.number;

import static org.junit.Assert.*;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import org.junit.Test;

/** Update chain, bounded numbers and menu dispatch (AWT: run under Xvfb). */
public class ProtocolTest {
	/** Parent recording the updates handed to it. */
	static class Recorder extends PsObject {
		final List<Object> m_events = new ArrayList<Object>();
		public boolean update(Object event) {
			m_events.add(event);
			return true;
		}
	}

	@Test
	public void updateIsHandedToParent() {
		Recorder parent = new Recorder();
		PsObject child = new PsObject("child");
		child.setParent(parent);
		// The parent gets the child itself, not the null event.
		child.update(null);
		assertEquals(1, parent.m_events.size());
		assertSame(child, parent.m_events.get(0));
	}

	@Test
	public void numberClampsAndPanelEditTellsParent() {
		Recorder parent = new Recorder();
		PuDouble num = new PuDouble("x", parent);
		num.setDefBounds(0., 10., 1., 2.);
		num.setDefValue(5.);
		num.init();
		assertEquals(5., num.getValue(), 0.);
		// 20 is clamped to the upper bound 10, and narrowing the bounds to [0, 3] then pulls 10
		// down to 3.
		num.setValue(20.);
		assertEquals(10., num.getValue(), 0.);
		num.setBounds(0., 3.);
		assertEquals(3., num.getValue(), 0.);
		// Neither setValue nor setBounds told the parent.
		assertTrue(parent.m_events.isEmpty());
		PuDouble_IP panel = (PuDouble_IP)num.getInfoPanel();
		// The typed -4 is clamped to the lower bound 0, and this edit reaches the parent once.
		panel.m_tValue.setText("-4");
		panel.actionPerformed(new ActionEvent(panel.m_tValue, ActionEvent.ACTION_PERFORMED, "-4"));
		assertEquals(0., num.getValue(), 0.);
		assertEquals(1, parent.m_events.size());
		assertSame(num, parent.m_events.get(0));
	}

	@Test
	public void menuItemCallsApplyMethodWithItsLabel() {
		final List<String> applied = new ArrayList<String>();
		PsMethodMenu menu = new PsMethodMenu() {
			public boolean applyMethod(String label) {
				return applied.add(label);
			}
		};
		assertSame(menu.addMenu("Modeling"), menu.addMenu("Modeling"));
		menu.addMenu("Modeling", "Explode");
		MenuItem item = menu.addMenuItem("Explode", "Explode Polytope");
		// The item's listener is fired with the command "x", yet applyMethod receives the item's
		// label.
		item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "x"));
		assertEquals("[Explode Polytope]", applied.toString());
		assertEquals(1, PsMethodMenu.getIndexOfMethod(new String[] {"a", "b"}, "b"));
		assertEquals(-1, PsMethodMenu.getIndexOfMethod(new String[] {"a", "b"}, "c"));
	}
}
