/*
 * Computes and displays a path on a triangulated PgElementSet between two picked points, in one of
 * two modes. In shortest mode, getShortest finds an element strip by breadth-first search with
 * getConnectingStrip. It unfolds the strip into the plane and takes the polygon that bends only at
 * boundary vertices (getShortestInStrip with nextVertexOfShortestInStrip). It reroutes the strip
 * around any vertex where the path is not locally shortest, then traces the result back onto the
 * surface. In straightest mode, a line of a given length and angle is shot from the start point.
 * update, pickInitial and the mode setters all funnel into showWay, which writes the result into
 * m_poly and feeds the computed length, angle or end point back into the sliders.
 */
package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.thirdParty.acmeGui.ErrorBox;

/**
* PwGeodesic allows to compute the geodesic between two points of an PgElementSet.
*/
public class PwGeodesic extends PsObject implements PvPickListenerIf {
   /**
    * Triangulated geometry on which to work.
    */
   protected PgElementSet      m_geom       = null;
   /**
    * Display which is listening to this object.
    */
   protected PvDisplayIf       m_disp       = null;

	/**
	 * Index of the element containing the start point; update keeps its bounds at 0 to
	 * numElements-1.
	 */
	protected PuInteger         m_startElem;

   /**
    * Index of the end element; an input in shortest mode, but in straightest mode showWay
    * overwrites it with the element where the traced line ends.
    */
   protected PuInteger         m_endElem;

   /**
    * In straightest mode, the length of the traced line; after each successful computation showWay
    * overwrites it with the length of m_poly.
    */
   protected PuDouble          m_len;

   /**
    * Angle in degrees of the initial direction, measured in the start element from the edge
    * running from its local vertex 0 to local vertex 1; input in straightest mode, output in
    * shortest mode.
    */
   protected PuDouble          m_angle;
   /**
    * Barycentric coordinates of start point.
    */
	protected PdBary            m_startbary  = new PdBary(1.0/3.0,1.0/3.0,1.0/3.0);
   /**
    * Barycentric coordinates of end point.
    */
	protected PdBary            m_endbary    = new PdBary(1.0/3.0,1.0/3.0,1.0/3.0);
   /**
    * Polygon representing the shortest way.
    */
   protected PgPolygon         m_poly       = null;

   /**
    * When true a pick sets the start point, otherwise the end point.
    */
   protected boolean           m_pickFirst  = true;
   /**
   * Flag whether currently a geometry is selected.
   */
	protected boolean           m_pick       = false;
  // The following are used as temp information.
	private PdVector            m_edge       = new PdVector(3);
	private PdVector            m_dir        = new PdVector(3);

   /**
    * Values of m_method selecting which branch showWay takes.
    */
   private static final int SHORTEST = 0, STRAIGHTEST = 1;
	protected int m_method = SHORTEST;

	public void markVertices(PvPickEvent e)
	{
	}

	public void close()
	{
		// Detaches from the geometry's update listeners so later geometry changes no longer
		// trigger showWay.
		if(m_geom!=null)
		{
			((PsObject)m_geom).removeUpdateListener(this);
		}
		// Pick listener and polygon are only unregistered when both a display and a polygon exist.
		if(m_disp!=null && m_poly!=null)
		{
         m_disp.removePickListener(this);
         m_disp.removeGeometry(m_poly);
         m_disp.update(null);
		}
	}

	public void setDisplay(PvDisplayIf disp)
	{
		// A null display is ignored and the previous display, if any, is kept.
		if(disp==null)
			return;

		m_disp=disp;
      m_disp.addPickListener(this);
		m_disp.addGeometry(m_poly);
	}

	protected void setPickFirst()
	{
		m_pickFirst=true;
	}

	protected void setMethodShortest()
	{
		m_method = SHORTEST;
      // In shortest mode length and angle are results, not inputs, so their sliders are disabled
      // and the end element becomes editable.
      m_len.setEnabled(false);
      m_angle.setEnabled(false);
      m_endElem.setEnabled(true);
		// The info panel may not exist yet, so the checkbox for picking the end point is only
		// enabled when it does.
		PwGeodesic_IP info = (PwGeodesic_IP)getInfoPanel();
		if(info!=null)
			info.m_cLast.setEnabled(true);

      showWay(m_startElem.getValue(),m_startbary,
			m_endElem.getValue(),m_endbary);
	}

	/**
	* No arg constructor.
	*/
	public PwGeodesic()
	{
		super();

      m_startElem=new PuInteger("From Element",this);
      m_endElem=new PuInteger("To Element",this);
      m_len = new PuDouble("Length",this);
      m_angle = new PuDouble("Angle (degree)",this);

      m_poly=new PgPolygon(3);
      m_poly.setName("Shortest Geodesic");

      // init runs here only for this exact class; a subclass is skipped so it can call init after
      // its own constructor has set up its state.
      if (this.getClass()==PwGeodesic.class)
        init();
	}

   /**
	* Creates a new polygon, adds it to the display and reinitializes.
	*/
   protected void fixpolygon()
   {
      // The old polygon object is replaced, so m_poly must be added to the display again before
      // init recomputes.
      m_poly=new PgPolygon(3);
      m_poly.setName("Shortest Geodesic");
      if (m_disp!=null)
        m_disp.addGeometry(m_poly);
      init();
   }

