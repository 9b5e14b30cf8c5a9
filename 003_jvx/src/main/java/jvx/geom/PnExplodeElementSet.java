/*
 * Animates an element set flying apart: each element drifts along its normal, falls along a
 * gravity vector and spins about its own random axis. The constructor keeps a copy of the input,
 * shrinks the geometry through PwModel and creates an animation that calls setTime on each tick.
 * Speed, rotation speed and gravity must be set before init(), because init() draws the
 * per-element random speeds and rotation frames from them. setTime then rebuilds every vertex from
 * these frames, and reset() copies the saved geometry back.
 */
package jvx.geom;

import jv.anim.PsAnimation;
import jv.anim.PsAnimation_IP;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsObject;
import jv.object.PsUpdateIf;
import jv.project.PgGeometry;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

//=============================================================================
public class PnExplodeElementSet implements PsTimeListenerIf 
{
	public PsAnimation m_anim;

	protected PgElementSet		m_geom;

	/**
	 * Copied before the shrink in the constructor, so reset() restores the geometry as it was
	 * passed in.
	 */
	private PgElementSet		m_geomCopy;

	private PdVector[]			m_elNormal;
	private PdVector[]			m_elCenter;
	private PdVector[]			m_direction1;
	private PdVector[]			m_direction2;
	private PdVector[]			m_rotationAxis;
	/**
	 * Indexed by vertex, not element: the components are the vertex offset from its element center
	 * along the rotation axis, m_direction1 and m_direction2.
	 */
	private PdVector[]			m_relCoord;
	private PdVector			m_initialSpeed;
	private PdVector			m_rotation;
	private double 				m_speed;
	private double				m_gravity;
	private double 				m_rotationSpeed;
	private PdVector 			m_gravityDirection;

	protected PsUpdateIf	m_endListener;
	/**
	 * When true, setTime stops the animation near its end and hands control to m_endListener,
	 * which must then be set.
	 */
	private boolean		m_bRunOnce = true;

	public void runOnce(boolean value){
		m_bRunOnce = value;
	}

	public static void getDialog(PgElementSet poly) {
		PnExplodeElementSet exp = new PnExplodeElementSet(poly);

		PnExplode_Dialog diag = new PnExplode_Dialog(exp.getName());

		diag.setAnimPanel((PsAnimation_IP) ((PsObject)exp.getAnimation()).getInfoPanel());
		diag.init();
		// Set parameters

			diag.explodePolytope(false);


		diag.setVisible(true); 
		diag.setExpElSet(exp);

		// Init variables
		double r = ((PgGeometry)poly).getDiameter();
		exp.setGravity(0.00981);
		PvDisplay d = (PvDisplay) ((PgGeometry)poly).getDisplays().nextElement();
		PdMatrix m = new PdMatrix(4);
		// The vector (0,-1,0,0) is multiplied by this display matrix, and its first three
		// components, normalized and scaled by the diameter r, become the gravity direction.
		m = d.getTransMatrix(128);
		PdVector v = new PdVector((0.0), (-1.0), (0.0), 0.0);
		v.leftMultMatrix(m);
		PdVector v3 = new PdVector(v.m_data[0], v.m_data[1], v.m_data[2]);
		v3.normalize();
		v3.multScalar(r);
		exp.setGravityDirection(v3);
		exp.setRotationSpeed(0.5);
		// Maximum drift speed scales with size, e.g. r = 10 gives per-element speeds below 2.
		exp.setSpeed(r*0.2);
		exp.runOnce(false);
		// Must come after the setters, since init() reads m_speed and m_rotationSpeed.
		exp.init();
	}
	public void setGravity(double gravity){
		m_gravity = gravity;
	}

	public void reset(){
		m_geom.copy(m_geomCopy);
	}

	/**
	 * Default Constructor 
	 * @param geom element set to explode
	 */
	public PnExplodeElementSet(PgElementSet geom) {
		m_geom = geom;
		m_geomCopy = new PgElementSet();
		m_geomCopy.copy(m_geom);
		PwModel model = new PwModel(m_geom); // need one instance
		model.shrink(m_geom, 1.);
		//  Create an animation
		m_anim = new PsAnimation();
		((PsObject) m_anim).setName("Explode");
		m_anim.addTimeListener(this);
		// Time runs from 0 to 50; setTime's stop test subtracts the page increment from the
		// maximum.
		m_anim.setTimeInterval(0., 50., 1., 5.);
	}
	/**
	 * Update method.
	 * @param e time event of the animation.
	 */
	public boolean setTime(PsTimeEvent e) {

		// init
		double t = e.getTime();
		PdVector point = new PdVector(3);
		PdVector middle = new PdVector(3);

		for (int el= 0; el<m_geom.getNumElements(); el++){
			// middle = center + t*speed*normal, then plus t*t*gravity*gravityDirection, so the
			// fall grows quadratically in time.
			middle.blendBase(m_elCenter[el], t*m_initialSpeed.m_data[el], ((PgElementSet)m_geom).getElementNormal(el));
			middle.blendBase(middle, t*t*m_gravity, m_gravityDirection);
			PiVector nodes = m_geom.getElement(el);
			int nodesSize = nodes.getSize();
			// Angle grows linearly with time, e.g. rate 0.3 at t = 10 gives 3 radians.
			double angle = m_rotation.m_data[el]*t;
			double cosAngle = Math.cos(angle);
			double sinAngle = Math.sin(angle);
			for (int n=0; n<nodesSize; n++){  // move vertex
				int vertIndex = nodes.m_data[n];
				// Rotates the stored (d1, d2) offset by angle about the axis, keeping the axis
				// component fixed, then adds it to the moved center.
				point.blendBase(middle, m_relCoord[vertIndex].m_data[0], m_rotationAxis[el]);
				point.blendBase(point, cosAngle*m_relCoord[vertIndex].m_data[1]-sinAngle*m_relCoord[vertIndex].m_data[2], m_direction1[el]);
				point.blendBase(point, sinAngle*m_relCoord[vertIndex].m_data[1]+cosAngle*m_relCoord[vertIndex].m_data[2], m_direction2[el]);
				((PgPointSet)m_geom).setVertex(vertIndex, point);
			}
		}
		// With page increment 5 and maximum 50, the run ends once t reaches 45.
		if (m_bRunOnce && t >= (double)((m_anim.getMaxTime()) - (m_anim.getTimePageIncr()))){
			m_anim.stop();
			return m_endListener.update(this);
		}
		else
			return m_geom.update(m_geom);
	}
	/**
	 * Get Animation object
	 * @return PsAnimation
	 */
	public PsAnimation getAnimation() {
		return m_anim;
	}
	/**
		 * Set Animation object
	 * @param anim PsAnimation
	 */
	public void setAnimation(PsAnimation anim) {
		m_anim = anim;
	}
	public void startAnimation(){
		init();
		m_anim.setRepeat(0);
		m_anim.start(0);
	}

