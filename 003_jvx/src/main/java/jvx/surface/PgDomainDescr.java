package jvx.surface;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * Given a rectangular domain D in UV space a 2D surface 
 * is represented as a mapping from D into 3D space.
 * The surface is then discretized (polygonalized) by taking 
 * a subdivision of the rectangular domain  
 * The descriptor allows to give the bounds  of the domain      
 * and the method to discretize it. 
 * The bounds may additionally be restricted by a maximal size.
 */

public class PgDomainDescr extends PsObject {

	protected PuDouble m_uMin, m_vMin, m_uMax, m_vMax;
    	private double m_defUMin = -20, m_defVMin = -20, 
			m_defUMax =  20, m_defVMax =  20;
    	private double[] m_savedSize = null;
    	private double m_savedVMax = m_defVMax;

	/** Maximal bounds of u/v values if descr sets size. */
	private double[] m_maxSize = null;	

	/** Number of vertices in u direction */
	protected PuInteger m_numULines;
	/** Number of vertices in v direction */
	protected PuInteger m_numVLines;
	private int m_defNumULines = 9;
	private int m_defNumVLines = 9;
	private int m_savedNumULines = m_defNumULines;
	private int m_savedNumVLines = m_defNumVLines;

	/** Show only a u-line */
	protected boolean m_bShowULine = false;
	/** Show only a v-line */
	protected boolean m_bShowVLine = false;
	/** Width of the strip containing the u/v line */
	protected double m_stripSize = 0.1;

	protected boolean m_bMaxSizeEnabled = false;
	
	protected int m_dimOfVertices;

    	/**
    	 * Maximal size of domain.
    	 * The parameter range is given by umin, vmin, umax and vmax values,
     	 * where the two first are for the lowest value
     	 * and the two last are for highest value.
     	 */
    	public void setMaxSize(double minU, double minV,  double maxU, double maxV) {
		// Once enabled, setSize() no longer widens the slider bounds, so the domain stays inside
		// this box.
		m_bMaxSizeEnabled = true;
		m_maxSize = new double[]{minU, minV, maxU, maxV};
		m_uMin.setBounds (minU, maxU);
		m_uMax.setBounds (minU, maxU);
		m_vMin.setBounds (minV, maxV);
		m_vMax.setBounds (minV, maxV);
		// Defaults are clipped into the box, so a later init() starts inside it; with the box
		// (-5,-5,5,5) the defaults -20 and 20 become -5 and 5.
		if (m_defUMin < minU) {
		    m_defUMin = minU;
		}
		if (m_defVMin < minV) {
		    m_defVMin = minV;
		}
		if (m_defUMax > maxU) {
		    m_defUMax = maxU;
		}
		if (m_defVMax > maxV) {
		    m_defVMax = maxV;
		}
    	}

	/**
	 * Construct with size of vector.
	 */
	public PgDomainDescr(int dimOfVertices) {
		super();
		m_dimOfVertices = dimOfVertices;

		m_uMin = new PuDouble("u"+PsConfig.getMessage("Min"), this);
		m_vMin = new PuDouble("v"+PsConfig.getMessage("Min"), this);
		m_uMax = new PuDouble("u"+PsConfig.getMessage("Max"), this);
		m_vMax = new PuDouble("v"+PsConfig.getMessage("Max"), this);
		m_numULines = new PuInteger(PsConfig.getMessage("NumberOfULines"), this);
		m_numVLines = new PuInteger(PsConfig.getMessage("NumberOfVLines"), this);
        	m_savedSize  = new double[4];
		
		// virtual init upon construction
		if (getClass() == PgDomainDescr.class)
			init();
	}

    	private void setDefSize (double minU, double minV, double maxU, double maxV) {
		m_defUMin = minU;
		m_defVMin = minV;
		m_defUMax = maxU;
		m_defVMax = maxV;
    	}

	public boolean isShowingULine() {
		return m_bShowULine;
	}

	public boolean isShowingVLine() {
		return m_bShowVLine;
	}
	
	public void showULine(boolean show) {
		if (m_bShowULine == show)
			return;
		m_bShowULine = show;
		m_uMax.setEnabled(!m_bShowULine);
	    	// Entering line mode saves the u range and line count, then shrinks u to a strip of
	    	// width m_stripSize starting at the old midpoint with two lines; for u in [-20,20] the
	    	// strip is [0,0.1].
	    	if (m_bShowULine) {
            		m_savedSize[0] = m_uMin.getValue();
            		m_savedSize[2] = m_uMax.getValue();
			double uMin = (m_uMin.getValue()+m_uMax.getValue()) / 2.;
			m_uMin.setValue(uMin);
			m_uMax.setValue(uMin+m_stripSize);
			m_savedNumULines = m_numULines.getValue();
			m_numULines.setValue(2);
        	}
        	else {
            		// Leaving line mode restores the saved range and count; the early return above
            		// keeps a repeated call from overwriting what was saved.
            		m_uMin.setValue(m_savedSize[0]);
            		m_uMax.setValue(m_savedSize[2]);
			m_numULines.setValue(m_savedNumULines);
        	}
	}
	
