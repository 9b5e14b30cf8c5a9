package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvViewer;

import jvx.numeric.PnEnergy;
import jvx.numeric.PnEnergyMinimizer;
import jvx.numeric.PnHodgeU;
import jvx.numeric.PnHodgeW;
import jvx.surface.PgGraph;

/**
 * Class to compute Hodge decompositions of a vector fields. 
 * To decompose a vector field a minimizer of an energy is applied twice.
 * Then the rotation free and the divergence free component are available.
 * The difference from the full vector field gives the harmonic part.
 * 
 *@see jv.geom.PgVectorField
 */
public class PwHodge extends PsObject implements WindowListener {
	private static final int NUM_LOOPS=1;
	
	/* Data */
	// domain
	protected int m_dimOfDomain=-1;
	protected PgElementSet m_domain=null;
	protected PgElementSet[] m_texDomain=null;
	protected PgVectorField m_vf=null;
	
	// rotation free part
	protected PnEnergyMinimizer m_diriU;
	protected PgElementSet m_u;
	protected PgGraph m_uGraph;
	protected PgVectorField m_gradU;

	// divergence free part
	protected PnEnergyMinimizer m_diriW;
	protected PgElementSet m_w;
	protected PgGraph m_wGraph;
	protected PgVectorField m_coGradW;

	// remaining part
	protected PgVectorField m_v;
	
	// Parameter
	protected PuInteger m_selectedVF;
	protected int m_numVF=0;
	protected boolean m_zeroBoundsU=true;
	protected boolean m_zeroBoundsW=false;
	protected PnHodgeU m_hodgeUEnergy;
	protected PnHodgeW m_hodgeWEnergy;
	protected boolean m_autoUpdate=true;
	
	/**
	 * Set by the update callbacks once a minimizer has stopped; the harmonic part is computed only
	 * after both flags are true, whichever finishes first.
	 */
	private boolean m_uComputed=false;
	private boolean m_wComputed=false;
	/**
	 * True while setVectorField rebuilds the setup, so updates fired meanwhile do not start a
	 * minimization on half-built data.
	 */
	private boolean m_lock=false;
	/**
	 * Guards against a second start while both minimizers still run; cleared by stop and by
	 * completeDecomposition.
	 */
	private boolean m_minimizing=false;
	/**
	 * Displays in the inspector are enabled only after the first full decomposition of a newly
	 * selected field.
	 */
	private boolean m_firstTime=true;
	
	// Displays
	protected PvDisplayIf[] m_display;
	protected Frame[] m_frames;
	
	/** Construct an instance of this class.
	 */
	public PwHodge () {
		m_u = new PgElementSet(1);
		m_u.setName("u");
		m_diriU = new PnEnergyMinimizer();
		m_diriU.setName("u Minimizer");
		m_diriU.setParent(this);
		m_w = new PgElementSet(1);
		m_w.setName("w");
		m_diriW = new PnEnergyMinimizer();
		m_diriW.setName("w Minimizer");
		m_diriW.setParent(this);
		m_texDomain = new PgElementSet[3];
		m_display = new PvDisplayIf[3];
		m_selectedVF = new PuInteger("Vector Field", this);
		// make sure the values of inherited classes are not overwritten
		if (this.getClass()==PwHodge.class) init();
	}
	
	/** Allocate the three displays and their frames if needed.
	 */
	private void allocateDisplays() {
		// Displays and frames are created once, on first use, and then reused for every later
		// vector field.
		if (m_display[0]==null) {
			PvViewer viewer=(PvViewer)PsConfig.getViewer();
			m_display[0]=viewer.newDisplay("Grad-U", false);
			m_display[1]=viewer.newDisplay("CoGrad-W", false);
			m_display[2]=viewer.newDisplay("Harmonic Part", false);
			
			// arrange and create windows
			int width = 350;
			int height = 270;
			m_frames = new Frame[3];
			for (int i=0; i<3; i++) {
				m_frames[i] = new Frame(m_display[i].getName());
				m_frames[i].setLayout(new BorderLayout());
				m_frames[i].add("Center", (Component)m_display[i]);
				m_frames[i].addWindowListener(this);
				m_frames[i].pack();
				// Frames are laid out in a row of three, each offset by width; with i/3 always 0
				// for i<3, all share top y=10.
				m_frames[i].setBounds((i%3)*width+10, (i/3)*height+10, width, height);
				m_frames[i].validate();
				m_frames[i].setVisible(false);
			}
		}
	}

