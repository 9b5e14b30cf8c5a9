package jv.number;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * A named real number with default value, bounds, line and page increments. setValue clamps the
 * value to the bounds and refreshes the info panel PuDouble_IP; a change made by the user in that
 * panel is handed to the parent as update(this).
 */
public class PuDouble extends PsObject {
	/** Current value, within the bounds. */
	protected double		m_value;
	/** Value restored by init(). */
	protected double		m_defValue;
	/** Current lower and upper bound. */
	protected double		m_min, m_max = 1.;
	/** Current line and page increment. */
	protected double		m_lineIncr = 0.01, m_pageIncr = 0.1;
	/** Bounds and increments restored by init(), once setDefBounds has given them. */
	protected double		m_defMin, m_defMax, m_defLineIncr, m_defPageIncr;
	/** Whether setDefBounds has given default bounds. */
	protected boolean		m_bDefBounds;
	/** Whether the user may change the value in the info panel. */
	protected boolean		m_bEnabled = true;

	/** Create a number with name and parent, value 0 within the bounds 0 and 1. */
	public PuDouble(String name, PsUpdateIf parent) {
		super(name);
		setParent(parent);
	}
	/** Reset to the default bounds (when given by setDefBounds) and the default value. */
	public void init() {
		if (m_bDefBounds)
			setBounds(m_defMin, m_defMax, m_defLineIncr, m_defPageIncr);
		setValue(m_defValue);
	}
	/** Current value. */
	public double getValue() {
		return m_value;
	}
	/** Set the value, clamped to the bounds, and refresh the info panel. */
	public void setValue(double value) {
		// Example: with bounds 0 and 1, a value of 2 becomes 1. If min exceeds max, the result is
		// min.
		m_value = Math.max(m_min, Math.min(m_max, value));
		if (m_infoPanel != null)
			m_infoPanel.update(this);
	}
	/** Set the value that init() restores. */
	public void setDefValue(double value) {
		m_defValue = value;
	}
	/** Set the bounds and increments that init() restores; the current ones stay. */
	public void setDefBounds(double min, double max, double lineIncr, double pageIncr) {
		// These only record the defaults; the current bounds and the value change only in init().
		m_defMin = min;
		m_defMax = max;
		m_defLineIncr = lineIncr;
		m_defPageIncr = pageIncr;
		m_bDefBounds = true;
	}
	/** Set the bounds, keeping the increments, and clamp the value into them. */
	public void setBounds(double min, double max) {
		setBounds(min, max, m_lineIncr, m_pageIncr);
	}
	/** Set bounds and increments, and clamp the value into the bounds. */
	public void setBounds(double min, double max, double lineIncr, double pageIncr) {
		m_min = min;
		m_max = max;
		m_lineIncr = lineIncr;
		m_pageIncr = pageIncr;
		// Setting the value again clamps it into the new bounds and refreshes the panel.
		setValue(m_value);
	}
	/** Lower bound. */
	public double getMin() {
		return m_min;
	}
	/** Upper bound. */
	public double getMax() {
		return m_max;
	}
	/** Line increment, the step of the slider's arrows. */
	public double getLineIncr() {
		return m_lineIncr;
	}
	/** Page increment, the step of a click into the slider's track. */
	public double getPageIncr() {
		return m_pageIncr;
	}
	/** Whether the user may change the value in the info panel. */
	public boolean isEnabled() {
		return m_bEnabled;
	}
	/** Allow or forbid the user to change the value in the info panel. */
	public void setEnabled(boolean enabled) {
		m_bEnabled = enabled;
		// The panel is refreshed so it can show the value as editable or not.
		if (m_infoPanel != null)
			m_infoPanel.update(this);
	}
}
