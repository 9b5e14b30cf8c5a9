package jvx.geom;

import java.awt.Dialog;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsObject;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * Utility routines that find vertices closer than a tolerance, mark or merge them, and repair the
 * elements and orientation that result.
 */
public class PwCleanMesh extends PsObject {
  public PwCleanMesh(){
  }
  // Array (own), mark is first element of identified vertices.
  public static void markVertices(PgElementSet geom, double eps) {
    if (geom == null) return;
    int i, j;
    int dim = geom.getDimOfVertices();
    int nv = geom.getNumVertices();
    double dist;
    PdVector points[] = geom.getVertices();
    PiVector undFlag = new PiVector(nv);
    int    uF[] = undFlag.m_data;
    for (i=0; i<nv; i++) { uF[i] = i; }

    for (i=0; i<nv; i++){    
      // A vertex already absorbed by an earlier representative is skipped, so each vertex points
      // at the lowest index of its cluster and chains never form.
      if (uF[i]!=i) continue;
      for (j=i+1; j<nv; j++){  
        if (uF[j]!=j) continue;
        int k;
        for (k=0; k<dim; k++){
          dist = Math.abs(points[i].m_data[k]-points[j].m_data[k]);
          if (dist>eps) 
            break;
        }
        // k reaches dim only if no coordinate broke out of the loop, i.e. all differences were
        // within eps.
        if (k==dim){
          uF[j]=i;
        }
      }
    }

    for (i=0; i<nv; i++){
      // Remove old markings (tag 1 is the mark).
      if (uF[i] == i) {
        geom.clearTagVertex(i, 1);
      }
      // New mark.
      else {
        geom.setTagVertex(i, 1);
        geom.setTagVertex(uF[i], 1);
      }
    }
  }
  
  public static void getDialog(PgElementSet geom) {
    Dialog dialog = new PwCleanMesh_Dialog(geom);
    dialog.show();
  }

