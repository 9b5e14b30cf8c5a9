package jvx.geom;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgUtil;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnJacobi;

/**
 * This class provides methods to compute different curvature types.
 * It also allows to display a given curvature on a surface by
 * computing curvature colors.
 */
 
public class PwCurvature extends PsObject {
 
    /**
     * Determine Gaussian curvature of given triangle mesh.
     * @param pe elements for which to compute.
     * @param kw optional array to fill in computed curvature.
     * @return sum of Gaussian curvature over the interior vertices.
     */
    public static double getGaussCurvature(PgElementSet pe, PdVector kw) {    
        int     	i,j,size;
        int			np 		= pe.getNumElements();
        int			nv 		= ((PgPointSet)pe).getNumVertices();
        PiVector[]	vi		= pe.getElements();
        PiVector[]	bi		= pe.getNeighbours();
        PdVector[] 	pv		= ((PgPointSet)pe).getVertices();
        double[] 	kVec;
        double	   kTot		= 0;
        
        // initialize curvature array
        if (kw == null) {
            kw 		= new PdVector(nv);
        }
        else if (kw.getSize() != nv) {
            kw.setSize(nv);
        }
        // Sums are written straight into the backing array of kw, so the caller's vector holds the
        // result.
        kVec 	= kw.m_data;

        // clear field and tags    
        for (i=0; i<nv; i++) {
            kVec[i] = 0.;
            // Tag 0 marks an interior vertex. It is set for every vertex that is in an element and
            // cleared again for boundary vertices.
            pv[i].clearTag(0);
        }
       
        // compute inner angles
        double 		angles[] 	= new double[3];
        for (i=0; i<np; i++) {
            size = vi[i].getSize();
            // set flag for all vertices belonging to current element
            for (j=0; j<size; j++) 
                pv[vi[i].m_data[j]].setTag(0);
            // triangulate if element is not a triangle
            PdVector[] pp = pe.getElementVertices(i);
            // A triangle adds its three inner angles directly. Other polygons are split into
            // size-2 triangles and each sub-angle is added to the polygon vertex it indexes.
            if (size == 3) {
                PdVector.angle(angles, pp[0],pp[1],pp[2]);					
                for (j=0; j<3; j++)
                    kVec[vi[i].m_data[j]] += angles[j];
            }
            else {
                PiVector[] triang = PgUtil.triangulate(pp);
                for (j=0; j<size-2; j++) {
                    // angles at nodes
                    PdVector.angle(angles, pp[triang[j].m_data[0]],
                                   pp[triang[j].m_data[1]],
                                   pp[triang[j].m_data[2]]);
                    for (int h=0;h<3;h++)
                        kVec[vi[i].m_data[triang[j].m_data[h]]] += 
                                                                  angles[h];
                }
            }
        }
        
        // clear flag for all boundary vertices
        for (i=0;i<np;i++) {
            size = vi[i].m_data.length;
            for (j=0; j<size; j++) {
                // Neighbour j of an element lies opposite vertex j, so -1 marks the edge through
                // vertices j+1 and j+2 as boundary. Both ends are untagged. For a triangle with
                // j=0, vertices 1 and 2 are cleared.
                if (bi[i].m_data[j] == -1) { // boundary
                    pv[vi[i].m_data[(j+1)%size]].clearTag(0);
                    pv[vi[i].m_data[(j+2)%size]].clearTag(0);
                }
            }
        }
       
        // subtract angles from 2*Pi
        for (i=0;i<nv;i++) 
            if (pv[i].hasTag(0)) {
                // Angle defect: for an interior vertex whose angles sum to 2π-0.3, the value is
                // 0.3. Boundary and unused vertices get 0 and do not add to kTot.
                kVec[i] = 2*Math.PI - kVec[i];
                kTot += kVec[i];
            }
            else 
                kVec[i] = 0; 
        PsDebug.message("Total interior Gauss curvature = "+kTot);
        return kTot;
    }
	
