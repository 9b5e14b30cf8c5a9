package jvx.geom;

import java.util.Enumeration;
import java.awt.Color;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.vecmath.PiVector;

/**
 * Cell based Operator for geometries
 * Calculates new Values based on Neighbour Cells,
 * works on Elements (PgElementSet) and visualizes the results.
 *
 */
public class PnCellOperator extends PjProject implements Runnable {
	//--------------------->>>> Operation Variables Start <<<<--------------------------


	//Constants for the rule, which is applied to the Cells
	public static final int LIFE = 0;
	public static final int MAJORITY = 1;
	
	protected int rule = LIFE;
	
	
	//Constants for the Size of Influence Cells
	public static final int NEIGHBOUR = 0;
	public static final int CORONA = 1;	

	protected int influence = CORONA;

	//Sleep time of the thread between two loops, set to 50 in init()
	protected int m_sleepTime;

	//The element set the operator works on
	protected PgElementSet m_geom;

	//Current GUI Rendering Colors (Out0=Color[0], Out1=Color[1])
	protected Color[] m_color;

	//Output Type: [SET_ELEMENT_TAG | SET_COLOR]
	//SET_ELEMENT_TAG: Set tags of elements
	//SET_COLOR: Set colors of elements
	protected static final int SET_ELEMENT_TAG = 0;
	protected static final int SET_COLOR = 1;
	protected int m_outputType=SET_ELEMENT_TAG;

	//Vector with the current state of cellvalues
	protected PiVector m_markI;
	
	//The amount of different values of the cell [0..(m_numState-1)]
	protected int m_numStates;
	
	//Influence Cells
	//First Value is the index of the cell, every following Value
	//is the index of a neighbour
	protected PiVector[] m_infCell;
	
	//Vertex Star for Neighbourhood
	protected PgVertexStar m_vertexStar;	
	
	//All Elements and Neighbours of the ElementSet
	protected PiVector[] m_geomElement;
	protected PiVector[] m_geomNeighbour;	
	
	
	//The thread, which runs the Operator
	protected Thread m_thread;
	
	//The maximum number of loops
	protected int m_numLoops;
	
	//The number of loops executed so far
	protected int m_currLoop;
		
	//Parent Panel		
	protected PnCellOperator_IP m_panel;
	//Parent Dialog
	protected PnCellOperator_Dialog m_dialog;

	// True while this Operator sends an update to the geometry.
	protected boolean m_bUpdateSender = false;
	
	// Set true if we want to create a Glider
	protected boolean m_bMarkGlider = false;
	
	//Remember previous color mode
	protected boolean m_bUseGlobalElementColor;
	protected boolean m_bHasElementColors;
	protected boolean m_bShowTaggedElements;
	protected Color[] m_originalColors;
	
	//-------------------->>>> Operation Variables End <<<<---------------------------

	/**
	 * Set the dedicated Rule for rendering cells.
	 */
	public void setRule (String rule) {
		if (rule.equals(PsConfig.getMessage("LIFE"))) {
			this.rule = LIFE;
		} else if (rule.equals(PsConfig.getMessage("MAJORITY"))) {
			this.rule = MAJORITY;
		}
	}

	/**
	 * Ends the running thread by dropping its reference
	 * and makes the dialog non-modal.
	 */
	public void stop () {
		// run checks once per loop that m_thread is still its own thread, so the thread ends after
		// its current step and sleep, even if start() has begun a new one; it is not interrupted.
		m_thread = null;
		if (m_dialog != null)
			m_dialog.setModal(false);
	}

	public void setNumStates(int numStates) {
		// Zero or negative counts are ignored; markElement takes the state modulo m_numStates.
		if(numStates > 0)
			m_numStates = numStates;
	}	
	
	public int getNumStates() {
		return m_numStates;
	}
	