	/** Interrupts some possibly running calculation.
	 */
	public void stop() {
		m_diriU.stop();
		m_diriW.stop();
		// Clears the running state so that minimize can be started again after an interruption.
		m_minimizing=false;
		if (hasInspector("Info")) {
			PsPanel p=(PsPanel)this.getInspector("Info");
			if (p instanceof PwHodge_IP) {
				((PwHodge_IP)p).setMinimizing(false);
			}
		}
	}
	
	/** Compute gradient u trough the minimizing gradFi with the help of vectors per element.
	 */
	protected void computeGradient() {
		// gradFi[i][j] holds the gradient of the basis function of corner j on triangle i, filled
		// by the U energy; null means nothing computed yet.
		PdVector[][] gradFi = ((PnHodgeU)m_diriU.getEnergy()).getGradFi();
		if (gradFi==null) return;
		int numSimpl = m_domain.getNumElements();
		PiVector[] el = m_domain.getElements();
		PdVector[] vert = ((PgPointSet)m_u).getVertices();
		m_gradU.setNumVectors(numSimpl);
		PdVector[] vecs = m_gradU.getVectors();
		try {
			// The gradient per triangle is the sum over its three corners of the potential value
			// times that corner's basis gradient; e.g. u=1,0,0 yields gradFi[i][0].
			for (int i=0; i<numSimpl; i++) {
				vecs[i].setConstant(0.0);
				for (int j=0; j<3; ++j) {
					int index = el[i].m_data[j];
					for (int k=0; k<m_dimOfDomain; k++) {
						vecs[i].m_data[k] += vert[index].m_data[0] * gradFi[i][j].m_data[k];
					}
				}
			}
		} catch(NullPointerException e) {
			PsDebug.warning("Calculation aborted "+e.toString());
		}
	}

	/** Compute j gradient w trough the minimizing jGradFi calculated in energy object.
	 */
	protected void computeJGradient() {
		// Same scheme as computeGradient, but with the rotated basis gradients from the W energy.
		PdVector[][] jGradFi = ((PnHodgeW)m_diriW.getEnergy()).getJGradFi();
		if (jGradFi==null) return;
		int numSimpl = m_domain.getNumElements();
		PiVector[] el = m_domain.getElements();
		PdVector[] vert = ((PgPointSet)m_w).getVertices();
		m_coGradW.setNumVectors(numSimpl);
		PdVector[] vecs = m_coGradW.getVectors();
		try {
			for (int i=0; i<numSimpl; i++) {
				vecs[i].setConstant(0.0);
				for (int j=0; j<3; ++j) {
					int index = el[i].m_data[j];
					for (int k = 0; k<m_dimOfDomain; k++) {
						vecs[i].m_data[k] += vert[index].m_data[0] * jGradFi[i][j].m_data[k];
					}
				}
			}
		} catch(NullPointerException e) {
			PsDebug.warning("Calculation aborted "+e.toString());
		}
	}

	/** Compute harmonic part v = field -gradu - j gradw.
	 */
	protected void computeHarmonic() {
		// Valid only after both gradU and coGradW are filled, since the field minus both parts
		// leaves the harmonic remainder per element.
		int numSimpl = m_domain.getNumElements();
		m_v.setNumVectors(numSimpl);
		PdVector[] vecs = m_v.getVectors();
		try {
			for (int i=0; i<numSimpl; i++) {
				// harmonic part
				vecs[i].sub(m_vf.getVector(i), m_gradU.getVector(i));
				vecs[i].sub(m_coGradW.getVector(i));
			}
		} catch(NullPointerException e) {
			PsDebug.warning("Calculation aborted "+e.toString());
		}
	}

	/** Hide the frame of a display when its window is closed.
	 * @param ev event 
	 */
	public void windowClosing(WindowEvent ev) {
		((Frame) ev.getSource()).setVisible(false);
	}
	public void windowOpened(WindowEvent ev) {}
	public void windowActivated(WindowEvent ev) {}
	public void windowDeactivated(WindowEvent ev) {}
	public void windowClosed(WindowEvent ev) {}
	public void windowDeiconified(WindowEvent ev) {}
	public void windowIconified(WindowEvent ev) {}

	/** Get the rotation free part grad u of the vector field.
	 * @result rotation free part of vector field
	 */
	public PgVectorField getRotationFree() {
		return m_gradU;
	}
	
	/** Get the divergence free part j grad w of the vector field.
	 * @result divergence free part of vector field 
	 */
	public PgVectorField getDivergenceFree() {
		return m_coGradW;
	}
	
