package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class computes the longest edge bisection refinement algorithm of Rivara.
 */
public class PwRivaraBisection extends PsObject  {

	protected PgElementSet   m_geom;
	// Vertex data.
	protected PdVector[]	 m_vertex;
	// Element data.
	protected PiVector[]	 m_element;
	/**
	 * m_neighbour[e].getEntry(k) is the element across the edge opposite local vertex k of element
	 * e, or -1 on the boundary.
	 */
	protected PiVector[]	 m_neighbour;		


	// used increase step size of data arrays for vertices and elements.
	protected int caNewSize = 50;

	// used current number of elements in data arrays.
	protected int caElementUsedSize;
	// used max   number of elements in data arrays.
	protected int caElementMaxSize;

	// used current number of points in vertex list.
	protected int caVertexUsedSize;
	// used max   number of points in vertex list.
	protected int caVertexMaxSize;

	// used current number of entries in the neighbour table.
	protected int caNeighbourUsedSize;
	// used max number of entries in the neighbour table.
	protected int caNeighbourMaxSize;
	/**
	 * Default constructor without parameter.
	 */
	public PwRivaraBisection () {		
		// setGeometry() must succeed before any refinement step runs.
		m_geom = null;
	}


	//=====================================================================================================================
	// Geometry handling.
  	//=====================================================================================================================
	
	/**
	 * Set geometry to compute on.
	 * Create vertices and elements list to work on.
	 * @param	elementSet PgElementSet to compute on - result appended.
	 * @return	true if all datasets could be generated successfully, false otherwise.
	 */
	protected boolean setGeometry(PgElementSet elementSet){
		if (elementSet == null) {
			PsDebug.warning("missing geometry.");
			return false;
		}
		// Only triangle meshes are accepted because every step indexes three vertices and three
		// neighbours.
		if (elementSet.getDimOfElements() != 3) {
			PsDebug.warning("geometry does not consist of triangles.");
			return false;
		}
		m_geom = elementSet;

		// Get vertices from geom.
		int numVertices = ((PgPointSet)m_geom).getNumVertices();

		// Get elements from geom.
		int numElements = m_geom.getNumElements();

		// Get vertices from geom.
		m_vertex = PdVector.copyNew(((PgPointSet)m_geom).getVertices(), numVertices);

		// Get elements from geom.
		m_element = PiVector.copyNew(m_geom.getElements(), numElements);
		
		// Get neigbours from elementSet.
		m_neighbour = PiVector.copyNew(m_geom.getNeighbours(), numElements);

		// Each triangle is rotated, with its neighbours, so that its longest edge lies opposite
		// local vertex 0, where the refinement steps expect it.
		for (int e=0; e<numElements; e++) {
			int[] v = m_element[e].m_data, n = m_neighbour[e].m_data;
			int k = 0;
			for (int j=1; j<3; j++)
				if (PdVector.sqrDist(m_vertex[v[(j+1)%3]], m_vertex[v[(j+2)%3]])
					> PdVector.sqrDist(m_vertex[v[(k+1)%3]], m_vertex[v[(k+2)%3]])) k = j;
			m_element[e].set(v[k], v[(k+1)%3], v[(k+2)%3]);
			m_neighbour[e].set(n[k], n[(k+1)%3], n[(k+2)%3]);
		}
		return true;
	}




	/**
	 * Nested refinement of marked trianlges.
	 * Longest-Edge-Bisection of marked triangles and corresponding neighbours and generations.
	 * @param elementSet PgElementSet to compute on - result appended.
	 * @param markedT marked  triangles to bisect.
	 * @return	true if all datasets could be generated successfully, false otherwise.
	 */
	public boolean rivaraRefinement(PgElementSet elementSet, int[] markedT) {					
		int[] subT = new int[2];

		if(!setGeometry(elementSet)) return false;

		// Every index in markedT must lie in 0..numElements-1.
		boolean[] marked = new boolean[m_geom.getNumElements()];
	
		// A triangle listed twice is marked once; the marks are never cleared, so it is processed
		// for each listing.
		for(int i =0; i<markedT.length;i++) marked[markedT[i]]= true;

		// Used and max counts start equal, so the first new item triggers a realloc by caNewSize
		// (50).
		caElementUsedSize = caElementMaxSize = m_element.length;
		caVertexUsedSize  = caVertexMaxSize  = m_vertex.length;
		
		caNeighbourUsedSize = caNeighbourMaxSize  = m_neighbour.length;

		int K2;
		
		for(int i=0; i<markedT.length; i++){
			if(marked[markedT[i]]){
				int eIns = -1;
				subT[0] = subT[1] = -1;
				int Tc = markedT[i];
			
				// Entry 0 is the neighbour across the longest edge, the edge opposite local vertex
				// 0.
				int Tn = m_neighbour[Tc].getEntry(0);

				if(Tn!=-1) K2=m_neighbour[Tn].getEntry(0);
				else K2=-1;

				// Bisects the marked triangle by inserting a new midpoint on edge (v1, v2).
				eIns = rivaraRefineElement(Tc,subT, -1);
				int Tcn;

				// Follows the longest-edge chain until it reaches the boundary (-1) or a pair
				// whose longest edges match (K2 == Tc).
				while((Tn != -1) && (K2 != -1) && (K2 != Tc) ){
					Tcn=Tc;
					Tc=Tn;
					Tn=K2;
					K2=m_neighbour[Tn].getEntry(0);
					eIns=rivaraRefineElement(Tcn,subT,Tc,eIns);
				}
				// The terminal pair shares its longest edge, so the neighbour reuses the last
				// midpoint instead of a new one; a neighbour whose longest edge lies on the
				// boundary (K2 == -1) is bisected there first.
				if(Tn!=-1 && (K2==-1 || K2==Tc)) {
					rivaraRefineElement(Tc,subT,Tn,eIns);
				}
			}
		}
		finish();
		return true;
	}
		


