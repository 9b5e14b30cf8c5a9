package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgVertexStar;
import jvx.geom.PwBary;

/** Runge-Kutta solver for the geodesic curves on a mesh.
 */
public class PnGeodesicRK extends PsObject{

	/** Originating surface of geodesic.
	 */
	protected PgElementSet m_geom;

	/** Do just one first order step.
	 */
	protected boolean m_fast=false;
	
	/** Recalculate tag for geometry.
	 */
	private boolean	m_recalc=false;

	/** Evaluations at the end points of the intermediate steps.
	 */
	private PdBaryDir[] yorig=new PdBaryDir[3];
	/** Evaluations of geodesic iteration on other elements.
	 */
	private PdBaryDir[] y=new PdBaryDir[4];

	/** Geodesic curve on mesh.
	 */
	private PgPolygonOnElementSet m_geod;
	/** Geodesic next step curve on mesh.
	 */
	private PgPolygonOnElementSet m_geod2;

	/** Next start position of geodesic curve on mesh.
	 */
	private PdBary     m_pos;
	/** Next start element of geodesic curve.
	 */
	private int        m_elem;
	/** Output polygon containing all steps.
	 */
	protected	PgPolygonOnElementSet	m_outpoly;

	/** Direction.
	 */
	private PdBaryDir	m_dir;
	/** Step length.
	 */
	private double		m_h;

	/** Last returned step length.
	 */
	protected double	m_lastLength=0.0;

	////////////////////////////////////////////////////////
	// Methods
	////////////////////////////////////////////////////////

	/** Constructor for PnGeodesicRK.
	 * @param geom: geometry on which to construct the geodesics.
	 */
	public	PnGeodesicRK(PgElementSet geom) {
		// Geodesic buffers are built here, so setGeometry must run before any step; a later call
		// replaces both buffers.
		setGeometry(geom);
		// Four slope slots y[0..3] feed the weights 1,2,2,1 of the final blend; only three
		// endpoint evaluations are kept in yorig.
		for (int i=0; i<4; i++) {
			y[i]=new PdBaryDir(3);
		}
		for (int i=0; i<3; i++) {
			yorig[i]=new PdBaryDir(3);
		}
	}

	/** Set quality level of Runge Kutta:
	 * true: fourth order.
	 * false: first order.
	 */
	public	void		setFourthOrder(boolean on) {
		// Both setters write the same flag with opposite sense, so the last call wins.
		m_fast=!on;
	}

	/** Set quality level of Runge Kutta:
	 * true: first order.
	 * false: fourth order.
	 */
	public	void		setFirstOrder(boolean on) {
		m_fast=on;
	}

	/** Get polygon of the last step.
	 * @return:	geodesic polygon of the last step computed by nextStep.
	 */
	public	PgPolygonOnElementSet	 	getStepPolygon() {
		return m_geod2;
	}

	/** Get Runge Kutta step length for solve interval.
	 * @return:	last returned step length if nextStep has been called, 0.0 otherwise.
	 */
	public	double	getStepLength() {
	return m_lastLength;
	}

	/** Prepare solving the geodesic curve.
	 * @param elem: start element of geodesic curve.
	 */
	public	boolean		prepareSolve(PgPolygonOnElementSet outPoly, int elem, PdBary pos, double h) {
		if (outPoly==null) {
			PsDebug.warning("Missing output polygon.");
			return false;
		} else if (pos==null) {
			PsDebug.warning("Missing initial coordinates.");
			return false;
		} else if (m_geom==null) {
			PsDebug.warning("Missing geometry.");
			return false;
		} else if (elem<0 || elem>=m_geom.getNumElements()) {
			PsDebug.warning("Invalid initial element.");
			return false;
		}
		m_elem	= elem;
		// The start position is copied, so later moves of m_pos leave the caller's pos untouched.
		m_pos = new PdBary(3);
		m_pos.copy(pos);
		m_outpoly=outPoly;
		// The output starts with just the start point; each step drops its last vertex before
		// appending, so this point is shared with the first step.
		m_outpoly.setNumVertices(1);
		m_outpoly.setVertex(0,m_elem,m_pos);

		// Resetting the step polygon here means getStepPolygon returns an empty polygon until
		// nextStep succeeds.
		m_geod2.setNumVertices(0);
		m_dir=new PdBaryDir(3);
		m_h=h;
		return true;
	}

	/** Solve geodesic from position pos.
	 * @param pos: initial coordinates of geodesic curve in start element.
	 */
	public	void		solve(PgPolygonOnElementSet outPoly, int elem, PdBary pos, double h, int numSteps) {
		if (!prepareSolve(outPoly,elem,pos,h)) {
			return;
		}
		// Stops early on the first failed step, so the output may hold fewer than numSteps steps.
		for (int i=0; i<numSteps; i++) {
			if (!nextStep()) {
				break;
			}
		}

	}