    /**
     * Determine mean curvature of given triangle mesh.
     * @param pe elements for which to compute.
     * @param kw optional array to fill in computed curvature.
     * @return curvature vector set.
     */
    public static PdVector[] getMeanCurvature(PgElementSet pe, PdVector[] kw) {
     
        if (pe.getDimOfElements() != 3) {
            PsDebug.warning("elements must be triangular, no action");
            return kw;
        }
	 	int			dim		= ((PgGeometry)pe).getDimOfVertices();
        int			np 		= pe.getNumElements();
        int			nv 		= ((PgPointSet)pe).getNumVertices();
        PiVector[]	vi		= pe.getElements();
        PdVector[] 	pv		= ((PgPointSet)pe).getVertices();
        double[]	ctgs	= new double[3];
        PdVector[]	d		= new PdVector[3];	
        PdVector[]	e		= new PdVector[3];
        PdVector	ev;
        double      area;
        double	    neighbAreas[];
        
        // initialize curvature array
        kw 		= PdVector.realloc(kw, nv, dim);
        PdVector.setConstant(kw, 0.);

        // help vectors for angles at vetex
        for (int i=0; i<3; i++) {
            e[i] = new PdVector(dim);
        }
        
        ev = new PdVector(dim);
		neighbAreas = new double[nv];
        
        // clear tags    
        for (int i=0; i<nv; i++) 
            pv[i].clearTag(0);
       
        for (int i=0; i<np; i++) { // for all elements
        	
        	PdVector[] pp = pe.getElementVertices(i);
        	area = PdVector.area(pp);

            PuVectorGeom.ctg(ctgs, pp[0],pp[1],pp[2]);
            
            // make vectors along sides of angles
            for (int h=0; h<3; h++)
        		e[h].sub(pp[(h-1+3)%3],pp[(h+1+3)%3]); 
            
            for (int h=0;h<3;h++) {
            	// Cotangent weights: each vertex gets the two sides next to it, weighted by the
            	// cotangents of the opposite angles.
            	ev.blend(-ctgs[(h-1+3)%3], e[(h-1+3)%3], ctgs[(h+1+3)%3], e[(h+1+3)%3]);
        		kw[vi[i].m_data[h]].add(ev);
        		pv[vi[i].m_data[h]].setTag(0);
				// Each vertex collects the full area of every triangle that contains it.
				neighbAreas[vi[i].m_data[h]] += area;
			}
        } 

        for (int i=0; i<nv; i++) 
            if (pv[i].hasTag(0)) {
            	// Only vertices used by some triangle are normalized. An untagged vertex has area
            	// 0 and would divide by zero.
            	kw[i].multScalar(1./neighbAreas[i]);
            }
                
        return kw;
    }  
	
    /**
     * Determine mean curvature of given triangle mesh.
     * @param pe elements for which to compute.
     * @return true on success.
     */
    public static boolean getMeanCurvature(PgElementSet pe) {
    
        if (pe.getDimOfElements() != 3) {
            PsDebug.warning("elements must be triangular, no action");
            return false;
        }
        int			nv = ((PgPointSet)pe).getNumVertices();
        PdVector[] 	pv = ((PgPointSet)pe).getVertices();
 
        ((PgPointSet)pe).assureVertexNormals(); 
        // This call sets tag 0 on exactly the vertices used by a triangle, which the loop below
        // depends on.
        PdVector[] kw = PwCurvature.getMeanCurvature(pe,(PdVector[])null);
        
		PdVector[] vnu = ((PgPointSet)pe).getVertexNormals();
        
        for (int i=0; i<nv; i++) {
            // The vertex normals are overwritten with the mean curvature vectors, and unused
            // vertices get zero vectors.
            if (pv[i].hasTag(0))
        		vnu[i].copy(kw[i]);
            else
        		vnu[i].setConstant(0.);
        }
        ((PgPointSet)pe).showVertexNormals(true);
        
		return true;
    }
	