	/**
	 * Initiates the rivara refinement and connects adjacent elements.
	 * @param elem normal  element index.
	 * @param sub  elements to process and to return.
	 * @param vert vertex index.
	 * @return index of new vertex index.
	 */
	protected final int rivaraRefineElement(int elem, int[] sub, int vert){		
		// Taken before elem is overwritten; this neighbour will border the new element elemIns
		// after the split.
		int elemNeighbour=m_neighbour[elem].getEntry(1);
		int nv; // vertex index.
		// -1 as index of insertion of new element
		caElementUsedSize++;
		if (caElementUsedSize > caElementMaxSize) {
			m_element = PiVector.realloc(m_element, m_element.length + caNewSize, 3);
			caElementMaxSize += caNewSize;
		}
		// The new element goes at the end of the used range.
		int elemIns = caElementUsedSize-1;

		// -1 asks for a new midpoint; otherwise vert is an existing vertex to reuse.
		if(vert == -1){		

			caVertexUsedSize++;
			if (caVertexUsedSize > caVertexMaxSize) {
				m_vertex = PdVector.realloc(m_vertex, m_vertex.length + caNewSize, ((PgGeometry)m_geom).getDimOfVertices());
				caVertexMaxSize += caNewSize;
			}
			nv=caVertexUsedSize-1;

			// The split edge is (v1, v2), opposite local vertex 0, so the longest edge must be
			// stored opposite vertex 0.
			PdVector vref = rivaraRefineEdge(elem,m_vertex[m_element[elem].getEntry(1)], m_vertex[m_element[elem].getEntry(2)]);
			m_vertex[nv].copy(vref);
		} else nv = vert;
		
		caNeighbourUsedSize++;
		if (caNeighbourUsedSize > caNeighbourMaxSize) {
			m_neighbour = PiVector.realloc(m_neighbour, m_neighbour.length + caNewSize, 3);
			caNeighbourMaxSize += caNewSize;
		}
		// For (v0, v1, v2) with midpoint m, the triangles are (m, v2, v0) and (m, v0, v1), so each
		// longest edge is again opposite local vertex 0.
		m_element  [elemIns].set(nv, m_element[elem].getEntry(2),m_element[elem].getEntry(0));
		m_element  [elem   ].set(nv, m_element[elem].getEntry(0), m_element[elem].getEntry(1));
		
		// Entry -1 marks the neighbour across the bisected edge; the caller fills it in with
		// rivaraSimpleConnect.
		m_neighbour[elemIns].set(m_neighbour[elem].getEntry(1), elem,-1);
		
		m_neighbour[elem   ].set(m_neighbour[elem].getEntry(2),-1,elemIns);

		// patch neigbour
		if (elemNeighbour >= 0) {
			// The outside neighbour that pointed to elem now borders elemIns.
			for(int i=0;i<3;i++) {
				if(m_neighbour[elemNeighbour].getEntry(i) == elem)
				{
					m_neighbour[elemNeighbour].setEntry(i, elemIns);
				}
			}
		}

		sub[0] = elem;
		sub[1] = elemIns;
		return(nv);
	}


	/**
	 * Computes the new vertex on the bisected edge, the midpoint of both points.
	 * @param index index of element.
	 * @param p1 first end point of the edge
	 * @param p2 second end point of the edge
	 * @return new midpoint vector.
	 */
	protected PdVector rivaraRefineEdge(int index, PdVector p1, PdVector p2) {
		// Weights 0.5 and 0.5 give the midpoint, for example (0,0) and (2,4) give (1,2).
		return PdVector.blendNew( 0.5, p1, 0.5, p2);
	}