	public	boolean	nextStep() {
		m_geod2.setNumVertices(1);
		m_geod2.setVertex(0,m_elem,m_pos);
		// On a vertex, the position is snapped to an exact corner so later direction tests see
		// clean 1, 0, 0 coordinates.
		int com=PwBary.liesOnVertex(m_pos);
		if (com!=-1) {
			m_pos.m_data[com]=1.0;
			m_pos.m_data[(com+1)%3]=0.0;
			m_pos.m_data[(com+2)%3]=0.0;
			eval(m_elem,m_pos,m_dir);
			// A direction pointing out of the current element cannot be integrated there, so the
			// vertex star is searched for an element it points into.
			if (!PwBary.showsIntoElement(m_dir,com)) {
				// Detect direction that is not backwards!!!.
				PgVertexStar vStar=new PgVertexStar();
				vStar.makeVertexStar( m_geom,	m_geom.getElement(m_elem).m_data[com],  m_elem );
				int ind=-1;
				final int size=vStar.getSize();
				final PiVector stElem=vStar.getElement();
				final PiVector stVInd=vStar.getVertexLocInd();
				boolean showsInto=false;
				// Each star element is tried in order, with the corner rewritten to that element's
				// local vertex index; m_elem and m_pos are left at the last one tried.
				do {
					ind+=1;
					m_pos.m_data[stVInd.m_data[ind]]=1.0;
					m_pos.m_data[(stVInd.m_data[ind]+1)%3]=0.0;
					m_pos.m_data[(stVInd.m_data[ind]+2)%3]=0.0;
					m_elem=stElem.m_data[ind];
					eval(m_elem,m_pos,m_dir);
					showsInto=PwBary.showsIntoElement(m_dir,stVInd.m_data[ind]);
				} while (ind<size-1 && !showsInto);
				// No star element takes the direction, so the curve ends at this vertex.
				if (ind==size-1 && !showsInto) {
					return false;
				}
			}
		}
		int newElement=rungeKutta(m_elem,m_pos,m_dir,m_h);

		if (newElement<0) {
			m_lastLength=0.0;
			return false;
		}
		// Drops the current end vertex because the step polygon repeats it as its first vertex.
		m_outpoly.setNumVertices(m_outpoly.getNumVertices()-1);
		m_geod2.setNumVertices(0);
		m_geod2.exp(newElement,m_pos,m_dir,m_h);
		m_outpoly.addPolygon(m_geod2);
		int newInd=m_geod2.getNumVertices()-1;
		// The next step starts where this one ended, possibly in another element.
		m_pos=m_geod2.getBary(newInd);
		m_elem=m_geod2.getElemInd(newInd);
		return true;
	}

	/** Set surface to be used as geometry.
	 */
	public	void		setGeometry( PgElementSet geom ) {
		m_geom=geom;
		// Forces the next norm evaluation to rebuild cached geometry for the new surface.
		m_recalc=true;
		m_geod=new PgPolygonOnElementSet(m_geom);
		m_geod2=new PgPolygonOnElementSet(m_geom);
	}

	/** Implements evaluation of first fundamental form operator A(u,v)=(a^i_j(u) v^i).
	 * In the geodesic equation u is direction along the curve, v is second direction to be found.
	 * This method must be overwritten to solve for a specialized metric
	 * that is different from the standard metric on the mesh. The standard metric
	 * is simply <v,w>= v_i*w_j for both unit vectors.
	 * @param pos: position on mesh at which the operator gets evaluated.
	 * @param aupv: operator actually defined as A:v^i -> (a^i_j(u) v^i). Output
	 */
	public	void		eval(int elem, PdBary pos, PdBaryDir aupv) {
	}