	/** Get the harmonic part of the vector field.
	 * @result harmonic part of vector field
	 */
	public PgVectorField getHarmonic() {
		return m_v;
	}
	
	/** Get the rotational potential u of the vector field.
	 * @result rotational potential 
	 */
	public PgElementSet getPotentialU() {
		return m_u;
	}

	/** Get the domain u graph of the rotation free part of the vector field.
	 * @result u graph
	 */
	public PgGraph getUGraph() {
		return m_uGraph;
	}

	/** Get the divergence potential w of the vector field.
	 * @result divergence potential
	 */
	public PgElementSet getPotentialW() {
		return m_w;
	}

	/** Get the domain w graph of the divergence free part of the vector field.
	 * @result w graph
	 */
	public PgGraph getWGraph() {
		return m_wGraph;
	}

	
	/** Test whether update of parent or any geometry is needed.
	 * @param obj object
	 */
	public boolean update(Object obj) {
		// A null argument forwards the update to the parent; the second call repeats the first.
		if (obj == null) {
			super.update(null);
			return super.update(obj);
		}
		// The minimizer reports on every step; only a stopped run counts as finished.
		if (obj==m_diriU) {
			if (m_diriU.isStopped()){
				computeGradient();
				m_uComputed=true;
				if (m_wComputed) completeDecomposition();
			}
			return true;
		}
		if (obj==m_diriW) {
			if (m_diriW.isStopped()){
				computeJGradient();
				m_wComputed=true;
				if (m_uComputed) completeDecomposition();
			}
			return true;
		}
		// When the domain's vector field count changes, the selector bounds are reset and a
		// different clamped selection switches the field.
		if (obj==m_domain) {
			int num = ((PgPointSet)m_domain).getNumVectorFields();
			if (m_numVF!=num){
				m_numVF=num;
				int val = m_selectedVF.getValue();
				m_selectedVF.setBounds(1, m_numVF, 1, 2);
				// With no vector fields left, the selector is set to 0, which setVectorField
				// rejects as index -1.
				if (m_numVF<1) {
					m_selectedVF.setValue(0);
				}
				m_selectedVF.update(null);
				if (m_selectedVF.getValue()!=val) this.setVectorField(m_domain, m_selectedVF.getValue()-1);
			}
			// Any change of domain or field restarts the decomposition when auto update is on.
			if (m_autoUpdate) minimize();
			return super.update(null);
		}
		if (obj==m_vf) {
			if (m_autoUpdate) minimize();
			return super.update(null);
		} 
		if (obj==m_selectedVF) {
			this.setVectorField(m_domain, m_selectedVF.getValue()-1);
			if (m_autoUpdate) minimize();
			return super.update(null);
		} 
		return super.update(obj);
	}

	/** After Hodge decompositions has been completed adjust displays and inspector.
	 * Note that computation of HodgeU und HodgeW should be completed before.
	 */
	private void completeDecomposition() {
		// Runs once both potentials are done; the harmonic part depends on both gradient fields.
		this.computeHarmonic();
		m_minimizing=false;
		if (m_firstTime && this.hasInspector("Info")) {
			PsPanel p=(PsPanel)this.getInspector("Info");
			if (p instanceof PwHodge_IP) {
				((PwHodge_IP)p).setEnabledDisplays(true);
			}
		}
		m_firstTime=false;
		int i=0;
		do {
			// Redraw all three vector displays before the graphs and before notifying the father.
			m_texDomain[i].update(null);
			i++;
		} while (i<3);
		m_uGraph.update(m_u);
		m_wGraph.update(m_w);
		if (this.hasInspector("Info")) {
			PsPanel p=(PsPanel)this.getInspector("Info");
			if (p instanceof PwHodge_IP) {
				((PwHodge_IP)p).setMinimizing(false);
			}
		}
		// The father is told only after all parts are computed, so it sees a complete
		// decomposition.
		if (this.getFather()!=null) this.getFather().update(this);
	}
	
	/** Set whether zero boundary conditions are to be used for gradu.
	 * @param flag gradient zero at boundary
	 */
	public void setZeroBoundsU(boolean flag) {
		m_zeroBoundsU=flag;

		((PnEnergy) m_hodgeUEnergy).setZeroGradientAtBounds(flag);
		// The potential is reset to zero before setting the surface again, so the new boundary
		// condition starts from a clean state.
		int numVert = ((PgPointSet) m_u).getNumVertices();
		for (int k = 0; k < numVert; k++) ((PgPointSet) m_u).setVertex(k, 0.);

		// communicate with the minimizer
		m_diriU.setSurface(m_domain, m_u);
		m_diriU.setEnergy(m_hodgeUEnergy);
		if (m_autoUpdate) {
			// restart minimization
			minimize();
		}
	}
	
