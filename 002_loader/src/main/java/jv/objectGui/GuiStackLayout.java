package jv.objectGui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Layout placing the visible components one after the other, in the order they were added, in a
 * row (orientation 0, HORIZONTAL) or a column (1), each at the full size across. The
 * constraint string of a component (e.g. "Left Fill", "Right Fill*3") says with "Fill" that it
 * shares the room left over along the stack, in proportion to its weight "*n" (1 when not given);
 * other components keep their preferred size. The words Left, Right, Top, Bottom name the side of
 * the stack the component belongs to, which is the order of adding in the callers.
 */
public class GuiStackLayout implements LayoutManager2 {
	/** Orientation placing the components in a row. */
	public static final int		HORIZONTAL		= 0;
	/** Orientation, HORIZONTAL or 1 for a column. */
	protected int				m_orientation;
	/** Gap between components in pixels. */
	protected int				m_gap;
	/** Weight of each filling component. */
	protected Hashtable			m_weight = new Hashtable();

	/** Create a stack of the given orientation without gaps. */
	public GuiStackLayout(int orientation) {
		this(orientation, 0);
	}
	/** Create a stack of the given orientation with the given gap between components. */
	public GuiStackLayout(int orientation, int gap) {
		m_orientation = orientation;
		m_gap = gap;
	}
	/** Read the constraint string of a component. */
	public void addLayoutComponent(Component comp, Object constraints) {
		// Non-String constraints are ignored, so the component keeps any earlier weight, or none.
		if (constraints instanceof String)
			addLayoutComponent((String)constraints, comp);
	}
	/** Read the constraint string of a component: "Fill" with an optional weight "*n". */
	public void addLayoutComponent(String name, Component comp) {
		// Any name containing "Fill" counts as filling; Left, Right, Top and Bottom are not read
		// here. A non-filling name drops an earlier weight, so adding the component again changes
		// its kind.
		if (name == null || name.indexOf("Fill") < 0) {
			m_weight.remove(comp);
			return;
		}
		int weight = 1;
		int star = name.indexOf('*');
		if (star >= 0) {
			try {
				// Text after '*' is the weight: "Fill*3" gives 3, and "Fill*x" falls back to 1.
				weight = Integer.parseInt(name.substring(star+1).trim());
			} catch (NumberFormatException e) {
				weight = 1;
			}
		}
		m_weight.put(comp, Integer.valueOf(weight));
	}
	/** Forget the constraint of a removed component. */
	public void removeLayoutComponent(Component comp) {
		m_weight.remove(comp);
	}
	/** Sum of the preferred lengths along the stack, and the largest preferred size across. */
	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int along = 0, across = 0, num = 0;
		for (int i=0; i<parent.getComponentCount(); i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			Dimension d = comp.getPreferredSize();
			// Here filling components count at their preferred size, like the fixed ones.
			along += m_orientation == HORIZONTAL ? d.width : d.height;
			across = Math.max(across, m_orientation == HORIZONTAL ? d.height : d.width);
			num++;
		}
		if (num > 1)
			along += (num-1)*m_gap;
		if (m_orientation == HORIZONTAL)
			return new Dimension(along+in.left+in.right, across+in.top+in.bottom);
		return new Dimension(across+in.left+in.right, along+in.top+in.bottom);
	}
	/** Same as the preferred size. */
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
	/** No limit. */
	public Dimension maximumLayoutSize(Container parent) {
		// The container may grow without limit.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}
	/** Components are placed at the start of the container. */
	public float getLayoutAlignmentX(Container parent) {
		return 0.f;
	}
	/** Components are placed at the start of the container. */
	public float getLayoutAlignmentY(Container parent) {
		return 0.f;
	}
	/** The layout keeps no sizes between calls. */
	public void invalidateLayout(Container parent) {
		// Sizes are computed anew by each layoutContainer.
	}
	/** Place the visible components one after the other; filling ones share the room left over. */
	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		Dimension size = parent.getSize();
		boolean horizontal = m_orientation == HORIZONTAL;
		int length = horizontal ? size.width-in.left-in.right : size.height-in.top-in.bottom;
		int across = horizontal ? size.height-in.top-in.bottom : size.width-in.left-in.right;
		// This count includes invisible components, which both loops skip.
		int num = parent.getComponentCount();
		// The filling components share the room that the fixed ones and the gaps leave, which is
		// all the room when every component fills.
		int rest = length, totalWeight = 0, visible = 0;
		for (int i=0; i<num; i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			visible++;
			Integer weight = (Integer)m_weight.get(comp);
			if (weight != null)
				totalWeight += weight.intValue();
			else
				rest -= horizontal ? comp.getPreferredSize().width : comp.getPreferredSize().height;
		}
		// Gaps lie only between visible components.
		if (visible > 1)
			rest -= (visible-1)*m_gap;
		// Fixed components longer than the container would make the rest negative. Filling
		// components then get length 0.
		rest = Math.max(rest, 0);
		int pos = horizontal ? in.left : in.top;
		for (int i=0; i<num; i++) {
			Component comp = parent.getComponent(i);
			if (!comp.isVisible())
				continue;
			Integer weight = (Integer)m_weight.get(comp);
			int len;
			// Integer division: a rest of 100 with weights 1 and 2 gives 33 and 66, leaving 1
			// pixel unused at the end.
			if (weight != null)
				len = rest*weight.intValue()/totalWeight;
			else
				len = horizontal ? comp.getPreferredSize().width : comp.getPreferredSize().height;
			if (horizontal)
				comp.setBounds(pos, in.top, len, across);
			else
				comp.setBounds(in.left, pos, across, len);
			// Invisible components take neither room nor a gap.
			pos += len+m_gap;
		}
	}
}