	public String getName() {
		return "Explode ElementSet";
	}
	/**
	 * Returns "true" if PnExplodeElementSet has an animation.
	 * @return true
	 */
	public boolean hasAnimation() {
		return true;
	}



	/**
	 * Set end listener.
	 * @param endListener
	 */
	public void setEndListener(PsUpdateIf endListener){
		m_endListener = endListener;
	}

	public void init(){
		m_geom.makeElementNormals();

		// Get elementnormals
		m_elNormal = ((PgElementSet)m_geom).getElementNormals();
		m_elCenter = new PdVector[((PgElementSet)m_geom).getNumElements()];
		m_initialSpeed = new PdVector(((PgElementSet)m_geom).getNumElements());
		m_rotation = new PdVector(((PgElementSet)m_geom).getNumElements());
		m_rotationAxis = new PdVector[((PgElementSet)m_geom).getNumElements()];
		m_direction1 = new PdVector[((PgElementSet)m_geom).getNumElements()];
		m_direction2 = new PdVector[((PgElementSet)m_geom).getNumElements()];
		m_relCoord = new PdVector[((PgPointSet)m_geom).getNumVertices()];
		PdVector help = new PdVector(3);
		for (int el=0; el<((PgElementSet)m_geom).getNumElements(); el++){
			// Each element gets a random speed in [0, m_speed) and a random spin rate in [0,
			// m_rotationSpeed).
			m_initialSpeed.m_data[el] = Math.random()*m_speed;
			m_rotation.m_data[el] = Math.random()*m_rotationSpeed;
			m_elCenter[el] = new PdVector(3);
			m_elCenter[el].setConstant(0.);
			PiVector nodes = ((PgElementSet)m_geom).getElement(el);
			for (int n=0; n<nodes.getSize(); n++)
				m_elCenter[el].add(((PgPointSet)m_geom).getVertex(nodes.m_data[n]));
			m_elCenter[el].multScalar(1./nodes.getSize());
			m_rotationAxis[el] = new PdVector(3);
			m_rotationAxis[el].setConstant(0.);
			// Redraws until the axis is long enough to normalize; components are non-negative, so
			// axes lie in the first octant.
			while (m_rotationAxis[el].length()<0.01){
				m_rotationAxis[el].m_data[0] = Math.random();
				m_rotationAxis[el].m_data[1] = Math.random();
				m_rotationAxis[el].m_data[2] = Math.random();
			}
			m_rotationAxis[el].normalize();
			PdVector xAxis = new PdVector(0., 0., 1.);
			// If the axis nearly equals (0,0,1), the cross product would be near zero, so (0,1,0)
			// is used as reference instead.
			if (PdVector.sqrDist(xAxis, m_rotationAxis[el]) < 0.01)
				xAxis = new PdVector(0., 1., 0.);
			m_direction1[el] = PdVector.crossNew(xAxis, m_rotationAxis[el]);
			m_direction1[el].normalize();
			m_direction2[el] = PdVector.crossNew(m_rotationAxis[el], m_direction1[el]);
			m_direction2[el].normalize();
			for (int n=0; n<nodes.getSize(); n++){
				int index = nodes.m_data[n];
				// Projects the vertex offset onto the orthonormal frame (axis, d1, d2) so setTime
				// can rotate it.
				help = PdVector.subNew(((PgPointSet)m_geom).getVertex(index), m_elCenter[el]);
				m_relCoord[index] = new PdVector(3);
				m_relCoord[index].m_data[0] = PdVector.dot(help, m_rotationAxis[el]);
				m_relCoord[index].m_data[1] = PdVector.dot(help, m_direction1[el]);
				m_relCoord[index].m_data[2] = PdVector.dot(help, m_direction2[el]);   
			}
		}   
	}
	public void setSpeed(double speed){
		m_speed = speed;
	}
	public void setRotationSpeed(double speed){
		m_rotationSpeed = speed;
	}
	public void setGravityDirection(PdVector direction){
		m_gravityDirection = direction;
	}

}

//=============================================================================
