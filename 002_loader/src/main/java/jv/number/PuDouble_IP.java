package jv.number;

import java.awt.BorderLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of a PuDouble: its name, a slider moving in line and page increments, and a text
 * field. A value set by the user is given to the number, which hands the update to its parent.
 */
public class PuDouble_IP extends PsPanel implements ActionListener, AdjustmentListener {
	/** Number shown in this panel. */
	protected PuDouble			m_number;
	/** Name of the number. */
	protected Label				m_lName;
	/** Slider over the bounds, one position per line increment. */
	protected Scrollbar			m_slider;
	/** Text field of the value. */
	protected TextField			m_tValue;

	/** Create the panel; it shows a number once setParent gives it one. */
	public PuDouble_IP() {
		// The name, slider and field share one line: the label and the field keep their preferred
		// widths, and the slider takes the rest.
		Panel line = new Panel(new BorderLayout());
		m_lName = new Label();
		line.add(m_lName, BorderLayout.WEST);
		m_slider = new Scrollbar(Scrollbar.HORIZONTAL);
		m_slider.addAdjustmentListener(this);
		line.add(m_slider, BorderLayout.CENTER);
		m_tValue = new TextField(8);
		m_tValue.addActionListener(this);
		line.add(m_tValue, BorderLayout.EAST);
		add(line);
	}
	/** Set the number shown in this panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PuDouble, or the cast throws a ClassCastException.
		m_number = (PuDouble)parent;
		// m_number is set first because update ignores any event that is not m_number.
		update(m_number);
	}
	/** Refresh name, slider and text field from the number. */
	public boolean update(Object event) {
		// Events from other sources go to the base panel, which only revalidates.
		if (m_number == null || event != m_number)
			return super.update(event);
		m_lName.setText(m_number.getName());
		double step = getStep();
		// Number of slider positions past the first. For example, bounds 0 and 1 with step 0.1
		// give 10.
		int numSteps = (int)Math.round((m_number.getMax()-m_number.getMin())/step);
		int pos = (int)Math.round((m_number.getValue()-m_number.getMin())/step);
		// A scrollbar's value can reach only maximum minus visible amount. The +1 makes the last
		// position reachable, and max with 0 leaves one position when max is below min.
		m_slider.setValues(pos, 1, 0, Math.max(numSteps, 0)+1);
		m_slider.setUnitIncrement(1);
		// A page is at least one position. For example, a page increment of 0.5 with step 0.1
		// moves 5 positions.
		m_slider.setBlockIncrement(Math.max(1, (int)Math.round(m_number.getPageIncr()/step)));
		m_tValue.setText(String.valueOf(m_number.getValue()));
		m_slider.setEnabled(m_number.isEnabled());
		m_tValue.setEnabled(m_number.isEnabled());
		return true;
	}
	/** Value typed into the text field and confirmed with Enter. */
	public void actionPerformed(ActionEvent event) {
		if (m_number == null)
			return;
		try {
			setValue(Double.parseDouble(m_tValue.getText().trim()));
		} catch (NumberFormatException e) {
			PsDebug.warning("not a number: "+m_tValue.getText());
			// The field is reset to the number's current value after unreadable input.
			update(m_number);
		}
	}
	/** Slider moved by the user. */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		if (m_number == null)
			return;
		// Slider position back to a value. For example, min 0, step 0.1 and position 3 give 0.3,
		// up to rounding.
		setValue(m_number.getMin()+m_slider.getValue()*getStep());
	}
	/** Give the value to the number and hand the update on to its parent. */
	private void setValue(double value) {
		m_number.setValue(value);
		m_number.update(this);
	}
	/** Value of one slider position: the line increment, or a hundredth of the range without one. */
	private double getStep() {
		if (m_number.getLineIncr() > 0.)
			return m_number.getLineIncr();
		double range = m_number.getMax()-m_number.getMin();
		// With no line increment the range gets 100 steps, so bounds 0 and 5 give 0.05. An empty
		// or inverted range falls back to 1, so update never divides by zero.
		return range > 0. ? range/100. : 1.;
	}
}