	protected void showWay(int startElem,PdBary startBary,int endElem,PdBary endBary)
	{
      // Without a geometry there is nothing to compute; this makes the showWay call from init
      // harmless.
      if (m_geom==null)
        return;

      PgPolygonOnElementSet pf = null;
      if (m_method == SHORTEST)
        pf = getShortest(m_geom,startBary,startElem,endBary,endElem);
      else {
        pf = new PgPolygonOnElementSet(m_geom);
        // The barycentric difference (-1,1,0) points along the edge from local vertex 0 to vertex
        // 1, so m_angle is measured from that edge; degrees are converted to radians, for example
        // 90 becomes PI/2.
        PdBaryDir dir = new PdBaryDir(-1,1,0);
        PwBary.rotateInElement(m_geom, startElem, dir, m_angle.getValue()/180*Math.PI, dir, false);
        // Normalizing to unit surface length makes exp trace exactly m_len.
        dir.multScalar(1.0/PwBary.norm(m_geom, startElem, dir, false));
        pf.exp(startElem, startBary, dir, m_len.getValue());
      }

      if (pf != null)
      {
        pf.getPolygon(m_poly);
        m_poly.setVisible(true);
        m_poly.update(null);
        // Shortest mode thus reports its path length through the same slider that straightest mode
        // uses as input.
        m_len.setValue(m_poly.getLength());

        if (m_method == SHORTEST)
        {
    		  // First segment direction of the path, compared with edge 0 to 1 of the start
    		  // element so the reported angle matches the convention straightest mode uses.
    		  m_dir.copy(m_poly.getVertex(1));
          m_dir.sub(m_poly.getVertex(0));

          PiVector elemInd = m_geom.getElement(startElem);
          m_edge.copy(m_geom.getVertex(elemInd.getEntry(1)));
          m_edge.sub(m_geom.getVertex(elemInd.getEntry(0)));
          double angle = PdVector.angle(m_dir,m_edge);

          PdVector normal = m_geom.getElementNormal(startElem);
          PdVector cross = PdVector.crossNew(m_edge, m_dir);
          // PdVector.angle is unsigned, so the sign comes from whether edge x dir points along the
          // element normal; setGeometry builds these normals.
          if (PdVector.dot(normal, cross) < 0.0)
          	angle *= -1;

          m_angle.setValue(angle);
        }
        else
        {
       	  // The end of the traced line becomes the new end point, so switching back to shortest
       	  // mode connects to it.
       	  m_endElem.setValue(pf.getElemInd(pf.getNumVertices()-1));
       	  m_endbary.copy(pf.getBary(pf.getNumVertices()-1));
        }

      }
     	else
      {
        // On failure the old polygon is hidden rather than left showing a stale path.
        m_poly.setVisible(false);
        m_poly.update(null);
   		  ErrorBox ebox = new ErrorBox(PsConfig.getFrame(),"Geodesic computation failed.", "Could not compute a connecting geodesic. Possible reasons: Neighbourhood information (use Method->Apply->Make Neighbour).");
		    ebox.show();
      }
  }

	public boolean update(Object event)
	{
		boolean old;
		// Each known source recomputes the path and then notifies listeners with null instead of
		// the event; anything else is passed on unchanged.
		if(event==m_geom)
		{
			int numElems=m_geom.getNumElements();
			// For a geometry of 10 elements both element sliders range over 0 to 9.
			m_startElem.setBounds(0,numElems-1,1,2);
			m_endElem.setBounds(0,numElems-1,1,2);
			showWay(m_startElem.getValue(),m_startbary,
				m_endElem.getValue(),m_endbary);
         old=super.update(null);
		}
		else if(event==m_startElem)
		{
			showWay(m_startElem.getValue(),m_startbary,
					m_endElem.getValue(),m_endbary);
         old=super.update(null);
		}
		else if(event==m_endElem)
		{
			showWay(m_startElem.getValue(),m_startbary,
					m_endElem.getValue(),m_endbary);
         old=super.update(null);
		}
		else if(event==m_len)
		{
			showWay(m_startElem.getValue(),m_startbary,
					m_endElem.getValue(),m_endbary);
         old=super.update(null);
		}
		else if(event==m_angle)
		{
			showWay(m_startElem.getValue(),m_startbary,
					m_endElem.getValue(),m_endbary);
         old=super.update(null);
		}
		else
		{
         old=super.update(event);
		}
		return old;
	}

	public void dragInitial(PvPickEvent e)
	{
		pickInitial(e);
	}

	/**
	* Returns an element sequence on an element set connecting the start
	* element m1 with the end element m2. Returns null if no connecting strip exists.
	*/
	protected static int[] getConnectingStrip(PgElementSet geom,int m1,int m2)
	{
		// Breadth-first search over element neighbours: L is the queue with head q and tail p, and
		// the search stops as soon as m2 is enqueued.
		int numElems=geom.getNumElements();
		if(m1<0 || m1>=numElems || m2<0 || m2>=numElems)
		{
			PsDebug.warning("Wrong start="+m1+" or end="+m2+" element.");
			return null;
		}
		int[] L=new int[numElems];
		int p=0,q=0;
		// master holds BFS depth plus one, so 0 means unvisited and m1 gets 1; ancestors holds the
		// element from which each entry was reached.
		int[] master=new int[numElems];
		int[] ancestors=new int[numElems];

		L[0]=m1;
		master[m1]=1;
		p++;
		boolean found=false;
		if(m1==m2)
			found=true;
		PiVector[] neighbour=geom.getNeighbours();
		while(!found && q<p)
		{
			int psupp=L[q];
			int supp=master[psupp];
			PiVector actual = neighbour[psupp];
			int s=actual.getSize();
			for(int i=0;i<s;i++)
			{
				int pos=actual.getEntry(i);
				// Negative neighbour entries mark boundary edges and are skipped.
				if(pos>=0 && master[pos]==0)
				{
					master[pos]=supp+1;
					L[p++]=pos;
					ancestors[pos]=psupp;
					if(pos==m2)
					{
						found=true;
						break;
					}
				}
			}
			q++;
		}
		if(found==false)
			return null;
		// The strip length equals master[m2]; for m1=5 reaching m2=9 through 7, master[9]=3 and
		// walking ancestors backwards fills liste as {5,7,9}. If m1==m2 the result is {m1}.
		int supp=master[m2];
		int[] liste=new int[supp];
		int s=m2;
		for(int i=supp-1;i>=0;i--)
		{
			liste[i]=s;
			if(s!=m1)
				s=ancestors[s];
		}
		// If the ancestor chain does not end at m1 the neighbour data is inconsistent and no strip
		// is returned.
		if(liste[0]!=m1)
		{
			PsDebug.warning("Broken neighbourhood information!");
			return null;
		}
		return liste;
	}

