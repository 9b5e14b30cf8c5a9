package jvx.geom;

import java.awt.Color;
import java.awt.Component;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Create a vector field as sum of certain functions. Singularities, sources and sinks can be added.
 * 
 */
public class PwVectorField extends PsObject  {

	/**
	 * The values index TYPE_STRINGS and the switch in calculateVF. A new type also needs TYPE_MAX
	 * and a string.
	 */
	public  final static int TYPE_ROTATION = 0;
	public  final static int TYPE_GRADIENT = 1;
	public  final static int TYPE_STRAIGHT = 2;
	public  final static int TYPE_LINEAR = 3;
	public  final static int TYPE_Z_K = 4;
	protected final static int TYPE_MAX = 4;
	protected final static String TYPE_STRINGS[] = { 
		"Rotary", 
		"Sink/Source", 
		"Straight",
		"Linear Transformation",
		"z^k"
	};

	private final static Color COLOR_NOTSELECTED = Color.red; 
	private final static Color COLOR_SELECTED = Color.yellow; 

	// Geometry.
	protected PgElementSet m_saveGeom = null;	// Save geometry.
	protected PgElementSet m_elemSet = null;	// Model geometry.

	// Centers.
	protected PiVector m_centerType = null;; // type of singularity at center.
	protected PgPointSet m_centers = null;// Singularities.
	protected int m_dim = 0;			// Dimension of model geometry.
	protected PuInteger m_centerIndex;	// active center.
	protected boolean m_makeTangential = true; // vectors to be tangential.

	// Vector field.
	protected PuInteger m_VFIndex;		// Number of selected vector field.
	protected int m_numVF = 0;

	protected PgVectorField m_saveVF = null; // Save vector field.
	protected PgVectorField m_VF = null; // Model vector field.

	protected PvDisplayIf m_disp;

	protected PuDouble m_slope;			// Slope at source.
	protected PuDouble m_principleA; 	// Principle axis a.
	protected PuDouble m_principleB; 	// Principle axis b.
	protected PuDouble m_angleExp; 		// Angle between principle axise.
	protected PuDouble m_angleStraight; 		// Angle for straight vectors.
	protected PuDouble m_centerInfluence;	// Size of Gaussian at center.	
	protected PuDouble m_slope2;			// Slope at source.
	protected PuDouble m_xStretch, m_yStretch;	// External stretch in x/y dir.	
	protected PuDouble m_rotation; // rotation of LinearTransform at center.
	protected PuDouble m_zkFact; 		// Factor of z^k map.
	protected PuInteger m_power; 		// Power p of z^k map.

	/**
	 * Indices into m_parameters and P_DEF_VALUES; both must keep the same order.
	 */
	protected final static int P_INFL = 0;			// Size of Gaussian at center.
	protected final static int P_ANGSTR = P_INFL+1;			// Angle for straight vectors.
	protected final static int P_SLOP = P_ANGSTR+1;			// Slope at source.
	protected final static int P_PRINCA = P_SLOP+1; 	// Principle axis a.
	protected final static int P_PRINCB = P_PRINCA+1; 	// Principle axis b.
	protected final static int P_ANGEXP = P_PRINCB+1; 	// Angle between principle axise.
	protected final static int P_SLOP2 = P_ANGEXP+1;			// Slope at source.
	protected final static int P_XSTRETCH = P_SLOP2+1;	// Gradient x.
	protected final static int P_YSTRETCH = P_XSTRETCH+1;	// Gradient y.
	protected final static int P_ROTATION = P_YSTRETCH+1;	// LinearTransform parameter at center.
	protected final static int P_ZKFACT = P_ROTATION+1;	// Factor in z^k
	protected final static int P_POWER = P_ZKFACT+1;	// Power in z^k
	protected final static int NUM_PARAMS = P_POWER+1;	// Number of params.
	
	/**
	 * One default per P_ index, in the same order: 12 values for NUM_PARAMS = 12.
	 */
	protected final static double P_DEF_VALUES[] = { 	// init values.
		1., //Size of Gaussian at center.
		0.0,//Angle for streight vectors.
		0.2,//Default slope at source. 
		2., //Princple axis a.
		1., //Princple axis b.
		30.,//Angle between principle axis.
		1.0,//Default slope at source. 
		0.1,//Default X Stretch
		0.1,//Default Y Stretch
		0.1,//Default Rotation 
		1.0,//Default zkFact 
		2.0,//Default power
		};
		
	
	/**
	 * Each PdVector holds one parameter for all centers. Like m_centerType, it must always have
	 * exactly as many entries as m_centers has vertices.
	 */
	protected PdVector m_parameters[] = new PdVector[NUM_PARAMS];


