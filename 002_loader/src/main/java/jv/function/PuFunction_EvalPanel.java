package jv.function;

import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;

/**
 * Panel evaluating a PuFunction: one text field for the value of each variable; Enter in any of
 * them shows the values of all functions there.
 */
public class PuFunction_EvalPanel extends PsPanel implements ActionListener {
	/** Function evaluated in this panel. */
	protected PuFunction		m_function;
	/** Text fields of the variables' values. */
	protected TextField []		m_tVariable;
	/** Label showing the values of the functions. */
	protected Label				m_lResult;

	/** Set the function to evaluate and build a field for each of its variables. */
	public void setFunction(PuFunction function) {
		m_function = function;
		// The fields of a previous function are removed before the new ones are built.
		removeAll();
		m_tVariable = new TextField[function.getNumVariables()];
		for (int i=0; i<m_tVariable.length; i++) {
			m_tVariable[i] = addTextField(function.getVariableName(i)+" =", 10);
			m_tVariable[i].setText("0");
			m_tVariable[i].addActionListener(this);
		}
		m_lResult = new Label();
		add(m_lResult);
		// The first result shown is at all variables 0.
		evaluate();
		validate();
	}
	/** Enter in a field shows the values of the functions. */
	public void actionPerformed(ActionEvent event) {
		evaluate();
	}
	/** Show the values of the functions at the values of the fields. */
	private void evaluate() {
		double [] var = new double[m_tVariable.length];
		for (int i=0; i<var.length; i++) {
			try {
				// One field that is not a number stops the evaluation and leaves the previous
				// result shown.
				var[i] = Double.parseDouble(m_tVariable[i].getText().trim());
			} catch (NumberFormatException e) {
				PsDebug.warning("not a number: "+m_tVariable[i].getText());
				return;
			}
		}
		double [] value = new double[m_function.getNumFunctions()];
		// The result flag is ignored; a function without a parsed formula shows 0.
		m_function.eval(value, var);
		// Example text for two functions: "f = 1.0 2.5".
		StringBuffer text = new StringBuffer("f =");
		for (int i=0; i<value.length; i++)
			text.append(' ').append(value[i]);
		m_lResult.setText(text.toString());
	}
}