  /**
   * Returns true for a null set, for any element with fewer than 3 vertices, or for any element
   * with two cyclically adjacent vertices closer than 1e-10.
   */
  public static boolean isDegenerated(PgElementSet geom) {
    if (geom == null) return true;
    int dim = geom.getDimOfVertices();
    int i, e, ne;
    int[] element;
    PiVector elements[] = geom.getElements();
    // Vertices.
    PdVector points[] = geom.getVertices();

    ne = geom.getNumElements();
    for (e=0; e<ne; e++) {
      // No elements with less than 3 vertices.
      if (elements[e].getSize()<3) {
        return true;
      }
      element = elements[e].m_data;
      int n = elements[e].getSize();
      // No element with two vertices at same spot.
      for (i=0; i<n; i++) {
        // The modulo also compares the last vertex with the first, closing the polygon.
        if (PdVector.dist(points[element[i]], points[element[(i+1)%n]])<1e-10) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Breadth-first walk over neighbours that flips each newly reached element whose shared edge
   * runs the same way as in the element it was reached from. Assumes neighbour k lies opposite the
   * edge from vertex k+1 to vertex k+2, and that there is at least one element.
   */
  public static void orientate(PgElementSet geom) {
    int ne = geom.getNumElements();
    PiVector elements[] = geom.getElements();
    PiVector neighbours[] = geom.getNeighbours();
    boolean used[] = new boolean[ne];
    int m=0;
    int i;
    for (i=1; i<ne; i++) {
      used[i]=false;
    }
    PiVector order2 = new PiVector(ne);
    order2.setEntry(m,0);
    m++;
    used[0]=true;
    i=0;
    while (i<ne) {
      int k;
      // Processes the queue up to m, the number of elements enqueued so far; neighbours found here
      // are appended and processed in the same pass.
      for (; i!=m; i++) {
        int iprev = order2.m_data[i];
        for (k=0; k<neighbours[iprev].getSize(); k++) {
          if ((neighbours[iprev].m_data[k]>-1) && !used[neighbours[iprev].m_data[k]]) {
            int ic = order2.m_data[i];
            int nv = elements[ic].getSize();
            int vi  = elements[ic].m_data[(k+1)%nv];
            int vi1 = elements[ic].m_data[(k+2)%nv];
            int in = neighbours[ic].m_data[k];
            int n2 = elements[in].getSize();

            int i0 = -1;
            for (int j=0; j<n2; j++) {
              if (elements[in].m_data[j]==vi) {
                i0=j;
              }
            }
            // Consistent neighbours traverse a shared edge in opposite directions, so the same
            // direction means this neighbour must be reversed.
            if (elements[in].m_data[(i0+1)%n2]==vi1) {
              // Reorientate neighbour.
              PiVector tmpElement = new PiVector(n2);
              PiVector tmpNbrs = new PiVector(n2);
              for (int j=0; j<n2; j++) {
                // Reversal keeps vertex 0 first: for n2=3, vertices (a,b,c) become (a,c,b), and
                // the neighbour index 2*n2-3-j keeps each neighbour opposite the same edge.
                tmpElement.m_data[j] = elements[in].m_data[(n2-j)%n2];
                tmpNbrs.m_data[j]    = neighbours[in].m_data[(2*n2-3-j)%n2];
              }
              geom.setElement(in, tmpElement);
              neighbours[in].copy(tmpNbrs);
            }
            used[neighbours[ic].m_data[k]]=true;
            order2.m_data[m]=neighbours[ic].m_data[k];
            m++;
          }
        }
      }
      // The queue is exhausted but elements remain, so the mesh has another connected component;
      // it keeps its own starting orientation.
      if (i<ne) {
        // Start a new component with the first unused element.
        int i1 = 0;
        while (used[i1]) {i1++;}
        order2.m_data[i]=i1;
        used[i1]=true;
        m++;
      }
    } 
    // Normals depend on vertex order and are rebuilt after the flips.
    geom.makeElementNormals();
    geom.makeVertexNormals();
  }

  public static void removeMarks(PgElementSet geom) {
    if (geom == null) return;
    int nv = geom.getNumVertices();
    for (int i=0; i<nv; i++){
      // Remove marking.
      geom.clearTagVertex(i, 1);
    }
  }

  // Array (own), mark is first element of identified vertices.
  public static int identifyVertices(PgElementSet geom, double eps) {
    if (geom == null) return 0;
    int i, j;
    int dim = geom.getDimOfVertices();
    int ip;
    int nv = geom.getNumVertices();
    double dist;
    PdVector points[] = geom.getVertices();
    int    uF[] = new int[nv];
    int    iJ[] = new int[nv];
    double rX[] = new double[nv];
    for (i=0; i<nv; i++) { uF[i] = i; }
    // Presort vertices within respect to
    // first component.
    for (i=0; i<nv; i++){
      rX[i] = points[i].getEntry(0);
    }
    // Sorting by the first coordinate lets the inner search stop as soon as the x gap exceeds eps,
    // instead of scanning all pairs.
    PuMath.heapsort(nv,rX,iJ);
    for (ip=0; ip<nv; ip++){
      i=iJ[ip];
      if (uF[i]!=i) continue;
      // Only search if first component is nearly the same.
      for (j=ip+1; j<nv; j++){   
        // Candidates are in ascending x, so no later vertex can be within eps once this one is
        // beyond it.
        if (points[iJ[j]].m_data[0]>(points[iJ[ip]].m_data[0]+eps)) 
          break;
        int k;
        // Coordinate 0 is already known to be within eps, so only the remaining components are
        // checked.
        for (k=1; k<dim; k++){
          dist = Math.abs(points[iJ[ip]].m_data[k]-points[iJ[j]].m_data[k]);
          if (dist>eps) 
            break;
        }
        if (k==dim){
          uF[iJ[j]]=iJ[ip];
        }
      }
    }
    int ne = geom.getNumElements();
    PiVector elements[] = geom.getElements();
    // Set representative vertex.
    for (i=0; i<ne; i++){
      PiVector element = elements[i];
      for (j=0; j<element.m_data.length; j++){
        // Replaces each index with its representative. Merged vertices become unreferenced and
        // elements may now repeat an index.
        element.m_data[j] = uF[element.m_data[j]];
      }
    }
    PgBndPolygon boundaries[] = geom.getBoundaries();
    // Set representative vertex.
    if (boundaries != null) {
      for (i=0; i<boundaries.length; i++){
        PiVector bndVertexInd = boundaries[i].getVertexInd();
        // Check if boundaries already ok, or do they have -1 or
        // elements out of range entries (tag 2 marks degenerated).
        if (boundaries[i].hasTag(2)) 
          continue;
        int j2;
        int nbnd = boundaries[i].getNumVertices();
        boolean goOn = true;
        for (j2=0; j2<nbnd; j2++){
          // Indices of -1 or beyond nv cannot be used as indices into uF, so the boundary is
          // tagged and left unchanged.
          if (bndVertexInd.m_data[j2]==-1 || bndVertexInd.m_data[j2]>=nv) {
            // Set degenerated tag.
            boundaries[i].setTag(2);
            goOn = false;
            break;
          }       
        }
        if (goOn) {
          for (j=0; j<nbnd; j++){
            bndVertexInd.m_data[j] = uF[bndVertexInd.m_data[j]];
          }
          // Compute cached information which corresponds to
          // vertex indices.
          boundaries[i].assignVertices();
        }
      }
    }
    // Vertex removal comes before the degenerate-element pass; the returned count compares against
    // nv taken before merging.
    geom.removeUnusedVertices();
    // Merged vertices join elements that were apart, so the neighbours are rebuilt.
    geom.makeNeighbour();
    // Check elements do not overlap.
    removeDegenerateElements(geom);

    return nv-geom.getNumVertices();
  }
  /**
   * Drops repeated closing indices and consecutive duplicate indices; elements left with fewer
   * than 3 vertices are tagged 2 and removed. Neighbours are rebuilt only if something changed.
   */
  public static void removeDegenerateElements(PgElementSet geom){
    if (geom == null) return;
    int ne = geom.getNumElements();
    PiVector[] elements = geom.getElements();
    PiVector[]  neighbours = geom.getNeighbours();
    boolean changed = false;
    PiVector newElement = new PiVector();
    for (int i=0; i<ne; i++){
      int n = elements[i].getSize();
      int nInit = n;
      // Look for multiple ending vertex index.
      while ((n>2) && (elements[i].m_data[n-1]==elements[i].m_data[0])) {
        n--;
      }
      if (n!=nInit) {
        changed = true;
        elements[i].setSize(n);
        // A shortened element means elements no longer share a fixed size, so the element
        // dimension is reset to -1 unless it is already 3 or -1.
        if (geom.getDimOfElements()!=3 && 
          geom.getDimOfElements()!=-1) {
            geom.setDimOfElements(-1);
        }
      }
      if (n<3) {
        // Mark degenerated element to be removed.
        ((P_Vector)(elements[i])).setTag(2);
        changed=true;
        continue;
      }
      boolean needsRemoval=false;
      for (int j=1; j<n; j++) {
        if (elements[i].m_data[j]==elements[i].m_data[j-1]){
          needsRemoval = true;
          break;
        }
      }
      // Vertex occurs more than once in sequence.
      if (needsRemoval) {
        // Find correct size.
        int m=0;
        newElement.setSize(n);
        int prev = elements[i].m_data[0];
        newElement.m_data[0] = elements[i].m_data[0];
        m = 1;
        // Iterates the full stored size, not n. For example, (4,4,7,9) compacts to (4,7,9) with
        // m=3.
        for (int j=1; j<elements[i].getSize(); j++) {
          if (elements[i].m_data[j]==prev) {
            changed=true;
            if (geom.getDimOfElements()!=3 && 
              geom.getDimOfElements()!=-1) {
                geom.setDimOfElements(-1);
            }
          } 
          else {
            newElement.m_data[m] = elements[i].m_data[j];
            m++;
          }
          prev = elements[i].m_data[j];
        }
        newElement.setSize(m);
        if (m<3) {
          // Mark degenerated element to be removed.
          ((P_Vector)(elements[i])).setTag(2);
          continue;
        } 
        // Correct number of entries.
        if (m<elements[i].getSize()) {
          // Adjust element only if it has not already now the correct size.
          elements[i].setSize(m);
          elements[i].copy(newElement);
          // Be careful with neighbours if touching boundary.
          // In any case erase them.
          neighbours[i].setSize(m);
          continue;
        }
      }
    }
    if (!changed) return;
    geom.removeMarkedElements();
    geom.assureDimOfElements();
    geom.makeNeighbour();
  }
}