	public int getCenterType(int i) {
		return m_centerType.getEntry(i);
	}

	public void clearCenter() {
		if(m_centers==null){
			PsDebug.warning("No centers.");
			return;
		}
		m_centers.setNumVertices(0);

		// Clear center type entries.
		m_centerType.setSize(0);

		// Clear parameter entries.
		for(int i=0; i<NUM_PARAMS; i++){
			m_parameters[i].setSize(0);
		}

		// A lower bound of 0 marks no center as selected.
		m_centerIndex.setBounds(0, 0, 0, 0);
		update(m_centerIndex);
	}

	public void close() {
		// Stop listening first: the restored mesh has no normals for calculateVF.
		if (m_elemSet != null)
			m_elemSet.removeUpdateListener(this);
		if (m_saveGeom != null)
			m_elemSet.copy(m_saveGeom);
		if (m_saveVF != null) {
			m_VF.copy(m_saveVF);
		}
		if (m_VF != null) {
			m_VF.update(null);
		}
		if (m_elemSet != null) {
			m_elemSet.update(null);
		}
		if (m_centers != null && m_disp != null) {
			m_disp.removeGeometry(m_centers);
		}
	}

	public void setDisplay(PvDisplayIf display) {
		if (m_disp != null && m_centers != null) {
			m_disp.removeGeometry(m_centers);
		}
		m_disp = display;
		if (m_disp != null) {
			m_disp.addGeometry(m_centers);
		}
	}

	public PwVectorField(PvDisplayIf display) {
		setName("Model Vector Fields");
		m_VFIndex = new PuInteger("Selected VF", this);
		m_centerIndex = new PuInteger("Selected Sing.", this);

		m_saveGeom = null;

		m_slope = new PuDouble("Slope", this);
		m_slope2 = new PuDouble("Slope", this);
		m_principleA = new PuDouble("Principle A", this);
		m_principleB = new PuDouble("Principle B", this);
		m_angleExp = new PuDouble("Angle", this);
		m_centerInfluence = new PuDouble("Size", this);
		m_angleStraight = new PuDouble("Angle", this);
		m_xStretch = new PuDouble("x grad", this);
		m_yStretch = new PuDouble("y grad", this);
		m_rotation = new PuDouble("rotation", this);
		m_zkFact = new PuDouble("Factor", this);
		m_power = new PuInteger("Power k", this);


		// Created in 3D; updateElemSet replaces it once the model geometry has another dimension.
		m_centers = new PgPointSet(3);
		m_centers.setName("Singularities");
		m_centers.setGlobalVertexSize(3);
		m_centers.setNumVertices(0);
		m_centers.showVertexColors(true);
		m_centers.setParent(this);

		m_centerType = new PiVector(0);
		m_centerType.setName("Types");

		// Init param vectors.
		for(int i=0; i<NUM_PARAMS; i++){
			m_parameters[i]= new PdVector(0);
			m_parameters[i].setName("Param "+(i+1));
		}


		setDisplay(display);
		// init runs here only for this exact class; a subclass has to call it itself.
		if (getClass() == PwVectorField.class) {
			init();
		}
	}

	public int getSelectedVF() {
		// Returns -1 when no vector field is selected.
		return m_VFIndex.getValue()-1;
	}

	public void removeVF(int index) {
		if (index < 0 || index >= ((PgPointSet)m_elemSet).getNumVectorFields()) {
			return;
		}
		((PgPointSet)m_elemSet).removeVectorField(((PgPointSet)m_elemSet).getVectorField(index));
		m_numVF--;
		if (m_numVF > 0)  {
			m_VFIndex.setBounds(1, m_numVF, 1, 2);
		}
		else {
			m_VFIndex.setBounds(0, 0, 1, 2);
		}
		m_VFIndex.update(m_VFIndex);
		if (m_disp != null) {
			m_disp.update(m_elemSet);
		}
	}

	public void fixVF() {
		if (m_VF == null) {
			return;
		}
		if (m_saveVF == null) {
			m_saveVF = new PgVectorField(m_dim);
		}
		// The current result becomes the new base. Only afterwards are the centers cleared, so
		// their contributions stay in the saved field.
		m_saveVF.copy(m_VF);

		clearCenter();
		calculateVF();

		m_VF.update(null);
		m_elemSet.update(null);
	}

