package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * User interface for Cellular Automata
 * 
 */
public class PnCellOperator_IP extends PsPanel implements ActionListener,
		ItemListener, TextListener {

	/**
	 * Button to perform a single step.
	 */
	protected Button m_bStep;
	
	/**
	 * Button to start the process.
	 */
	protected Button m_bOperator;
	
	/**
	 * Button to suspend the process.
	 */
	protected Button m_bSuspend;

	/**
	 * Button to clear the cellular operator.
	 */
	protected Button m_bClear;

	/**
	 * Text Field to enter the number of steps to perform.
	 */
	protected TextField m_tNumLoops;

	/**
	 * Text Field showing the current number of the step in progress.
	 */
	protected TextField m_tCurrLoop;

	/**
	 * Text Field to enter the sleeping time in ms between a cellular step.
	 */
	protected TextField m_tSleep;

	/**
	 * Cellular object.
	 */
	protected PnCellOperator m_cellOperator;

	/**
	 * Group of checkboxes to select a rule.
	 */
	protected CheckboxGroup m_gRule;

	/**
	 * Checkbox to activate Life rule
	 */
	protected Checkbox m_cLife;

	/**
	 * Checkbox to activate the majority rule
	 */
	protected Checkbox m_cMajority;

	/**
	 * Group of checkboxes to select the area of influence of a cell (Corona or
	 * neighbour).
	 */
	protected CheckboxGroup m_gInfluence;

	/**
	 * Checkbox to activate neighbour area of influence.
	 */
	protected Checkbox m_cNeighbour;

	/**
	 * Checkbox to activate Corona ringes area of influence.
	 */
	protected Checkbox m_cCorona;

	/**
	 * Checkbox to activate Enabling marking gliders.
	 */
	protected Checkbox m_cMarkGlider;

    /**
     * Builds the widgets only when the runtime class is exactly this one, so a subclass
     * constructor can finish its own setup and call init() itself.
     */
    public PnCellOperator_IP() {
        // Only initialize here when this class is not subclassed.
        if (this.getClass() == PnCellOperator_IP.class)
        {
            init();
        }
    }

	/**
	 * Item State listener. Activates the callback for the checkboxes.
	 * 
	 * @param e
	 *            Item State event triggering this call.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == m_cLife)
			m_cellOperator.setRule(PsConfig.getMessage("LIFE"));
		else if (source == m_cMajority)
			m_cellOperator.setRule(PsConfig.getMessage("MAJORITY"));
		else if (source == m_cNeighbour) {
			// makeInfluence() is needed after each change of influence so the operator rebuilds
			// its areas from the new setting. A rule change needs no such call.
			m_cellOperator.setInfluence(PsConfig.getMessage("NEIGHBOUR"));
			m_cellOperator.makeInfluence();
		} else if (source == m_cCorona) {
			m_cellOperator.setInfluence(PsConfig.getMessage("CORONA"));
			m_cellOperator.makeInfluence();
		} else if (source == m_cMarkGlider)
			m_cellOperator.m_bMarkGlider = m_cMarkGlider.getState();
	}

	/**
	 * Set the parent of this panel. Transfers the number of steps and the
	 * sleeping time to the fields of this panel.
	 * 
	 * @param parent
	 *            Parent of this panel. In this case a Cellular Operator.
	 */
	@Override
    public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PnCellOperator, or this cast throws ClassCastException. The back
		// reference in m_panel lets the operator reach this panel.
		m_cellOperator = (PnCellOperator) parent;
		m_cellOperator.m_panel = this;
		// Runs after init() has created the text fields. Calling setText here also fires
		// textValueChanged, which writes the same values back to the operator.
		m_tSleep.setText(String.valueOf(m_cellOperator.m_sleepTime));
		m_tNumLoops.setText(String.valueOf(m_cellOperator.m_numLoops));
	}

	/**
	 * Update method. Updates number of steps data.
	 * 
	 * @param source
	 *            Source triggering this call.
	 * @return result of the update of the superclass.
	 */
	@Override
    public boolean update(Object source) {
		// Only updates from the own operator refresh the loop counter and the start/stop label. A
		// non-null m_thread is taken as "running", which keeps the button label in step when the
		// process ends by itself.
		if (m_cellOperator == source) {
			m_tCurrLoop.setText(String.valueOf(m_cellOperator.m_currLoop));
			if (m_cellOperator.m_thread != null) {
				if (m_bOperator.getLabel().equals(PsConfig.getMessage("Start")))
					m_bOperator.setLabel(PsConfig.getMessage("Stop"));
			} else if (m_bOperator.getLabel().equals(PsConfig.getMessage("Stop")))
				m_bOperator.setLabel(PsConfig.getMessage("Start"));
		}
		return super.update(source);
	}

	/**
	 * Action Listener. Sets up the callback when the Cellular operator,
	 * Suspend, Clear or Step button are activated.
	 * 
	 * @param e
	 *            Action event triggering this call.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_bOperator) {
			// The button label holds the start/stop state. Comparing against the localized message
			// keeps the check valid in any language, as long as both sides use the same PsConfig
			// key.
			if (m_bOperator.getLabel().equals(PsConfig.getMessage("Start"))) {
				m_bOperator.setLabel(PsConfig.getMessage("Stop"));
				m_bSuspend.setEnabled(true);
				// The loop counter is reset before each start. If the iteration count does not
				// parse, only a warning is logged and the operator keeps its previous count.
				m_cellOperator.setCurrLoop(0);
				try {
					m_cellOperator.setNumLoops(Integer.parseInt(m_tNumLoops
							.getText()));
				}
				catch (NumberFormatException ex) {
					PsDebug.warning("wrong format = "+m_tNumLoops.getText(),this);
				}
				m_cellOperator.start();
			} else {
				// Stopping also resets a pending "Resume" label to "Suspend" and disables the
				// button, so a stopped process cannot be resumed.
				if (m_bSuspend.getLabel().equals(
						PsConfig.getMessage("bResume")))
					m_bSuspend.setLabel(PsConfig.getMessage("bSuspend"));
				m_bOperator.setLabel(PsConfig.getMessage("Start"));
				m_bSuspend.setEnabled(false);
				m_cellOperator.stop();
			}
		} else if (source == m_bSuspend) {
			// Suspend stops the thread but leaves m_currLoop as it is and keeps the main button on
			// "Stop". Resume therefore calls start() without resetting the counter.
			if (m_bSuspend.getLabel().equals(PsConfig.getMessage("bSuspend"))) {
				m_bSuspend.setLabel(PsConfig.getMessage("bResume"));
				m_cellOperator.stop();
			} else {
				m_bSuspend.setLabel(PsConfig.getMessage("bSuspend"));
				m_cellOperator.start();
			}
		} else if (source == m_bClear){
			// Update is called with the operator itself as the source, which also refreshes the
			// loop field through this panel's update().
			m_cellOperator.clear();
			m_cellOperator.update(m_cellOperator);
		} else if (source == m_bStep){			
			// Performs one step synchronously on the event thread, whatever the number of
			// iterations is set to.
			m_cellOperator.compute();
			m_cellOperator.update(m_cellOperator);
		}
	}

	
    /**
	 * Initialize this GUI.
	 */
	public void init() {
		super.init();

		// First line: Number of loop
		Container p1 = new Panel();
		p1.setLayout(new GridLayout(3, 2));
		add(p1);
		p1.add(new Label(PsConfig.getMessage("NumberOfIterations")));
		m_tNumLoops = new TextField(8);
		m_tNumLoops.addTextListener(this);
		p1.add(m_tNumLoops);
		p1.add(new Label(PsConfig.getMessage("CurrentLoop")));
		m_tCurrLoop = new TextField(8);
		m_tCurrLoop.setEditable(false);
		p1.add(m_tCurrLoop);

		// Second line: Sleeping Time
		p1.add(new Label(PsConfig.getMessage("SleepTime")));
		m_tSleep = new TextField(8);
		m_tSleep.addTextListener(this);
		p1.add(m_tSleep);

		// Third line: Operator rule
		Container p2 = new PsPanel();
		// Two rows of three cells: a label followed by two choices, first for the rule and then
		// for the influence area. Items must be added in exactly this order.
		p2.setLayout(new GridLayout(2, 3));
		m_gRule = new CheckboxGroup();

		p2.add(new Label(PsConfig.getMessage("OperatingRule")));
		// The initial selections, Life and Corona, are not sent to the operator here, so they
		// match it only if its defaults agree.
		m_cLife = new Checkbox(PsConfig.getMessage("Life"), m_gRule, true);
		m_cLife.addItemListener(this);
		p2.add(m_cLife);
		m_cMajority = new Checkbox(PsConfig.getMessage("Majority"), m_gRule,
				false);
		m_cMajority.addItemListener(this);
		p2.add(m_cMajority);
		add(p2);

		// Fourth line: Area of influence
		m_gInfluence = new CheckboxGroup();
		p2.add(new Label(PsConfig.getMessage("InfluenceArea")));
		m_cNeighbour = new Checkbox(PsConfig.getMessage("Neighbour"),
				m_gInfluence, false);
		m_cNeighbour.addItemListener(this);
		p2.add(m_cNeighbour);
		m_cCorona = new Checkbox(PsConfig.getMessage("Corona"), m_gInfluence,
				true);
		m_cCorona.addItemListener(this);
		p2.add(m_cCorona);

		// Fifth line: Enabling Gliders finding
		Container p3 = new Panel();
		p3.setLayout(new FlowLayout(FlowLayout.CENTER));
		m_cMarkGlider = new Checkbox(PsConfig.getMessage("cMarkGlider"));
		m_cMarkGlider.addItemListener(this);
		p3.add(m_cMarkGlider);
		add(p3);

		// Sixt line: buttons : Clear - Step - Operator - Suspend/Resume
		Container p4 = new Panel();
		p4.setLayout(new FlowLayout(FlowLayout.CENTER));
				
		m_bClear = new Button(PsConfig.getMessage("bClear"));
		m_bClear.addActionListener(this);
		p4.add(m_bClear);
				
		m_bStep = new Button(PsConfig.getMessage("bStep"));
		m_bStep.addActionListener(this);
		p4.add(m_bStep);
		
		m_bOperator = new Button(PsConfig.getMessage("Start"));
		m_bOperator.addActionListener(this);
		p4.add(m_bOperator);
		
		m_bSuspend = new Button(PsConfig.getMessage("bSuspend"));
		// Suspend stays disabled until Start is pressed.
		m_bSuspend.setEnabled(false);
		m_bSuspend.addActionListener(this);
		p4.add(m_bSuspend);
		
		add(p4);
		
	}

	/**
	 * Text Value listener. Sets up the callback when the numerical values are
	 * typed in the window.
	 * 
	 * @param e
	 *            text event triggering this call.
	 */
	public void textValueChanged(TextEvent e) {
		Object source = e.getSource();
		if (source == m_tSleep)
			try {
				// Typing updates the sleep time on every keystroke. Input that does not parse,
				// including an empty field, only logs a warning and keeps the old value.
				m_cellOperator.m_sleepTime = Integer.parseInt(m_tSleep
						.getText());
			} catch (NumberFormatException ex) {
				PsDebug.warning("wrong format = "+m_tSleep.getText(),this);
			}
		else if (source == m_tNumLoops)
			try {
				m_cellOperator.setNumLoops(Integer.parseInt(m_tNumLoops
						.getText()));
			} catch (NumberFormatException ex) {
				PsDebug.warning("wrong format = "+m_tNumLoops.getText(),this);
			}
	}
}
