package jv.function;

import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Info panel of a PuFunction: one text field for the formula of each function. A formula
 * confirmed with Enter is set in the function, which hands the update to its parent.
 */
public class PuFunction_IP extends PsPanel implements ActionListener {
	/** Function shown in this panel. */
	protected PuFunction		m_function;
	/** Panel holding the lines of the formulas. */
	protected PsPanel			m_pFormulas;
	/** Text fields of the formulas, one for each function. */
	protected TextField []		m_tExpression = new TextField[0];

	/** Create the panel; it shows a function once setParent gives it one. */
	public PuFunction_IP() {
		// The title stays empty until setParent gives the panel a function.
		addTitle("");
		m_pFormulas = new PsPanel();
		add(m_pFormulas);
	}
	/** Set the function shown in this panel. */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PuFunction; any other parent fails with a ClassCastException.
		m_function = (PuFunction)parent;
		update(m_function);
	}
	/** Refresh the title and the formulas from the function. */
	public boolean update(Object event) {
		// Before setParent, and for events other than the function, the super class handles the
		// update.
		if (m_function == null || event != m_function)
			return super.update(event);
		m_lTitle.setText(m_function.getName());
		int num = m_function.getNumFunctions();
		// Fields are rebuilt only when the number of functions changes.
		if (num != m_tExpression.length) {
			m_pFormulas.removeAll();
			m_tExpression = new TextField[num];
			StringBuffer vars = new StringBuffer();
			for (int i=0; i<m_function.getNumVariables(); i++)
				vars.append(i == 0 ? "" : ",").append(m_function.getVariableName(i));
			for (int i=0; i<num; i++) {
				// For three variables the label reads "f1(u,v,w) =".
				m_tExpression[i] = m_pFormulas.addTextField("f"+(i+1)+"("+vars+") =", 20);
				m_tExpression[i].addActionListener(this);
			}
			validate();
		}
		// All texts are rewritten, so an edit not confirmed with Enter is replaced by the stored
		// formula.
		for (int i=0; i<num; i++)
			m_tExpression[i].setText(m_function.getExpression(i));
		return true;
	}
	/** A formula confirmed with Enter is set in the function; the parent is told when it parses. */
	public void actionPerformed(ActionEvent event) {
		for (int i=0; i<m_tExpression.length; i++) {
			if (event.getSource() != m_tExpression[i])
				continue;
			if (m_function.setExpression(m_tExpression[i].getText(), i))
				m_function.update(this);
			else
				m_tExpression[i].setText(m_function.getExpression(i));
		}
	}
}