	public void calculateVF() {
		if(m_centers==null){
			PsDebug.warning("No centers.");
			return;
		}
		// Check vector field.
		if (m_VF == null) {
			PsDebug.warning("No vector field selected.");
			return;
		}

		int nv = m_VF.getNumVectors();
		if (nv < 1) {
			return;
		}
		// Relies on m_saveVF being set; selectVF creates it whenever it assigns m_VF.
		int nsv = m_saveVF.getNumVectors();

		// Get selected center for color coding.
		int nsvt = m_centers.getNumVertices();
		// The index is 1-based and 0 means no center is selected; colors are only set when one is.
		if(m_centerIndex.getValue()>0){
			for (int i = 0; i < nsvt; i++) {
				m_centers.setVertexColor(i,COLOR_NOTSELECTED);
			}
			m_centers.setVertexColor(m_centerIndex.getValue()-1,COLOR_SELECTED);
		}


		// Get vector based on vertices or elements?
		int basedOn = m_VF.getBasedOn();

		// static data.
		PdVector v[] = ((PgPointSet)m_elemSet).getVertices();
		PiVector ev[] = m_elemSet.getElements();		
		PdVector w[] = m_VF.getVectors();
		PdVector sw[] = m_saveVF.getVectors();
		PdVector nvec[] = m_elemSet.getElementNormals();
		PdVector nv_vn[] = ((PgPointSet)m_elemSet).getVertexNormals();

		// define buffer.
		PdVector result = new PdVector(m_dim);
		PdVector tmp_t = new PdVector(m_dim);

		PdVector p0 = null;
		PdVector sn = null;

		// Loop over vector field vectors.
		for (int i = 0; i < nv; i ++) {

			// Copy saved VF or set zero.
			if (i < nsv) {
				// Every call starts again from the saved field and then adds all center
				// contributions. Without this reset, repeated recalculation would pile
				// contributions on top of each other.
				w[i].copy(sw[i]);
			}
			else {    
				w[i].setConstant(0.0);
			} 

			// Use either reference points from vertices (0) or elements (1).
			if (basedOn == 0) {
				p0 = v[i];
				sn = nv_vn[i];
			}
			else if (basedOn == 1) {
				// Calculate center of element.
				p0 = new PdVector(m_dim);
				// For element-based fields, index i runs over elements and the reference point is
				// the vertex average; a triangle (0,0), (3,0), (0,3) gives (1,1).
				int li = ev[i].getSize();
				for (int k = 0; k < li; k++) {
					p0.add(v[ev[i].getEntry(k)]);
				}
				p0.multScalar(1./li);
				sn = nvec[i];
			}

			// Loop over all centers.
			for(int j=0; j<nsvt; j++){
				// Fetch position of center j.
				PdVector p_j = m_centers.getVertex(j);

				// Add contribution depending on center type.
				switch (m_centerType.getEntry(j)) {
				case TYPE_ROTATION:
					tmp_t.sub(p_j, p0);
					if (m_dim > 2) {
						// exp(-2·d·0.5) is exp(-d), a weight that falls off with the distance d to
						// the center; at d = 1 it is about 0.37.
						tmp_t.multScalar(Math.exp(-2.*tmp_t.length()*0.5));
						// Ensure tangential vectors.
						if (m_makeTangential && m_dim > 2) {
							PuVectorGeom.projectOntoPlane(tmp_t, sn);
						}
						tmp_t.multScalar(m_parameters[P_SLOP].getEntry(j));

						if (m_dim > 2) {
							// Crossing with the surface normal turns the offset by 90° within the
							// tangent plane; the next line restores the length of tmp_t.
							result.cross(sn, tmp_t);
						}
						else if (m_dim == 2) {
							result.setEntry(0, -tmp_t.getEntry(1));
							result.setEntry(1, tmp_t.getEntry(0));
						}
						result.setLength(tmp_t.length());
					}
					else {
						double a2 = m_parameters[P_PRINCA].getEntry(j)*m_parameters[P_PRINCA].getEntry(j);
						// The level sets of this Gaussian are ellipses with half-axes a and b
						// turned by the given angle; a2 and b2 are kept at least 1e-10 so the
						// divisions below stay finite even for axis 0.
						if (a2 < 1.e-10) a2 = 1.e-10;
						double b2 = m_parameters[P_PRINCB].getEntry(j)*m_parameters[P_PRINCB].getEntry(j);
						if (b2 < 1.e-10) b2 = 1.e-10;
						double A = m_parameters[P_SLOP].getEntry(j);
						double sqrte = Math.sqrt(Math.exp(1.));
						double angle = m_parameters[P_ANGEXP].getEntry(j) / 180. * Math.PI;
						double sinA = Math.sin(angle);
						double cosA = Math.cos(angle);
						double tx = tmp_t.getEntry(0);
						double ty = tmp_t.getEntry(1);
						double obx = tx * cosA + ty * sinA;
						double oby = ty * cosA - tx * sinA;
						double fabeval = Math.exp(-.5 * (obx*obx/a2 + oby*oby/b2));

						// These two entries are the gradient of obx²/a2 + oby²/b2 with respect to
						// (tx, ty), turned by 90°, so vectors follow the ellipses around the
						// center. With a = b = 1 and angle 0 this is A·√e·(-ty, tx)·e^(-r²/2),
						// whose largest length, at r = 1, is exactly A.
						result.setEntry(0, -A * sqrte/2. * (a2 + b2) * ( obx*sinA / a2 + oby*cosA /b2) *  fabeval);
						result.setEntry(1, A * sqrte/2. * (a2 + b2) * ( obx*cosA/a2 - oby*sinA / b2) * fabeval);
					}
					w[i].add(result);
					break;
				case TYPE_GRADIENT:
					// tmp_t points from the point to the center, so a positive slope pulls toward
					// the center (sink) and a negative one pushes away (source).
					tmp_t.sub(p_j, p0);
					tmp_t.multScalar(Math.exp(-2.*tmp_t.length()*0.5));
					// Ensure tangential vectors.
					if (m_makeTangential && m_dim > 2) {
						PuVectorGeom.projectOntoPlane(tmp_t, sn);
					}
					tmp_t.multScalar(m_parameters[P_SLOP2].getEntry(j));
					w[i].add(tmp_t);
					break;
				case TYPE_STRAIGHT:
					// Above dimension 3 the center position itself serves as the direction.
					// Otherwise the direction is the angle in degrees within the xy-plane. The
					// length check avoids normalizing a zero vector.
					if (m_dim > 3) {
						tmp_t.copy(p_j);
						if (m_makeTangential) {
							PuVectorGeom.projectOntoPlane(tmp_t, sn);
						}
						if (tmp_t.length() > 1.e-10) {
							tmp_t.normalize();
						}
					}
					else {
						double angle = m_parameters[P_ANGSTR].getEntry(j) / 180. * Math.PI;
						tmp_t.setConstant(0.);
						tmp_t.setEntry(0, Math.cos(angle));
						tmp_t.setEntry(1, Math.sin(angle));
						// Ensure tangential vectors.
						if (m_makeTangential && m_dim > 2) {
							PuVectorGeom.projectOntoPlane(tmp_t, sn);
						}
					}
					// The influence parameter is the length of the straight vector, before any
					// projection shortens it.
					tmp_t.multScalar(m_parameters[P_INFL].getEntry(j));

					w[i].add(tmp_t);
					break;
				case TYPE_LINEAR:
					if (m_dim == 2) {
						tmp_t.sub(p_j, p0);
						double x = tmp_t.getEntry(0);
						double y = tmp_t.getEntry(1);
						double rotation = m_parameters[P_ROTATION].getEntry(j);
						// Applies the matrix [[sx, -r], [r, sy]] to the offset. With sx = sy = r =
						// 0.1 and offset (1, 0) this adds (0.1, 0.1).
						result.setEntry(0, m_parameters[P_XSTRETCH].getEntry(j)*x - rotation*y);
						result.setEntry(1, m_parameters[P_YSTRETCH].getEntry(j)*y + rotation*x);
						w[i].add(result);
					}
					break;
				case TYPE_Z_K:
					if (m_dim == 2) {
						tmp_t.sub(p_j, p0);
						// The offset is scaled by 1/8 and y is negated before the complex power,
						// so an offset of (8, 8) becomes (1, -1).
						double x = tmp_t.getEntry(0) / 8.;
						double y = -tmp_t.getEntry(1) / 8.;
						double cx, cy;
						double ccy;
						// power is k-1; k = 1 adds the constant (1, 0), k = 0 adds nothing, and
						// for k ≥ 2 the result is k·factor·z^(k-1). Example: k = 3, z = (1, -1)
						// gives z² = (0, -2), times 3·factor.
						int power = (int) m_parameters[P_POWER].getEntry(j) - 1;
						if (power == 0) {
							cx = 1;
							cy = 0;
						}
						else if (power != -1) {
							cx = x;cy = y;
							// Repeated multiplication of the complex number (cx, cy) by (x, y).
							for (int k = 1; k < power; k++) {
								ccy=cy;cy=cx*y+cy*x;cx=cx*x-ccy*y;
							}
							double fact = m_parameters[P_ZKFACT].getEntry(j);
							cx *= (1 + power) * fact;
							cy *= (1 + power) * fact;
						}
						else {
							cx = cy = 0; 
						}
						result.setEntry(0, cx);
						result.setEntry(1, cy);
						w[i].add(result);
					}
					break;
				}//end of switch (center type)
			}//end of loop over all centers.
		}//end of loop over all vector field entries.

		// The Info inspector is only refreshed while it is on screen.
		if (m_VF.hasInspector("Info") && ((Component)m_VF.getInspector("Info")).isShowing()) {
			m_VF.getInspector("Info").update(m_VF);
		}
	}