    /**
     * Determine mean curvature of given triangle mesh.
     * @param pe elements for which to compute.
     * @param kw optional array to fill in computed curvature.
     * @return signed mean curvature at the vertices.
     */
    public static PdVector getMeanCurvature(PgElementSet pe, PdVector kw) {
    
        if (pe.getDimOfElements() != 3) {
            PsDebug.warning("elements must be triangular, no action");
            return kw;
        }
        int			nv = ((PgPointSet)pe).getNumVertices();
        PdVector[] 	pv = ((PgPointSet)pe).getVertices();
 
        if (!((PgPointSet)pe).hasVertexNormals())
        	pe.makeVertexNormals();
        PdVector[] vnu = ((PgPointSet)pe).getVertexNormals();        

        // initialize curvature array
        if (kw == null) {
            kw 		= new PdVector(nv);
        }
        else if (kw.getSize() < nv) {
            // kw is only grown, never shrunk, so entries past nv keep their old values.
            kw.setSize(nv);
        }
	 
        PdVector[] kwVec = PwCurvature.getMeanCurvature(pe,(PdVector[])null);
		
        for (int i=0;i<nv;i++) {
        	kw.m_data[i] = 0;
            if (pv[i].hasTag(0)) {
            	// The sign comes from whether the curvature vector points along the vertex normal.
            	// The magnitude is its length.
            	if (PdVector.dot(kwVec[i], vnu[i]) > 0)
            		kw.m_data[i] = kwVec[i].length();
            	else
            		kw.m_data[i] = -kwVec[i].length();
            }
        }
        
		return kw;
    }
 
    /**
     * Determine the principal curvatures and directions for the surface 
	 * of a triangle mesh.
     * @param pe elements for which to compute.
     * @return true on success.
     */
    public static boolean getPrincipalCurvature(PgElementSet pe) {
      
        if (pe.getDimOfElements() != 3) {
            PsDebug.warning("elements must be triangular, no action");
            return false;
        }
		// Three vertex-based fields are added to the geometry, one per eigenvector, and they
		// receive the results in place.
		PgVectorField[] vf = new PgVectorField[3];
		PdVector[][] vectorSet = new PdVector[3][];
		
		for (int i=0; i<3; i++) {
			vf[i] = new PgVectorField(3);
			vf[i].setGeometry(pe);
			((PgPointSet)pe).addVectorField(vf[i]);
			vectorSet[i] = vf[i].getVectors();
		}
		vf[0].setGlobalVectorColor(Color.black);
		vf[1].setGlobalVectorColor(Color.red);
		vf[2].setGlobalVectorColor(Color.green);
 		PwCurvature.getPrincipalCurvature(pe, vectorSet);
		
		// Test mean curvature
		PwCurvature.getMeanCurvature(pe,new PdVector());

		// Test Gauss curvature
		PwCurvature.getGaussCurvature(pe,new PdVector());
        
        return true;
    }
 
	/**
	 * Determine the principal curvatures and directions multiplied with
	 * turning angle for the surface of a triangle mesh.
	 * @param pe elements for which to compute.
	 * @return true on success.
	 */
	 public static boolean getPrincipalCurvatureAngle(PgElementSet pe) {

        PgVectorField[] vf = new PgVectorField[3];
        PdVector[][] vectorSet = new PdVector[3][];
		
		for (int i=0; i<3; i++) {
			vf[i] = new PgVectorField(3);
			vf[i].setGeometry(pe);
			((PgPointSet)pe).addVectorField(vf[i]);
			vectorSet[i] = vf[i].getVectors();
		}
		
 		PwCurvature.getPrincipalCurvatureAngle(pe, vectorSet);
        
        return true;
    }
 
