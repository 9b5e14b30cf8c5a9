package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PiVector;

public class PgVertexStar extends PsObject {
// {{{ VARIABLES
	protected int			m_vertexInd; 					//index of the center vertex  
	protected PiVector		m_element			= new PiVector();	//neighbour elements in ccw order
	/**
	 * An open star has one more link vertex than elements, as setSize shows.
	 */
	protected PiVector		m_link				= new PiVector();	//link in ccw order, m_link[i] connects m_element[i] and m_element[i+1]
	protected PiVector		m_vertexLocInd		= new PiVector();	//is the local index of m_vertexInd in m_element[k]

	protected boolean	    m_bClosed;
	protected int		    m_firstElemInd;
// }}}

// {{{ toString
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		sb.append( super.toString());
		sb.append( "\t ******* PgVertexStar ***********\n");
		sb.append( "\t Central Vertex\t\t\t= "+m_vertexInd+"\n");
		sb.append( "\t Closed\t\t\t\t\t= "+m_bClosed+"\n");
		sb.append( "\t Index of FirstElement= "+m_firstElemInd+"\n");
		sb.append( "\t Elements\t\t\t\t\t= "+m_element.toShortString());		
		sb.append( "\t Link\t\t\t\t\t\t= "+m_link.toShortString());		
		sb.append( "\t VertexLocInd\t\t\t= "+m_vertexLocInd.toShortString());		
		return sb.toString();
	}
//}}}

// {{{ constructors
	public PgVertexStar() {
		if (this.getClass() == jvx.geom.PgVertexStar.class) 
			this.init();
	}
// }}}

	public int getFirstElemInd() {
		return m_firstElemInd;
	}

	public PiVector getVertexLocInd() {
		return m_vertexLocInd;
	}

	public PiVector getElement() {
		return m_element;
	}

	public PiVector getLink() {
		return m_link;
	}

	/**
	 * Copy routine.
	 */
	public void copy( PsObject s) {
		super.copy( s);
		if(!(s instanceof PgVertexStar)) {
			return;
		}
		PgVertexStar a = (PgVertexStar)s;
		m_vertexInd = a.m_vertexInd;
		m_element.copy(a.getElement());
		m_link.copy(a.getLink());
		m_vertexLocInd.copy(a.getVertexLocInd());
		m_bClosed = a.m_bClosed;
		m_firstElemInd = a.m_firstElemInd;
	}
	public int getSize() {
		return m_element.getSize();
	}

	public void setSize( int size,boolean bClosed) {
		m_element.setSize( size);  
		m_vertexLocInd.setSize( size);
		m_bClosed = bClosed;
		// An open fan of n elements is bounded by n+1 link vertices; a closed one by n.
		if (!m_bClosed) size++;
		m_link.setSize( size);
	}

	/**
	 * Initialize all arrays and work array.
	 */
	public void init() { 
		super.init();
		m_element.setSize( 0);
		m_link.setSize( 0);
		m_vertexLocInd.setSize( 0);
	}

	public boolean isClosed() {
		return m_bClosed;
	}