	public void selectCenter(int index){
		m_centerIndex.setValue(index+1);
		update(m_centerIndex);
	}

	public void setCenterInfluence(int index, double value) {
		if(m_centers==null){
			PsDebug.warning("No centers.");
			return;
		}
		if(index<0 || index>=m_centers.getNumVertices()){
			PsDebug.warning("Invalid center index = "+index+".");
			return;
		}
		m_parameters[P_INFL].setEntry(index, value);
		update(m_centerIndex);
	}

	public boolean update(Object project) {
		if (project == null) {
			return super.update(project);
		}

		if (project == this && m_VF != null && m_elemSet != null) {
			calculateVF();

			m_VF.update(null);
			m_elemSet.update(null);
		}
		else if (project == m_VFIndex) {
			if (m_numVF == 0) {
				return super.update(null);
			}
			// Out-of-range values are clamped to 1..m_numVF before selecting.
			int index = m_VFIndex.getValue();
			if(index > m_numVF){
				index = m_numVF;
			}else if(index < 1){
				index = 1;
			}
			selectVF(index-1);
			return super.update(null);
		} 
		else if (project == m_centers) {

			// Check center/parameter structures.
			if(m_centers.getNumVertices() > m_centerType.getSize()){
				int oldSize = m_centerType.getSize();
				int size = m_centers.getNumVertices();

				//Set center type entries. 
				m_centerType.setSize(size);
				// Set parameter sizes.
				for(int i=0; i<NUM_PARAMS; i++){
					m_parameters[i].setSize(size);
				}
				for(int i=oldSize; i<size; i++){
					m_centerType.setEntry(i,TYPE_ROTATION);
					for(int j=0; j<NUM_PARAMS; j++){
						m_parameters[j].setEntry(i,1.0);
					}
				}
				m_centerIndex.setBounds(1, size, 1, 2);
				m_centerIndex.setValue(size);
				m_centerIndex.update(m_centerIndex);
			}

			int size = m_centers.getNumVertices();
			int l = m_centerIndex.getValue();

			// Find tagged center.
			for (int k = 0; k < size; k++) {
				// A vertex with tag 1 overrides the current selection. The info panel is refreshed
				// only if the selection actually changed.
				if (m_centers.hasTagVertex(k, 1)) {
					m_centerIndex.setValue(k+1);
					break;
				}
			}

			if (l != m_centerIndex.getValue()) {
				PwVectorField_IP infoPanel =
					(PwVectorField_IP) getInfoPanel();
				if (infoPanel != null) {
					infoPanel.update(this);
				}
			}

			calculateVF();
			if (m_VF != null)
				m_VF.update(null);
			if (m_disp != null)
				m_disp.update(m_elemSet);
			return super.update(null);
		}
		else if (project == m_infoPanel) {
			calculateVF();
			m_VF.update(null);
			m_elemSet.update(m_elemSet);
			return true;
		}
		else if(project==m_centerIndex){
			PwVectorField_IP infoPanel =
				(PwVectorField_IP) getInfoPanel();
			if (infoPanel == null) {
				return super.update(null);
			}
			infoPanel.update(this);
			m_centers.update(null);
			return super.update(null);
		}
		else if (project == m_elemSet) {
			updateElemSet();
			return true;
		}

		// Now check individual parameters.
		else if (project == m_centerInfluence) {
			// Each parameter widget writes into the slot of the selected center, index value-1, so
			// a center has to be selected.
			m_parameters[P_INFL].setEntry(m_centerIndex.getValue()-1, m_centerInfluence.getValue());
		}
		else if (project == m_angleStraight) {
			m_parameters[P_ANGSTR].setEntry(m_centerIndex.getValue()-1, m_angleStraight.getValue());
		}
		else if (project == m_slope) {
			m_parameters[P_SLOP].setEntry(m_centerIndex.getValue()-1, m_slope.getValue());
		}
		else if (project == m_principleA) {
			m_parameters[P_PRINCA].setEntry(m_centerIndex.getValue()-1, m_principleA.getValue());
		}
		else if (project == m_principleB) {
			m_parameters[P_PRINCB].setEntry(m_centerIndex.getValue()-1, m_principleB.getValue());
		}
		else if (project == m_angleExp) {
			m_parameters[P_ANGEXP].setEntry(m_centerIndex.getValue()-1, m_angleExp.getValue());
		}
		else if (project == m_slope2) {
			m_parameters[P_SLOP2].setEntry(m_centerIndex.getValue()-1, m_slope2.getValue());
		}
		else if (project == m_xStretch) {
			m_parameters[P_XSTRETCH].setEntry(m_centerIndex.getValue()-1, m_xStretch.getValue());
		}
		else if (project == m_yStretch) {
			m_parameters[P_YSTRETCH].setEntry(m_centerIndex.getValue()-1, m_yStretch.getValue());
		}
		else if (project == m_rotation) {
			m_parameters[P_ROTATION].setEntry(m_centerIndex.getValue()-1, m_rotation.getValue());
		}
		else if (project == m_zkFact) {
			m_parameters[P_ZKFACT].setEntry(m_centerIndex.getValue()-1, m_zkFact.getValue());
		}
		else if (project == m_power) {
			m_parameters[P_POWER].setEntry(m_centerIndex.getValue()-1, m_power.getValue());
		}
		else {
			return super.update(project);
		}

		calculateVF();
		if (m_VF != null)
			m_VF.update(null);
		if (m_disp != null)
			m_disp.update(m_elemSet);
		return super.update(null);
	}