	/**
	 * Fetches the Dialog if there exists one, creates it otherwise.
	 */
	public PnCellOperator_Dialog getDialog() {
		if(m_dialog == null) {
			m_dialog = new PnCellOperator_Dialog(this);
		}
		return m_dialog;
	}

	/**
	 * Tells PvDisplay that this operator listens on PE_PICK.
	 */
	public void requestPick() {
		Enumeration e = ((PgGeometry)m_geom).getDisplays();
		while (e != null && e.hasMoreElements()) {
			PvDisplayIf display = ((PvDisplayIf)e.nextElement());
			display.addPickListener(this);
			display.requestPickFocus(this);
		}
		
	}
	
	/**
	 * Fetches actual state/value of the element, -1 for a negative index.
	 */
	
	public int getState(int index) {
		
		// Neighbour slots hold -1 where an element has no neighbour, so both rules rely on this
		// return value to skip them.
		if(index > -1) {
			return m_markI.m_data[index];
		} else return -1;
	}

	/**
	 * Set number of loops that will be calculated by the thread.
	 */
	public void setNumLoops(int loops) {
		m_numLoops = loops;
	}
	
	/**
	 * Sets the current loop of the thread run.
	 */
	public void setCurrLoop(int currLoop) {
		this.m_currLoop = currLoop;
	}

	/**
	 * Method that recognizes the influence method 
	 */
	public void makeInfluence() {

		if (influence == NEIGHBOUR) {
			makeNeighbourInfluence();		
		} 
		if (influence == CORONA) {
			makeCoronaInfluence();
		}
	}

	/**
	 * Triggered whenever the Cell-values are changing.
	 */	
	public void evaluate() {
		if (m_outputType == PnCellOperator.SET_COLOR) {
			setColors();
		} else if (m_outputType == PnCellOperator.SET_ELEMENT_TAG) {
			setElementTags();
		}
	}

	/**
	 * Updates the sender, which is either a geometry, the dialog 
	 * or this class.
	 */
	public boolean update (Object event) {
		//Geometry sent data
		if (event == m_geom) {
			// Our own update(this) forwards to m_geom.update; without this flag the echo would
			// re-run init and reset the influence cells every step.
			if (!m_bUpdateSender)
				init();
			return true;			
		} 
		//Cell sent data
		else if (event == this) {
			m_bUpdateSender = true;
			//Send to geometry so that display get updated.
			m_geom.update(m_geom);
			super.update(this);				
			m_bUpdateSender = false;
			return true;			
		} 
		//Dialog sent data
		else if (event == m_dialog) {
			return true;
		}
		return super.update(event);
	}

	/**
	 *	Computes the new state of a cell according to the selected rule.
	 */
	public int cellOperator(int currentCell) {

		if (rule == LIFE) {
			return ruleOfLife(currentCell);
		} else if (rule == MAJORITY ) {
			return ruleOfMajority(currentCell);
		}
		// For an unknown rule, every cell gets state 0.
		return NEIGHBOUR;
	}

	/**
	 * Starts the thread unless all loops are done.
	 * The dialog is modal while the thread runs.
	 */
	public void start() {
		// Once all loops are done, nothing starts until m_currLoop is reset.
		if(m_currLoop >= m_numLoops) return;
		if(m_dialog != null) m_dialog.setModal(true);
		m_thread = new Thread(this, "JavaView: " + PsConfig.getMessage("CellOperator"));
		m_thread.setPriority(Thread.NORM_PRIORITY);
		m_thread.start();
	}
	