	/** Set whether zero boundary conditions are to be used for gradw.
	 * @param flag gradient zero at boundary
	 */
	public void setZeroBoundsW(boolean flag) {
		m_zeroBoundsW=flag;

		((PnEnergy) m_hodgeWEnergy).setZeroGradientAtBounds(flag);
		int numVert = ((PgPointSet) m_w).getNumVertices();
		for (int k = 0; k < numVert; k++) ((PgPointSet) m_w).setVertex(k, 0.);

		// communicate with the minimizer
		m_diriW.setSurface(m_domain, m_w);
		m_diriW.setEnergy(m_hodgeWEnergy);
		if (m_autoUpdate) {
			// restart minimization
			minimize();
		}
	}
	
	/** Set whether zero boundary conditions are to be used for both gradu and gradw.
	 * Both potentials are reset to zero.
	 * @param flag gradient zero at boundary
	 */
	public void setZeroBounds(boolean flag) {
		m_zeroBoundsU=flag;
		m_zeroBoundsW=flag;

		((PnEnergy) m_hodgeUEnergy).setZeroGradientAtBounds(flag);
		int numVert = ((PgPointSet) m_u).getNumVertices();
		for (int k = 0; k < numVert; k++) ((PgPointSet) m_u).setVertex(k, 0.);

		// communicate with the minimizer
		m_diriU.setSurface(m_domain, m_u);
		m_diriU.setEnergy(m_hodgeUEnergy);

		// initialize the potentials
		((PnEnergy) m_hodgeWEnergy).setZeroGradientAtBounds(flag);
		int numVW = ((PgPointSet) m_w).getNumVertices();
		for (int k = 0; k < numVW; k++) ((PgPointSet) m_w).setVertex(k, 0.);

		// communicate with the minimizer
		m_diriW.setSurface(m_domain, m_w);
		m_diriW.setEnergy(m_hodgeWEnergy);

		if (m_autoUpdate) {
			// restart minimization
			minimize();
		}
	}
	
	/** Set auto update flag.
	 * @param autoUpdate auto update flag
	 */
	public void setAutoUpdate(boolean autoUpdate) {
		m_autoUpdate=autoUpdate;
	}