	public PgElementSet getElementSet() {
		return m_elemSet;
	}

	public void setGeometry(PgElementSet elemSet) {
		m_dim = ((PgGeometry)elemSet).getDimOfVertices();

		// The untouched geometry is kept so close() can restore it.
		if (m_saveGeom == null) {
			m_saveGeom = new PgElementSet(m_dim);
		}
		m_saveGeom.copy(elemSet);
		if (m_elemSet != null)
			m_elemSet.removeUpdateListener(this);
		m_elemSet = elemSet;
		m_elemSet.addUpdateListener(this);
		// Make som element data.
		m_elemSet.makeElementNormals();
		m_elemSet.makeVertexNormals();

		// Make display settings.
		m_elemSet.showElements(false);
		((PgPointSet)m_elemSet).showVectorArrow(true);

		updateElemSet();

		if (m_disp != null) {
			m_disp.selectGeometry(m_centers); // Make center active.
		}
	}

	public void makeNewVF(int basedOn) {
		if (m_elemSet == null) {
			PsDebug.warning("No element set.");
			return;
		}
		PgVectorField vf = new PgVectorField(m_dim, basedOn);
		vf.setGeometry(m_elemSet);
		m_numVF++;
		((PgPointSet)m_elemSet).addVectorField(vf);
		m_VFIndex.setBounds(1, m_numVF, 1, 2);
		// Only the first field created is selected automatically.
		if (m_numVF==1)
		{
			selectVF(0);
		}
		m_VFIndex.update(m_VFIndex);
	}


