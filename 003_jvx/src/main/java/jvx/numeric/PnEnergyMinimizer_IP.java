package jvx.numeric;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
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
import jv.vecmath.PdVector;

import jvx.thirdParty.acmeGui.BusyBox;

/** 
 * Interface panel of the energy minimizer.
 * 
 * @see jv.object.PsPanel
 */
public class PnEnergyMinimizer_IP extends PsPanel 
	implements 	Runnable, ActionListener, 
				ItemListener, TextListener {

	protected PnEnergyMinimizer		m_energyMinimizer;		// minimizer to control.
	protected Choice				m_cEnergy;				// select energy to use.
	protected Panel 				m_pDiri;
	protected TextField				m_tNumLoops;			// number of minimizing loops.
	protected TextField				m_tCurrLoop;			// current minimizing loop.
	protected TextField				m_tCGEps;				// precision of cg loop.
	protected TextField				m_tInitialEnergy;		// initial energy value.
	protected TextField				m_tFinalEnergy;			// final energy value.
	protected TextField				m_tGradientLength;		// length of gradient vector.
	protected TextField				m_tNumIterations;		// number of iterations used.
	protected Checkbox				m_cTangential;			// switch tangential variations on or off.
	protected Checkbox				m_cNormal;				// switch normal variations on or off.
	protected Checkbox				m_cUpdateNormals;		// automatically recompute normals.
	protected Checkbox				m_cUpdateDomain;		// update domain after each step.
	protected CheckboxGroup			m_gHessian;				// group of mutually exclusive checkboxes.
	protected Checkbox				m_cHessian;				// choose whether to compute hessian as is,
	protected Checkbox				m_cIndex;				// or its index.
	protected Choice				m_cShowEV;				// select eigenvector or gradient to show.
	protected Choice				m_cPrint;				// print Hessian or Gradient in console.
	protected String [] 			m_printChoice = {
										"NONE"
									,	"Eigenvector"
									,	"Eigenvalue"
									,	"Gradient"
									,	"Hessian"
									,	"Test Matrices"
									 };
	protected Button				m_bStep;				// step button.	
	protected Button				m_bMinimize;			// minimizing button.	
	private   Color					m_minimizeColor;		// color of minimizerButton;
	protected Button				m_bSuspend;				// suspend button.	
	private boolean					m_bInteractive = true;	// can interact.
	int								m_numInst = 0;			// counter used in thread names.
	BusyBox							m_busyBox = null;		// A message box for long computations.
	int								m_printType;			// Eigenvector or Eigenvalue printing.
	int								m_showType;				// Show nth Eigenvector .
	
	/**
	 * Constructor for class PnEnergyMinimizer_IP.
	 */
	public PnEnergyMinimizer_IP() {
		// Only the exact class builds its widgets here; a subclass is expected to call init
		// itself, so its own fields exist before the panel is filled.
		if (getClass() == PnEnergyMinimizer_IP.class) {
			init();
		}
	}
	/**
	 * ItemListener interface of PnEnergyMinimizer_IP.
	 * <p>
	 * Listens to choices and checkboxes in the minimization panel.
	 * Registered by init.
	 */
	public void itemStateChanged(ItemEvent e) {
		// Events before setParent has linked a minimizer are dropped, since every branch below
		// dereferences it.
		if (m_energyMinimizer==null) 
			return;
        Object source = e.getSource();
        if (source == m_cEnergy) {
			int value = m_cEnergy.getSelectedIndex();
			// Indices follow the order of items added to m_cEnergy in init: 0 Dirichlet, 1 Area, 2
			// Conformal, 3 Spring. Changing that order needs the same change here.
			if (value == 0) {
				m_energyMinimizer.setEnergy(new PnDiriEnergy());
			} else if (value == 1) {
				m_energyMinimizer.setEnergy(new PnAreaEnergy());
			} else if (value == 2) {
				m_energyMinimizer.setEnergy(new PnConfEnergy());
			} else if (value == 3) {
				m_energyMinimizer.setEnergy(new PnSpringEnergy());
			} else {
				// Any other index leaves the energy unchanged and skips the update.
				return;
			}
			// Passing the minimizer itself as event makes update refresh this panel's fields from
			// the new energy.
			m_energyMinimizer.update(m_energyMinimizer);
			return;

        } else if (source == m_cUpdateNormals) {
			m_energyMinimizer.m_bUpdateNormals = m_cUpdateNormals.getState();
			if (m_energyMinimizer.m_bUpdateNormals == true) {
				m_energyMinimizer.m_surface.makeVertexNormals();
				m_energyMinimizer.m_surface.update(null);
			}
			return;

        } else if (source == m_cUpdateDomain) {
			m_energyMinimizer.setUpdateDomain(m_cUpdateDomain.getState());
			m_energyMinimizer.m_domain.update(null);
			return;

        } else if (source == m_cTangential) {
			if (m_energyMinimizer.m_energy != null) {
				m_energyMinimizer.m_energy.m_bTangential = m_cTangential.getState();
				m_energyMinimizer.m_surface.update(null);
			}
			return;

        } else if (source == m_cNormal) {
			if (m_energyMinimizer.m_energy != null) {
				m_energyMinimizer.m_energy.m_bNormal = m_cNormal.getState();
				m_energyMinimizer.m_surface.update(null);
			}
			return;

        } else if (source == m_cShowEV) {
			int value = m_cShowEV.getSelectedIndex();
			// Index 0 is NONE, 1 is Gradient, so eigenvector n sits at index n+2; selecting index
			// 4 shows eigenvector 2.
			if (value > 1) {
				// With no eigenvectors yet, the computation runs on a separate thread behind a
				// busy box; m_printType of -1 makes run take the show branch.
				if (m_energyMinimizer.m_eVector == null) {
					m_showType = value;
					m_printType = -1;
					// m_numInst only makes thread names distinct, for example Show_4_0 then
					// Show_4_1.
					new Thread(this, "Show_" + value+ "_" + m_numInst++).start();
				} else {
					m_energyMinimizer.showEigenvector(value-2);
					m_energyMinimizer.m_surface.update(null);
				}
			} else if (value == 1) {
				m_energyMinimizer.showGradient();
				m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
			} else {
				m_energyMinimizer.showNone();
				m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
			}
			return;

        } else if (source == m_cPrint) {
			int value = m_cPrint.getSelectedIndex();
			// Stored before a thread starts because run reads m_printType to choose between
			// printing eigenvectors and eigenvalues.
			m_printType = value;
			// Only cases 1 and 2 go to a thread; NONE (0) does nothing.
			switch(value) {
				case 1:	new Thread(this, "Print_" + value+ "_" + m_numInst++).start();
						break;
				case 2:	new Thread(this, "Print_" + value+ "_" + m_numInst++).start();
						break;
				case 3:	m_energyMinimizer.printGradient();
						break;
				case 4:	m_energyMinimizer.printHessian();
						break;
				case 5:	m_energyMinimizer.getEnergy().testEigenvalues();
						break;
			}
			return;
			
        } else if (source == m_cHessian) {
			// Hessian and Index Hessian share one CheckboxGroup, so each box sets the flag to its
			// own meaning, and any shown vector is cleared because it was computed under the other
			// setting.
			m_energyMinimizer.m_bHessianIsL2Normalized = false;
			m_energyMinimizer.showNone();
			m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
			return;
			
        } else if (source == m_cIndex) {
       		m_energyMinimizer.m_bHessianIsL2Normalized = true;
       		m_energyMinimizer.showNone();
			m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
			return;
        }
	}
	
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		m_energyMinimizer = (PnEnergyMinimizer)parent;
		// A minimizer with a surface but without an energy gets the one that the choice shows,
		// Area at first.
		if (m_energyMinimizer.getEnergy() == null && m_energyMinimizer.getSurface() != null)
			m_energyMinimizer.setEnergy(new PnAreaEnergy());
	}
	
	/**
	 * Update of minimization panel.
	 */
	public boolean update(Object event) {
		if (m_energyMinimizer == null) 
			return true;
		// Only events from the minimizer refresh these fields; anything else goes to the
		// superclass.
		if (m_energyMinimizer==event) {
			// State is written only when it differs, which avoids redundant widget changes on each
			// refresh.
			if (m_cUpdateNormals.getState() != m_energyMinimizer.m_bUpdateNormals)
				m_cUpdateNormals.setState(m_energyMinimizer.m_bUpdateNormals);
			if (m_cUpdateDomain.getState() != m_energyMinimizer.m_bUpdateDomain)
				m_cUpdateDomain.setState(m_energyMinimizer.m_bUpdateDomain);

			m_tCurrLoop.setText(String.valueOf(m_energyMinimizer.m_currLoop));
			m_tNumLoops.setText(String.valueOf(m_energyMinimizer.m_numLoops));
			// m_tCGEps is never created in init, so it may be null.
			if (m_tCGEps != null)
				m_tCGEps.setText(String.valueOf(m_energyMinimizer.m_cgEps));

			// The initial energy stays fixed while a run is in progress and is refreshed only when
			// idle.
			if (m_energyMinimizer.m_bRunning == false) { 
				// NaN marks an energy not yet computed; it is shown as Unknown rather than as NaN.
				if ((new Double(m_energyMinimizer.m_initialEnergy)).isNaN()) {
					m_tInitialEnergy.setText("Unknown");
				} else {
					m_tInitialEnergy.setText(String.valueOf(m_energyMinimizer.m_initialEnergy));	
				}
			}
			if ((new Double(m_energyMinimizer.m_finalEnergy)).isNaN()) {
				m_tFinalEnergy.setText("Unknown");
			} else {
				m_tFinalEnergy.setText(String.valueOf(m_energyMinimizer.m_finalEnergy));
			}
			m_tNumIterations.setText(String.valueOf(m_energyMinimizer.m_numIterations));
			
			if (m_energyMinimizer.m_energy != null) {
				if (m_cTangential.getState() != m_energyMinimizer.m_energy.m_bTangential)
					m_cTangential.setState(m_energyMinimizer.m_energy.m_bTangential);

				if (m_cNormal.getState() != m_energyMinimizer.m_energy.m_bNormal)
					m_cNormal.setState(m_energyMinimizer.m_energy.m_bNormal);

				// Set the choice box to the right position of the currently
				// used energy.
				if (m_energyMinimizer.m_energy instanceof PnDiriEnergy)
					m_cEnergy.select("Dirichlet");
				else if (m_energyMinimizer.m_energy instanceof PnAreaEnergy)
					m_cEnergy.select("Area");
				else if (m_energyMinimizer.m_energy instanceof PnConfEnergy)
					m_cEnergy.select("Conformal");
				else if (m_energyMinimizer.m_energy instanceof PnSpringEnergy)
					m_cEnergy.select("Spring");
					
				// If we have a difference in the number of variables then reset 
				// choice box for eigenvectors.
				int num = m_energyMinimizer.m_energy.getNumOfVariables();
				// The vector choice holds NONE and Gradient plus one entry per variable; it is
				// rebuilt only when that count changes, for example 6 variables need 8 items.
				if (num != m_cShowEV.getItemCount()-2) {
					if (m_cShowEV.getItemCount() > 0) 
						m_cShowEV.removeAll();
					m_cShowEV.add("NONE");
					m_cShowEV.add("Gradient");
					for (int i=0; i<num; i++)
						m_cShowEV.add("E-Vector " + i);
				}
				// If a normal vector field is set then choice box is ok.
				// if not then we reset it to none just for safety.
				if (m_energyMinimizer.m_vf == null)
					m_cShowEV.select(0);
			}
			// Update length of gradient.
			if (m_energyMinimizer.m_energy != null) {
				// Evaluated on every refresh with a null target vector, so the gradient length
				// matches the current coordinates.
				PdVector grad = m_energyMinimizer.m_energy.evalGradient(
					m_energyMinimizer.m_coord, null
				);
				if (grad != null) {
					m_tGradientLength.setText(String.valueOf((float)grad.length()));
					if ("Gradient".equals(m_cShowEV.getSelectedItem()))
						m_energyMinimizer.showGradient();
				} else {
					m_tGradientLength.setText("missing gradient");
				}
			}
				
			// If the Hessian is L2-normalized, select the index checkbox.
			if ( 	(m_gHessian.getSelectedCheckbox() == m_cHessian) && 
					(m_energyMinimizer.m_bHessianIsL2Normalized == true)) {
				m_gHessian.setSelectedCheckbox(m_cIndex);
			}
			
			// Make enable or disable buttons according to processes.
			if (		m_energyMinimizer.m_bRunning == false 
					&&	m_bSuspend.getLabel().equals("Resume") == false) {
				if (m_minimizeColor != null) {
					m_bStep.setBackground(m_minimizeColor);
					m_bMinimize.setBackground(m_minimizeColor);
				}
				m_bStep.setLabel("Step");
				m_bMinimize.setLabel("Minimize");
				m_bSuspend.setLabel("Suspend");
				m_bSuspend.setEnabled(false);
			}
			return true;
		} 
		return super.update(event);
	}
	/**
	 * ActionListener interface of PnEnergyMinimizer_IP.
	 * <p>
	 * Listens to buttons in the minimization panel.
	 * Registered by init to the buttons.
	 */
	public void actionPerformed(ActionEvent e) {
		if (m_energyMinimizer == null)
			return;
		
		Object source = e.getSource();
		if (source == m_bStep) {
			if (m_bStep.getLabel().equals("Step")) {
				// The original colour is stored before it turns red so that Stop and the refresh
				// in update can restore it.
				m_minimizeColor = m_bStep.getBackground();
				m_bStep.setBackground(Color.red);
				m_bStep.setLabel("Stop");
				// Step runs m_numLoops loops; the label turns to Stop so that a second click stops
				// the run.
				m_energyMinimizer.step(m_energyMinimizer.m_numLoops);
			} else {
				if (m_minimizeColor != null) {
					m_bStep.setBackground(m_minimizeColor);
				}
				m_bStep.setLabel("Step");
				m_energyMinimizer.stop();
			}
			return;

		} else if (source == m_bMinimize) {
			if (m_bMinimize.getLabel().equals("Minimize")) {
				m_minimizeColor = m_bMinimize.getBackground();
				m_bMinimize.setBackground(Color.red);
				m_bMinimize.setLabel("Stop");
				// Suspend is enabled only while a full minimization is active, not for Step.
				m_bSuspend.setEnabled(true);
				m_energyMinimizer.minimize();
			} else {
				if (m_minimizeColor != null) {
					m_bMinimize.setBackground(m_minimizeColor);
				}
				m_bMinimize.setLabel("Minimize");
				m_bSuspend.setEnabled(false);
				m_bSuspend.setLabel("Suspend");
				m_energyMinimizer.stop();
			}
			return;

		} else if (source == m_bSuspend) {
			// Suspend and Resume both go through stop and start of the minimizer, and the label
			// keeps track of the current state.
			if (m_bSuspend.getLabel().equals("Suspend")) {
				m_bSuspend.setLabel("Resume");
				m_energyMinimizer.stop();
			} else {
				m_bSuspend.setLabel("Suspend");
				m_energyMinimizer.start();
			}
		}
	}
	/**
	 * Run thread to compute EVs.
	 */
	public void run() {
		// A running busy box marks a computation in progress; another request that arrives
		// meanwhile returns at once and is lost.
		if (m_busyBox != null) return;
		m_busyBox = new BusyBox(PsConfig.getFrame(), "Computing Eigenvectors");
        m_busyBox.setLocation(150, 500);
        m_busyBox.setSize(250, 150);
        m_busyBox.show();
			
		// Positive m_printType means a print request from m_cPrint; otherwise m_showType holds the
		// choice index of an eigenvector to show.
		if (m_printType > 0) {
			switch (m_printType) {
				case 1: m_energyMinimizer.printEigenvectors();
						break;
				case 2: m_energyMinimizer.printEigenvalues();
						break;
			}
			m_busyBox.done();
		} else {
			// Show indices start at 2, the first eigenvector, so index 2 shows eigenvector 0.
			if (m_showType > 1)	
				m_energyMinimizer.showEigenvector(m_showType-2);
			m_busyBox.done();
			// The surface is repainted only after the busy box is closed.
			m_energyMinimizer.m_surface.update(m_energyMinimizer.m_surface);
		}
		// Cleared last so the next request can start a new computation.
		m_busyBox = null;
	}
	/**
	 * Call when text changes in text field.
	 */
	public void textValueChanged(TextEvent event) {
		// m_bInteractive is true from the start and never cleared here, so edits are always read.
		if (m_bInteractive == false)
			return;
		
		Object source = event.getSource();
		if (source == m_tNumLoops) {
			try {
				// On text that is not a number, the previous loop count is kept and only a warning
				// is logged.
				m_energyMinimizer.m_numLoops = Integer.parseInt(m_tNumLoops.getText());
			} catch (NumberFormatException ex) {
				PsDebug.warning("wrong format = " + m_tNumLoops.getText(), this);
			}
		} else if (m_tCGEps!=null && source == m_tCGEps) {
			try {
				m_energyMinimizer.m_cgEps = new Double(m_tCGEps.getText());
			} catch (NumberFormatException ex) {
				PsDebug.warning("wrong format = " + m_tCGEps.getText(), this);
			}
		}
	}
	/**
	 * Initialize gui elements.
	 */
	public void init() {
		super.init();
		addTitle("Minimization");

		// Add choice for energy functional.
		m_cEnergy = new Choice();
		m_cEnergy.addItemListener(this);
		m_cEnergy.add("Dirichlet");
		m_cEnergy.add("Area");
		m_cEnergy.add("Conformal");
		m_cEnergy.add("Spring");
		// Area is selected at first; setParent gives it to a minimizer with a surface and no energy.
		m_cEnergy.select(1);
		addLabelComponent("Select Energy", m_cEnergy);

		// Add text fields for initial and final energy.
		Panel energy = new Panel();
		energy.setLayout(new GridLayout(1,2));
		m_tInitialEnergy = new TextField(8);
		m_tInitialEnergy.setEditable(false);
		energy.add(m_tInitialEnergy);
		m_tFinalEnergy = new TextField(8);
		m_tFinalEnergy.setEditable(false);
		energy.add(m_tFinalEnergy);
		addLabelComponent("Initial/Final Energy", energy);

		// Add text fields for gradient norm.
		m_tGradientLength = addTextField("Gradient Length", 8);
		m_tGradientLength.setEditable(false);
		
		// Add text fields for current and total number of minimizing loops.
		Panel loops = new Panel();
		loops.setLayout(new GridLayout(1,2));
		m_tCurrLoop = new TextField(8);
		m_tCurrLoop.setEditable(false);
		m_tNumLoops = new TextField(8);
		// Of the text fields, only the loop count is editable and listened to.
		m_tNumLoops.addTextListener(this);
		loops.add(m_tCurrLoop);
		loops.add(m_tNumLoops);
		addLabelComponent("Current/Num Loops", loops);
		
		// Add text field to show the number of used iterations in CG method.
		m_tNumIterations = addTextField("Used Iterations", 8);
		m_tNumIterations.setEditable(false);
		
		// Add types of variation: Tangential, normal, update normals.
		addSubTitle("Variation Directions");
		Panel direction = new Panel();
		direction.setLayout(new GridLayout(2,2));
		m_cTangential = new Checkbox("Tangential");
		m_cTangential.addItemListener(this);
		direction.add(m_cTangential);
		
		m_cNormal = new Checkbox("Normal");
		m_cNormal.addItemListener(this);
		direction.add(m_cNormal);
		
		m_cUpdateNormals = new Checkbox("Update Normals");
		m_cUpdateNormals.addItemListener(this);
		direction.add(m_cUpdateNormals);

		m_cUpdateDomain = new Checkbox("Update Domain");
		m_cUpdateDomain.addItemListener(this);
		direction.add(m_cUpdateDomain);

		add(direction);
		
		// Add choice whether to use Hessian or Index Hessian.
		PsPanel eigen = new PsPanel();
		eigen.addTitle("Eigenvalues and -vectors");
		Panel index = new Panel();
		index.setLayout(new GridLayout(1,2));
		m_gHessian = new CheckboxGroup();
		m_cHessian = new Checkbox("Hessian", m_gHessian, true);
		m_cHessian.addItemListener(this);
		index.add(m_cHessian);
		m_cIndex = new Checkbox("Index Hessian", m_gHessian, false);
		m_cIndex.addItemListener(this);
		index.add(m_cIndex);
		eigen.add(index);

		// Add choice for visualizing the normal vector field.
		m_cShowEV = new Choice();
		m_cShowEV.addItemListener(this);
		eigen.addLabelComponent("Show Vector", m_cShowEV);
		
		// Add choice for printing the hessian matrix into console.
		m_cPrint = new Choice();
		m_cPrint.addItemListener(this);
		for(int i=0; i<m_printChoice.length; i++)
			m_cPrint.add(m_printChoice[i]);
		m_cPrint.select(0);
		eigen.addLabelComponent("Print Vector", m_cPrint);
		
		add(eigen);
		
		// Add buttons step, minimize and suspend.
		Panel buttons = new Panel();
		buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
		m_bStep = new Button("Step");
		m_bStep.addActionListener(this);
		buttons.add(m_bStep);
		m_bMinimize = new Button("Minimize");
		m_bMinimize.addActionListener(this);
		buttons.add(m_bMinimize);
		m_bSuspend = new Button("Suspend");
		m_bSuspend.addActionListener(this);
		// Suspend stays disabled until Minimize starts a run.
		m_bSuspend.setEnabled(false);
		buttons.add(m_bSuspend);
		add(buttons);
	}

}
