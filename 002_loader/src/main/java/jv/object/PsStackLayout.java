package jv.object;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout stacking the visible components from top to bottom, each at its preferred height and at
 * the full width of the container, with a gap between them.
 */
public class PsStackLayout implements LayoutManager {
	/** Vertical gap between components in pixels. */
	protected int				m_gap;

	/** Create a stack layout with the given vertical gap. */
	public PsStackLayout(int gap) {
		m_gap = gap;
	}
	/** Components are laid out in the order they were added. */
	public void addLayoutComponent(String name, Component comp) {
		// The stack keeps no constraints of its own: the container's order of components rules.
	}
	/** Components are laid out in the order they were added. */
	public void removeLayoutComponent(Component comp) {
		// The stack keeps no constraints of its own: the container's order of components rules.
	}
	/** Sum of the preferred heights and the largest preferred width. */
	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int width = 0, height = 0, num = 0;
		for (int i=0; i<parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			// Invisible components take neither room nor a gap.
			if (!comp.isVisible())
				continue;
			Dimension d = comp.getPreferredSize();
			width = Math.max(width, d.width);
			height += d.height;
			num++;
		}
		// Gaps lie only between components. For example, three of height 20 with gap 2 give 64.
		if (num > 1)
			height += (num-1)*m_gap;
		return new Dimension(width+in.left+in.right, height+in.top+in.bottom);
	}
	/** Same as the preferred size. */
	public Dimension minimumLayoutSize(Container parent) {
		// The container's minimum is its preferred size.
		return preferredLayoutSize(parent);
	}
	/** Place the visible components one below the other at full width. */
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int width = parent.getSize().width-in.left-in.right;
		int y = in.top;
		for (int i=0; i<parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			// Each component gets its preferred height whatever the container's height, so a tall
			// stack reaches past the bottom.
			int h = comp.getPreferredSize().height;
			comp.setBounds(in.left, y, width, h);
			y += h+m_gap;
		}
	}
}