	public int getSelectedCenter() {
		return m_centerIndex.getValue()-1;
	}

	/**
	 * Public method to remove the center with a given index.
	 *
	 * @param index  index of center which will be removed.
	 */
	public void removeCenter(int index){
		if(m_centers==null){
			PsDebug.warning("No centers.");
			return;
		}
		if(index<0 || index>=m_centers.getNumVertices()){
			return;
		}
		// remove center.
		m_centers.removeVertex(index);

		// Shift type and parameter entries accordingly.
		int size = m_centers.getNumVertices();
		// Later entries are shifted down before truncation. For i = size-1, the entry i+1 still
		// exists because setSize runs only afterwards.
		for(int i=index; i<size; i++){
			m_centerType.setEntry(i,m_centerType.getEntry(i+1));
			for(int j=0; j<NUM_PARAMS; j++){
				m_parameters[j].setEntry(i,m_parameters[j].getEntry(i+1));
			}
		}
		m_centerType.setSize(size);
		for(int j=0; j<NUM_PARAMS; j++){
			m_parameters[j].setSize(size);
		}
		m_centerIndex.setBounds(1, size, 1, 2);
		update(m_centerIndex);
	}


	/**
	 * Public method to add a new center at point 0.01*
	 * @param type type of center, one of the TYPE constants.
	 */    
	public void addCenter(int type){
		if(m_centers==null){
			PsDebug.warning("missing centers.");
			return;
		}
		PdVector v = new PdVector(m_dim);
		v.setConstant(0.01);
		m_centers.addVertex(v);

		//Set center type entries. 
		int size = m_centers.getNumVertices();
		m_centerType.setSize(size);
		m_centerType.setEntry(size-1,type);
		for(int i=0; i<NUM_PARAMS; i++){
			m_parameters[i].setSize(size);
			m_parameters[i].setEntry(size-1,P_DEF_VALUES[i]);
		}

		// The arrays are already sized here, so if this update reaches update(m_centers), its grow
		// step keeps these defaults.
		m_centers.update(m_centers);
		m_centerIndex.setBounds(1, size, 1, 2);
		m_centerIndex.update(m_centerIndex);
	}

