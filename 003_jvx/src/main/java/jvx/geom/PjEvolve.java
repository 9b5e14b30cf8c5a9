package jvx.geom;

import java.awt.Component;

import jv.anim.PsAnimation;
import jv.anim.PsTimeEvent;
import jv.geom.PgPointSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.vecmath.PdVector;

/** Example demonstrating a create, update, and compute algorithm.
  * Project for PgPointSet geometries which evolves these geometries
  * via simple local geometric procedures. <br>
  * If only creation is desired, then start does not need to be
  * implemented: simply implement an algorithm to create the geometry(s) in
  * the default constructor of the project (or initialize). <br>
  * If the project should execute repeatedly, then start, stop, and setTime
  * should be implemented. 
  */
public class PjEvolve extends    PjProject 
{
	/** geometry to work on. */
	protected PgPointSet	m_geom;

	/** Direction of the evolution.
	  * 0: along the vertex normal,
	  * 1: along the vertex vector,
	  * 2: along the mean curvature in this point.
	  * 3: along the gauss curvature in this point.
	  */
	protected int			m_direction;

    /** Factor to indicate direction and length of the update step. */
	protected PuDouble		m_offsetFactor= new PuDouble
							(PsConfig.getMessage("OffsetFactor"), this);

	/** Internal storage of original vertices. */
	protected PdVector[]	m_vertexSave;