	/** Select the element based vector field of a triangulated domain to be decomposed
	 * and set up minimizers, graphs and displays. The minimization is not started.
	 * @param domain domain carrying the vector field
	 * @param index index of vector field in domain
	 */
	public void setVectorField(PgElementSet domain, int index) {
		// Each rejected input only warns and leaves the previous setup in place.
		if (domain==null){
			PsDebug.warning("Missing surface.");
			return;
		}
		if (domain.getDimOfElements()!=3) {
			PsDebug.warning("Domain is no triangulation.");
			return;
		}
		if (((PgPointSet)domain).getNumVectorFields()<=index || index<0) {
			PsDebug.warning("Wrong vector field, index="+index+".");
			return;
		}
		// vector field must be element based
		if (((PgPointSet)domain).getVectorField(index).getBasedOn()!=1) {
			PsDebug.warning("Field parameter not element based.");
			return;
		}
		// Running minimizers are stopped before their surfaces and energies are replaced.
		this.stop();
		
		m_lock=true;
		m_firstTime=true;
		if (this.hasInspector("Info")) {
			PsPanel p=(PsPanel)this.getInspector("Info");
			if (p instanceof PwHodge_IP) {
				((PwHodge_IP)p).setEnabledDisplays(false);
			}
		}
		this.allocateDisplays();
		
		int i=0;
		do {
			// Geometries of the previous field are removed before new objects replace them; on the
			// first call these are still null.
			m_display[i].removeGeometry(m_texDomain[i]);
			i++;
		} while (i<3);
		m_display[0].removeGeometry(m_uGraph);
		m_display[1].removeGeometry(m_wGraph);

		// model matrix shifting the graphs along the z-axis
		PdMatrix m=new PdMatrix(4,4);
		m.setIdentity();
		// Translates the graphs by 4 along z so they sit apart from the flat domain in the same
		// display.
		m.setEntry(2, 3, 4.);

		m_dimOfDomain=((PgGeometry)domain).getDimOfVertices();
		// The listeners on the previous domain and field are removed before the new ones are added.
		if (m_domain!=null) m_domain.removeUpdateListener(this);
		if (m_vf!=null) m_vf.removeUpdateListener(this);
		m_domain=domain; m_domain.addUpdateListener(this);
		m_vf=((PgPointSet)m_domain).getVectorField(index); m_vf.addUpdateListener(this);
		m_numVF=((PgPointSet)m_domain).getNumVectorFields();
		m_selectedVF.setBounds(1, m_numVF, 1, 2);
		// The selector is 1-based, while index is 0-based.
		m_selectedVF.setValue(index+1);
		
		// init conditions
		m_hodgeUEnergy = new PnHodgeU();
		// The energy takes the boundary condition that the panel shows.
		m_hodgeUEnergy.setZeroGradientAtBounds(m_zeroBoundsU);
		m_hodgeUEnergy.setVectorField(m_vf);
		
		((PgPointSet) m_u).setNumVertices(((PgPointSet)m_domain).getNumVertices());
		m_u.copyElementSet(m_domain);

		m_diriU.setSurface(m_domain, m_u);
		m_diriU.setEnergy(m_hodgeUEnergy);
		// The minimizer changes only the potential, never the domain mesh.
		m_diriU.enableUpdateDomain(false);
		m_diriU.setNumLoops(NUM_LOOPS);

		// gradient
		m_gradU = new PgVectorField(m_dimOfDomain);
		m_gradU.setBasedOn(1);
		m_gradU.setName("Gradient u");
		// Reassigned below to the display copy of the domain once that copy exists.
		m_gradU.setGeometry(m_domain);

		// u graph
		m_uGraph= new PgGraph(m_dimOfDomain+1);
		m_uGraph.setName("Graph of u");
		m_uGraph.setSurfaces(m_domain, m_u);
		((PgGeometry)m_uGraph).setModelMatrix(m);
		m_uGraph.update(m_u);
		
		// w minimization
		((PgPointSet) m_w).setNumVertices(((PgPointSet)m_domain).getNumVertices());
		m_w.copyElementSet(m_domain);

		m_hodgeWEnergy = new PnHodgeW();
		// The energy takes the boundary condition that the panel shows.
		m_hodgeWEnergy.setZeroGradientAtBounds(m_zeroBoundsW);
		m_hodgeWEnergy.setVectorField(m_vf);
		
		m_diriW.setSurface(m_domain, m_w);
		m_diriW.setEnergy(m_hodgeWEnergy);
		m_diriW.enableUpdateDomain(false);
		m_diriW.setNumLoops(NUM_LOOPS);
		
		// co-gradient
		m_coGradW = new PgVectorField(m_dimOfDomain);
		m_coGradW.setBasedOn(1);
		m_coGradW.setName("CoGradient w");
		m_coGradW.setGeometry(m_domain);
		
		// w graph
		m_wGraph= new PgGraph(m_dimOfDomain+1);
		m_wGraph.setName("Graph of w");
		m_wGraph.setSurfaces(m_domain, m_w);
		((PgGeometry)m_wGraph).setModelMatrix(m);
		m_wGraph.update(m_w);
		
		// harmonic part
		m_v = new PgVectorField(m_dimOfDomain);
		m_v.setBasedOn(1);
		m_v.setName("Harmonic v");
		m_v.setGeometry(m_domain);

		// display arrangements
		i=0;
		do {
			m_texDomain[i] = new PgElementSet(m_dimOfDomain);
			m_texDomain[i].setName("Domain No "+i);
			// Each display shows its own copy of the domain, so the attached vector field appears
			// in one display only.
			m_texDomain[i].copy(m_domain);
			m_texDomain[i].showElements(false);
			m_texDomain[i].showEdges(false);
			((PgPointSet)m_texDomain[i]).showVectorArrow(true);
			((PgPointSet)m_texDomain[i]).setGlobalVectorColor(Color.black);
			switch (i) {
				case 0: ((PgPointSet)m_texDomain[0]).addVectorField(m_gradU);
						m_gradU.setGeometry(m_texDomain[0]);
						break;
				case 1: ((PgPointSet)m_texDomain[1]).addVectorField(m_coGradW);
						m_coGradW.setGeometry(m_texDomain[1]);
						break;
				case 2:	((PgPointSet)m_texDomain[2]).addVectorField(m_v);
						m_v.setGeometry(m_texDomain[2]);
						break;
			}
			m_display[i].addGeometry(m_texDomain[i]);
			m_display[i].fit();
			i++;
		} while (i<3);
		m_display[0].addGeometry(m_uGraph);
		m_display[1].addGeometry(m_wGraph);
		m_display[0].fit();
		m_display[1].fit();
		((PgGeometry)m_uGraph).setVisible(false);
		((PgGeometry)m_wGraph).setVisible(false);
		i=0;
		do {
			((PgGeometry)m_texDomain[i]).setVisible(false);
			i++;
		} while (i<3);
		
		// Cleared last, so updates raised while setting up could not trigger a minimization.
		m_lock=false;
	}