	/**
	 * Public method to add a new center.
	 * @param type type of center, one of the TYPE constants.
	 * @param value initial value of all parameters at center.
	 */    
	public void addCenter(int type, double value){
		if(m_centers==null){
			PsDebug.warning("No centers.");
			return;
		}
		PdVector v = new PdVector(m_dim);
		v.setConstant(0.01);
		m_centers.addVertex(v);

		//Set center type entries. 
		int size = m_centers.getNumVertices();
		m_centerType.setSize(size);
		m_centerType.setEntry(size-1,type);
		for(int i=0; i<NUM_PARAMS; i++){
			m_parameters[i].setSize(size);
			m_parameters[i].setEntry(size-1,value);
		}

		m_centers.update(m_centers);
		m_centerIndex.setBounds(1, size, 1, 2);
		m_centerIndex.update(m_centerIndex);
	}

	/**
	 * Public method to add a new center at the position p.
	 * @param p  position of new center.
	 * @param type type of center, one of the TYPE constants.
	 * @param value initial value of all parameters at center.
	 */    

	public void addCenter(PdVector p, int type, double value) {
		addCenter(type, value);
		m_centers.setVertex(m_centers.getNumVertices()-1, p); 
	}

	/**
	 * Public method to add a new center at the position p.
	 * @param p  position of new center.
	 * @param type type of center, one of the TYPE constants.
	 */    
	public void addCenter(PdVector p, int type) {
		addCenter(type);
		m_centers.setVertex(m_centers.getNumVertices()-1, p); 
	}

	public void init() {

		m_VFIndex.setDefBounds(1, m_numVF, 1, 2);
		m_VFIndex.setDefValue(m_numVF);
		m_VFIndex.init();
		int i = 1;
		// With no centers, the index range starts at 0, meaning no selection.
		if (m_centers.getNumVertices() == 0) {
			i = 0;
		}

		m_centerIndex.setDefBounds(i, m_centers.getNumVertices(), 1, 2);
		m_centerIndex.setDefValue(m_centers.getNumVertices());
		m_centerIndex.init();

		m_slope.setDefBounds(-2., 2., 0.05, 0.5);
		m_slope.setDefValue(0.3);
		m_slope.init();

		m_principleA.setDefBounds(0.01, 5., 0.1, 1.0);
		m_principleA.setDefValue(1.);
		m_principleA.init();

		m_principleB.setDefBounds(0.01, 5., 0.1, 1.0);
		m_principleB.setDefValue(1.);
		m_principleB.init();

		m_angleExp.setDefBounds(-180., 180., 1., 10.);
		m_angleExp.setDefValue(0.);
		m_angleExp.init();

		m_slope2.setDefBounds(-2., 2., 0.05, 0.5);
		m_slope2.setDefValue(0.1);
		m_slope2.init();

		m_centerInfluence.setDefBounds(-5., 5., 0.1, 1.0);
		m_centerInfluence.setDefValue(1.0);
		m_centerInfluence.init();

		m_angleStraight.setDefBounds(-180., 180., 1., 10.);
		m_angleStraight.setDefValue(0.0);
		m_angleStraight.init();

		m_xStretch.setDefBounds(-2., 2., 0.05, 0.5);
		m_xStretch.setDefValue(0.1);
		m_xStretch.init();

		m_yStretch.setDefBounds(-2., 2., 0.05, 0.5);
		m_yStretch.setDefValue(0.1);
		m_yStretch.init();

		m_rotation.setDefBounds(-2., 2., 0.05, 0.5);
		m_rotation.setDefValue(0.1);
		m_rotation.init();

		m_zkFact.setDefBounds(0., 3., 0.1, 0.5);
		m_zkFact.setDefValue(0.1);
		m_zkFact.init();

		m_power.setDefBounds(0, 6, 1, 2);
		m_power.setDefValue(2);
		m_power.init();
	}

