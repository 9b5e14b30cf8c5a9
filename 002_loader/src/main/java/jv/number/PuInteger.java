package jv.number;

import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
 * A named integer with default value, bounds, line and page increments. setValue clamps the
 * value to the bounds and refreshes the info panel PuInteger_IP; a change made by the user in that
 * panel is handed to the parent as update(this).
 */
public class PuInteger extends PsObject {
	/** Current value, within the bounds. */
	protected int		m_value;
	/** Value restored by init(). */
	protected int		m_defValue;
	/** Current lower and upper bound. */
	protected int		m_min, m_max = 10;
	/** Current line and page increment. */
	protected int		m_lineIncr = 1, m_pageIncr = 2;
	/** Bounds and increments restored by init(), once setDefBounds has given them. */
	protected int		m_defMin, m_defMax, m_defLineIncr, m_defPageIncr;
	/** Whether setDefBounds has given default bounds. */
	protected boolean		m_bDefBounds;
	/** Whether the user may change the value in the info panel. */
	protected boolean		m_bEnabled = true;

	/** Create a number with name and parent, value 0 within the bounds 0 and 10. */
	public PuInteger(String name, PsUpdateIf parent) {
		// The fields start at value 0, bounds 0 to 10, line increment 1 and page increment 2.
		super(name);
		setParent(parent);
	}
	/** Reset to the default bounds (when given by setDefBounds) and the default value. */
	public void init() {
		// Bounds come before the value, so the default value is clamped to the default bounds.
		if (m_bDefBounds)
			setBounds(m_defMin, m_defMax, m_defLineIncr, m_defPageIncr);
		setValue(m_defValue);
	}
	/** Current value. */
	public int getValue() {
		return m_value;
	}
	/** Set the value, clamped to the bounds, and refresh the info panel. */
	public void setValue(int value) {
		// For example, bounds 0 and 10 turn 15 into 10 and -3 into 0. When min exceeds max, the
		// value is always min.
		m_value = Math.max(m_min, Math.min(m_max, value));
		// The panel exists only once getInfoPanel has created it. The parent is not told here; the
		// panel does that after a user change.
		if (m_infoPanel != null)
			m_infoPanel.update(this);
	}
	/** Set the value that init() restores. */
	public void setDefValue(int value) {
		m_defValue = value;
	}
	/** Set the bounds and increments that init() restores; the current ones stay. */
	public void setDefBounds(int min, int max, int lineIncr, int pageIncr) {
		m_defMin = min;
		m_defMax = max;
		m_defLineIncr = lineIncr;
		m_defPageIncr = pageIncr;
		// Without this flag, init keeps the current bounds.
		m_bDefBounds = true;
	}
	/** Set bounds and increments, and clamp the value into the bounds. */
	public void setBounds(int min, int max, int lineIncr, int pageIncr) {
		m_min = min;
		m_max = max;
		m_lineIncr = lineIncr;
		m_pageIncr = pageIncr;
		// The current value is clamped again into the new bounds, and the panel is refreshed.
		setValue(m_value);
	}
	/** Lower bound. */
	public int getMin() {
		return m_min;
	}
	/** Upper bound. */
	public int getMax() {
		return m_max;
	}
	/** Line increment, the step of the slider's arrows. */
	public int getLineIncr() {
		return m_lineIncr;
	}
	/** Page increment, the step of a click into the slider's track. */
	public int getPageIncr() {
		return m_pageIncr;
	}
	/** Whether the user may change the value in the info panel. */
	public boolean isEnabled() {
		return m_bEnabled;
	}
	/** Allow or forbid the user to change the value in the info panel. */
	public void setEnabled(boolean enabled) {
		m_bEnabled = enabled;
		// The panel enables or disables its slider and field from isEnabled.
		if (m_infoPanel != null)
			m_infoPanel.update(this);
	}
}