	/**
	* Compute the next vertex of the shortest path within two unfolded strip boundaries
	* which are glued at their first entries and given by x and y coordinates in the plane.
	* Returns the index of the vertex, multiplied by -1 if it lies on the second boundary.
	*/
	private static int nextVertexOfShortestInStrip(PdVector xs0,PdVector ys0,PdVector xs1,PdVector ys1)
	{
		// Reference direction from the common origin to the first point of the first boundary; all
		// angles are measured from it.
		PdVector mdir = new PdVector(2);
		mdir.set(xs0.getEntry(1)-xs0.getEntry(0),ys0.getEntry(1)-ys0.getEntry(0));
		mdir.normalize();
		PdVector[] xs = new PdVector[2];
		PdVector[] ys = new PdVector[2];
		xs[0] = xs0;
		xs[1] = xs1;
		ys[0] = ys0;
		ys[1] = ys1;
		int[] sizes = new int[2];
		sizes[0] = xs[0].getSize();
		sizes[1] = xs[1].getSize();
		PdVector[] xsangles = new PdVector[2];
		PdVector[] ysangles = new PdVector[2];
		PdVector v1 = new PdVector(2);
		PdVector v2 = new PdVector(2);
		int i=0;
		// Converts both boundaries to polar coordinates around entry 0: ysangles holds radii and
		// xsangles signed angles in radians, unwrapped so each angle continues from the previous
		// one.
		do
		{
			xsangles[i] = new PdVector(sizes[i]);
			ysangles[i] = new PdVector(sizes[i]);
			int j=1;
			while(j<sizes[i])
			{
				v1.set(xs[i].getEntry(j)-xs[i].getEntry(0),ys[i].getEntry(j)-ys[i].getEntry(0));
				double len = v1.length();
				ysangles[i].setEntry(j,len);
				if (len == 0.)
					xsangles[i].setEntry(j,0.);
				else
				{
					// Rounding can push the cosine slightly outside [-1,1], which would make acos
					// return NaN.
					double aa = (PdVector.dot(v1,mdir))/len;
					if (aa < - 1.)
						aa = - 1.;
					else if (aa > 1.)
						aa = 1.;
					aa = Math.acos(aa);
					// The 2D cross product of mdir and v1 gives the side, turning acos's 0..PI
					// into a signed angle.
					double dett = (mdir.getEntry(0))*(v1.getEntry(1)) - (mdir.getEntry(1))*(v1.getEntry(0));
					if (dett < 0.)
						aa *= -1;
					// The sign of the step j-1 to j against the normal of the previous radius
					// tells whether the boundary turns clockwise or counterclockwise. The angle is
					// shifted by 2PI to lie below or above the previous one accordingly, or to the
					// nearest branch when the step is radial.
					if (j > 1)
					{
						boolean slow = false;
						boolean shigh = false;
						v1.set(xs[i].getEntry(j-1)-xs[i].getEntry(0),ys[i].getEntry(j-1)-ys[i].getEntry(0));
						double nx = -v1.getEntry(1);
						double ny = v1.getEntry(0);
						v2.set(xs[i].getEntry(j)-xs[i].getEntry(j-1),ys[i].getEntry(j)-ys[i].getEntry(j-1));
						dett = (v2.getEntry(0))*nx + (v2.getEntry(1))*ny;
						if (dett < -1e-10)
							slow = true;
						else if (dett > 1e-10)
							shigh = true;
						len = xsangles[i].getEntry(j-1);
						if (slow)
						{
							while (aa > len + 1e-10)
								aa -= 2*Math.PI;
							while (aa+2*Math.PI < len + 1e-10)
								aa += 2*Math.PI;
						}
						else if (shigh)
						{
							while (aa < len - 1e-10)
								aa += 2*Math.PI;
							while (aa-2*Math.PI > len - 1e-10)
								aa -= 2*Math.PI;
						}
						else
						{
							while (Math.abs(aa-2*Math.PI-len) < Math.abs(aa-len))
								aa -= 2*Math.PI;
							while (Math.abs(aa+2*Math.PI-len) < Math.abs(aa-len))
								aa += 2*Math.PI;
						}
					}
					xsangles[i].setEntry(j,aa);
				}
				j++;
			}
			i++;
		} while(i<2);
		// scount is the boundary being scanned and notscount the other; sign flips comparisons so
		// both sides are handled by the same code.
		int pos = 1;
		boolean found = false;
		int scount = 0;
		int notscount = 1;
		int count = 0;
		int supp;
		int sign = 1;
		while (!found)
		{
			// After more than three side switches the search gives up and returns the current pos.
			if (count > 3)
				PsDebug.error("Caught in loop.");
			if (count > 3)
				break;
			// Advances along the scanned boundary while its angle keeps decreasing (for sign=1),
			// stopping at the turning vertex or the last entry.
			do
			{
				if(pos == sizes[scount]-1)
					found = true;
				else
				{
					if(sign*xsangles[scount].getEntry(pos) > sign*xsangles[scount].getEntry(pos+1))
						pos++;
					else
						found = true;
				}
			} while(!found);
			// f1 is the first later vertex of the same boundary that falls back behind the ray at
			// angle alph; f2 is the first vertex of the other boundary that crosses that ray.
			double alph = xsangles[scount].getEntry(pos);
			int f1 = -1;
			supp = pos+1;
			boolean found1 = false;
			while (supp < sizes[scount] && !found1)
			{
				if (sign*xsangles[scount].getEntry(supp) < sign*alph)
					found1 = true;
				else
					supp++;
			}
			if (found1)
				f1 = supp;
			int f2 = -1;
			supp = 1;
			found1 = false;
			do
			{
				if (sign*xsangles[notscount].getEntry(supp) > sign*alph)
					found1 = true;
				else
					supp++;
			} while(supp < sizes[notscount] && !found1);
			if (found1)
				f2 = supp;
			found = false;
			// ql0 is the radius of the candidate vertex; ql1 and ql2 interpolate linearly in angle
			// the radii at which each boundary crosses the ray.
			double aa0 = xsangles[scount].getEntry(pos);
			double ql0 = ysangles[scount].getEntry(pos);
			double ql1 = 0.;
			if (f1 > 0)
			{
				ql1 = (alph-xsangles[scount].getEntry(f1-1))/(xsangles[scount].getEntry(f1)-xsangles[scount].getEntry(f1-1))
					*(ysangles[scount].getEntry(f1)-ysangles[scount].getEntry(f1-1))
					+ ysangles[scount].getEntry(f1-1);
			}
			double ql2 = 0.;
			if (f2 > 0)
			{
				ql2 = (alph-xsangles[notscount].getEntry(f2-1))/(xsangles[notscount].getEntry(f2)-xsangles[notscount].getEntry(f2-1))
					*(ysangles[notscount].getEntry(f2)-ysangles[notscount].getEntry(f2-1))
					+ ysangles[notscount].getEntry(f2-1);
			}
			// With no blocking boundary, or both boundaries at their final point, the candidate is
			// visible and is returned, negated if it lies on the second boundary.
			if((f1<0 && f2<0) || ((f2 == sizes[notscount]-1) && (pos == sizes[scount]-1)))
			{
				pos *= sign;
				found = true;
			}
			else if (f1 >= 0 && (f2 < 0 || ql1 < ql2))
			{
				// The same boundary crosses the ray nearer than the other one, so the search
				// restarts from that crossing vertex.
				pos = f1;
			}
			else if (f2 >= 0 && (ql0 > ql2 || sign*aa0 < sign*xsangles[notscount].getEntry(1)))
			{
				// The other boundary blocks the candidate, so the roles swap and the scan restarts
				// on the other side with flipped sign.
				scount = (scount+1)%2;
				notscount = (notscount+1)%2;
				sign *= -1;
				pos = 1;
				count++;
			}
			else
			{
				pos *= sign;
				found = true;
			}
		}
		return pos;
	}