// computes a VertexStar for a given vertex in the given elementSet,
// starting at element stElInd or, if stElInd is -1, at the first
// element containing the vertex.
	public void makeVertexStar(PgElementSet eset, int vertexInd, int stElInd) {
		
		PiVector[] neigh = eset.getNeighbours();
		if(neigh == null || neigh.length == 0) {
			PsDebug.warning( "missing neighbour array in elementSet="+eset.getName());
			return;
		}
		m_vertexInd = vertexInd;
		int lastElem = 0, lastLoc = 0;	// element and local index where the traversal stopped at a border
		int maxElem	= eset.getNumElements();
		PiVector el[] = eset.getElements();
		// Set to false when the start element is searched for, which then forces m_firstElemInd to
		// 0.
		boolean bByStartElement = true;

		/* find first element ---------------------------------*/
		if(stElInd == -1) {
			bByStartElement = false;
			for(int ii = 0; ii < maxElem; ++ii) {
				if(el[ii].getIndexOf(vertexInd) != -1) {
					stElInd = ii;
					break;
				}
			}
			if(stElInd == -1) {				
				PsDebug.warning( "vertexInd="+vertexInd+" not referenced in elementSet");
				return;
			}
		}

		int startLoc = el[stElInd].getIndexOf(vertexInd);
		int nelem = 1;
		int first = stElInd;
		int es =  el[first].getSize();
		int ploc = startLoc;
		// The edge before the vertex in the start element; the walk crosses neighbours from here
		// until it hits a border (-1) or returns to the start.
		int p = (ploc-1+es)%es; 
		int next = neigh[first].m_data[p];
		int orientation = 0;
  		for(; next != -1 && next != stElInd; next = neigh[first].m_data[p]) {
			++nelem;
			es =  el[next].getSize();
			// When the shared edge has the same vertex order in both elements they are oriented
			// oppositely, so the direction of the walk flips.
			if(el[first].m_data[(p+1)%el[first].getSize()] == el[next].m_data[(eset.getOppVertexLocInd(first,p)+1)%el[next].getSize()]) {
				// elements change orientation
				if(orientation == 0)
					orientation = 1;
				else
					orientation = 0;
			}
			if(orientation == 1) {
				ploc = (eset.getOppVertexLocInd(first,p)+1)%es;
				p = (ploc-2+es)%es;
			}
			else {
				ploc = (eset.getOppVertexLocInd(first,p)+2)%es;
				p = (ploc-1+es)%es;
			}
	    	first = next;
		}
		/* two cases because of a complete loop or a border edge --- */
		m_bClosed = (next == stElInd);
		if(!m_bClosed && bByStartElement) { //vertex at a border
	    	m_firstElemInd = nelem-1; 
		}
		else{
			m_firstElemInd = 0;
		}
		if(!m_bClosed) {
			lastElem = first;
			lastLoc = ploc;
			// count the elements on the other side of the start element
			int bFirst = stElInd;
			int bEs =  el[bFirst].getSize();
			// Walks away from the start in the other direction to count the elements beyond the
			// start element.
			int bp = (startLoc-2+bEs)%bEs;	//the second last neighbour element
			int bNext = neigh[bFirst].m_data[bp];
			int bOrientation = 0;
			for(; bNext != -1 && bNext != stElInd; bNext = neigh[bFirst].m_data[bp]) {
				++nelem;
				int bEsNext =  el[bNext].getSize();
				if(el[bFirst].m_data[(bp+1)%el[bFirst].getSize()] == el[bNext].m_data[(eset.getOppVertexLocInd(bFirst,bp)+1)%el[bNext].getSize()]) {
					// elements change orientation
					if(bOrientation == 0)
						bOrientation = 1;
					else
						bOrientation = 0;
				}
				if(bOrientation == 1) {
					bp = ((eset.getOppVertexLocInd(bFirst,bp)+2)%bEsNext-1+bEsNext)%bEsNext;
				}
				else {
					bp = ((eset.getOppVertexLocInd(bFirst,bp)+1)%bEsNext-2+bEsNext)%bEsNext;
				}
				bFirst = bNext;
			}
		}
		setSize(nelem, m_bClosed);

		// start at the border element if the star is open
		if(!m_bClosed && lastElem != stElInd) {
			first = lastElem;
			ploc = lastLoc;
		}
		else {
			first = stElInd;
			ploc = startLoc;
		}
		es =  el[first].getSize();
		p = (ploc-2+es)%es;
		next = neigh[first].m_data[p];
		orientation = 0;
		// If the default side has no neighbour but the other side has, the walk begins in reversed
		// orientation.
		if(next == -1 && neigh[first].m_data[(ploc-1+es)%es] != -1) {
			orientation = 1;
			p = (ploc-1+es)%es;
			next = neigh[first].m_data[p];
		}
        for(int j=0; j<nelem; ++j) {
			m_element.setEntry(j, first);
			m_vertexLocInd.setEntry(j, ploc);
			if(orientation == 1) {
				m_link.setEntry(j, el[first].m_data[(ploc-1+es)%es]);
			}
			else {
				m_link.setEntry(j, el[first].m_data[(ploc+1+es)%es]);
			}
			// In an open star the last element also provides the closing link vertex at index
			// nelem.
			if(j == nelem-1 && !m_bClosed) {
				if(orientation == 1) {
					m_link.setEntry(nelem, el[first].m_data[(ploc+1+es)%es]);
				}
				else {
					m_link.setEntry(nelem, el[first].m_data[(ploc-1+es)%es]);
				}
			}
			else {
				es =  el[next].getSize();
				if(el[first].m_data[(p+1)%el[first].getSize()] == el[next].m_data[(eset.getOppVertexLocInd(first,p)+1)%el[next].getSize()]) {
					// elements change orientation
					if(orientation == 0)
						orientation = 1;
					else
						orientation = 0;
				}
				if(orientation == 1) {
					ploc = (eset.getOppVertexLocInd(first,p)+2)%es;
					p = (ploc-1+es)%es;
				}
				else {
					ploc = (eset.getOppVertexLocInd(first,p)+1)%es;
					p = (ploc-2+es)%es;
				}
				first = next;
				next = neigh[first].m_data[p];
			}
		}
	}
}