	/** Stop listening to updates of the domain and its vector field.
	 */
	public void close() {
		// remove listening
		if (m_domain!=null) m_domain.removeUpdateListener(this);
		if (m_vf!=null) m_vf.removeUpdateListener(this);
	}

	/** Start minimization procedure.
	 */
	public void minimize() {
		// Needs a successful setVectorField first.
		if (m_domain==null || m_vf==null) {
			PsDebug.warning("No domain or vector field.");
			return;
		}
		if (m_lock) return;
		if (m_minimizing) return;
		if (this.hasInspector("Info")) {
			PsPanel p=(PsPanel)this.getInspector("Info");
			if (p instanceof PwHodge_IP) {
				((PwHodge_IP)p).setMinimizing(true);
			}
		}
		m_minimizing=true;
		// Both flags are reset so that the decomposition completes only after both new runs have
		// stopped.
		m_uComputed=false;
		m_wComputed=false;
		// minimize
		m_diriU.minimize();
		m_diriW.minimize();
	}

	/** Get gui display of method.
	 * @param index index of display
	 * @result display or null
	 */
	public PvDisplayIf getDisplay(int index) {
		this.allocateDisplays();
		return m_display[index];
	}

	/** Get visibility of texture component.
	 * @param index component index
	 */
	public boolean getVisibleComponent(int index) {
		return ((PgGeometry) m_texDomain[index]).isVisible();
	}

	/** Set visibility of texture component.
	 * @param index component index
	 * @param flag visbility
	 */
	public void setVisibleComponent(int index, boolean flag) {
		((PgGeometry) m_texDomain[index]).setVisible(flag);
		m_texDomain[index].update(null);
	}

	/** Get visibility of graph.
	 * @param index graph index
	 */
	public boolean getVisibleGraph(int index) {
		// Index 0 is the u graph and 1 the w graph; anything else throws.
		if (index==0) return ((PgGeometry) m_uGraph).isVisible();
		else if (index==1) return ((PgGeometry) m_wGraph).isVisible();
		else throw new ArrayIndexOutOfBoundsException("index = "+index);
	}

	/** Set visibility of graph.
	 * @param index graph index
	 * @param flag visbility
	 */
	public void setVisibleGraph(int index, boolean flag) {
		if (index==0) {
			((PgGeometry) m_uGraph).setVisible(flag);
			m_uGraph.update(null);
		}
		else if (index==1) {
			((PgGeometry) m_wGraph).setVisible(flag);
			m_wGraph.update(null);
		}
		else throw new ArrayIndexOutOfBoundsException("index = "+index);
	}

	/** Associate size of display window.
	 * @param index display index
	 * @param width width of display
	 * @param height height of display
	 */
	public void setDisplaySize(int index, int width, int height) {
		this.allocateDisplays();
		// Frame insets are added so the display area itself gets the requested size.
		Insets xi=m_frames[index].getInsets();
		int xorder_x = xi.left+xi.right;
        int xorder_y = xi.top+xi.bottom;
        m_frames[index].resize(width+xorder_x, height+xorder_y);
	}
	
	/** Get visibility of window.
	 * @param index window index
	 */
	public boolean getDisplayVisibility(int index) {
		return m_frames[index].isVisible();
	}
	
	/** Set visibility of window.
	 * @param index  window index
	 * @param flag visbility
	 */
	public void setDisplayVisibility(int index, boolean flag) {
		m_frames[index].setVisible(flag);
	}
	
	/** Initialize name and parameters of this object.
	 */
	public void init() {
		setName("Hodge Decomposition");
		// m_numVF is still 0 here, so the default range and value become valid only after a field
		// is chosen.
		m_selectedVF.setDefBounds(1, m_numVF, 1, 2);
		m_selectedVF.setDefValue(m_numVF);
		m_selectedVF.init();
		super.init();
	}

}