	public void selectGeometry(PgGeometryIf geometry)
	{
      // Picking is enabled only while the selected geometry is the one this object works on.
      if(geometry==m_geom)
      {
			m_pick=true;
         return;
      }
		m_pick=false;
	}

	public void setGeometry(PgElementSet geom)
	{
		if(geom==null)
		{
			PsDebug.warning("Wrong argument.");
			m_pick=false;
			return;
		}
		// Only triangles are handled, since the unfolding code assumes three vertices per element.
		if(geom.getDimOfElements()!=3)
		{
			PsDebug.warning("Not triangulated.");
			m_pick=false;
			return;
		}
		m_pick=true;

      m_geom=geom;
      // Elements are hidden here and element normals built, as showWay needs them for the angle
      // sign.
      m_geom.showElements(false);

      ((PsObject)m_geom).addUpdateListener(this);
      m_geom.makeElementNormals();
      // Fires the geometry branch of update, which sets the element slider bounds before the
      // values below are assigned.
      update(m_geom); // Causes setting of bounds.
      // The length range is 0 to five diameters with default max/50; for diameter 2 this gives
      // range 0..10 and value 0.2.
      double max=5*m_geom.getDiameter();
      m_len.setBounds(0.,max,max/100.,max/50.);
      m_len.setValue(max/50);
		int numElems=m_geom.getNumElements();
		// Start and end default to one and two thirds of the element count, for example 100 and
		// 200 for 300 elements.
		m_startElem.setValue(numElems/3);
      m_endElem.setValue(2*numElems/3);
	}

	public void dragVertex(PgGeometryIf g, int j, PdVector coord)
	{}

	/**
	* Returns the name.
	*/
	public String getName()
	{
		return "PwGeodesic";
	}

	public void dragDisplay(PvPickEvent e)
	{}

	protected void setPickLast()
	{
		m_pickFirst=false;
	}

	protected void setMethodStraightest()
	{
		m_method = STRAIGHTEST;
      // The end element becomes an output of the traced line, so its slider and the end-pick
      // checkbox are disabled and picking is forced to the start point.
      m_endElem.setEnabled(false);
      m_len.setEnabled(true);
      m_angle.setEnabled(true);
		PwGeodesic_IP info = (PwGeodesic_IP)getInfoPanel();
		if(info!=null)
		{
			info.m_cLast.setEnabled(false);
			info.m_cFirst.setState(true);
		}
		setPickFirst();
      showWay(m_startElem.getValue(),m_startbary,
			m_endElem.getValue(),m_endbary);
	}

	public void unmarkVertices(PvPickEvent e)
	{}