	/** Celebrated Runge Kutta method.
	 */
	protected int rungeKutta(int elem, PdBary pos, PdBaryDir dir, double h) {
		eval(elem,pos,y[0]);
		int com=PwBary.liesOnVertex(pos);
		final int originalVertex=com;
		if (!(com==-1) && !PwBary.showsIntoElement(y[0],com)) {
			PsDebug.warning("Direction must show into the element.");
			PsDebug.warning(y[0].toString()+"\n"+pos.toString());
			return -1;
		}
		double nv=PwBary.norm(m_geom,elem,y[0],m_recalc);
		m_recalc=false;
		final double ny0=nv;
		// A vanishing initial slope cannot be integrated or later rescaled, so the step fails.
		if (ny0<1e-10) {
			return -1;
		}
		double 	t;
		int newElement=elem;
		if (m_fast) {	// First order.
			dir.copy(y[0]);
		} else {// Fourth order.
			for (int j=0; j<3; j++) {
				dir.m_data[j]=y[0].m_data[j];
			}
			PdBary	newPos=new PdBary(3);
			for (int j=0; j<3; j++) {
				newPos.m_data[j]=pos.m_data[j];
			}
			newElement=elem;
			// Stages i=1 and 2 probe half a step, stage 3 a full step; each probe starts from
			// where the previous one ended, following the current dir.
			for (int i=1; i<4; i++) {
				if (nv<1e-10) {
					for (int j=0; j<3; j++) {
						y[i].m_data[j]=0.0;
					}
				} else if (i==3) {
					t=h;
					PdBaryDir newDir=m_geod.exp(newElement,newPos,dir,t);
					if (newDir==null) {
						PsDebug.warning("Geodesic not valid.");
						dir.copy(y[0]);
						return -1;
					}
					int numVertex=m_geod.getNumVertices();
					if (numVertex<2) {
						dir.copy(y[0]);
						return -1;
					}
					int lastInd=numVertex-1;
					PdBary ending=m_geod.getBary(lastInd);
					int ending_elem=m_geod.getElemInd(lastInd);

		 			// The slope is read at the probe end and, if that lies in another element or
		 			// the start is on a vertex, turned back by the angle between the transported
		 			// direction and that slope.
		 			eval(ending_elem,ending,yorig[i-1]);
					double nv2=PwBary.norm(m_geom,ending_elem,yorig[i-1],false);
					double turningAngle=0.0;
					if ((!(ending_elem==elem) || !(com==-1)) && nv2>=1e-10) {
						turningAngle=PwBary.getOrientedAngle(m_geom,ending_elem,newDir,yorig[i-1],false);
					}
					if (!(ending_elem==elem)) {
						// In another element the previous slope is rotated in the start element
						// and rescaled from length nv to nv2, so slopes from all stages share one
						// frame.
						PwBary.rotateInElement(m_geom,elem,y[i-1],turningAngle,y[i],false);
						if (nv<1e-10) {
							y[i].multScalar(0.0);
						} else {
							y[i].multScalar(1.0/nv);
							y[i].multScalar(nv2);
							nv=nv2;
						}
					} else {
						if (nv<1e-10) {
							y[i].multScalar(0.0);
						} else {
							y[i].copy(yorig[i-1]);
							nv=nv2;
						}
					}
					// On a vertex the probe rotates around it instead of copying the slope, which
					// can change newElement and leave the vertex.
					if (!(com==-1)) {
						newElement=PwBary.rotateAtVertex(m_geom,newElement,com,
											dir,dir,newPos,turningAngle);
						com=PwBary.liesOnVertex(newPos);
					} else {
						dir.copy(y[i]);
					}
				} else {
					t=h/2.0;
					PdBaryDir newDir=m_geod.exp(newElement,newPos,dir,t);
					if (newDir==null) {
						PsDebug.warning("Geodesic not valid.");
						dir.copy(y[0]);
						return -1;
					}
					int numVertex=m_geod.getNumVertices();
					if (numVertex<2) {
						dir.copy(y[0]);
						return -1;
					}
					int lastInd=numVertex-1;
					PdBary ending=m_geod.getBary(lastInd);
					int ending_elem=m_geod.getElemInd(lastInd);

		 			eval(ending_elem,ending,yorig[i-1]);
					double nv2=PwBary.norm(m_geom,ending_elem,yorig[i-1],false);
					double turningAngle=0.0;

					if ((!(ending_elem==elem) || !(com==-1)) && nv2>=1e-10) {
						turningAngle=PwBary.getOrientedAngle(m_geom,ending_elem, newDir,yorig[i-1],false);
					}
					if (!(ending_elem==elem)) {
						PwBary.rotateInElement(m_geom,elem,y[i-1],turningAngle,y[i],false);
						if (nv<1e-10) {
							y[i].multScalar(0.0);
						} else {
							y[i].multScalar(1.0/nv);
							y[i].multScalar(nv2);
							nv=nv2;
						}
					} else {
						if (nv<1e-10) {
							y[i].multScalar(0.0);
						} else {
							y[i].copy(yorig[i-1]);
							nv=nv2;
						}
					}

					if (!(com==-1)) {
						newElement=PwBary.rotateAtVertex(m_geom,newElement,
											com, dir, dir, newPos, turningAngle);
						com=PwBary.liesOnVertex(newPos);

					} else {
						dir.copy(y[i]);
					}
				}
				
			}
			// Classic fourth-order blend: (y0 + 2y1 + 2y2 + y3)/6.
			for (int j=0; j<3; j++) {
				dir.m_data[j]=(1.0/6.0)*(y[0].m_data[j]+2*y[1].m_data[j]+2*y[2].m_data[j]+y[3].m_data[j]);
			}
		}
		final double endLength=PwBary.norm(m_geom,elem,dir,false);
		if (endLength<1e-10) {
			return -1;
		}
		// Returned length is the slope norm times h; with norm 0.5 and h 0.2 that gives 0.1.
		m_lastLength=endLength*m_h;
		// The probes may have rotated away from the start element, so at a vertex the averaged
		// direction is turned back there and scaled from ny0 to endLength.
		if (!m_fast && !(originalVertex==-1)) {	// In fourth order rotate back to original vertex.
				final double turningAngle=PwBary.getOrientedAngle(m_geom,elem,y[0],dir,false);
				newElement=PwBary.rotateAtVertex(m_geom,elem,originalVertex,
												y[0], dir, pos, turningAngle);
				dir.multScalar(endLength/ny0);
			}
		return newElement;
	}
}
