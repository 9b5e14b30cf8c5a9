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
 * Info panel of a PuInteger: its name, a slider over the bounds, and a text field. A value set by
 * the user is given to the number, which hands the update to its parent.
 */
public class PuInteger_IP extends PsPanel implements ActionListener, AdjustmentListener {
	/** Number shown in this panel. */
	protected PuInteger			m_number;
	/** Name of the number. */
	protected Label				m_lName;
	/** Slider over the bounds. */
	protected Scrollbar			m_slider;
	/** Text field of the value. */
	protected TextField			m_tValue;

	/** Create the panel; it shows a number once setParent gives it one. */
	public PuInteger_IP() {
		Panel line = new Panel(new BorderLayout());
		m_lName = new Label();
		line.add(m_lName, BorderLayout.WEST);
		m_slider = new Scrollbar(Scrollbar.HORIZONTAL);
		m_slider.addAdjustmentListener(this);
		line.add(m_slider, BorderLayout.CENTER);
		m_tValue = new TextField(6);
		m_tValue.addActionListener(this);
		line.add(m_tValue, BorderLayout.EAST);
		add(line);
	}
	/** Set the number shown in this panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PuInteger; m_number is set before update, which ignores other
		// events.
		m_number = (PuInteger)parent;
		update(m_number);
	}
	/** Refresh name, slider and text field from the number. */
	public boolean update(Object event) {
		// Events from other sources go to the base panel, which only revalidates.
		if (m_number == null || event != m_number)
			return super.update(event);
		m_lName.setText(m_number.getName());
		int min = m_number.getMin();
		// A scrollbar's value reaches only maximum minus visible amount, so max+1 makes getMax
		// reachable. For example, bounds 0 and 10 give positions 0 to 10. Inverted bounds leave
		// the single position min.
		m_slider.setValues(m_number.getValue(), 1, min, Math.max(m_number.getMax(), min)+1);
		// Increments of at least 1, because a zero increment would leave the arrows and track
		// clicks without effect.
		m_slider.setUnitIncrement(Math.max(1, m_number.getLineIncr()));
		m_slider.setBlockIncrement(Math.max(1, m_number.getPageIncr()));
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
			// Decimals and values outside the int range throw NumberFormatException as well.
			setValue(Integer.parseInt(m_tValue.getText().trim()));
		} catch (NumberFormatException e) {
			PsDebug.warning("not an integer: "+m_tValue.getText());
			update(m_number);
		}
	}
	/** Slider moved by the user. */
	public void adjustmentValueChanged(AdjustmentEvent event) {
		if (m_number == null)
			return;
		// Slider positions are the integer values themselves, so no scaling is needed.
		setValue(m_slider.getValue());
	}
	/** Give the value to the number and hand the update on to its parent. */
	private void setValue(int value) {
		// setValue clamps the value and refreshes this panel.
		m_number.setValue(value);
		// PsObject.update skips the info panel when that panel sent the event. It tells the
		// listeners and the parent.
		m_number.update(this);
	}
}