	/**
	* Compute the shortest path inside the strip of elements from barystart in element strip[0]
	* to baryfinal in element strip[strip.length-1] of geometry geom, unfolded into the plane.
	* Returns the two unfolded boundaries of the strip and the path as polygons.
	* If not null, sides receives for each inner corner of the path the boundary it lies on,
	* vertexInds the vertex index of the corner, and dir the initial direction in strip[0].
	*/
	public static PgPolygon[] getShortestInStrip(PgElementSet geom,PdBary barystart,PdBary baryfinal,
		int[] strip,PiVector sides,PiVector vertexInds,PdBaryDir dir)
	{
		if(geom==null || (geom.getDimOfElements()!=3))
		{
			PsDebug.warning("Geometry not triangulated.");
			return null;
		}
		if(strip==null || strip.length==0)
		{
			PsDebug.warning("Not a valid strip.");
			return null;
		}
      if (sides != null)
      {
      	// Output vectors are cleared before any early return, so callers never see stale corners.
      	sides.setSize(0);
 		}
      if (vertexInds != null)
      	vertexInds.setSize(0);
		// strip.length >=1
		PiVector help=null;
		int a=0,b,v,k=0,s,stripels=strip.length;
		// A one-element strip needs no unfolding; getShortest handles it directly.
		if (stripels==1)
			return null;
		boolean found;
		PiVector[] indizes = geom.getElements();
		// v is the local slot of strip[0] whose neighbour is strip[1]; the shared edge has the
		// local vertices (v+1)%3 and (v+2)%3.
		help=geom.getNeighbour(strip[0]);
		v=-1;
		do
		{
			if(help.getEntry(a)==strip[1])
			{
				v=a;
			}
			a++;
		} while(a<3);
		if(v==-1)
		{
			PsDebug.warning("Not a valid strip (not connected).");
			return null;
		}
		a=0;
		PdBaryDir dir1=new PdBaryDir(3);
		PdBaryDir dir2=new PdBaryDir(3);
		PdBary D1 = new PdBary(3);
		PdBary D2 = new PdBary(3);
		PdVector []x_axis = new PdVector[2];
		PdVector []y_axis = new PdVector[2];
		PiVector []couldone = new PiVector[2];
		// Unfolds one side of the strip per pass: a=0 follows vertex (v+2)%3 and a=1 follows
		// (v+1)%3, so the two boundaries start at the two ends of the first shared edge.
		do
		{
			x_axis[a] = new PdVector(3*stripels);
			y_axis[a] = new PdVector(3*stripels);
			couldone[a] = new PiVector(3*stripels);
			int mm1=2,m2=1;
			if(a==1)
			{
				mm1=1;
				m2=2;
			}
			D1.m_data[(v+mm1)%3]=1;
			D1.m_data[v]=0;
			D1.m_data[(v+m2)%3]=0;
			dir1.sub(barystart,D1);
			D2.m_data[(v+mm1)%3]=0;
			D2.m_data[v]=0;
			D2.m_data[(v+m2)%3]=1;
			dir2.sub(D2,D1);
			// alpha is the angle at the boundary vertex between the direction back to the start
			// point and the first edge.
			double alpha=Math.abs(PwBary.getOrientedAngle(geom,strip[0],dir1,dir2,false));
			double leni=PwBary.norm(geom,strip[0],dir1,false);
			double supp_ang=0;
			PdVector dir0;
			// Side 1's first vertex is placed below the x-axis by the angle at the start point
			// between both edge ends, so both sides match the true geometry; side 0's sits on the
			// x-axis.
			if(a==1)
			{
				dir1.multScalar(-1.);
				dir2.sub(D2,barystart);
				supp_ang=-Math.abs(PwBary.getOrientedAngle(geom,strip[0],dir2,dir1,false));
				dir0= new PdVector(new double[] { Math.cos(supp_ang)*leni, Math.sin(supp_ang)*leni } );
			}
			else
			{
				dir0= new PdVector(new double[] { leni, 0 } );
			}
			PdVector dirtemp=new PdVector(2);
			dirtemp.copy(dir0);
			dirtemp.multScalar(-1);
			// Local index of the current boundary vertex within its element.
			int sv=(v+mm1)%3;
			int vertex=indizes[strip[0]].getEntry(sv);
			// Entry 0 of each boundary is the start point at the origin, with vertex index -1.
			x_axis[a].setEntry(0,0);
			y_axis[a].setEntry(0,0);
			couldone[a].setEntry(0,-1);
			x_axis[a].setEntry(1,dir0.getEntry(0));
			y_axis[a].setEntry(1,dir0.getEntry(1));
			couldone[a].setEntry(1,vertex);
			k=2;
			s=0;
			while (s+1<stripels)
			{
				found=true;
				int olds=s;
				// Walks forward through the consecutive strip elements that share the current
				// boundary vertex, summing their angles at it; in the last element the angle is
				// taken toward baryfinal instead of the next edge.
				while (found)
				{
					s++;
					if(s>=stripels)
					{
						found = false;
						break;
					}
					found = false;
					int k1 = 0;
					while (k1 < 3 && !found)
					{
						if (indizes[strip[s]].getEntry(k1) == vertex)
						{
							found = true;
							sv = k1;
						}
						k1++;
					}
					if(found)
					{
						dir1.m_data[sv]=-1;
						dir1.m_data[(sv+mm1)%3]=0.;
						dir1.m_data[(sv+m2)%3]=1;
						if(s!=stripels-1)
						{
							dir2.m_data[sv]=-1.;
							dir2.m_data[(sv+mm1)%3]=1;
							dir2.m_data[(sv+m2)%3]=0.;
						}
						else
						{
							D1.m_data[sv]=1;
							D1.m_data[(sv+mm1)%3]=0.;
							D1.m_data[(sv+m2)%3]=0.;
							dir2.sub(baryfinal,D1);
						}
						alpha += Math.abs(PwBary.getOrientedAngle(geom, strip[s], dir1,
																	dir2, false));
						leni=PwBary.norm(geom,strip[s],dir2,false);
					}
				}
				// s pointed one past the fan; stepping back gives the last element around the
				// vertex. No step means the next element does not contain it.
				s--;
				if (s==olds)
				{
					PsDebug.warning("Not a valid strip (not connected).");
					return null;
				}
				// Side 1 is unfolded turning the other way, so its accumulated angle is negated.
				if(a==1)
					alpha*=-1;
				// Rotates the unit vector pointing back to the previous point by the summed angle
				// and scales it by the edge length to place the next boundary vertex.
				dirtemp.normalize();
				double aa=dirtemp.getEntry(0);
				aa = aa*(Math.cos(alpha))
						 - (dirtemp.getEntry(1))*Math.sin(alpha);
            dirtemp.setEntry(1,
					(dirtemp.getEntry(0))*Math.sin(alpha)
					+ (dirtemp.getEntry(1))*Math.cos(alpha));
            dirtemp.setEntry(0, aa);
				dirtemp.multScalar(leni);
				dir0.add(dirtemp);
				dirtemp.multScalar(-1);
				x_axis[a].setEntry(k,dir0.getEntry(0));
				y_axis[a].setEntry(k,dir0.getEntry(1));
				// The next boundary vertex is the following corner of the last fan element, and
				// its own angle in that element seeds the next fan.
				sv=(sv+mm1)%3;
				vertex=indizes[strip[s]].getEntry(sv);
				couldone[a].setEntry(k,vertex);
				k++;
				dir1.m_data[sv]=-1.;
				dir1.m_data[(sv+mm1)%3]=0;
				dir1.m_data[(sv+m2)%3]=1;
				dir2.m_data[sv]=-1;
				dir2.m_data[(sv+mm1)%3]=1;
				dir2.m_data[(sv+m2)%3]=0;
				alpha=Math.abs(PwBary.getOrientedAngle(geom,strip[s],dir1,dir2,false));
			}
			x_axis[a].setSize(k);
			y_axis[a].setSize(k);
			// The last point is the unfolded end point, so its vertex index is replaced by -1,
			// matching entry 0.
			couldone[a].setEntry(k-1,-1);
			couldone[a].setSize(k);
			a++;
		} while(a<2);
		PgPolygon[] pf=new PgPolygon[3];
		// pf[0],pf[1]: boundaries of strip, pf[2]: shortest path
      a=0;
		do
		{
			pf[a]=new PgPolygon(2);
			int ss=couldone[a].getSize();
			((PgPointSet)pf[a]).setNumVertices(ss);
			for(k=0;k<ss;k++)
			{
				PdVector vec=new PdVector(x_axis[a].getEntry(k),y_axis[a].getEntry(k));
				((PgPointSet)pf[a]).setVertex(k,vec);
			}
			++a;
		} while(a<2);

		// The path starts at the origin; each loop step appends the next visible corner and then
		// re-roots both boundaries at it.
		PgPointSet pg=null;
		k=1;
		b=0;
		boolean fertig=false;
		pg=pf[2]=new PgPolygon(2);
		pg.setDimOfVectors(2);
		pg.setNumVertices(1);
		pg.setVertex(0,new PdVector(x_axis[0].getEntry(0),y_axis[0].getEntry(0)));
		do
		{
			k++;
			int zw=nextVertexOfShortestInStrip(x_axis[0],y_axis[0],x_axis[1],y_axis[1]);
			int mm1=0,md=0;
			// A negative result means the corner lies on boundary 1. The last index is the end
			// point itself; the second to last also ends the path, with the end point appended
			// after it.
			if (zw<0)
			{
				mm1=1;
				zw*=-1;
				if (zw == x_axis[1].getSize()-1)
					fertig = true;
				else if (zw == x_axis[1].getSize()-2)
				{
					fertig = true;
					md = 1;
				}
			}
			else
			{
				if (zw == x_axis[0].getSize()-1)
					fertig = true;
				else if (zw == x_axis[0].getSize()-2)
				{
					fertig = true;
					md = 1;
				}
			}
			pg.setNumVertices(k);
			pg.setVertex(k-1,new PdVector(x_axis[mm1].getEntry(zw),y_axis[mm1].getEntry(zw)));
			if (md == 1)
			{
				k++;
				pg.setNumVertices(k);
				pg.setVertex(k-1,new PdVector(x_axis[0].getEntry(x_axis[0].getSize()-1),
					y_axis[0].getEntry(x_axis[0].getSize()-1)));
			}

 			// Only real boundary corners are recorded in vertexInds and sides; the end point is
 			// not.
 			s=couldone[mm1].getEntry(zw);
 			if (md == 1 || !fertig)
 			{
				b++;
		      if (vertexInds != null)
		      {
		        vertexInds.setSize(b);
		        vertexInds.setEntry(b-1, s);
		      }
		      if (sides != null)
		      {
		        sides.setSize(b);
		        sides.setEntry(b-1, mm1);
	 			}
      	}
			// Re-roots at the corner: boundary mm1 drops its first zw entries, and the other
			// boundary is restarted at the corner and continues from the first point still ahead
			// of it.
			if (!fertig)
			{
				int other = (mm1+1)%2;
				int kk,kn;
				if(mm1==0)
				{
					kk=2;
					kn=1;
				}
				else
				{
					kk=1;
					kn=2;
				}
				// The triangle holding the boundary edge from corner s to the next vertex mmm
				// gives the opposite vertex vs, which lies on the other side.
				int mmm = couldone[mm1].getEntry(zw+1);
				// Find the element containing the edge from corner s to mmm.
				int el = -1;
				int sv = 0;
				for (int j = 0; j < stripels; j++)
				{
					sv = 0;
					while (sv < 3 && indizes[strip[j]].getEntry(sv) != s)
						sv++;
					if (sv < 3 && indizes[strip[j]].getEntry((sv+kk)%3) == mmm)
					{
						el = j;
						break;
					}
				}
				// Follows the strip forward while elements still contain vs, so vv is the vertex
				// after vs on the other boundary.
				int vs = indizes[strip[el]].getEntry((sv+kn)%3);
				int mm3 = 0;
				int kv;
				do
				{
					mm3++;
					kv = 0;
					while (kv < 3 && indizes[strip[el+mm3]].getEntry(kv) != vs)
						kv++;
					if (kv<3)
						sv = kv;
				} while(kv<3 && (el+mm3<stripels-1));

				if(kv>=3)
					mm3--;
				int vv = indizes[strip[el+mm3]].getEntry((sv+kn)%3);
				// start is the index on the other boundary where the edge vs to vv begins, or the
				// segment into the end point when the fan reaches the last element.
				int start = 0;
				if(el+mm3==stripels-1)
					start = x_axis[other].getSize()-2;
				else
				{
					while (start < x_axis[other].getSize()-1 && (couldone[other].getEntry(start)!=vs || couldone[other].getEntry(start+1)!=vv))
						start++;
				}
				int j = zw;
				while (j < x_axis[mm1].getSize())
				{
					x_axis[mm1].setEntry(j-zw,x_axis[mm1].getEntry(j));
					y_axis[mm1].setEntry(j-zw,y_axis[mm1].getEntry(j));
					couldone[mm1].setEntry(j-zw,couldone[mm1].getEntry(j));
					j++;
				}
				x_axis[mm1].setSize(x_axis[mm1].getSize()-zw);
				y_axis[mm1].setSize(y_axis[mm1].getSize()-zw);
				couldone[mm1].setSize(couldone[mm1].getSize()-zw);
				// The other boundary's entry 0 becomes the corner, and its entries from start on
				// move to index 1 onward.
				x_axis[other].setEntry(0,x_axis[mm1].getEntry(0));
				y_axis[other].setEntry(0,y_axis[mm1].getEntry(0));
				couldone[other].setEntry(0,couldone[mm1].getEntry(0));
				j = start;
				while (j < x_axis[other].getSize())
				{
					x_axis[other].setEntry(j-start+1,x_axis[other].getEntry(j));
					y_axis[other].setEntry(j-start+1,y_axis[other].getEntry(j));
					couldone[other].setEntry(j-start+1,couldone[other].getEntry(j));
					j++;
				}
				x_axis[other].setSize(x_axis[other].getSize()-start+1);
				y_axis[other].setSize(y_axis[other].getSize()-start+1);
				couldone[other].setSize(couldone[other].getSize()-start+1);
			}
		} while(!fertig);

		// The initial direction is found by rotating the direction from the start point toward
		// vertex (v+2)%3, which lies on the unfolded x-axis, by the angle of the first path
		// segment.
		if(dir!=null)
		{
			double alpha=-PdVector.angle(new PdVector(1.,0.),pg.getVertex(1))/180*Math.PI;
			D1.m_data[(v+2)%3] = 1.;
			D1.m_data[v] = 0.;
			D1.m_data[(v+1)%3] = 0;
			dir1.sub(D1,barystart);
			PwBary.rotateInElement(geom,strip[0],dir1,alpha,dir,false);
			double leni = PwBary.norm(geom,strip[0],dir,false);
			if(leni > 1e-10)
				dir.multScalar(1./leni);
		}
		return pf;
	}