	/**
	 * Sets the Output type according to the constants.
	 */
	public void setOutputType (int type) {
		m_outputType = type;
		if (m_outputType == SET_COLOR) {
			// Save the current color mode before switching to element colors so restoreColors can
			// put it back.
			m_bUseGlobalElementColor = !m_geom.isShowingElementColors();
			m_bHasElementColors = m_geom.hasElementColors();
			if (m_geom.hasElementColors())
				m_originalColors = m_geom.getElementColors();
			// Only two colors exist; setColors indexes this array by state and gives any higher
			// state the last color.
			m_color = new Color[2];
			if (!m_geom.isShowingElementColors())
				m_color[0] = new Color (
					m_geom.getGlobalElementColor().getRed(), 
					m_geom.getGlobalElementColor().getGreen(),
					m_geom.getGlobalElementColor().getBlue());
			else
				m_color[0] = new Color (0,95,159); //Base Geometry Color
			m_color[1] = new Color (255,0,0);
			// Element colors must exist before setColors writes into them.
			m_geom.assureElementColors();
			m_geom.showElementColors(true);
		} else if (m_outputType == SET_ELEMENT_TAG) {
			m_geom.showTaggedElements(true);
		}
	}

	/**
	 * Marks the picked element and updates the display.
	 */
	public void pickInitial(PvPickEvent pe) {
		markElement(pe.getElementInd());		
		evaluate();
		update(this);		
	}

	/**
	 * GUI notifies the cell operator, which Influence it has to chose.
	 */	
	public void setInfluence(String action) {
		if (action.equals(PsConfig.getMessage("NEIGHBOUR"))) {
			influence = NEIGHBOUR;
		} else if (action.equals(PsConfig.getMessage("CORONA"))) {
			influence = CORONA;
		}
	}
	
	/**
	 * Restores the color mode the geometry had before modifying it.
	 */
	public void restoreColors() {
		m_geom.showElementColors(!m_bUseGlobalElementColor);
		if (m_bHasElementColors)
			m_geom.setElementColors(m_originalColors);
	}
	
	/**
	 * Construct a Cell Operator for the given geometry.
	 */	
	public PnCellOperator(PgElementSet geom) {
		super("CellOperator");
		
		// Init Geometry
		m_geom = geom;
		addGeometry(m_geom);
		setName(PsConfig.getMessage("CellOperatorOf") + " " + m_geom.getName());
		
		// Init the values, initially they're 0
		m_markI = new PiVector(m_geom.getNumElements());
		m_markI.setConstant(0);
		
		//Set Default number of different states
		m_numStates = 2;
		
		m_bShowTaggedElements = m_geom.isShowingTaggedElements();
		
		// Only the exact class initialises here, so a subclass can set its own fields before init
		// runs.
		if (this.getClass() == PnCellOperator.class)
			init();
	}
	
	public Color getColor(int state) {
		return m_color[state];
	}
	
	public void setColor(int state, Color color) {
		m_color[state] = color;
	}	
	
	/**
	 * Tells PvDisplay that this operator stops listening on PE_PICK.
	 */
	public void releasePick() {
		Enumeration e = ((PgGeometry)m_geom).getDisplays();
		while (e != null && e.hasMoreElements()) {
			PvDisplayIf display = ((PvDisplayIf)e.nextElement());
			display.releasePickFocus();
			display.removePickListener(this);
		}
	}
	
	/**
	 * Influence cells of each element are the element itself and its neighbours.
	 */
	public void makeNeighbourInfluence() {
		
		int numElements = m_geom.getNumElements();
		for (int i = 0; i < numElements; i++) {
			// The layout is [cell, neighbour 0, neighbour 1, ...], so a quad gets 5 entries.
			m_infCell[i] = new PiVector(m_geomNeighbour[i].m_data.length + 1);
			m_infCell[i].m_data[0] = i;
			int length = m_geomNeighbour[i].m_data.length;
			for(int n = 0; n < length; n++) {
				m_infCell[i].m_data[n + 1] = m_geomNeighbour[i].m_data[n];
			}
		}
	}