	/**
	 * Determine the principal curvatures and directions multiplied with
	 * vertex area of tirangle mesh.
	 * @param pe elements for which to compute.
	 * @return true on success.
	 */
	 public static boolean getPrincipalCurvatureArea(PgElementSet pe) {

        PgVectorField[] vf = new PgVectorField[3];
        PdVector[][] vectorSet = new PdVector[3][];
		
		for (int i=0; i<3; i++) {
			vf[i] = new PgVectorField(3);
			vf[i].setGeometry(pe);
			((PgPointSet)pe).addVectorField(vf[i]);
			vectorSet[i] = vf[i].getVectors();
		}
		
 		PwCurvature.getPrincipalCurvatureArea(pe, vectorSet);
        
        return true;
    }
 
    /**
     * Determine the principal curvatures and directions for the surface 
	 * of a triangle mesh.
     * @param pe elements for which to compute.
	 * @param d optional array to fill in principal direction vectors.
     * @return principcal curvature vectors.
     */
	public static PdVector[][]getPrincipalCurvature(PgElementSet pe, PdVector[][] d) {
		
        int			dim		= ((PgGeometry)pe).getDimOfVertices();
        if (dim != 3) {
            PsDebug.warning("invalid vertex dimension="+dim);
            return d;
        }
        int			np 		= pe.getNumElements();
        int			nv 		= ((PgPointSet)pe).getNumVertices();
        PiVector[]	vi		= pe.getElements();
        
        // initialize curvature arrays
        if ((d == null) || (d.length != dim)) 
            d = new PdVector[dim][];
            
        for (int k=0; k<dim; k++) {
            // A missing or wrongly sized array is replaced by one of nv vectors of dimension 3.
            if ((d[k] == null) || (d[k].length != nv)) 
                d[k] = PdVector.realloc(null, nv, dim);
        }
        
        // make sure element normals are present 
        pe.makeElementNormals();
        PdVector[] elNormals = pe.getElementNormals();
        
        // variables for sums at nodes
        PdMatrix[]	sums		= null;
        PdMatrix 	normMatrix	= new PdMatrix(dim,dim);
        
        normalLoop:
        // compute contibutions to normal matrix from all elements
        {
        	// initialize sums
        	sums = PdMatrix.realloc(sums, nv, dim, dim);        
        	
        	// accumulate sum of adjoint matrices			 
        	for (int i=0; i<np; i++) {
        		// Every vertex of an element adds the adjoint matrix of that element's normal,
        		// with no weight.
        		normMatrix.adjoint(elNormals[i]);				
        		for (int j=0; j<vi[i].m_data.length; j++) 
                		
					sums[vi[i].m_data[j]].add(normMatrix);	
			}
		} // of normalLoop
		
		// loop over all vertices and compute 
		// principal curvatures and directions
		// from normal equations for vertices
		PdVector eigValues	= new PdVector(dim);
		PdVector[] eigVec	= new PdVector[dim];
		for (int i=0; i<nv; i++){
			for (int k=0;k<dim;k++)	
    			eigVec[k] = d[k][i];
         
			// compute eigenvectors and use eigenvalues as length
			PnJacobi.computeEigenvectors(sums[i], dim, eigValues, eigVec);
			for (int k=0;k<dim;k++)
				eigVec[k].setLength(eigValues.m_data[k]);
		}
		
		return d;
	}
	