	public void pickDisplay(PvPickEvent e)
	{}

	public void init()
	{
		super.init();
      // Thicker lines make the path visible on top of the surface.
      m_poly.setGlobalPolygonSize(2.);

		m_startElem.setDefBounds(0,0,1,2);
		m_startElem.setDefValue(0);
		m_startElem.init();
		m_endElem.setDefBounds(0,0,1,2);
		m_endElem.setDefValue(0);
		m_endElem.init();
      m_len.setDefBounds(0.,200.,0.5,5.);
      m_len.setDefValue(.1);
      m_len.init();
      m_angle.setDefBounds(-180.,180.,1.,10.);
      m_angle.setDefValue(0);
      m_angle.init();
      // Resets to shortest mode; its showWay call does nothing until a geometry is set.
      setMethodShortest();
	}

	public void pickInitial(PvPickEvent e)
	{
		// Picks are ignored unless this geometry is selected and an element was hit.
		if(m_pick && e.getElementInd()>=0 && e.getElementSubInd()>=0)
		{
			if(m_pickFirst)
			{
				// The event's barycentric object itself is stored, replacing the previous one.
				m_startbary=e.getBary();
				m_startElem.setValue(e.getElementInd());
			}
			else
			{
				m_endbary=e.getBary();
				m_endElem.setValue(e.getElementInd());
			}
			showWay(m_startElem.getValue(),m_startbary,m_endElem.getValue(),m_endbary);
		}
	}