	/**
	 * Marks quadrilateral Elements to render a glider.
	 */
	public void markGlider(int index, int direction) {

		// Nine influence cells are the cell, 4 edge neighbours and 4 corona cells, i.e. 1 + 4 + 4
		// for an interior quad with corona influence.
		if(m_infCell[index].getSize() != 9) {
			PsDebug.warning("Can't generate glider at Cell " + index +
							" - wrong number of Influence Cells");
			return;
		}
				
		m_markI.m_data[m_infCell[index].m_data[0]] = 0;													//0
		// (k + direction) % 4 + 1 rotates the pattern over the edge-neighbour slots 1..4. With
		// direction 1, k = 1..4 maps to slots 3, 4, 1, 2. Entries of -1 are skipped.
		if (m_infCell[index].m_data[((1 + direction) % 4) + 1] != -1)
			m_markI.m_data[m_infCell[index].m_data[((1 + direction) % 4) + 1]] = 1;	//1
		if (m_infCell[index].m_data[((2 + direction) % 4) + 1] != -1)
			m_markI.m_data[m_infCell[index].m_data[((2 + direction) % 4) + 1]] = 1;	//2
		if (m_infCell[index].m_data[((3 + direction) % 4) + 1] != -1)
			m_markI.m_data[m_infCell[index].m_data[((3 + direction) % 4) + 1]] = 1;	//3
		if (m_infCell[index].m_data[((4 + direction) % 4) + 1] != -1)
			m_markI.m_data[m_infCell[index].m_data[((4 + direction) % 4) + 1]] = 0;	//4
		
		// Slots 5..8 hold the corona cells. Directions whose value mod 8 is 0..3 use one pattern,
		// 4..7 the other.
		if (direction % 8 < 4) {
			if (m_infCell[index].m_data[((1 + direction) % 4) + 5] != -1)
				m_markI.m_data[m_infCell[index].m_data[((1 + direction) % 4) + 5]] = 1;	//1
			if (m_infCell[index].m_data[((2 + direction) % 4) + 5] != -1)
				m_markI.m_data[m_infCell[index].m_data[((2 + direction) % 4) + 5]] = 0;	//2
			if (m_infCell[index].m_data[((3 + direction) % 4) + 5] != -1)
				m_markI.m_data[m_infCell[index].m_data[((3 + direction) % 4) + 5]] = 0;	//3
			if (m_infCell[index].m_data[((4 + direction) % 4) + 5] != -1)
				m_markI.m_data[m_infCell[index].m_data[((4 + direction) % 4) + 5]] = 1;	//4	
		} else {
			if (m_infCell[index].m_data[((1 + direction) % 4) + 5] != -1)
				m_markI.m_data[m_infCell[index].m_data[((1 + direction) % 4) + 5]] = 0;	//1
			if (m_infCell[index].m_data[((2 + direction) % 4) + 5] != -1)
				m_markI.m_data[m_infCell[index].m_data[((2 + direction) % 4) + 5]] = 1;	//2
			if (m_infCell[index].m_data[((3 + direction) % 4) + 5] != -1)
				m_markI.m_data[m_infCell[index].m_data[((3 + direction) % 4) + 5]] = 1;	//3
			if (m_infCell[index].m_data[((4 + direction) % 4) + 5] != -1)
				m_markI.m_data[m_infCell[index].m_data[((4 + direction) % 4) + 5]] = 0;	//4	
		}
	}
	
