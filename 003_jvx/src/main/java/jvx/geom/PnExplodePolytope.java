package jvx.geom;

import java.util.Enumeration;

import jv.anim.PsAnimation;
import jv.anim.PsAnimation_IP;
import jv.anim.PsTimeEvent;
import jv.anim.PsTimeListenerIf;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.vecmath.PdVector;
import jv.viewer.PvDisplay;

//=============================================================================
/**
 * Explodes polytopes.
 * <p>
 */
public class PnExplodePolytope extends PsObject implements PsTimeListenerIf {
/////////////////////////////////////////////////////////////////
// INSTANCE VARIABLES

	PgPointSet[]				m_geomList;		// geometries
	/**
	 * Unmoved copies; every frame starts from them, so displacements never accumulate.
	 */
	PgPointSet[]				m_geomListOriginal;	// original geometries
	/**
	 * Fixed at construction; later edits of the geometries do not move them.
	 */
	PdVector[]					m_center;	//centers of gravity of the polytopes
	PdVector					m_center0;	//center of the explosion
	PsAnimation					m_anim;
	int							m_numGeom;
/////////////////////////////////////////////////////////////////
// STATIC METHODS

	/**
	 * Brings up the explode dialog.
	 * @param geoms geometries to explode.
	 * @param center center of the explosion.
	 */
	public static PsDialog getDialog(PgPointSet[] geoms, PdVector center) {
		PnExplodePolytope exp = new PnExplodePolytope(geoms, center);
    	PsDialog diag = exp.getAnimation().getAnimationPanel();
		diag.setParent(exp);
		diag.setVisible(true);
		return	diag;
	}

	public static void getDialog(PgPointSet geom) {
		//get the other geometries and put them into a polytope
		Enumeration displays = ((PgGeometry)geom).getDisplays();
		// geom must be shown in a display, and only the first display is searched.
		PvDisplay disp = (PvDisplay)displays.nextElement();
		PgGeometryIf[] geoms = disp.getGeometries();
		int size = geoms.length;
		int numgeom = 0;
		// Two passes: count the 3D point sets, then fill an array of exactly that size.
		for(int i=0;i<size;i++){
			if(geoms[i] instanceof PgPointSet && ((PgPointSet)geoms[i]).getDimOfVertices()==3)
				numgeom++;
		}
		PgPointSet[] list = new PgPointSet[numgeom];
		numgeom=0;
		for(int i=0;i<size;i++){
			if(geoms[i] instanceof PgPointSet && ((PgPointSet)geoms[i]).getDimOfVertices()==3){
				list[numgeom]=(PgPointSet)geoms[i];
				numgeom++;
			}
		}
		//center of whole explosion
		PdVector center = ((PgGeometry)geom).getCenter();
		
		PnExplodePolytope exp = new PnExplodePolytope(list,center);
		PnExplode_Dialog diag = new PnExplode_Dialog(exp.getName());
		// Replaces the center given to the constructor. The dialog gets the same vector, so
		// editing it there moves the explosion center directly.
		exp.setCenter(PdVector.copyNew(geom.getCenterOfGravity()));
		diag.setCenter(exp.getCenter());
		diag.setAnimPanel((PsAnimation_IP) ((PsObject)exp.getAnimation()).getInfoPanel());
		//explode polytope
		diag.explodePolytope(true);
		// init() reads the polytope flag and the center, so both are set before it.
		diag.init();
		diag.setExpPolytope(exp);
		diag.setVisible(true);
		
	}
/////////////////////////////////////////////////////////////////
// CONSTRUCTORS

	/**
	 * Constructs PnExplodePolytope object.
	 * @param geoms geometries to explode
	 * @param center center of the explosion
	 */
	public PnExplodePolytope(PgPointSet[] geoms, PdVector center )
	{
		// With no geometries every field stays null, no animation is created and hasAnimation()
		// returns false.
		if(geoms.length<1)
			return;
		m_numGeom = geoms.length;
		m_center0 = center;
		//keep copies of the original geometries
		m_geomList = geoms;
		m_geomListOriginal = new PgPointSet[m_numGeom];
		m_center = new PdVector[m_numGeom];
		for(int i=0;i<m_numGeom;i++){
			m_geomListOriginal[i] = new PgPointSet(m_geomList[i].getDimOfVertices());
			m_geomListOriginal[i].copy(m_geomList[i]);
			m_center[i]=new PdVector();
			m_center[i] = PdVector.copyNew(m_geomList[i].getCenterOfGravity());
		}

		//  Create an animation
		m_anim = new PsAnimation();
		m_anim.setName(getName());
		m_anim.addTimeListener(this);
	}
/////////////////////////////////////////////////////////////////
// PUBLIC METHODS
	
	public boolean setTime(PsTimeEvent e) {
		// Fraction of the full offset. At t=25, a polytope with center (2,0,0) and the explosion
		// center at the origin is shifted by (1,0,0). At t=50 every center lies twice as far from
		// the explosion center.
		double r = e.getTime()/50.;
		//switch paint tag off for displays of geometries of this polytope
		Enumeration displays = ((PgGeometry)m_geomList[0]).getDisplays();
		while(displays.hasMoreElements())
			((PvDisplay)displays.nextElement()).setPaintTag(1,false);
		
		for(int i=0;i<m_numGeom;i++){
			
			// m_center0 is the center given to the constructor or later through setCenter.
			PdVector zeroT = PdVector.subNew(m_center[i],m_center0); 
			zeroT.multScalar(r);
			m_geomList[i].copy(m_geomListOriginal[i]);
			m_geomList[i].translate(zeroT);
			m_geomList[i].update(null);
		}
		//switch paint tag on again for displays of geometries of this polytope
		displays = ((PgGeometry) m_geomList[0]).getDisplays();
		while(displays.hasMoreElements())
			((PvDisplay)displays.nextElement()).setPaintTag(1,true);
			
		return true;
	}
	public void setCenter(PdVector center){
		m_center0 = center;
	}
	public PdVector getCenter(){
		return m_center0;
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
	/**
	 * Update method.
	 * @param caller object invoking update.
	 */
	
	public boolean update(Object caller){
	// Matches the exact class PsDialog only, not subclasses such as PnExplode_Dialog.
	if (caller.getClass() == PsDialog.class) {
			m_anim.stop();
			// Restores all geometries to their original positions, then detaches this listener so
			// later animation steps are ignored.
			setTime(new PsTimeEvent(0.0));
			m_anim.removeTimeListener(this);
			return true;
		}
		return true;
	}
	
	public String getName() {
		return PsConfig.getMessage("EXPLODE_POLYTOPE");
	}

	/**
	 * Returns "true" if PnExplodePolytope has an animation.
	 * @return true if an animation exists
	 */
	public boolean hasAnimation() {
		if (m_anim != null)
			return true;
		return false;
	}
/////////////////////////////////////////////////////////////////


}

//=============================================================================