	public void showVLine(boolean show) {
		if (m_bShowVLine == show)
			return;
	    m_bShowVLine = show;
		m_vMax.setEnabled(!m_bShowVLine);
	    	if (m_bShowVLine) {
            		m_savedSize[1] = m_vMin.getValue();
            		m_savedSize[3] = m_vMax.getValue();
			double vMin = (m_vMin.getValue()+m_vMax.getValue()) / 2.;
			m_vMin.setValue(vMin);
			m_vMax.setValue(vMin+m_stripSize);
			m_savedNumVLines = m_numVLines.getValue();
			m_numVLines.setValue(2);
        	}
        	else {
            		m_vMin.setValue(m_savedSize[1]);
            		m_vMax.setValue(m_savedSize[3]);
			m_numVLines.setValue(m_savedNumVLines);
	    	}
	}

	public double getUMin() {
		return m_uMin.getValue();
	}
	
	public double getVMin() {
		return m_vMin.getValue();
	}

	public void setUMin(double min) {
		m_uMin.setValue(min);
		m_defUMin = min;
	}

	public void setVMin(double min) {
		m_vMin.setValue(min);
		m_defVMin = min;
	}

	/**
	 * Set Uniform discretization.
	 */
	public void setDiscr(int uLines, int vLines) {
		setNumULines(uLines);
		setNumVLines(vLines);
		setDefDiscr(uLines, vLines);
	}

	/**
	 * Process update.
	 */
	public boolean update(Object event) {
		if (event == m_uMin) {
			// In line mode the strip width is kept fixed by moving the maximum with the minimum.
			if (m_bShowULine)
				m_uMax.setValue(m_uMin.getValue() + m_stripSize);
			// Changes of any domain parameter are passed on as an update of this descriptor
			// itself, which the parent recognizes by identity.
			return super.update(null);
		}
		else if (event == m_vMin) {
			if (m_bShowVLine)
				m_vMax.setValue(m_vMin.getValue() + m_stripSize);
			return super.update(null);
		}
		else if (event == m_uMax) {
			return super.update(null);
		}
		else if (event == m_vMax) {
			return super.update(null);
		}
		else if (event == m_numULines) {
			return super.update(null);
		}
		else if (event == m_numVLines) {
			return super.update(null);
		}

		return super.update(event);
	}

	/**
	 * Get number of lines in u direction.
	 */
	public int getNumULines() {
		return m_numULines.getValue();
	}

	/**
	 * Get number of lines in v direction.
	 */
	public int getNumVLines() {
		return m_numVLines.getValue();
	}

	/**
	 * Set domain.
	 */
    	public void setSize (double minU, double minV, double maxU, double maxV) {
		m_uMin.setValue(minU);
		m_vMin.setValue(minV);
		m_uMax.setValue(maxU);
		m_vMax.setValue(maxV);
		setDefSize(minU, minV, maxU, maxV);
		if (m_bMaxSizeEnabled)
			return;
		// Without a maximal box each slider may move two domain widths either way; for [-20,20]
		// the u minimum ranges over [-100,60].
		m_uMin.setBounds (minU-2*(maxU-minU), minU+2*(maxU-minU), 0.1, 1.0);
		m_vMin.setBounds (minV-2*(maxV-minV), minV+2*(maxV-minV), 0.1, 1.0);
		m_uMax.setBounds (maxU-2*(maxU-minU), maxU+2*(maxU-minU), 0.1, 1.0);
		m_vMax.setBounds (maxV-2*(maxV-minV), maxV+2*(maxV-minV), 0.1, 1.0);
    	}

	/**
	 * Set number of vertices.
	 */
	public void setNumULines(int precision) {
		m_numULines.setValue(precision);
		m_defNumULines = precision;
	}

	/**
	 * Set number of vertices.
	 */
	public void setNumVLines(int precision) {
		m_numVLines.setValue(precision);
		m_defNumVLines = precision;
	}