	/**
	* Returns shortest path as a PgPolygonOnElementSet.
	*/
	public static PgPolygonOnElementSet getShortest(PgElementSet S,
		PdBary P0,int ind0,PdBary P1,int ind1)
	{
		if(S==null)
		{
			PsDebug.warning("No valid geometry.");
			return null;
		}
		if(ind1>=S.getNumElements() || ind0>=S.getNumElements() ||
			ind0<0 || ind1<0)
		{
			PsDebug.warning("No valid start and/or end element,start="+ind0+",end="+ind1+".");
			return null;
		}
		// Get strip.
		int[] strip=getConnectingStrip(S,ind0,ind1);
		if(strip==null)
			return null;
		// Start and end in the same element are joined by a single segment.
		if(strip.length==1)
		{
			PgPolygonOnElementSet geo=new PgPolygonOnElementSet(S);
			geo.setNumVertices(2);

			geo.setVertex(0,ind0,P0);
			geo.setVertex(1,ind1,P1);

			return geo;

		}

		boolean found=false;
		int it=0;
		PiVector vertexInds=new PiVector(1);
		PiVector sides=new PiVector(1);
		PgPointSet pg=null;
		PgPolygon[] pf=null;
		PdBaryDir dir=new PdBaryDir(3);
		PdVector angle=new PdVector(0);
		// Construct polygonal path in strip
		while(!found)
		{
			// Each pass recomputes the strip path; after 2000 passes an error is logged and after
			// 2005 the loop stops with the last result.
			it++;
			if(it>2000)
			{
				PsDebug.error("Caught in loop.");
			}
			if(it>2005)
				break;
			pf=getShortestInStrip(S,P0,P1,strip,sides,vertexInds,dir);
			if(pf==null || pf.length<3 || pf[2]==null)
			{
				PsDebug.warning("Could not compute straightest way, fatal error!");
				return null;
			}
			pg=pf[2];
			int nv=vertexInds.getSize();
			angle.setSize(nv);
			// Check angles.
			found=true;
			// The angle tolerance grows with the strip length, for example about 1.5e-4 for an
			// 11-element strip.
			double eps=1.5e-05*(strip.length-1)+1.e-10;
			for(int i=0;i<nv && found;i++)
			{
				PdVector p1=new PdVector(2);
				p1.sub(pg.getVertex(i+1),pg.getVertex(i));
				PdVector p2=new PdVector(2);
				p2.sub(pg.getVertex(i+1),pg.getVertex(i+2));
				// PdVector.angle returns degrees, converted here to radians; det selects the
				// reflex angle so ara is measured on the side facing boundary sides[i].
				double ara=PdVector.angle(p1,p2)/180*Math.PI;

				// Use one-sided angles.
				if(sides.getEntry(i)==0)
				{
					double det=p1.getEntry(0)*p2.getEntry(1)-p1.getEntry(1)*p2.getEntry(0);
					if(det<0)
						ara=2*Math.PI-ara;
					angle.setEntry(i,ara);
				}
				else
				{
					double det=p2.getEntry(0)*p1.getEntry(1)-p2.getEntry(1)*p1.getEntry(0);
					if(det<0)
						ara=2*Math.PI-ara;
					angle.setEntry(i,-ara);
				}
				// el1 is the first strip position whose element contains the corner vertex, and
				// count that element's index, used to build the vertex star.
				int v1=vertexInds.getEntry(i);
				int el1=-1,count=-1;
				PiVector[] el=S.getElements();
				for(int j=0;j<strip.length && el1==-1;j++)
				{
					for(int l=0;true;l++)
					{
						if(el[strip[j]].getEntry(l)==v1)
						{
							el1=j;
							count=strip[j];
							break;
						}
						if(l>=2)
							break;
					}
				}

				PgVertexStar stern=new PgVertexStar();
				stern.makeVertexStar(S,vertexInds.getEntry(i),count);
				if(stern.isClosed())
				{
					PdVector dm=new PdVector();
					// ang is the total angle around the corner. The corner angle is rescaled to a
					// fraction of 2PI for later rotation.
					double ang=PwBary.getVertexAngles(stern,S,dm);
					double ep1=ang-2*Math.PI;
					angle.setEntry(i,angle.getEntry(i)/ang*2*Math.PI);
					// With ep1 = ang - 2PI the bounds reduce to PI and ang - PI, so both sides of
					// the path must span at least PI. A total angle below 2PI also fails, and the
					// strip is then rerouted.
					if(ep1<-eps || ara<(ang-ep1)/2-eps || ara>(ang+ep1)/2+eps)
					{
						found=false;
						int stsize=stern.getSize();
						PiVector ein=stern.getElement();
						// Walks along the star in the direction the strip already uses, so count2
						// ends at the last strip element inside the star.
						int count2=el1+1;
						int zam=strip[count2];
						int neu=0,zs=1;
						if(ein.getEntry(1)!=zam)
							zs=-1;
						neu+=zs;
						while(count2<strip.length-1 && ein.getEntry((neu+stsize)%stsize)==strip[count2])
						{
							count2++;
							neu+=zs;
						}
						if(ein.getEntry((neu+stsize)%stsize)!=strip[count2])
						{
							count2--;
							neu-=zs;
						}
						int[] stripnew=null;
						// The new strip is the prefix up to el1, then the remaining star elements
						// taken the opposite way round, then the strip from count2 on.
						stripnew=new int[el1+1+(strip.length-count2)+(stern.getSize()-Math.abs(neu)-1)];
	        	// Merge.
						for(int so1=0;so1<=el1;so1++)
							stripnew[so1]=strip[so1];
						int zak=-1;
						zs*=zak;
						int zica=stern.getSize()-Math.abs(neu)-1;
						for(int so1=1;so1<=zica;so1++)
							stripnew[el1+so1]=ein.getEntry((so1*zs+stsize)%stsize);

						for(int so1=0;so1<strip.length-count2;so1++)
							stripnew[el1+zica+so1+1]=strip[count2+so1];
						strip=stripnew;
					}
				}
			}
		}
		// Cumulate polygon path.
		PgPolygonOnElementSet geo=new PgPolygonOnElementSet(S);
		// geos receives each segment in turn and is appended to geo.
		PgPolygonOnElementSet geos=new PgPolygonOnElementSet(S);
		geos.setAccuracy(1.0000000000000001e-11);

		PdBary bary=new PdBary(3);
		PdVector p1,p2;
		bary.copy(P0);
		int ind;
		double dist;
		int n;
		PdBaryDir dir2;
		ind=strip[0];
		dir2=new PdBaryDir(3);
		dir2.copy(dir);
		geo.setNumVertices(1);
		geo.setVertex(0,ind,bary);
		n=pg.getNumVertices()-1;
		int count=1;
		for(int i=0;i<n;i++)
		{
			p1=pg.getVertex(i);
			p2=pg.getVertex(i+1);
			// Segment lengths come from the unfolded planar polygon; each inner segment is
			// shortened by BARYEPS.
			dist=PdVector.dist(p1,p2);
			if(i<n-1)
				dist-=PgPolygonOnElementSet.BARYEPS; // Don't cut at last corner!
			// Compute next polygon on geodesic in strip with length dist
			dir2=geos.exp(ind,bary,dir2,dist);
			// The returned direction is negated before being rotated at the corner.
			dir2.multScalar(-1);
			// Dropping the last vertex keeps the corner from appearing twice once the next
			// segment, which starts there, is appended.
			geo.setNumVertices(count-1);
			geo.addPolygon(geos);
			if(i<n-1)
			{
				count=geo.getNumVertices();
				int ek=geo.getElemInd(count-1);
				bary=geo.getBary(count-1);
				// Snaps the end point to the corner vertex by its largest barycentric coordinate,
				// for example (0.98,0.01,0.01) becomes (1,0,0).
				int maxi=0;
				double maxc=0;
				int oi=0;
				do
				{
					if(bary.m_data[oi]>maxc)
					{
						maxc=bary.m_data[oi];
						maxi=oi;
					}
					oi++;
				} while(oi<3);
				bary.m_data[maxi]=1;
				bary.m_data[(maxi+1)%3]=0.;
				bary.m_data[(maxi+2)%3]=0.;
            geo.setVertex(count-1,ek,bary);

				// Rotates the direction at the corner vertex by the stored angle, giving the
				// element and direction for the next segment.
				ind=PwBary.rotateAtVertex(S,ek,maxi,dir2,dir2,bary,angle.getEntry(i));
			}
		}
		return geo;
	}

	public void pickVertex(PgGeometryIf g, int j, PdVector coord)
	{}
}