	/** If this flag is set the sender updates its geometries on the
	parent. */
	protected boolean		m_bUpdateSender;

/**
 * Set the direction of performed evolution.
 * @param direction evolution direction, one of 
 * <br>0: along the vertex normal,
 * <br>1: along the vertex vector,
 * <br>2: along the mean curvature in this point,
 * <br>3: along the gause curvature in this point.
 */
public int setDirection(int direction)
{
	// Values outside 0..3 leave the current direction unchanged and return -1 instead of throwing,
	// so callers must check the result.
	if (direction >= 0 && direction <= 3) {
		m_direction= direction;
		return m_direction;
	} else {
		PsDebug.warning("void direction = "+direction);
		return -1;
	}
}

/** execute evolution step.
  * Vertices of the point set are updated depending on the
  * selected direction by a distance depending on
  * 'm_offsetFactor'.
  * In order to be able to perform repeated evolution, each evolution
  * step starts by resetting the geometry with its original vertex
  * positions stored in 'm_vertexSave'. 
  */
public void evolve()
{
	if (m_geom == null) {
		PsDebug.warning("missing geometry.");
		return;
	}

	// Every step starts from the saved vertices, so the offset is absolute rather than added onto
	// the previous step; without this, repeated time events would pile up.
	restoreGeometry();
    
	double	offset= m_offsetFactor.getValue();
    
    // Cases 2 and 3 call the same parallel evolution as case 0, and any other value moves nothing
    // but still triggers the geometry update below.
    switch (m_direction) {
	case 0 :	// perform update of parallel surface.
		PwEvolve.evolveParallel(m_geom,offset);
		break;
	case 1	:
		PwEvolve.evolveVectorField(m_geom,offset);
		break;
	case 2	:
		PwEvolve.evolveParallel(m_geom,offset);
		break;
	case 3	:
		PwEvolve.evolveParallel(m_geom,offset);
		break;
	default	: // do nothing.
	}
	// The geometry is updated even when restoreGeometry reported missing or short saved data;
	// update(this) keeps its echo from reinitializing the project and resetting the offset.
	update(this);
}

/** stop animation in every case.
  */
public void stop()
{
	// The animation panel is hidden and the animation dropped, so the next start builds a fresh
	// one from the current offset bounds.
	if (m_anim != null) {
		if (m_anim.hasAnimationPanel()) {
			Component anim= (Component)m_anim.getAnimationPanel();
			anim.setVisible(false);
		}
		m_anim.stop();
		m_anim= null;
	}
	super.stop();
}

/** Constructor. 
  */
public PjEvolve()
{
	super("Evolve");
	// Only an exact PjEvolve calls init here; a subclass is expected to call it itself once its
	// own fields exist.
	if (getClass() == PjEvolve.class) init();
}

/** Check for new time event and update geometry.
  */
public boolean setTime(PsTimeEvent event) 
{
	// The animation time is used directly as the offset factor, so its interval mirrors the
	// factor's bounds set in start.
	m_offsetFactor.setValue(event.getTime());
	evolve();
	return true;
}

/** update action at this class in order to react to 
  * changes in the vertices of the geometry.
  * If m_geom sends an update, then the project is initialized again.
  */
public boolean update(Object event)
{
	if (event == m_geom) {				// check if geom changed.
		// While this project is pushing its own update, the echo from the geometry must not
		// reinitialize the project; the flag set below suppresses that.
		if (!m_bUpdateSender) init();	// geom does not belong to us
		return true;					// event handled.
	} else if (event == this) {			// Sent by this project, notify geom.
		// geometry has been reset.
		m_bUpdateSender= true;			// geom belongs to us
		// Assumes a geometry has been set; with m_geom null this dereference fails.
		m_geom.update(m_geom);			// update geometry
		super.update(this);				// update inherited, too.
		// The flag is cleared only on normal return, so an exception in the updates would leave
		// later geometry events ignored.
		m_bUpdateSender= false;
		return true;					// event handled.
	} else if (event == m_offsetFactor) {// update factor from interactive panel.
        if (m_anim != null) { // Check if animation active.
			// Keeps a running animation in step with new bounds and the current value from the
			// panel.
			m_anim.setTimeInterval(m_offsetFactor.getMin(),
				m_offsetFactor.getMax(), m_offsetFactor.getLineIncr(),
				m_offsetFactor.getPageIncr());
			m_anim.setTime(m_offsetFactor.getValue()); // set new current
											// value
        }
		evolve();						// evolve surface.
		return super.update(null);		// force also inherited.
	} else return super.update(event);	// handle not from here, maybe insp.
}

/** Get geometry.
* @return geometry.
*/
public PgGeometryIf getGeometry()
{
	return m_geom; 
}

/** Set vertices of geometry.
  * @param geom geometry to be updated.
  * @return new geometry to be used.
  */
public PgPointSet setGeometry(PgPointSet geom)
{
	// The project holds exactly one geometry; any earlier ones are removed first.
	super.removeGeometries();
	super.addGeometry(geom);

	// Store again all vertex positions.
	PdVector vertices[]= geom.getVertices();
	int		nv= geom.getNumVertices();
	// Saved copies are sized to the current vertex count and dimension, so restoreGeometry later
	// resets to the positions at this call.
	m_vertexSave= PdVector.realloc(m_vertexSave,nv,geom.getDimOfVertices());
	PdVector.copy(m_vertexSave, 0, vertices, 0, nv);
    m_geom		= geom;
	return m_geom;
}

/** Start project as animation.
  */
public void start()
{
	// An existing animation is reused; its interval is set only on creation and later follows the
	// factor through update.
	if (m_anim == null) {
		m_anim= new PsAnimation();
		((PsObject)m_anim).setName(PsConfig.getMessage("AnimatedEvolution"));
		m_anim.setTimeInterval(m_offsetFactor.getMin(), m_offsetFactor.getMax(),
			m_offsetFactor.getLineIncr(), m_offsetFactor.getPageIncr());
		m_anim.setTime(m_offsetFactor.getValue());
		m_anim.addTimeListener(this);
	}
	m_anim.start();
}

/** initialize animation parameter to default values.
  * A geometry PgPointSet has to be set by setGeometry.
*/
public void init()
{
	m_direction		= 0;
	// Offset range is -5 to 5 with line step 0.1 and page step 0.5; default 0 means no
	// displacement.
	m_offsetFactor.setDefBounds(-5., 5., 0.1, .5);
	m_offsetFactor.setDefValue(0.);
	m_offsetFactor.init();
	// The flag is reset so geometry updates again count as foreign until this project sends one
	// itself.
	m_bUpdateSender	= false;
	/* explicitly call superclass init here to notify observers of this class,
	 * i.e. the geometries.
	 */
	super.init();
}

/** Reset original vertex position.
* Reset all vertices to their saved position from the last call of setGeometry.
* @return true if resetting the geometry was successul, i.e. internal geometries
* contained all needed information and were up to date.
*/
public boolean restoreGeometry()
{
	// Restore vertices from saved position data.
	if (m_geom != null && m_vertexSave != null) {
		int nv= m_geom.getNumVertices();
		// A geometry that grew after setGeometry cannot be restored from the shorter saved array.
		if (nv > m_vertexSave.length) {
			PsDebug.warning("saved vertex array too short.");
			return false;
		}
		// Passes the saved array itself, not a copy.
		m_geom.setVertices(m_vertexSave);
		return true;
	} else {
		PsDebug.warning("missing vertex data to reset geometry.");
		return false;
	}
}

// - inquiring properties ---------------

public int getDirection()
{
	return m_direction;
}

}
