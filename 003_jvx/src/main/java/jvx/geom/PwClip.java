/*
 * Clips a polygonal element set at a level of a scalar function of the vertex coordinates.
 * setGeometry stores an unclipped copy in m_saveGeom and keeps the passed set itself as
 * m_clipGeom, so clip rebuilds that same object from the copy on every call. Each element keeps
 * its vertices on the visible side and gains cut points, found by PnRootFinder, on edges leading
 * to a hidden vertex. update reruns clip when the level, the function or the info panel changes.
 * Because clip reads m_saveGeom, setGeometry must come before it.
 */
package jvx.geom;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.numeric.PnRootFinder;

public class PwClip extends PsObject {
	protected PsDialog         m_dialog;    
	protected PgElementSet     m_saveGeom;
	protected PgElementSet     m_clipGeom;
	protected PuFunction  		 m_function;
	/**
	 * Expression installed by init; setFunction replaces it.
	 */
	protected String					 m_defaultFunction = "(u-1)*(u-1)+v*v+w*w-2";
	protected PuDouble         m_clipConst;
	/**
	 * When true, vertices whose function value is above the level are kept; when false, those at
	 * or below it.
	 */
	protected boolean    			 m_bPositive;


  public PwClip() {
  	super();
    m_clipConst = new PuDouble(PsConfig.getMessage("Level"),this);
    m_function = new PuFunction();
    m_function.setParent(this);
    m_function.setName(PsConfig.getMessage("ClipAtLevelFunction"));
    m_function.setNumFunctions(1);
  	setPositiveVisible(true);

    // init runs only for this exact class, not for a subclass.
    if (getClass()==jvx.geom.PwClip.class) 
      init();
 
  }
  public void setPositiveVisible(boolean visible) {
  	m_bPositive = visible;
  }
	public boolean update(Object event) {
    if (event == m_clipConst) {
			clip();
			m_clipGeom.update(m_clipGeom);
			return true;
		} else if (event == m_function) {
			clip();
      m_clipGeom.update(m_clipGeom);
			return true;			
		} else if (event == m_infoPanel) {
			m_clipConst.update(m_clipConst);
      m_function.update(m_function);
			clip();
			m_clipGeom.update(m_clipGeom);
			return true;
		} else
			return super.update(event);
	}
  /**
   * Public access to the clipped geometry.
   */
  public PgElementSet getGeometry() {
      return m_clipGeom;
  }
  public void setGeometry(PgElementSet geom) {
    if (m_saveGeom == null) {
      m_saveGeom = new PgElementSet(geom.getDimOfVertices());
    }
    m_saveGeom.copy(geom);
    m_clipGeom  = geom;
    // The function takes one variable per vertex coordinate, so eval can take a vertex's data
    // array directly.
    m_function.setNumVariables(m_clipGeom.getDimOfVertices());
  }
	public boolean isPositiveVisible() {
  	return m_bPositive;
  }
  public void setFunction(String function) {
    m_defaultFunction = new String(function);
    m_function.setExpression(m_defaultFunction, 0);
  }
  public PgElementSet clip() {
    //initialize clip geometry for usage as the resulting clipped object
    if (m_clipGeom == null) {
      m_clipGeom = new PgElementSet(m_saveGeom.getDimOfVertices());
    }
    // Elements are discarded but all original vertices are copied back. Hidden ones stay in the
    // array unreferenced, and cut points are appended after them.
    m_clipGeom.setNumElements(0);
    PdVector verticesIn[] = m_saveGeom.getVertices();
    int numVerticesIn = m_saveGeom.getNumVertices();
		m_clipGeom.setNumVertices(numVerticesIn);
    PdVector.copy(m_clipGeom.getVertices(), 0, verticesIn, 0, numVerticesIn);   
		int numElements = m_saveGeom.getNumElements();

    double value[] = new double[1];
    double valueA[]= new double[1];
    double valueB[]= new double[1];
    double fValue = 0;
    for (int k = 0; k < numElements; k++) {
      PiVector indices = m_saveGeom.getElement(k);
      int out = 0;
      PiVector newIndices = new PiVector();
      for (int l = 0; l < indices.getSize(); l++) {
      	int hindex = indices.getEntry(l);
        PdVector v = verticesIn[hindex];
      	if (v != null) {
          m_function.eval(value, v.m_data);
          double fv = value[0];
      		if (isPositive(fv)) {
            //keep vertex on the visible side of the clip level
      			newIndices.setEntry(out,hindex);
        		out++;	
		     	} else {
            //cut element
        		int ind1 = ((indices.getSize() + l - 1) % indices.getSize());
            int ind2 = ((indices.getSize() + l + 1) % indices.getSize());
        		int index1 = indices.getEntry(ind1);
        		int index2 = indices.getEntry(ind2);
        		PdVector vA = m_saveGeom.getVertex(index1);
        		PdVector vB = m_saveGeom.getVertex(index2);
        		// If either neighbour is missing, this hidden vertex is skipped and no cut point
        		// is added.
        		if (vA == null || vB == null) {
        			continue;
	        	}
            boolean a = m_function.eval(valueA, vA.m_data);
						fValue = valueA[0];
            boolean b = m_function.eval(valueB, vB.m_data);
            
						// Cuts are added only when both neighbour evaluations succeed.
						if (a && b)	{
              //set new vertices on cuts
							if (isPositive(fValue)) {
								PdVector clipA = new PdVector(); //do not put cutting vertex twice
								clipA.set(PnRootFinder.findValue(m_function, vA.m_data, v.m_data, m_clipConst.getValue()));
								// hasVertex lets a cut point that already exists in the result be
								// reused rather than added twice.
								int index = m_clipGeom.hasVertex(clipA);
								if (index < 0) {
									index = m_clipGeom.addVertex(clipA);
								}
								newIndices.setEntry(out, index);
								out++;
							}
							if (isPositive(fValue = valueB[0])) {
								PdVector clipB = new PdVector(); //do not put cutting vertex twice
								clipB.set(PnRootFinder.findValue(m_function, vB.m_data, v.m_data, m_clipConst.getValue()));
								int index = m_clipGeom.hasVertex(clipB);
								if (index < 0) {
									index = m_clipGeom.addVertex(clipB);
								}
								newIndices.setEntry(out, index);
								out++;
							}
						}
					}
	      }
			}
			// An element with every vertex hidden yields no indices and is dropped, as is any
			// result with two or fewer vertices.
			if (newIndices.getSize() > 2) {
      	m_clipGeom.addElement(newIndices);
      }
		}   
		// Neighbours and vertex normals are rebuilt because the element list was replaced.
		m_clipGeom.makeNeighbour();
		m_clipGeom.makeVertexNormals();
		return m_clipGeom;
	}
	public void init() {
		m_clipConst.setDefBounds(-10.0, 10.0, 0.1, 1.0);
    m_clipConst.setDefValue(0.0);
    m_clipConst.init();
    this.setPositiveVisible(true);
		m_function.setExpression(m_defaultFunction, 0);
    if (m_saveGeom != null)
    	m_clipGeom.copy(m_saveGeom);
	}
  /**
   * With level 0 and the positive side visible, a value of 0.5 returns true, while 0 or -1 returns
   * false; with the negative side visible the results flip.
   */
  private boolean isPositive(double value) {
    if (value > m_clipConst.getValue()) {
      return this.isPositiveVisible();
    } else {
      if (this.isPositiveVisible()) {
        return false;
      } else { //visible = negative
        return true;
      }
    }
  }
}