	/**
	 * Determine the principal curvatures and directions from element normals
	 * weighted with the inner angles at the vertices.
	 * @param pe elements for which to compute.
	 * @param d optional array to fill in principal direction vectors.
	 * @return principal curvature vectors.
	 */
	 public static PdVector[][] getPrincipalCurvatureAngle(PgElementSet pe, PdVector[][] d) {
		
        int			dim		= ((PgGeometry)pe).getDimOfVertices();
        if (dim != 3) {
            PsDebug.warning("invalid vertex dimension="+dim);
            return d;
        }
        int			np 		= pe.getNumElements();
        int			nv 		= ((PgPointSet)pe).getNumVertices();
        PiVector[]	vi		= pe.getElements();
        
        // initialize curvature arrays
        if ((d == null) || (d.length != dim)) 
            d = new PdVector[dim][];
            
        for (int k=0; k<dim; k++) {
            if ((d[k] == null) || (d[k].length != nv)) 
                d[k] = PdVector.realloc(null, nv, dim);
        }
        
        // make sure element normals are present 
        pe.makeElementNormals();
        PdVector[] elNormals = pe.getElementNormals();
        
        // variables for sums at nodes
        PdMatrix[]	sums		= null;
        PdMatrix 	normMatrix	= new PdMatrix(dim,dim);
        
        normalLoop:
        // compute contibutions to normal matrix from all elements
        {
			// The alpha buffer holds at most 100 angles. Larger elements are skipped and add
			// nothing to their vertices.
			final int maxNum = 100; // maximum number of vertex
                                    // angles in one polygon
						
			// number of nodes in current element
			int anzNodes;			
			// get polygon coordinates			
			PdVector[] pp;	
			// inner angles at nodes of polygon
			double[]	alpha = new double[maxNum];
        	// vector with real dimension for computation
			PdVector sumVec = new PdVector(dim);
        	// initialize sums
        	sums = PdMatrix.realloc(sums, nv, dim, dim);        
        	
        	// accumulate sum of adjoint matrices			 
        	for (int i=0; i<np; i++) {
				// number of nodes in current element
				anzNodes = vi[i].m_data.length;
        		sumVec.copy(elNormals[i]);	
        		if (anzNodes <= 100) {
					// init inner angles for current polygon			
					pp = pe.getElementVertices(i);
        			PdVector.angle(alpha, pp); 
					// compute normal equation sum matrix
					for (int j=0; j<anzNodes; j++) {
			    		// The normal is rescaled to the inner angle at vertex j before forming its
			    		// adjoint, so a vertex weights each element by its angle there.
			    		sumVec.setLength(alpha[j]);
						normMatrix.adjoint(sumVec);		
                		sums[vi[i].m_data[j]].add(normMatrix);	
					}
				} else {
					PsDebug.error("element with more than 100 vertices, skipped", pe);
				}
        	}
		} // of normalLoop
		
		// loop over all vertices and compute 
		// principal curvatures and directions
		// from normal equations for vertices
		PdVector eigValues	= new PdVector(dim);
		PdVector[] eigVec	= new PdVector[dim];
		for (int i=0; i<nv; i++){
			for (int k=0;k<dim;k++)	
    			eigVec[k] = d[k][i];
         
			// compute eigenvectors and use eigenvalues as length
			PnJacobi.computeEigenvectors(sums[i], dim, eigValues, eigVec);
			for (int k=0;k<dim;k++)
				eigVec[k].setLength(eigValues.m_data[k]);
		}
		
		return d;
	}
	