	/**
	 * Reset all the Cell Values.
	 */
	public void clear() {
		int length = m_markI.m_data.length;
		for (int i = 0; i < length; i++) {
			m_markI.m_data[i] = 0;
		}	
		evaluate();
	}
	
	
	/**
	 * Influence cells of each element are the element, its neighbours
	 * and the further elements of the vertex stars of its vertices.
	 */
	public void makeCoronaInfluence() {

		int numElement;
		PiVector neighbours = new PiVector();
		
		m_vertexStar = new PgVertexStar();
		
		int numElements = m_geom.getNumElements();

		for (int iE = 0; iE < numElements; iE++) {				
			numElement = m_geomElement[iE].m_data.length;
			
			m_infCell[iE] = new PiVector(numElement + 1);
			
			m_infCell[iE].m_data[0] = iE;
			
			int last;
			// Seeded so that at iN = 0, last and curr become neighbours n-2 and n-1; for vertex iN
			// they are neighbours iN-2 and iN-1 (mod n), the two edge neighbours already added.
			// For a quad, vertex 0 pairs with neighbours 2 and 3.
			int curr = m_geomNeighbour[iE].m_data[numElement - 2];
			// Next free slot after the cell itself and its n edge neighbours.
			int p = numElement + 1;							
		
			for (int iN = 0; iN < numElement; iN++) {
								
				m_infCell[iE].m_data[iN + 1] =  
					m_geomNeighbour[iE].m_data[iN];
												
				m_vertexStar.makeVertexStar(m_geom, m_geomElement[iE].m_data[iN], -1);
												
				neighbours.setSize((m_vertexStar.getElement()).getSize());
				neighbours.copy(m_vertexStar.getElement());
												
				// the two neighbours preceding vertex iN are already included
				last = curr;
				curr = m_geomNeighbour[iE].m_data[(iN + numElement - 1) % numElement];

				// A link as long as the star means a closed star, so the extra count is known
				// ahead: star size minus the cell and its two edge neighbours. A regular interior
				// quad vertex has 4 - 3 = 1 extra.
				if((m_vertexStar.getLink()).m_data.length ==
				   (neighbours).m_data.length) {
												
					m_infCell[iE].setSize(m_infCell[iE].getSize() + 
								(neighbours.m_data.length) - 3);
					
					int length = (neighbours.m_data.length);
					for(int n = 0; n < length; n++) {
																				
						if (neighbours.m_data[n] != iE && 
							neighbours.m_data[n] != last && 
							neighbours.m_data[n] != curr) {	
							m_infCell[iE].m_data[p] = neighbours.m_data[n];									
							p++;
						}							
					}	
				} else {
					int length = (neighbours.m_data.length);
					for(int n = 0; n < length; n++) {
						if (neighbours.m_data[n] != iE && 
							neighbours.m_data[n] != last && 
							neighbours.m_data[n] != curr) {
							
							m_infCell[iE].setSize(m_infCell[iE].getSize() + 1);									
							m_infCell[iE].m_data[p] = 
								neighbours.m_data[n];									
							
							p++;
						}
					}						
				}
			}
		}		
	}

	/**
	 * Colors each element according to its state; states beyond the last color take the last one.
	 */
	public void setColors() {
		int numElements = m_geom.getNumElements();
		for (int i = 0; i < numElements; i++) {
			m_geom.setElementColor(i, m_color[Math.min(m_markI.m_data[i], m_color.length-1)]);	
		}
		
	}
		
	//-----------------------------------------------------------------------------
	//
	//	PnCellOperator executes a thread
	//
	//-----------------------------------------------------------------------------

	/**
	 * this is the thread that runs while the calculation of 
	 * PnCellOperator is going on. Stops  if operator finished.
	 * Updates Display Panel.
	 */
	public void run () {
		while (m_thread == Thread.currentThread()) {
		    compute();
			m_currLoop++;
			if( m_currLoop >= m_numLoops) { 
			    stop();
			    // m_panel must be set by the time the last loop is reached.
			    m_panel.m_bOperator.setLabel(PsConfig.getMessage("Start"));
				m_panel.m_bSuspend.setEnabled(false);
			}
			update(this);
			try {
				// An interrupt is swallowed and the loop goes on; only stop() ends it.
				Thread.sleep(m_sleepTime);
			} catch (InterruptedException e) {};
		}
	}

	/**
	 * Builds the influence cells from the geometry and sets the
	 * number of loops and the sleep time.
	 */
	public void init() {
		super.init();
		m_geom.showTaggedElements(true);
		// init re-runs whenever the geometry changes, so the state vector follows the element
		// count.
		m_markI.setSize(m_geom.getNumElements());
		m_infCell = new PiVector[m_geom.getNumElements()];
		
		m_geomElement = m_geom.getElements();
		m_geomNeighbour = m_geom.getNeighbours();
		
		// Each init resets the loop limit and sleep time but keeps m_currLoop.
		setNumLoops(1000);		
		m_sleepTime = 50;
		// Needs m_infCell, m_geomElement and m_geomNeighbour set just above.
		makeInfluence();
		evaluate();
		update(this);
	}