	/**
	 * is a common edge of two trianlges (1..3 Edges).
	 * @param elem1 index of first element.
	 * @param elem2 index of second element.
	 * @param shared local indices of the mutual edge in both trianlges if found.
	 * @return true or false.
	 */
	protected final boolean shareEdge(int elem1, int elem2, int shared[]) {
		for(int i = 0; i<3; i++){
			for(int j = 0; j<3; j++){
				// Compares the edge opposite local vertex i with the edge opposite vertex j in
				// both orientations; shared gets i and j.
				if((m_element[elem1].getEntry((i+1)%3) == m_element[elem2].getEntry((j+1)%3)
					&& m_element[elem1].getEntry((i+2)%3) == m_element[elem2].getEntry((j+2)%3))
					|| (m_element[elem1].getEntry((i+1)%3) == m_element[elem2].getEntry((j+2)%3)
					&& m_element[elem1].getEntry((i+2)%3) == m_element[elem2].getEntry((j+1)%3))){
					shared[0] = i;
					shared[1] = j;
					return true;
					}
			}
		}
		return(false);
	}


	/**
	 * Refines the neighbour element of an already bisected element and connects
	 * the new elements with the previously created ones.
	 * @param elem index of the previously refined element.
	 * @param sub  previously created elements, replaced by the new ones.
	 * @param nel  index of the neighbour element to refine.
	 * @param lastI index of the vertex inserted on the shared edge.
	 * @return index of the vertex inserted on the longest edge of the neighbour.
	 */
	protected final int rivaraRefineElement(int elem, int[] sub, int nel, int lastI)  {		
		int e11,e12,nLastI,Ta,Tb;
		int T = sub[0];
		int TP = sub[1];
		int[] sub2 = new int[2];
		// nel's longest edge is the shared edge, so it is split at the existing midpoint lastI.
		if(m_neighbour[nel].getEntry(0) == elem) {
			nLastI=rivaraRefineElement(nel,sub,lastI);
			
			rivaraSimpleConnect(nel, sub[1], T, TP);
			sub[0] = -1;
			sub[1] = -1;
			
		}else {
			// e11 is the local index of the edge elem shares with nel; e12 is the other short
			// edge.
			if(m_neighbour[nel].getEntry(1) == elem) {
				e11 = 1;
				e12 = 2;
			}else { 
				e11 = 2;
				e12 = 1;
			}
			// nel is first bisected on its own longest edge; the child still holding the shared
			// edge is then split at lastI.
			nLastI=rivaraRefineElement(nel,sub,-1);
			Tb=sub[1];
			Ta=nel;
			if(e12==2) {
				Ta=Tb;
				Tb=nel;
			}
			lastI=rivaraRefineElement(Ta,sub2,lastI);
			
			rivaraSimpleConnect(Ta,sub2[1],T,TP);
			if(e12==2){ sub[0]=nel; sub[1]=sub2[0];	}
			else{ sub[0]=sub2[1]; }
		}
		return(nLastI);
	}

	/**
	 * Finalize after refinement, reallocate dynamic data and set geom again.
	 */
	protected void finish() {		
		// Cuts the arrays down to the used counts, dropping unused spare entries.
		m_element = PiVector.realloc(m_element, caElementUsedSize);
		m_vertex = PdVector.realloc(m_vertex, caVertexUsedSize);
		m_neighbour = PiVector.realloc(m_neighbour, caNeighbourUsedSize);

		((PgPointSet)m_geom).setNumVertices(m_vertex.length);
		m_geom.setNumElements(m_element.length);

		((PgPointSet)m_geom).setVertices(m_vertex);
		m_geom.setElements(m_element);
		m_geom.setNeighbours(m_neighbour);
	}

		
	/**
	 * Connects neighbours - (vertindex = tria index order).
	 * @param Ta adjacent element index.
	 * @param Tb adjacent element index.
	 * @param T  normal element index 1.
	 * @param TP normal element index 2.
	 */
	protected final void rivaraSimpleConnect(int Ta, int Tb, int T, int TP) { 

		int[] inci = new int[2];
		// Matches the halves on each side by shared edge, so each pair is linked both ways.
		if(shareEdge(Ta, T, inci)){
			m_neighbour[Ta].setEntry(inci[0], T);
			m_neighbour[T].setEntry(inci[1], Ta); 
			shareEdge(Tb, TP, inci);
			m_neighbour[Tb].setEntry(inci[0], TP );
			m_neighbour[TP].setEntry(inci[1], Tb);
		} else {
			shareEdge(Ta, TP, inci);
			m_neighbour[Ta].setEntry(inci[0], TP); 
			m_neighbour[TP].setEntry(inci[1], Ta);
			shareEdge(Tb, T, inci);
			m_neighbour[Tb].setEntry(inci[0], T); 
			m_neighbour[T].setEntry(inci[1], Tb);
		}
	}	
}
