package jv.object;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

/**
 * Panel of an object, stacking its components from top to bottom; its update refreshes the fields
 * from the parent object.
 */
public class PsPanel extends Panel implements PsUpdateIf {
	/** Parent object whose fields this panel shows. */
	protected PsUpdateIf		m_parent;
	/** Title label, set by addTitle. */
	protected Label			m_lTitle;

	/** Create an empty panel stacking its components. */
	public PsPanel() {
		// Components are stacked with a gap of 2 pixels.
		setLayout(new PsStackLayout(2));
	}
	/** Prepare the panel; subclasses build or reset their fields here. */
	public void init() {
		invalidate();
	}
	/** Parent object of this panel. */
	public PsUpdateIf getFather() {
		return m_parent;
	}
	/** Set the parent object of this panel. */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}
	/** Refresh the fields from the parent; the base panel has none and only revalidates. */
	public boolean update(Object event) {
		validate();
		return true;
	}
	/** Add a title line and return its label. */
	public Label addTitle(String title) {
		m_lTitle = new Label(title);
		// Header font: Dialog bold 14.
		m_lTitle.setFont(PsConfig.getFont(PsConfig.FONT_HEADER));
		add(m_lTitle);
		return m_lTitle;
	}
	/** Add a sub title line and return its label. */
	public Label addSubTitle(String title) {
		Label label = new Label(title);
		// Plain 12 made bold, so sub titles are smaller than the title.
		label.setFont(PsConfig.getFont(PsConfig.FONT_TEXT).deriveFont(Font.BOLD));
		add(label);
		return label;
	}
	/** Add a separating line of the given height in pixels. */
	public void addLine(int height) {
		add(new PsLine(height));
	}
	/** Add a line holding a label and a component beside it. */
	public void addLabelComponent(String label, Component comp) {
		// A grid of one row gives the label and the component equal halves of the width.
		Panel line = new Panel(new GridLayout(1, 2));
		line.add(new Label(label));
		line.add(comp);
		add(line);
	}
	/** Add a line holding a label and a text field of the given columns, and return the field. */
	public TextField addTextField(String label, int columns) {
		TextField field = new TextField(columns);
		addLabelComponent(label, field);
		return field;
	}
	/** Separating line of a panel. */
	private static class PsLine extends Component {
		private final int m_height;
		PsLine(int height) {
			m_height = height;
		}
		public java.awt.Dimension getPreferredSize() {
			// The line gets 2 pixels of room above and below. The width 10 is only a minimum,
			// since the stack layout stretches it to full width.
			return new java.awt.Dimension(10, m_height+4);
		}
		public void paint(java.awt.Graphics g) {
			g.setColor(java.awt.Color.gray);
			// Starts at y 2 to leave the margin above.
			g.fillRect(0, 2, getSize().width, m_height);
		}
	}
}