	/**
	 * This method is called in pickInitial().
	 * If MarkGlider is true a glider is marked around the element,
	 * otherwise the state of the element is advanced.
	 */
	public void markElement(int index) {
		if (m_bMarkGlider) {
			markGlider(index, 1);
		} else {
			// Cycles through the states, e.g. with 2 states: 0, 1, 0.
			m_markI.m_data[index] = ((m_markI.m_data[index] + 1) % m_numStates);			
		}

		return;
	}
	
	/**
	 * Set the given state to the marked Element
	 */
	public void markElement(int index, int state) {
		// States outside 0..m_numStates-1 are ignored.
		if (state > -1 && state < m_numStates) {
			m_markI.m_data[index] = state;
		}
	}

	/**
	 * This is the calculation method. It's called by run().
	 * At first the new values will be calculated.
	 */
	public void compute () {

		int size = m_markI.m_data.length;

		// New states go into a copy so every cell reads the previous generation; writing into
		// m_markI directly would mix old and new states within one step.
		PiVector tmpI = new PiVector(size);
		tmpI.copy(m_markI);

		for (int i = 0; i < size; i++) {
			tmpI.m_data[i] = cellOperator(i);
		}
		
		m_markI = tmpI;
		evaluate();
	}

	/**
	 * This is the rule of Majority. Here, cellOperator is set, so Majority is 
	 * calculated to make the Operator work.
	 */
	public int ruleOfMajority(int index) {
		int cell = 0;
		int on = 0;
		int neigbs = 0;
		
		int length = m_infCell[index].m_data.length;
		for(int n = 0; n < length; n++) {
			// Entries of -1 return -1 and are skipped, so they count neither as on nor as cells.
			if(getState(m_infCell[index].m_data[n]) > -1) {
				on += getState(m_infCell[index].m_data[n]);
				neigbs++;
			}
		}
		
		// This needs a strict majority of the valid influence cells, the cell itself included, and
		// a tie gives 0. With 9 cells, 5 on gives 10 > 9, so the result is 1, while 4 on gives 0.
		if ((2 * on) > neigbs) {
			cell = 1;
		} else {
			cell = 0;
		}
		return cell;
	}

	/**
	 * Calculates new Tag Values.
	 */
	public void setElementTags() {
		int numElements = m_geom.getNumElements();
		for (int i = 0; i < numElements; i++) {
			// Any nonzero state is tagged.
			if (m_markI.m_data[i] > 0)
				m_geom.setTagElement(i, 1);		
			else
				m_geom.clearTagElement(i, 1);
		}
	}
	

	
	/**
	 * This is the rule of Life. Here, cellOperator is set, so Life is calculated to 
	 * make the Operator work.
	 */	
	public int ruleOfLife(int index) {

		int cell = 0;
		int on = 0;
		
		for(int n = 0; n < m_infCell[index].m_data.length; n++) {
			// on includes the cell itself. A live cell therefore survives with 2 or 3 live
			// neighbours (on 3 or 4), and a dead cell becomes live with exactly 3.
			if(getState(m_infCell[index].m_data[n]) > 0) {
				on += getState(m_infCell[index].m_data[n]);
			}
						
		}
		
		// Only state 1 counts as live here; any other state is handled like a dead cell.
		if (m_markI.m_data[m_infCell[index].m_data[0]] == 1) {
			if ((on > 2) && (on < 5)) {
				cell = 1;
			} else {
				cell = 0;
			}			
		} else {
			if (on == 3) {
				cell = 1;
			} else {
				cell = 0;
			}			
		}

		return cell;
	}
}