	/**
	 * Set bounds of number of vertices in u and v direction.
	 */
	public void setDiscrBounds(int minU, int minV, int maxU, int maxV) {
		// The default bounds are set as well, so a later init() keeps them only if it does not
		// override them; init() does reset them to 2..5 times the default line count.
		m_numULines.setDefBounds(minU, maxU, 1, 5);
		m_numULines.setBounds   (minU, maxU, 1, 5);
		m_numVLines.setDefBounds(minV, maxV, 1, 5);
		m_numVLines.setBounds   (minV, maxV, 1, 5);
	}

	/**
	 * Init domain descriptor.
	 */
	public void init() {
		super.init();
		// Setup u/v size with bounds.
		if (m_bMaxSizeEnabled) {
			m_uMin.setDefBounds(m_maxSize[0], m_maxSize[2], 0.1, 1.0);
			m_vMin.setDefBounds(m_maxSize[1], m_maxSize[3], 0.1, 1.0);
			m_uMax.setDefBounds(m_maxSize[0], m_maxSize[2], 0.1, 1.0);
			m_vMax.setDefBounds(m_maxSize[1], m_maxSize[3], 0.1, 1.0);
		}
		else {
	    		m_uMin.setDefBounds (m_defUMin-2*(m_defUMax-m_defUMin),
					     m_defUMin+2*(m_defUMax-m_defUMin), 0.1, 1.0);
	    		m_vMin.setDefBounds (m_defVMin-2*(m_defVMax-m_defVMin),
					     m_defVMin+2*(m_defVMax-m_defVMin), 0.1, 1.0);
	    		m_uMax.setDefBounds (m_defUMax-2*(m_defUMax-m_defUMin),
					     m_defUMax+2*(m_defUMax-m_defUMin), 0.1, 1.0);
	    		m_vMax.setDefBounds (m_defVMax-2*(m_defVMax-m_defVMin),
			         	     m_defVMax+2*(m_defVMax-m_defVMin), 0.1, 1.0);
		}
	    	m_uMin.setDefValue (m_defUMin);
	    	m_vMin.setDefValue (m_defVMin);
	    	m_uMax.setDefValue (m_defUMax);
	    	m_vMax.setDefValue (m_defVMax);
		m_uMin.init();
		m_vMin.init();
		m_uMax.init();
		m_vMax.init();
		setSize(m_defUMin, m_defVMin, m_defUMax, m_defVMax);
	
		// Setup number u/v lines with bounds.
		m_numULines.setDefBounds(2,5*m_defNumULines, 1, 5);
		m_numULines.setDefValue(m_defNumULines);
		m_numULines.init();
		m_numVLines.setDefBounds(2,5*m_defNumVLines, 1, 5);
		m_numVLines.setDefValue(m_defNumVLines);
		m_numVLines.init();
		
		// Clears line mode; when it was active, the saved ranges and line counts are restored
		// first.
		showULine(false);
		showVLine(false);
	}

	/**
	 * Compute point on domain with index.
	 */
	public boolean eval(double[] ret, int iU, int iV) {
	    	if (ret == null) {
			PsDebug.error("missing return arg", this);
			return false;
		}
		else if (ret.length < 2) {
			PsDebug.error("dimension of return arg too small", this);
			return false;
		}
		// With n lines the step is (max-min)/(n-1); for [-20,20] and 9 lines the points are -20,
		// -15, ..., 20. A single line collapses to the minimum instead of dividing by zero.
		if (m_numULines.getValue() > 1)
	    		ret[0] = m_uMin.getValue() +
				iU * (m_uMax.getValue() - m_uMin.getValue()) /
				(m_numULines.getValue()-1);
		else
			ret[0] = m_uMin.getValue();
		if (m_numVLines.getValue() > 1)
	    		ret[1] = m_vMin.getValue() +
				iV * (m_vMax.getValue() - m_vMin.getValue()) /
				(m_numVLines.getValue()-1);
		else
			ret[1] = m_vMin.getValue();
		return true;
	}

	/**
	 * Set default discr values.
	 */
	private void setDefDiscr(int uLines, int vLines) {
		m_defNumULines = uLines;
		m_defNumVLines = vLines;
	}

	/**
	 * Get maximal u value.
	 * @return Returns the value of m_uMax.
	 */
	public double getUMax() {
		return m_uMax.getValue();
	}
	/**
	 * Get maximal v value.
	 * @return Returns the value of m_vMax.
	 */
	public double getVMax() {
		return m_vMax.getValue();
	}
	/**
	 * Sets the maximal u value and its default.
	 * @param max The max to set.
	 */
	public void setUMax(double max) {
		m_uMax.setValue(max);
		m_defUMax = max;
	}
	/**
	 * Sets the maximal v value and its default.
	 * @param max The max to set.
	 */
	public void setVMax(double max) {
		m_vMax.setValue(max);
		m_defVMax = max;
	}
}
