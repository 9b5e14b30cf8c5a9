package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PgTube extends PgElementSet{
	/**
	 * Surface which is element set input.
	 */
	protected PgElementSet		m_elementSet;

	/**
	 * Curve for which we generate the tube or pipe.
	 */
	protected PgPolygon			m_polygon;
	
	/**
	 * Number of frames to be computed.
	 */
	protected int 				m_numFrames;
	
	/**
	 * Array of frames.
	 */
	protected PgFrame[ ] 	m_frame;

	/**
	 * Parameters.
	 */
	/** Discretization or number of divisions of tube.*/
	protected PuInteger	m_discr;
	private   int 		m_defDiscr=5;
	/** Thickness or distance from central curve.*/
	protected PuDouble 	m_thickness;
	private	  double 	m_defThickness = 0.5;


 /** 
  * Get thickness of cylinder.
  */
 public PuDouble getThickness() {
 	return m_thickness;
 }
 /** 
  * Set thickness of cylinder.
  */
 public void setThickness(double val) {
 	m_thickness.setValue(val);
 }
 /**
	* Constructor of the generator.
	*/ 
  public PgTube(int dim) {
	super(dim);
	m_discr		= new PuInteger(PsConfig.getMessage("discr"), this);
	m_thickness	= new PuDouble( PsConfig.getMessage("thickness"), this);
	// init runs only for this exact class, so a subclass can finish its own setup first and then
	// call init itself.
	if (this.getClass() == jvx.geom.PgTube.class)
			this.init();
  	}
	/** 
	 * Set the element or surface input, for which the tube is computed.
	 */
	public void setElementSet(PgElementSet input) {
		m_elementSet =  input;
		m_elementSet.setParent(this);
	}
	/**
	  * Update or recompute routine called after modifications of
	  * elements in case the update is not locked.
	  * The source points at the changed object
	  * without modifying its contents .
	  */	
	public boolean update(Object source) {
	 	if (source != null && source == m_elementSet) {
			// The element set changed, so the thick-edge surface is rebuilt; frames are only
			// needed for a polygon.
			generateThickEdges();
			return super.update(this); 
		}
		else if (source != null && source == m_polygon) {
			// determine number of frames to be created. 
			m_numFrames 	= m_polygon.getNumVertices();
			// create frames
			m_frame			= PgFrame.realloc( m_frame, m_numFrames, m_dim);
			generateFrames();	
			generateTube();
			return super.update(this); 
		}
		else if (source == m_discr) {
			// The polygon takes priority over the element set when both are set, the same as in
			// init.
			if (m_polygon != null ) {
				generateTube();
			}
			else if (m_elementSet != null) {
				generateThickEdges();
			}
			return super.update(this);
		}
		else if (source == m_thickness) {
			if (m_polygon != null ) {
				generateTube();
			}
			else if (m_elementSet != null) {
				generateThickEdges();
			}
			return super.update(this);
		}
	  	else return super.update(source);
  	}
  	/**
  	 * Get number of divisions in cross section.
  	 */
  	public PuInteger getDiscr() {
  		return m_discr;
  	}
  	/**
  	 * Set number of divisions in cross section.
  	 */
  	public void setDiscr(int val) {
  		m_discr.setValue(val);
  	}
  	/**
  	 * Set default number of divisions in cross section.
  	 */
  	public void setDefDiscr(int val) {
  		m_defDiscr = val;
  	}
  	/**
	 * Set default thickness.
	 */
	public void setDefThickness(double val) {
		m_defThickness = val;
	}
	/**
	 * Generate tube along polygon frames.
	 */
	public void generateTube() {
		if (m_polygon == null || m_numFrames == 0) return;
		// set new number of vertices.
		double wx = m_thickness.getValue();
		int    discr       = m_discr.getValue();
		// One ring of discr vertices per frame, so 10 frames with discr 5 give 50 vertices; the
		// ring order here is what makeCylinderConn expects.
		setNumVertices(m_numFrames*discr);
		assureVertexNormals();
		
		
		double[] cosine=new double[discr];
		double[] sine=new double[discr];
		// A full circle is split into discr equal steps, so the ring closes without repeating its
		// first vertex; discr 4 gives steps of 90 degrees.
		double dangle = (2*Math.PI)/discr;	// angle increment 
		for(int i=0; i< discr; i++) {
			double angle=i*dangle;
			cosine[i]=Math.cos(angle);
			sine[i]=Math.sin(angle);
		}

		// Add discr points around center curve points to get surface.
		int ind = 0;  // Index in new surface vertices.
		for (int i=0; i< m_numFrames; i++) {
			for (int j=0; j< discr; j++) {
				// The normal is given directly by the frame, which is
				// parallel transported along the curve.
				m_vertexNormal[ind].blend( cosine[j], m_frame[i].e2, sine[j], m_frame[i].e3);
				// Each ring vertex lies at distance wx from the frame base, because the normal is
				// a unit blend of the two frame axes e2 and e3.
				m_vertex[ind].blend( 1, m_frame[i].base, wx, m_vertexNormal[ind]); 
				ind++;
			}	
		} 

		// No link stars are necessary for cylinder.	
		makeCylinderConn( m_numFrames, discr);
	}
	/**
	 * Generate frame along curve trying to parallel transport previous frame
	 * direction along polygon.
	 */	 	
	public PgFrame[ ] generateFrames() {
		// Returns null when there is no polygon or no frame, which leaves the earlier frames in
		// m_frame untouched.
		if (m_polygon == null || m_numFrames == 0) return null;

		PdVector e1 = new PdVector( m_dim);
		final double zero = 0.;
		PgFrame oldFrame = new PgFrame( m_dim);
		PgFrame newFrame = new PgFrame( m_dim);
		PdVector vertices[] = m_polygon.getVertices(); 
		
		if (m_numFrames != m_polygon.getNumVertices()) {
			PsDebug.warning("incompatible numFrames != polygon.getNumVertices().");
			return null;
		}
			
		// Find first non zero edge and set oldFrame.e1.
		double norm = zero;
		// Skips zero-length edges at the start so the first tangent is defined; when every vertex
		// coincides norm stays zero and no frame is built.
		for (int j=1; j<m_numFrames; j++) {
			e1.sub( vertices[j], vertices[j-1]);
			norm = e1.length();
			if (norm > zero) break; // found first nonzero edge at j-1
		}
		// All curve vertices are identical, no frame to be found.
		if (norm == zero) return null; 
		
		oldFrame.e1.copy( e1);
		oldFrame.e1.normalize();	// Normalize tangent vector.
		// The first normal is any vector perpendicular to the tangent; later frames follow from it
		// by parallel transport, so this choice fixes the twist of the whole tube.
		oldFrame.e2.normalToVector( oldFrame.e1);	// Find normal.
		oldFrame.e3.cross( oldFrame.e1, oldFrame.e2); // Find binormal.
		// Set base point of frame to curve point.
		oldFrame.base.copy( vertices[0]); 
		// Add frame to frame array.
		m_frame[0].copy( oldFrame);
		// Add all remaining frames.
		for (int j=1; j<m_numFrames-1; j++) {
			e1.sub( vertices[j+1], vertices[j]);
			// Writes the transported frame into m_frame[j] and into newFrame, which becomes the
			// reference for the next edge.
			newFrame.parallelTranslate( oldFrame, m_frame[j], vertices[j], e1);
			oldFrame.copy( newFrame);
		}
		// last frame is the last translated frame moved to the last curve point.
		oldFrame.base.copy( vertices[m_numFrames-1]); 
		// The last vertex has no outgoing edge, so it reuses the last transported orientation at
		// its own position.
		m_frame[m_numFrames-1].copy( oldFrame);
		return m_frame;
	}
	
	/**
	  * Set the polygon along which the tube is computed.
	  */
	public void setPolygon(PgPolygon polygon) {
		m_polygon = polygon;
		m_polygon.setParent( this);
	}
	
 /**
  * Generate tube from ElementSet by generating for each edge
  * a surface strip and inner caps.
  */
  public void generateThickEdges() {
		// Check for available ElementSet.
		if (m_elementSet == null) return;
		PgElementSet input = m_elementSet;
		// Get number of vertices and elements.
		int nv = input.getNumVertices();
		int ne = input.getNumElements();
		int before, cur, after;		// indices
		// Get iterators.
		PdVector[] sv  = input.getVertices();
		PiVector[] el  = input.getElements();
		PdVector[] vn = input.getVertexNormals();	
		//CAUTION: reference on vertex normals

		if (nv < 1 || vn == null || vn.length < nv) {
			PsDebug.warning("original surface has missing normals, no tube computed" );
			return;
		}
    
		// Get local used variables.
    	double wx = m_thickness.getValue();
		int    discr       = m_discr.getValue();
    
		double angle;
		double[] cosine;	//help computed for speed increase
		double[] sine;		//help computed for speed increase
		PdVector secondAxis = new PdVector(3);	// Offset of a spot vertex from the element vertex.
		PdVector dir = new PdVector(3); 		// Direction from middle vertex to vertice.
		PdVector normal = new PdVector(3);		// Vertex normal scaled to thickness.
		PdVector help1 = new PdVector(3);		// Direction to next vertex.
		PdVector help2 = new PdVector(3);		// Direction to previous vertex.
		int trigNumVertices;       // number of vertices computed around ellipse 
		int ind;				// Index in vertice produced from one before vertex.
		double stepAngle;
		int numNewPosSpotVertices;
		int numNewNegSpotVertices;

		// The first nv vertices are the offset copies on the positive side and the next nv on the
		// negative side; after them each element corner adds discr arc vertices.
		numNewPosSpotVertices = nv;
		numNewNegSpotVertices = nv;
	    for (int i=0; i< ne; i++) {
			numNewPosSpotVertices += el[i].getSize()*discr;
		} 
	
		//set new number of vertices
		setNumVertices(numNewPosSpotVertices + numNewNegSpotVertices);
		m_vertexNormal 	= PdVector.realloc(m_vertexNormal, m_numVertices, m_dim);
		
		for (int i=0; i<nv; i++) {
			m_vertexNormal[i].copy(vn[i]);
			m_vertexNormal[i+nv].copy(vn[i]);
			m_vertexNormal[i+nv].multScalar(-1);

			m_vertex[i].blend(1,sv[i],wx,vn[i]);
			m_vertex[i+nv].blend(1,sv[i],-wx,vn[i]);
		}
    
		// Add discr points around negative and positive surface vertices to get surface.
		trigNumVertices = discr;
		cosine=new double[trigNumVertices];
		sine=new double[trigNumVertices];
		// Dividing PI by discr+1 keeps the angles strictly between 0 and PI, so arc vertices never
		// coincide with the two offset vertices at the ends; discr 5 gives steps of 30 degrees.
		stepAngle = Math.PI/(trigNumVertices+1);	// angle increment 
		for(int i=0; i< trigNumVertices; i++) {
			angle=stepAngle*(i+1);
			cosine[i]=Math.cos(angle);
			sine[i]=Math.sin(angle);
		}
				    
		// Arc vertices are stored after both offset copies, in element order and corner order.
		ind = 2*nv;
		// add discr spots to each element vertex.
	    for (int j=0; j< ne; j++) {
    		int ndim = el[j].getSize();
			// Add around each element vertex the spots.
			for (int i=0; i< ndim; i++) {
				// The corner handled here is the vertex after before, so arcs start at the second
				// corner of each element.
				before = el[j].m_data[i];       // Get previous vertex.    
				cur = el[j].m_data[(i+1)%ndim];   	// Get current vertex.
				after = el[j].m_data[(i+2)%ndim];
				// Get direction of previous and next vertices
				// in order to get direction in which we construct spot.
				help1.sub(sv[after], sv[cur]);
				help1.normalize();
				help2.sub(sv[before], sv[cur]);
				help2.normalize();
				dir.add(help1, help2);
				// Angle in degrees between the two normalized directions.
				double cj = PdVector.angle(help1,help2);
				// If the edges are almost collinear their sum vanishes, so the spot direction is taken
				// orthogonal to the normal and the next edge, into the element.
				if (Math.abs(cj) > 179.999) dir.cross(vn[cur], help1);
				// Now we get in direction of dir a vector with norm w/sin(cj/2).
				dir.setLength( wx/Math.sin((cj*Math.PI/180.)/2.));
				normal.copy(vn[cur]);
				normal.setLength(wx);
				// Now we add additionally in direction e2 dir*cos(a) and dir*sin(a).
				for(int k=0; k<trigNumVertices; k++) {
					// The arc runs from the positive normal over dir towards the negative normal,
					// a half circle of radius wx in the normal direction.
					secondAxis.blend(cosine[k],normal,sine[k],dir);
					m_vertex[ind].add(sv[cur], secondAxis);
					ind++;
				}
			} // for all vertices
    	} // For all element vertices.
        
	    // Now make elements for stripes around edges and spots. 
	    // discretisation of the halfcircle around points is trigNumVertices=discr,
	    // one point on both ends remaining from the stripes belonging to its
	    // successor and predecessor.
		int numElems2 = 0;			// Number of new elements.
		int recnv; 
	    for (int i=0; i< ne; i++) {
			// Each element edge gives one strip of discr+1 quadrilaterals: one start quad, discr-1
			// quads between the arc vertices, and one end quad.
			numElems2 += (discr+1)*el[i].getSize();
	    }
	    //reallocate elements
	    setNumElements(numElems2);
		//all new elements are quadrilaterals.
		setDimOfElements( 4);
	    	    
		int elrec = 0;				// Number of recent added element.
		ind = 2*nv;					// Index in recent vertice produced from one before vertex.
		recnv = 2*nv;				// New index of current vertex.
		// Compute stripes around element edges.
		for (int k=0; k< ne; k++) {
			int numVert = el[k].getSize();
			int recnvbFirst  = recnv; // Index of current vertex to be safed.
			int i;
			// All edges but the last join this corner's arc to the next corner's arc, which starts
			// discr indices later.
			for (i=0; i< numVert - 1; i++) {
				before = el[k].m_data[(i+1)%numVert];    // Get previous vertex.    
				after = el[k].m_data[(i+2)%numVert];    // Get next vertex.    

				// Assign edge strip to elements.
				super.m_element[elrec].m_data[0] = before;
				super.m_element[elrec].m_data[1] = ind;
				super.m_element[elrec].m_data[2] = ind+trigNumVertices;
				super.m_element[elrec].m_data[3] = after;
				elrec++; ind++; recnv++;	
				// Add next vertex.
				for(int l=0; l<trigNumVertices-1; l++) {
					super.m_element[elrec].m_data[0] = recnv-1;
					super.m_element[elrec].m_data[1] = recnv;
					super.m_element[elrec].m_data[2] = recnv+trigNumVertices;
					super.m_element[elrec].m_data[3] = ind+trigNumVertices-1;
					elrec++; ind++; recnv++;
				} 	
				// Assign final element of strip to elements.
				super.m_element[elrec].m_data[0] = recnv-1;
				super.m_element[elrec].m_data[1] = before + nv;
				super.m_element[elrec].m_data[2] = after + nv;
				super.m_element[elrec].m_data[3] = ind+trigNumVertices-1;
				elrec++; 
			}
			// Add closing edge of strip.
			before = el[k].m_data[(i+1)%numVert];	// Get previous vertex.    
			after = el[k].m_data[(i+2)%numVert];	// Get next vertex.    

			// Assign edge strip to elements.
			super.m_element[elrec].m_data[0] = before;
			super.m_element[elrec].m_data[1] = ind;
			super.m_element[elrec].m_data[2] = recnvbFirst;
			super.m_element[elrec].m_data[3] = after;
			elrec++; ind++; recnv++; recnvbFirst++;	
				
			for(int l=0; l<trigNumVertices-1; l++) {
				super.m_element[elrec].m_data[0] = recnv-1;
				super.m_element[elrec].m_data[1] = recnv;		
				super.m_element[elrec].m_data[2] = recnvbFirst;
				super.m_element[elrec].m_data[3] = recnvbFirst-1;
				elrec++; ind++; 
				recnv++; recnvbFirst++;
			} 	
			// Assign final element of strip to elements.
			super.m_element[elrec].m_data[0] = recnv-1;
			super.m_element[elrec].m_data[1] = before + nv;
			super.m_element[elrec].m_data[2] = after + nv;
			super.m_element[elrec].m_data[3] = recnvbFirst-1;

			elrec++;
	    } 
    
  		// Neighbours are rebuilt because the connectivity was replaced completely.
  		makeNeighbour();
    
  }
 
 /**
  * Init routine. Values for discr, and thickness
  * are set.
  * Then the tube is computed from the polygon or,
  * if missing, from the element set.
  */
    public void init() {
    	// Do general initialization of work arrays.
    	super.init();

		// Bounds are set before the default value, so the default stays inside the 2 to 20 range
		// for discr and 0.01 to 5 for thickness.
		m_discr.setDefBounds( 2, 20, 1, 2);
		m_discr.setDefValue( m_defDiscr);
		m_discr.init();
		
  		m_thickness.setDefBounds( 0.01, 5., 0.1, 1.);
		m_thickness.setDefValue( m_defThickness);
		m_thickness.init();

		// Either source fills the geometry through update; when neither is set the frames are
		// cleared.
		if (m_polygon != null) {
			update( m_polygon);
		} else if (m_elementSet != null) {
			update( m_elementSet);
		} else {
			m_frame		= null;
			m_numFrames = 0;
		}
    }
}