	protected void updateElemSet() {
		if (m_dim == 2 && m_disp != null) {
			m_disp.selectCamera(1);
		}

		if (m_centers == null || ((PgGeometry)m_centers).getDimOfVertices() != m_dim) {
			if (m_centers != null && m_disp != null) {
				m_disp.removeGeometry(m_centers);
			}
			m_centers = new PgPointSet(m_dim);
			m_centers.setName("Singularities");
			m_centers.setGlobalVertexSize(3);
			m_centers.setNumVertices(0);
			m_centers.showVertexColors(true);
			m_centers.setParent(this);

			if (m_disp != null) {
				m_disp.addGeometry(m_centers);
			}
		}


		// After the geometry changes, saved vectors are written back up to the smaller count, and
		// the saved copy is then resized to match m_VF.
		if (m_saveVF != null && m_VF != null) {
			int min = Math.min(m_saveVF.getNumVectors(), m_VF.getNumVectors());
			for (int i = 0; i < min; i++) {
				m_VF.setVector(i, m_saveVF.getVector(i));
			}
			m_saveVF.copy(m_VF);
		}

		m_numVF = ((PgPointSet)m_elemSet).getNumVectorFields();
		if (m_numVF < 1) {
			m_VFIndex.setBounds(0, m_numVF, 1, 2);
		}
		else {
			m_VFIndex.setBounds(1, m_numVF, 1, 2);
		}
		m_VFIndex.update(m_VFIndex);
	}


	public int getNumVectorFields() {
		return m_numVF;
	}

	public void setMakeTangential(boolean tan) {
		m_makeTangential = tan;
	}

	public int getNumCenters() {
		if (m_centers == null) return 0;
		return m_centers.getNumVertices();
	}

	public void selectVF(int index) {
		if (m_elemSet == null) {
			PsDebug.warning("No element set.");
			return;
		}
		if (index < 0 || index >= m_numVF) {
			PsDebug.warning("No valid vector field index = "+index+".");
			return;
		}

		// Before switching, the previous field gets its saved base back, dropping the center
		// contributions.
		if (m_saveVF != null && m_VF != null) {
			m_VF.copy(m_saveVF);
		}
		m_VF = ((PgPointSet)m_elemSet).getVectorField(index);
		if (m_saveVF == null) {
			m_saveVF = new PgVectorField(m_dim);
		}
		m_saveVF.copy(m_VF);

		m_VFIndex.setValue(index+1);

		calculateVF();

		m_VF.update(null);
		if (m_disp != null) {
			m_disp.update(m_elemSet);
		}
		PwVectorField_IP infoPanel = (PwVectorField_IP)getInfoPanel();
		if (infoPanel != null) {
			infoPanel.updateField();
		}
	}

	/**
	 * Public method to set type of reference point.
	 *
	 * @param index. index of center.
	 * @param type. type of center.
	 */    
	public void setCenterType(int index, int type){

		if(m_centers==null){
			PsDebug.warning("No centers.");
			return;
		}
		if(index<0 || index>=m_centers.getNumVertices()){
			PsDebug.warning("Invalid center index = "+index+".");
			return;
		}
		if(type<0 || type>TYPE_MAX){
			PsDebug.warning("Invalid center type = "+type+".");
			return;
		}

		m_centerType.setEntry(index, type);
		update(m_centerIndex);
	}

}