	/**
	 * Determine the principal curvatures and directions from element normals
	 * weighted with the element areas.
	 * @param pe elements for which to compute.
	 * @param d optional array to fill in principal direction vectors.
	 * @return principal curvature vectors.
	 */
	 public static PdVector[][] getPrincipalCurvatureArea(PgElementSet pe, PdVector[][] d) {
		
        int			dim		= ((PgGeometry)pe).getDimOfVertices();
        if (dim != 3) {
            PsDebug.warning("invalid vertex dimension="+dim);
            return d;
        }
        int			np 		= pe.getNumElements();
        int			nv 		= ((PgPointSet)pe).getNumVertices();
        PiVector[]	vi		= pe.getElements();
        
        // initialize curvature arrays
        if ((d == null) || (d.length != dim)) 
            d = new PdVector[dim][];
            
        for (int k=0; k<dim; k++) {
            if ((d[k] == null) || (d[k].length != nv)) 
                d[k] = PdVector.realloc(null, nv, dim);
        }
        
        // make sure element normals are present 
        pe.makeElementNormals();
        PdVector[] elNormals = pe.getElementNormals();
        
        // variables for sums at nodes
        PdMatrix[]	sums		= null;
        PdMatrix 	normMatrix	= new PdMatrix(dim,dim);
        
        normalLoop:
        // compute contibutions to normal matrix from all elements
        {
        	// initialize sums
        	sums = PdMatrix.realloc(sums, nv, dim, dim);        
        	// vector with real dimension for computation
			PdVector sumVec = new PdVector(dim);
        	// accumulate sum of adjoint matrices			 
        	for (int i=0; i<np; i++) {
        		sumVec.copy(elNormals[i]);	
    			// The normal's length is set to the element area, so larger elements count more at
    			// every one of their vertices.
    			sumVec.setLength(pe.getAreaOfElement(i));
				normMatrix.adjoint(sumVec);		
				for (int j=0; j<vi[i].m_data.length; j++) 
                		
					sums[vi[i].m_data[j]].add(normMatrix);	
			}
		} // of normalLoop
		
		// loop over all vertices and compute 
		// principal curvatures and directions
		// from normal equations for vertices
		PdVector eigValues	= new PdVector(dim);
		PdVector[] eigVec	= new PdVector[dim];
		for (int i=0; i<nv; i++){
			for (int k=0;k<dim;k++)	
    			eigVec[k] = d[k][i];
         
			// compute eigenvectors and use eigenvalues as length
			PnJacobi.computeEigenvectors(sums[i], dim, eigValues, eigVec);
			for (int k=0;k<dim;k++)
				eigVec[k].setLength(eigValues.m_data[k]);
		}
		
		return d;
	}
	
    /**
    * Compute Gauss Curvatures for meshes and
    * store them as element and vertex colors.
    */
    public static void showGaussCurvature(PgElementSet pe) {
 			
		// make sure element and vertex colors  are present 
		pe.assureElementColors();
		pe.showElementColors(true);
		((PgPointSet)pe).assureVertexColors();
		((PgPointSet)pe).showVertexColors(true);
		
        PdVector kv = new PdVector(((PgPointSet)pe).getNumVertices());
        PwCurvature.getGaussCurvature(pe,kv);
        
        double curv, minCurv, maxCurv, avCurv;
        // The range of hues comes from all vertex values. If every value is equal, maxCurv-minCurv
        // is 0 and the division gives NaN or infinity.
        minCurv = kv.min();
        maxCurv = kv.max();
        
        PiVector el;
        
		// define element colors for all elements
        for (int i=pe.getNumElements()-1; i>=0; i--) {
        	el = pe.getElement(i);
			avCurv = 0;
			for (int j=0; j<el.getSize(); j++)
        		avCurv += kv.getEntry(el.m_data[j]);
        	avCurv /= el.getSize();
        	// Hue is scaled linearly into 0..255 degrees, the largest a Color component holds. For a min
        	// of -1 and a max of 1, a value of 0 gives hue 127.
        	curv = (int)((avCurv-minCurv)*255./(maxCurv-minCurv));
        	pe.setElementColor(i,PdColor.hsv2rgb(
        	                          new Color((int)curv,255,255)));
        }
        
		// define vertex colors for all vertices
        for (int i=((PgPointSet)pe).getNumVertices()-1; i>=0; i--) {
        	curv = (int)((kv.getEntry(i)-minCurv)*255./(maxCurv-minCurv));
        	((PgPointSet)pe).setVertexColor(i,PdColor.hsv2rgb(
        	                          new Color((int)curv,255,255)));
        }
    }

    /**
     * Gaussian curvature at a single vertex, always zero.
     */
    public static double getGaussCurvature(PgElementSet pe, int vertexInd) {
        return 0.;
    }
}
