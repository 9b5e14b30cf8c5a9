/*
 * Rebuilds a PgElementSet in place with four static operations: truncate cuts each corner into new
 * points along its edges, stellate turns each element into a fan of triangles around a centre
 * lifted along the element normal, punch replaces each element by a ring of quads between its
 * edges and a shrunken inner copy, and shrink pulls each element's corners toward its centroid and
 * gives each corner its own vertex. Each operation first builds new vertex, element, color and
 * texture data from the old mesh, then writes it back and recomputes normals, neighbours and
 * boundary data. An instance keeps a copy of one element set and listens to its updates to refresh
 * that copy unless m_bUpdateSender is set.
 */
package jvx.geom;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * This class provides utilities for model operations on element sets.
 */


public class PwModel extends PsObject{
	
	/**
	 * Pointer to actual element set.
	 */
	protected PgElementSet		m_elementSet;

	/**
	 * Copy of element set.
	 */
	protected PgElementSet		m_elementSetCopy;
	
	/**
	 * Determines update status of sender.
	 */
	protected boolean			m_bUpdateSender;
	
	/**
	 * Creates a PwModel_Dialog on the given geometry, shows it and returns it.
	 */
	public static PsDialog getDialog(PgElementSet geom) {
		PsDialog dialog= new PwModel_Dialog(geom);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Truncate the corners of the element set. The new vertices are placed on the
	 * edges at the given ratio measured from each corner.
	 * If boundary is true, the boundary end points are truncated as well and the
	 * boundary polygons are rebuilt.
	 * @param elemSet Geometry to truncate.
	 * @param ratio Ratio by which edges are truncated
	 * @param boundary Controls truncation of boundary end points. */
	public static void truncate(PgElementSet elemSet, double ratio, boolean boundary) {
		//! Use only vertex stars to build new model!!

		PgVertexStar		vertexStar= new PgVertexStar();
		int					n, c, d, dimOfTextures, cnt, e, truncPos, elemPos;
		double				rest;
		int					numElements;
		boolean				handleBoundary;
		PiVector	elem[], neighb[], valence;
		boolean				hasVertexColors;
		boolean				hasElementColors;
		boolean				hasElementBackColors;
		boolean				hasVertexTextures;
		int					base,i;
		boolean 			bc1[];
		
		// rest and ratio are blend weights that sum to one, so blend(rest, v, ratio, w) lies at
		// the fraction ratio from v toward w; ratio 0.25 puts each cut point a quarter of the way
		// along the edge from the corner.
		rest= 1.-ratio;
		
		// cnt becomes the size of the new vertex list; base is the first new vertex index for the
		// current old vertex and grows by the number of points made around each vertex.
		cnt		= 0;
		base	= 0;

		// elem and neighb describe the old mesh and are read while it is still in place; a
		// neighbour entry of -1 adds one more point to the vertex count below.
		numElements	= elemSet.getNumElements();
		elem		= elemSet.getElements();
		neighb		= elemSet.getNeighbours();

		hasVertexColors		= elemSet.hasVertexColors();
		hasVertexTextures	= elemSet.hasVertexTextures();
		hasElementColors	= elemSet.hasElementColors();
		hasElementBackColors= elemSet.hasElementBackColors();

		// Check if have boundary at which to truncate.
		handleBoundary		= boundary;
		// bc1 marks the first and last vertex of every boundary polygon; it is filled only when
		// boundary is true, and such vertices later get an unmoved copy of themselves as an extra
		// corner of their vertex face.
		bc1					= new boolean[elemSet.getNumVertices()];
		
		if(boundary) {
 			for(i= 0; i<elemSet.getNumVertices(); i++)
 				bc1[i]=false;

 			if(elemSet.hasBoundary()) {
 				PgBndPolygon bnd[]= elemSet.getBoundaries();
 				for(i= 0; i<bnd.length; i++) {
 					bc1[bnd[i].getVertexInd().m_data[0]]= true;
 					bc1[bnd[i].getVertexInd().m_data[bnd[i].getVertexInd().getSize()-1]]= true;
 				}
 			}
		}

	
		int t_num;
		// With boundary handling one face per old vertex is appended after the old elements, so
		// the face of old vertex v sits at index getNumElements()+v; the boundary rebuild below
		// finds faces by that rule.
		if ( boundary)
			t_num =  elemSet.getNumElements()+ elemSet.getNumVertices(); //we'll split boundary vertices
		else
			t_num =  elemSet.getNumElements();

		// Old element e is rebuilt at index e with twice its corners, each old corner k being
		// replaced by two cut points at slots 2k and 2k+1.
		PiVector			tempElem[] = new PiVector[t_num];
		Color				tElemCol[]= new Color[t_num];
		
		
		// copy element colors
		Color				tElemBCol[]= new Color[t_num];
		
		Color				tVertCol[];
		PdVector			tempVert[], tempTex[], vertexTextures[];
		boolean 			closed;

		int color, r, g, b;
		
		// Old element colors are copied so that the doubled elements keep their colors at the same
		// indices; vertex faces get averaged colors further down.
		if(hasElementColors){
			for(i= 0; i< elemSet.getNumElements(); i++){
				tElemCol[i]= elemSet.getElementColor(i);
			}
		}
	
		if(hasElementBackColors){
			for(i= 0; i< elemSet.getNumElements(); i++){
				tElemBCol[i]= elemSet.getElementBackColor(i);
			}
		}
	
		//calculate valences of vertices.
		valence= new PiVector(elemSet.getNumVertices());
		
		// cnt counts one point per element corner plus one per neighbour slot equal to -1; valence
		// counts how many elements contain each vertex.
		for(e=0; e<elemSet.getNumElements(); e++)
			for(c=0; c<elem[e].m_data.length; c++) {
				cnt++;
				if(neighb[e].m_data[c] == -1) {
					cnt++;
				}	
				valence.m_data[elem[e].m_data[c]]++;
			}

		//! Boundary end points and vertices of valence 1 get an extra vertex.
		for(e=0; e<elemSet.getNumVertices(); e++)
			if(boundary && (valence.m_data[e] == 1 || bc1[e]))
				cnt++;

		// tempVert, tempTex and tVertCol are parallel arrays indexed by the new vertex number
		// base+d.
		tempVert= new PdVector[cnt];
		tempTex= new PdVector[cnt];
		tVertCol= new Color[cnt];
	
		vertexTextures= elemSet.getVertexTextures();
		dimOfTextures= elemSet.getDimOfTextures();
		
		for(i= 0; i<elemSet.getNumVertices(); i++) {
			// The star of vertex i gives its ring of neighbour vertices (the link), the elements
			// around i and the local index of i in each; the loops below read n star elements when
			// the star is closed and n-1 when it is open.
			vertexStar.makeVertexStar(elemSet, i, -1);

			closed		= vertexStar.isClosed();
			n			= vertexStar.getLink().getSize();
			
			if(handleBoundary) {
				// The vertex face lists the cut points base..base+n-1 in link order; a boundary
				// end point adds its copied vertex at base+n, and a star with at most two link
				// vertices becomes a triangle, e.g. an open star with n = 2 gives (base, base+1,
				// base+2).
				if(n>2) {
					if(bc1[i]==true) {
						tempElem[numElements]= new PiVector(n+1);
						for(c= 0; c<n+1; c++)
							tempElem[numElements].m_data[c]= base+c;
						numElements++;
					} else {
						tempElem[numElements]= new PiVector(n);
						for(c= 0; c<n; c++)
							tempElem[numElements].m_data[c]= base+c;
						numElements++;
					}
				} else {
					tempElem[numElements]= new PiVector(3);
					tempElem[numElements].m_data[0]= base;
					tempElem[numElements].m_data[1]= base+1;
					tempElem[numElements].m_data[2]= base+2;
					
					numElements++;
				}
				
				// Compute the colors for the link faces along the boundary
				if(hasElementColors){
				    r= 0;
				    g= 0;
				    b= 0;
				    PiVector tempPoint= vertexStar.getElement();
				    for(int j= 0; j< tempPoint.getSize(); j++){
				    	color= elemSet.getElementColor(tempPoint.m_data[j]).getRed();			    	
				    	// internal	color blur
				    	r+= color;
				    	color= elemSet.getElementColor(tempPoint.m_data[j]).getGreen();
				    	g+= color;
				    	color= elemSet.getElementColor(tempPoint.m_data[j]).getBlue();
				    	b+= color;				    	
				    }
				    // The sums are divided by the number of star elements, giving an integer mean;
				    // reds 100 and 201 give 150.
				    r/= tempPoint.getSize();
				    g/= tempPoint.getSize();
				    b/= tempPoint.getSize();
	
				    tElemCol[numElements-1] = new Color(r,g,b);
				}
				// Back colors are averaged the same way as the front colors above.
				if(hasElementBackColors)
				{
				    // Compute the colors for the faces
				    r = 0; g = 0; b = 0;
				    PiVector tempPoint= vertexStar.getElement();
				    for(int j= 0; j< tempPoint.getSize(); j++){
				    	color= elemSet.getElementBackColor(tempPoint.m_data[j]).getRed();			    	
				    	// internal	color blur
				    	r+= color;
				    	color= elemSet.getElementBackColor(tempPoint.m_data[j]).getGreen();
				    	g+= color;
				    	color= elemSet.getElementBackColor(tempPoint.m_data[j]).getBlue();
				    	b+= color;
				    }
				    r/= tempPoint.getSize();
				    g/= tempPoint.getSize();
				    b/= tempPoint.getSize();
				    tElemBCol[numElements-1] = new Color(r,g,b);
				}

			}
			//// Handle faces
			PiVector elemPointInd= vertexStar.getElement();
			PiVector vertexLocInd= vertexStar.getVertexLocInd();
			
			int neighbCase=0;
			
			// In a closed star link vertex d has the cut point base+d on the edge from i toward
			// it; element truncPos gets two such points at the slots of its corner elemPos and is
			// allocated on its first visit with twice its old corner count.
			if(closed) {
				for(d= 0; d< n; d++) {
					truncPos= elemPointInd.m_data[d];
					elemPos=vertexLocInd.m_data[d];
					
					if(tempElem[truncPos]==null) 
						tempElem[truncPos]= new PiVector(elem[truncPos].m_data.length*2);
					
					// neighbCase compares this element's neighbour at slot (elemPos-1) mod size
					// with the previous star element; a match stores (d+1, d) in slots 2k and
					// 2k+1, otherwise the order is swapped. With a = 3 and elemPos 0 slot 2 is
					// read; for d = 0 order 0 is used.
					if(d>0){
						 int reat=elemPointInd.m_data[d-1];
						 int a=neighb[truncPos].getSize();
						 int nb=neighb[truncPos].m_data[(elemPos-1+a)%a];
						 neighbCase=(nb==reat)?0:1;
					}
					if(neighbCase==0){						
						tempElem[truncPos].m_data[2*elemPos+1]=base+d;
						tempElem[truncPos].m_data[2*elemPos]=base+(d+1)%n;
					}
					else{
						tempElem[truncPos].m_data[2*elemPos]=base+d;
						tempElem[truncPos].m_data[2*elemPos+1]=base+(d+1)%n;
					}
						
					// The cut point lies at the fraction ratio from vertex i toward link vertex d;
					// its color is the integer mean of the two end colors and its texture is
					// blended with the same weights as the position.
					tempVert[base+d]= new PdVector(((PgGeometry)elemSet).getDimOfVertices());
					tempVert[base+d].blend(rest, elemSet.getVertex(i), ratio, elemSet.getVertex(vertexStar.getLink().m_data[d]));

					if(hasVertexColors){
				    	r= elemSet.getVertexColor(i).getRed();
				    	g= elemSet.getVertexColor(i).getGreen();
				    	b= elemSet.getVertexColor(i).getBlue();
				        r+= elemSet.getVertexColor(vertexStar.getLink().m_data[d]).getRed();
						g+= elemSet.getVertexColor(vertexStar.getLink().m_data[d]).getGreen();
						b+= elemSet.getVertexColor(vertexStar.getLink().m_data[d]).getBlue();
						r/= 2;
						g/= 2;
						b/= 2;
						
						tVertCol[base+d]= new Color(r,g,b);
					}
					
					if(hasVertexTextures) {
						tempTex[base+d]= new PdVector(dimOfTextures);
						tempTex[base+d].blend(rest, vertexTextures[i], ratio, vertexTextures[vertexStar.getLink().m_data[d]]);
					}
				}
				// Each vertex takes n consecutive new indices, in the order its vertex face listed
				// them above.
				base+=n;
			} else {
				// An open star has one element fewer than link vertices, so n-1 elements are
				// filled with a fixed slot order and the cut point toward the last link vertex n-1
				// is made after the loop.
				for(d= 0; d< n-1; d++) {
					truncPos= elemPointInd.m_data[d];
					elemPos=vertexLocInd.m_data[d];
					
					if(tempElem[truncPos]==null) 
						tempElem[truncPos]= new PiVector(elem[truncPos].m_data.length*2);

					tempElem[truncPos].m_data[2*elemPos+1]=base+d;
					tempElem[truncPos].m_data[2*elemPos]=base+(d+1);
						
					tempVert[base+d]= new PdVector(((PgGeometry)elemSet).getDimOfVertices());
					tempVert[base+d].blend(rest, elemSet.getVertex(i), ratio, elemSet.getVertex(vertexStar.getLink().m_data[d]));
				
					if(hasVertexColors) {
				    	r= elemSet.getVertexColor(i).getRed();
				    	g= elemSet.getVertexColor(i).getGreen();
				    	b= elemSet.getVertexColor(i).getBlue();
				        r+= elemSet.getVertexColor(vertexStar.getLink().m_data[d]).getRed();
						g+= elemSet.getVertexColor(vertexStar.getLink().m_data[d]).getGreen();
						b+= elemSet.getVertexColor(vertexStar.getLink().m_data[d]).getBlue();
						r/= 2;
						g/= 2;
						b/= 2;
						tVertCol[base+d]= new Color(r,g,b);
					}
					
					if(hasVertexTextures) {
						tempTex[base+d]= new PdVector(dimOfTextures);
						tempTex[base+d].blend(rest, vertexTextures[i], ratio, vertexTextures[vertexStar.getLink().m_data[d]]);
					}
				}
				tempVert[base+n-1]= new PdVector(((PgGeometry)elemSet).getDimOfVertices());
				tempVert[base+n-1].blend(rest, elemSet.getVertex(i), ratio, elemSet.getVertex(vertexStar.getLink().m_data[n-1]));
			
				if(hasVertexColors) {
			    	r= elemSet.getVertexColor(i).getRed();
			    	g= elemSet.getVertexColor(i).getGreen();
			    	b= elemSet.getVertexColor(i).getBlue();
			        r+= elemSet.getVertexColor(vertexStar.getLink().m_data[n-1]).getRed();
					g+= elemSet.getVertexColor(vertexStar.getLink().m_data[n-1]).getGreen();
					b+= elemSet.getVertexColor(vertexStar.getLink().m_data[n-1]).getBlue();
					r/= 2;
					g/= 2;
					b/= 2;
					tVertCol[base+n-1]= new Color(r,g,b);
				}
				
				if(hasVertexTextures) {
					tempTex[base+n-1]= new PdVector(dimOfTextures);
					tempTex[base+n-1].blend(rest, vertexTextures[i], ratio, vertexTextures[vertexStar.getLink().m_data[n-1]]);
				}
				base+=n;

				// At a boundary end point or a star with two link vertices the old vertex is
				// appended again at index base with its old position, color and texture; this is
				// the extra corner the vertex face reserved at base+n or base+2.
				if (boundary && (n==2 || bc1[i]==true) ) {  //if we have no neighbors, we have a tip boundary vertex -> split
					tempVert[base]= new PdVector(((PgGeometry)elemSet).getDimOfVertices());
					tempVert[base].copy(elemSet.getVertex(i));
					
					if(hasVertexColors) tVertCol[base]= elemSet.getVertexColor(i);
					 // Use old texture index!
					if(hasVertexTextures) {
						tempTex[base]= new PdVector(dimOfTextures);
						tempTex[base].copy(vertexTextures[i]);
					}
					base++;
				}
			}
		}

		// Rebuild the boundary polygons from the new vertices
		if (elemSet.hasBoundary()) {
			if (boundary) {
				// Each boundary polygon is rewritten in the new numbering, with elDiff+v giving
				// the face of old vertex v; up to three new indices are reserved per old boundary
				// vertex.
				PgBndPolygon newBound[] = elemSet.getBoundaries();
				int elDiff= elemSet.getNumElements();

				for (int l = 0; l < newBound.length; l++) {
					PgBndPolygon bndPolygon = newBound[l];
					int baseline;
					int n_vertices;

					n_vertices=bndPolygon.getNumVertices();
					n_vertices-=1;
					PiVector newVertexInd=new PiVector((n_vertices+1)*3);
				
					baseline=0;
					
					// The polygon starts at the last corner of its first vertex's face, which for
					// a boundary end point is the copied old vertex.
					newVertexInd.m_data[baseline]=tempElem[elDiff+bndPolygon.getVertexInd().m_data[0]].m_data[tempElem[elDiff+bndPolygon.getVertexInd().m_data[0]].getSize()-1];
					baseline++;

					for(i=0; i<n_vertices; i++) {
						int el, st, end;

						el=bndPolygon.getElementInd().m_data[i];  //get current and next elements
			
						// For the boundary edge from polygon vertex i to i+1, st and end become
						// the local positions of its two vertices in the element stored for that
						// edge.
						st=-1; //start and end positions of our boundary segment
						end=-1;

						PiVector pir= elemSet.getElement(el);
						int siz= pir.getSize();
						for(c=0; c<siz; c++) {
							if(pir.m_data[c] == bndPolygon.getVertexInd().m_data[i])
								st=c;
							if(pir.m_data[c] == bndPolygon.getVertexInd().m_data[i+1])
								end=c;
						}
			
						// If end directly follows st in the element, slots 2*st+1 and 2*end of the
						// doubled element are taken, otherwise slots 2*st and 2*end+1; in a
						// triangle st 2 and end 0 count as following, since (2+1)%3 == 0.
						if((st+1)%siz == end) {
							newVertexInd.m_data[baseline]=tempElem[el].m_data[2*st+1]; baseline++;

							newVertexInd.m_data[baseline]=tempElem[el].m_data[2*end]; baseline++;

							// An inner polygon vertex of valence 1 also contributes slot 2 of its
							// own vertex face.
							if(valence.m_data[bndPolygon.getVertexInd().m_data[i+1]]==1 && i<n_vertices-1) {
								newVertexInd.m_data[baseline]=tempElem[elDiff+bndPolygon.getVertexInd().m_data[i+1]].m_data[2];	baseline++;
							}
						}
						else{
							newVertexInd.m_data[baseline]=tempElem[el].m_data[2*st]; baseline++;
							newVertexInd.m_data[baseline]=tempElem[el].m_data[2*end+1]; baseline++;

							if(valence.m_data[bndPolygon.getVertexInd().m_data[i+1]]==1 && i<n_vertices-1) {
								newVertexInd.m_data[baseline]=tempElem[elDiff+bndPolygon.getVertexInd().m_data[i+1]].m_data[2];	baseline++;
							}

						}
				 }

				// The polygon ends at the last corner of its final vertex's face, mirroring its
				// start.
				PiVector tmp= tempElem[elDiff+bndPolygon.getVertexInd().m_data[n_vertices]];
				newVertexInd.m_data[baseline] = tmp.m_data[tmp.getSize()-1];
				baseline++;

				// The polygon is cut down to the entries actually written, with one element index
				// per edge; those indices are recomputed by makeElementInd at the end.
				newVertexInd.setSize(baseline);    	   
				bndPolygon.getVertexInd().setSize(baseline);
				bndPolygon.setNumVertices(baseline);
				bndPolygon.getElementInd().setSize(baseline-1);

				bndPolygon.getVertexInd().copy(newVertexInd);
				}
			}
		}

		// Without boundary handling every element doubles its corners, so triangles become
		// hexagons and a fixed element size doubles; vertex faces make sizes mixed, so -1 is set.
		if(elemSet.getDimOfElements()>(-1) && (boundary == false))
			elemSet.setDimOfElements( 2 * elemSet.getDimOfElements());
		else elemSet.setDimOfElements(-1);

		// The set is resized to the new counts before the new data is copied in.
		elemSet.setNumVertices(cnt);
		elemSet.setNumElements(t_num);
		
		// Each new element is copied entry by entry into a fresh vector in the element set's own
		// array.
		PiVector tmpElem[]= elemSet.getElements();
		
		for(i=0; i<t_num; i++) {
			tmpElem[i]= new PiVector(tempElem[i].m_data.length);
			for(int k=0; k<tempElem[i].m_data.length; k++)
				tmpElem[i].m_data[k]= tempElem[i].m_data[k];				
		}

		// Colors and textures are written back only for attributes the input already had, using
		// the new counts t_num and cnt.
		if(hasElementColors){
			// copy element color data
			for(i= 0; i< t_num; i++){
				elemSet.setElementColor(i, tElemCol[i]);
			}
		}
		if(hasElementBackColors){
			// copy element color data
			for(i= 0; i< t_num; i++){
				((PgElementSet)elemSet).setElementBackColor(i, tElemBCol[i]);
			}
		}
		
		if(hasVertexColors){
			// copy vertex color data
			for(i= 0; i< cnt; i++){
				elemSet.setVertexColor(i, tVertCol[i]);
			}
		}
	
		if(hasVertexTextures)
			elemSet.setVertexTextures(tempTex);
		
		// New positions are copied into the vertex vectors of the resized set.
		for(i=0; i<elemSet.getNumVertices(); i++)
			elemSet.getVertex(i).copy(tempVert[i]);
		

		// Remove Texture, since it does not fit.
		if(elemSet.hasElementTextures()) {
			PsDebug.message("PwModel.truncate: Element texture gets removed.");
			elemSet.showElementTexture(false);
			elemSet.setElementTextures(null);
		}

		elemSet.makeElementNormals();
		elemSet.makeVertexNormals();
		elemSet.makeNeighbour();
		
		// Without boundary handling the boundary polygons are made anew from the new elements.
		if(!boundary && elemSet.hasBoundary())
			elemSet.assureBoundary(0);
		if(boundary && elemSet.hasBoundary()) {
			PgBndPolygon bnd[]= elemSet.getBoundaries();
			for(i= 0; i<bnd.length; i++) {
				// If any boundary polygon cannot match its elements, all boundaries are removed
				// and the method returns.
				if(!bnd[i].makeElementInd()) {
					elemSet.removeBoundaries();
					return;
				}
			}
		}
	}

	/**
	 * The copy gets the same vertex dimension and is filled from the live set; as update listener
	 * this object keeps the copy in step through update.
	 */
	public PwModel(PgElementSet elemSet) {
		m_elementSet= elemSet;
		m_elementSetCopy= new PgElementSet(((PgGeometry)m_elementSet).getDimOfVertices());
		m_elementSetCopy.copy(m_elementSet);
		
		// Listen for any change of the element set.
		m_elementSet.addUpdateListener(this);
	}
	

	/** Add a stellated pyramid to each element */
	public static void stellate(PgElementSet elemSet, double fact){
		// num and num2 are the old element and vertex counts; the centre of element e gets index
		// num2+e, which cnt walks through.
		int num= elemSet.getNumElements();
		int num2= elemSet.getNumVertices();
		int cnt= num2, e, cnt2=0;
		int i, c, neighb, dim;
		// Old elements are copied because the element list is resized and overwritten further
		// down.
		PiVector elem[]= new PiVector[num];
	
		for(i= 0; i< num; i++)
			elem[i]= PiVector.copyNew(elemSet.getElement(i));
		
		// calculate normals	
		elemSet.makeElementNormals();
		// enorm holds the normals of the old elements; they are scaled in place by fact below and
		// recomputed at the end.
		PdVector enorm[]= elemSet.getElementNormals();
		
		// add center points contained in vertex list
		elemSet.setNumVertices(num + num2);
			
		PdVector tex[], origtex[];
		
		// the texture of a center point is the average of the element corners
		if(elemSet.hasVertexTextures()) {
			origtex= elemSet.getVertexTextures();
			tex= new PdVector[num + num2];

			for(i= 0; i<num2; i++)
				tex[i]= origtex[i];

			dim= elemSet.getDimOfTextures();

			// A quad with corner textures (0,0), (1,0), (1,1) and (0,1) gives the centre texture
			// (0.5, 0.5).
			for(e= 0; e<num; e++) {
				//create center texture
				tex[num2+e]= new PdVector(dim);
				tex[num2+e].copy(origtex[elem[e].m_data[0]]);
		
				for(c= 1; c<elem[e].getSize(); c++)
					tex[num2+e].add(origtex[elem[e].m_data[c]]);

				tex[num2+e].multScalar(1./elem[e].getSize());
			}
			
			elemSet.setVertexTextures(tex);
		}

		
		// cnt2 is the number of new triangles, one per old corner; a mesh of two quads gives 8.
		for(e= 0; e<num; e++)
			cnt2+=elem[e].m_data.length;  	//set desired size (number of total corners)

		int vertind=0;
		boolean vgeo = elemSet.hasVertexColors();
		PiVector eln[]= new PiVector[cnt2];
  
		//compute center vertices & new elements
		e =0;
		while( e<num) {
			int size;
			// The centre is built directly in its new vertex slot as the corner average plus fact
			// times the element normal, so fact 0 leaves it at the corner average.
			PdVector vtx2= elemSet.getVertex(cnt);
			vtx2.copy(elemSet.getVertex(elem[e].m_data[0]));
	
			size=elem[e].m_data.length;
		   
			for(c= 1; c<size; c++)
				vtx2.add(elemSet.getVertex(elem[e].m_data[c]));
	
			vtx2.multScalar(1./size);
			enorm[e].multScalar(fact);
			vtx2.add(enorm[e]);

			// Triangle c joins the centre to corners c and (c+1) mod size, keeping the old
			// element's orientation; the triangles of element e are stored one after another.
			for(c = 0; c<size; c++)
			{
				neighb=c ;
				eln[vertind] = new PiVector(3);
				eln[vertind].m_data[0] = cnt;
				eln[vertind].m_data[1] = elem[e].m_data[neighb];
				eln[vertind].m_data[2] = elem[e].m_data[(neighb + 1)%size];	
				vertind++;	
			}

			// The centre's color is the integer mean of its element's corner colors.
			if (vgeo)
			{
				int sumRed=0, sumGreen=0,sumBlue=0;
				for (int counter=0; counter<size; counter++)
				{
					sumRed+=(elemSet.getVertexColor(elem[e].m_data[counter]).getRed());
					sumGreen+=(elemSet.getVertexColor(elem[e].m_data[counter]).getGreen());
					sumBlue+=(elemSet.getVertexColor(elem[e].m_data[counter]).getBlue());

				}
			   	int averageRed=sumRed/size, averageGreen=sumGreen/size, averageBlue=sumBlue/size;
				elemSet.setVertexColor(cnt, new Color(averageRed,averageGreen,averageBlue));
			}
			cnt++;
			e++;

		}
		
		if(elemSet.hasElementTextures()) {		
			PdVector eltex[][]= elemSet.getElementTextures();
			// Each triangle's element texture is (centre texture, texture of corner c, texture of
			// corner c+1), matching the vertex order in eln.
			PdVector nwtex[][]= new PdVector[cnt2][];
			int texind;

			texind =0;
			dim= elemSet.getDimOfTextures();
			for(e= 0; e<num; e++) {
				//create center texture
				PdVector cnt3 = new PdVector(dim); 
				cnt3.copy(eltex[e][0]);
				int size=eltex[e].length;
				for(c= 1; c<size; c++)
					cnt3.add(eltex[e][c]);
				cnt3.multScalar(1./size);
				for(c= 0; c<size; c++) {
					nwtex[texind]= new PdVector[3];
					nwtex[texind][0]= new PdVector(dim);
					nwtex[texind][0].copy(cnt3);
					nwtex[texind][1]= new PdVector(dim);
					nwtex[texind][1].copy(eltex[e][c]);
					nwtex[texind][2]= new PdVector(dim);
					nwtex[texind][2].copy(eltex[e][(c+1)%size]);
					texind++;
				}	
			}
			elemSet.setNumElements(cnt2);
			elemSet.setDimOfElements(3);
			for(e= 0; e<cnt2; e++)
				elemSet.setElement(e, eln[e]);

			elemSet.setElementTextures(nwtex);

		} else {
			elemSet.setNumElements(cnt2);
			elemSet.setDimOfElements(3);
			for(e= 0; e<cnt2; e++)
			{
				elemSet.setElement(e, eln[e]);

			}
		}
		
		// copy the colors of each old element to its new triangles
		
		int cntt2 = cnt2-1;
		
		if (elemSet.hasElementColors())
		{ 	
			Color tempc;
			for(i=num-1; i>=0; i--)
			{
								
				for (int counterr = elem[i].getSize()-1; counterr>=0; counterr--)
				{
					tempc = elemSet.getElementColor(i);
					elemSet.setElementColor(cntt2, tempc);
					cntt2--;		
				}
			}
			
		}

		cntt2 = cnt2-1;

		if (elemSet.hasElementBackColors())
		{ 	
			Color tempc;
			for(i=num-1; i>=0; i--)
			{
								
				for (int counterr = elem[i].getSize()-1; counterr>=0; counterr--)
				{
					tempc = elemSet.getElementBackColor(i);
					elemSet.setElementBackColor(cntt2, tempc);
					cntt2--;		
				}
			}
			
		}
		
		// The neighbours are made first, since the boundary element indices are matched with them.
		elemSet.makeNeighbour();
		if (elemSet.hasBoundary())
		{
			PgBndPolygon bnd[] = elemSet.getBoundaries();
			for(i= 0; i<bnd.length; i++)
			{
				if(!bnd[i].makeElementInd())
				{
					elemSet.removeBoundaries();
					// A failing polygon only ends the loop here, so the normals below are still
					// computed.
					break;
				}
			}
		}
		
		elemSet.makeElementNormals();
		elemSet.makeVertexNormals();
	}
	

	/* (non-Javadoc)
	 * @see jv.object.PsObject#update(java.lang.Object)
	 */
	public boolean update(Object src) {
		// Updates from the watched element set refresh the copy unless m_bUpdateSender is set, and
		// are answered with true without being passed on.
		if(src == m_elementSet) {
			// Update from the element set itself.
			if(!m_bUpdateSender) {
				m_elementSetCopy.copy(m_elementSet);
			}
			return true;
		}
		// A null source makes the element set send its own update, then passes this object on to
		// the parent class.
		if(src == null) {
			m_elementSet.update(m_elementSet);
			return super.update(this);
		}
		return super.update(src);
	}

	public static void punch(PgElementSet elemSet, double ratio)
	{
		
		double          rest;
		// Each inner vertex is blend(ratio, corner, rest, centroid): ratio 1 puts it on the
		// corner, ratio 0 on the centroid, and ratio 0.25 gives 0.25 corner plus 0.75 centroid.
		rest= 1.-ratio;
		
		PdVector       vcoord[];
		int numElements = elemSet.getNumElements();
		int numVertices = elemSet.getNumVertices();
		int newVertexCount, newVertexIndex; 
		// copy the elements
		PiVector elements[] = new PiVector[numElements];
		// Elements are copied because the element list is replaced by the quads.
		for (int i = 0; i < numElements; i++)
		elements[i] = PiVector.copyNew(elemSet.getElement(i));

		newVertexCount = 0;
		newVertexIndex = numVertices;

		// pass all vertices to an array
		vcoord = elemSet.getVertices();

		// count number of new faces
		for(int i= 0; i< numElements; i++)
		newVertexCount += elements[i].getSize();
		// newVertexCount is both the number of inner vertices and of quads, one per old corner;
		// element i's inner vertices follow those of the elements before it.
		int mk = newVertexIndex + newVertexCount;
		PiVector vind2D[]= new PiVector[newVertexCount];
		int c2 = 0;
		elemSet.setNumVertices(mk);
		// vtx holds one element's centroid at a time and is reset for each element.
		PdVector vtx = new PdVector(((PgGeometry)elemSet).getDimOfVertices());
		for (int i= 0; i<numElements; i++)
		{ // move corners towards the centroid and build a quad for each edge
			int dime = elements[i].getSize();
			vtx.setConstant(0.);
        		for (int k =0; k<dime; k++)
				vtx.add(vcoord[elements[i].m_data[k]]);
        			vtx.multScalar(1./dime);
        		// Edge j to j+1 becomes the quad (corner j, corner j+1, inner j+1, inner j); the
        		// inner copy is not kept as a face, so a triangle gives three quads around a hole.
        		for (int j=0; j<dime; j++)
        		{
				elemSet.setVertex(newVertexIndex+j,PdVector.blendNew(ratio, vcoord[elements[i].m_data[j]], rest, vtx));
				vind2D[c2] = new PiVector(4);
				vind2D[c2].m_data[0] = elements[i].m_data[j];
				vind2D[c2].m_data[1] = elements[i].m_data[(j + 1)%dime];
				vind2D[c2].m_data[2] = newVertexIndex + (j+1)%dime;
				vind2D[c2].m_data[3] = newVertexIndex + j;
				c2 += 1;
			} 

			newVertexIndex += elements[i].getSize();

    	}
    	// adjust colors of new vertices
    	if (elemSet.hasVertexColors())
    	{
    		Color tempc2;
			int counter = numVertices;
			
			for (int colori = 0; colori < numElements; colori++)
			{
				int counter7 = elements[colori].getSize(); 
				for (int counter2 = 0; counter2< counter7; counter2++)
				{
					tempc2 = elemSet.getVertexColor(elements[colori].m_data[counter2]);	
					elemSet.setVertexColor(counter, tempc2);
					counter++; 	
				}
	
			}
    		
    	}
    	if (elemSet.hasVertexTextures())
    	{
    		// adjust 2D Textures of new vertices
    		PdVector tempvec;
    		double  ratio2,rest2;
    		// For ratio above 1 textures use 1/ratio, so ratio 2 gives weights 0.5 and 0.5 and
    		// texture values stay between the corner and the centroid value.
    		if (ratio > 1)
    		{	
    			ratio2 = 1/ratio;
    			rest2 = 1.- ratio2;
    		}else
    		{
    			ratio2 = ratio;
    			rest2 = 1. - ratio2;
  	        }	
    		tempvec = new PdVector(((PgPointSet)elemSet).getDimOfTextures());
        		int counter3 = numVertices;
        	for (int counter4 = 0; counter4<elements.length; counter4++)
        	{
        		int counter5= elements[counter4].getSize();
        		tempvec.setConstant(0.);
        		for (int counter55 =0; counter55<counter5; counter55++)
					tempvec.add(elemSet.getVertexTextures()[elements[counter4].m_data[counter55]]);
        			tempvec.multScalar(1./counter5);
        		for (int counter6 = 0; counter6<counter5; counter6++)
        		{ 
					// Inner vertex textures are written in the same order as the inner vertices,
					// from index numVertices on.
					elemSet.getVertexTextures()[counter3+counter6] = PdVector.blendNew(ratio2, elemSet.getVertexTextures()[elements[counter4].m_data[counter6]], rest2, tempvec);
				}
				counter3 += counter5;
			}

    	}
    	// element textures of the new quads
    	int count4 =0;
    	if(elemSet.hasElementTextures())
    	{	
    		double  ratio2,rest2;
    		if (ratio > 1)
    		{	
    			ratio2 = 1/ratio;
    			rest2 = 1.- ratio2;
    		}else
    		{
    			ratio2 = ratio;
    			rest2 = 1. - ratio2;
  	        }	
    		PdVector[][] newTextures = new PdVector[newVertexCount][];
    		PdVector vector = new PdVector(((PgPointSet)elemSet).getDimOfTextures());
    		
    		// For ratio above 1 a quad's first two texture entries are blended with the reciprocal
    		// weights and the last two are corner textures; otherwise the first two are corner
    		// textures and the last two are blended with ratio and rest.
    		for (int counter7 = 0; counter7<numElements; counter7++)
        	{
        	    vector.copy(elemSet.getElementTextures()[counter7][0]);
        		int counter8 = elements[counter7].m_data.length;
        			for (int counter9=1; counter9<counter8; counter9++)
        				vector.add(elemSet.getElementTextures()[counter7][counter9]);
        				vector.multScalar(1./counter8);
        				for (int counter10=0; counter10<counter8; counter10++)
        				{
        					
        				
        					newTextures[count4]= new PdVector[4];
							if (ratio > 1)
							{
        					newTextures[count4][0] = PdVector.blendNew(ratio2, elemSet.getElementTextures()[counter7][counter10], rest2, vector);
        					
        					newTextures[count4][1] = PdVector.blendNew(ratio2, elemSet.getElementTextures()[counter7][(counter10+1)%counter8], rest2, vector);
        					newTextures[count4][2] = elemSet.getElementTextures()[counter7][(counter10+1)%counter8];
        					newTextures[count4][3] = elemSet.getElementTextures()[counter7][counter10];
							}
							else
							{
						      newTextures[count4][0]= elemSet.getElementTextures()[counter7][counter10];
							  newTextures[count4][1] = elemSet.getElementTextures()[counter7][(counter10+1)%counter8];
							
							  newTextures[count4][2] = PdVector.blendNew(ratio, elemSet.getElementTextures()[counter7][(counter10+1)%counter8], rest, vector);
							  newTextures[count4][3] = PdVector.blendNew(ratio, elemSet.getElementTextures()[counter7][counter10], rest, vector);
        					}
        					
        					count4++;
						}
			}

	        //replace vertex table with new one
	        elemSet.setDimOfElements(4);
	        elemSet.setNumElements(newVertexCount);
	        elemSet.setElements(vind2D);
	        
	        //re-set new element textures
	        elemSet.setElementTextures(newTextures);
        } else {
	        //replace vertex table with new one
	        elemSet.setDimOfElements(4);
	        elemSet.setNumElements(newVertexCount);
	        elemSet.setElements(vind2D);
        }

		// copy the colors of each old element to its new quads
		int cntt2 = newVertexCount-1;
		if (elemSet.hasElementColors())
		{ 	
			Color tempc;
			for(int i=numElements-1; i>=0; i--)
			{
								
				for (int counterr = elements[i].getSize()-1; counterr>=0; counterr--)
				{
					tempc = elemSet.getElementColor(i);
					elemSet.setElementColor(cntt2, tempc);
					cntt2--;		
				}
			}
			
		}

		cntt2 = newVertexCount-1;
		if (elemSet.hasElementBackColors())
		{ 	
			Color tempc;
			for(int i=numElements-1; i>=0; i--)
			{
								
				for (int counterr = elements[i].getSize()-1; counterr>=0; counterr--)
				{
					tempc = elemSet.getElementBackColor(i);
					elemSet.setElementBackColor(cntt2, tempc);
					cntt2--;		
				}
			}
			
		}
	
		// Neighbours and normals are recomputed before boundary element indices are matched; a
		// failing polygon removes all boundaries.
		elemSet.makeNeighbour();
		elemSet.makeElementNormals();
		elemSet.makeVertexNormals();
		if(elemSet.hasBoundary())
		{
			PgBndPolygon bnd[] = elemSet.getBoundaries();
			for(int i= 0; i<bnd.length; i++)
			{
				if(!bnd[i].makeElementInd())
				{
					elemSet.removeBoundaries();
					return;
				}
			}

			
		}
	
	}

	/**
	 * Corners move by blend(ratio, corner, rest, centroid); a vertex shared by several elements is
	 * duplicated so that each element moves its own copy.
	 */
	public static void shrink(PgElementSet elemSet, double ratio)
	{

		int i, n, c;
		PdVector vAverage;

		int numVertices= elemSet.getNumVertices();
		vAverage= new PdVector(((PgGeometry)elemSet).getDimOfVertices());

		int tempCount= 0;
		double rest; 
		rest= 1.-ratio;
		PiVector valence = new PiVector(elemSet.getNumVertices());
		PiVector elem[] = elemSet.getElements();
		int numElements= elemSet.getNumElements();
		boolean hasVertexColors= elemSet.hasVertexColors();

		// tempCount counts all corners, which is the final vertex count: two triangles sharing an
		// edge have 4 vertices and 6 corners, so 6 vertices result.
		for(i= 0; i<numElements; i++)
		for(c=0; c<elem[i].m_data.length; c++)
		{
			tempCount++;
			valence.m_data[elem[i].m_data[c]]++;
		}
		// The vertex list grows first so the copies can be written at numVertices and above.
		elemSet.setNumVertices(tempCount);
		
		
    	if(elemSet.hasElementTextures())
    	{
        	double			t1, t2;
    
        	// For ratio above 1 element textures stay unchanged with weights 1 and 0; otherwise
        	// they use the geometric weights.
        	if(ratio > 1) {
			t1= 1.;
			t2= 0.;
		} else {
			t1= ratio;
			t2= rest;
		}
        	PdVector[][]	texElem= elemSet.getElementTextures();
        	PdVector[][]	newTextures= new PdVector[elemSet.getNumElements()][];
        	PdVector		vector= new PdVector(((PgPointSet)elemSet).getDimOfTextures());

		for(i= 0; i<numElements; i++)
		{
			vector.copy(texElem[i][0]);
			n= elem[i].m_data.length;
			
			for(c= 1; c<n; c++)
				vector.add(texElem[i][c]);

			vector.multScalar(1./n);

			newTextures[i]= new PdVector[n];

			for(c= 0; c<n; c++){
                newTextures[i][c]= PdVector.blendNew(t1, texElem[i][c], t2, vector);
            }
		}
		 
        	elemSet.setElementTextures(newTextures);
    	}
				
		if(((PgPointSet)elemSet).hasVertexTextures()) {
        	double			t1, t2;

        	if(ratio > 1) {
				t1= 1.;
				t2= 0.;
		    } else {
				t1= ratio;
				t2= rest;
		    }

       		PdVector		vectorTextures[]= elemSet.getVertexTextures();
        	PdVector		newTextures[]= new PdVector[tempCount];  //! maximum size!
        	PdVector		vector= new PdVector(((PgPointSet)elemSet).getDimOfTextures());

			// Note: Even though vertices are shifted within a vector texture must still be
			// stored consistently with vertex number (if vertex valence > 1)
			PiVector		vl= PiVector.copyNew(valence);
			int				base= numVertices;
			int vi;

         	for(i= 0; i<numElements; i++)
 			{
				vi= 0;
				vector.copy(vectorTextures[elem[i].m_data[vi]]);
			
				n= elem[i].m_data.length;
				for(vi= 1; vi<n; vi++)
				vector.add(vectorTextures[elem[i].m_data[vi]]);
			
				vector.multScalar(1./n);

				for(vi=0; vi<n; vi++) {
					if(vl.m_data[elem[i].m_data[vi]]>1) {
						vl.m_data[elem[i].m_data[vi]]--;
						newTextures[base]= PdVector.blendNew(t1, vectorTextures[elem[i].m_data[vi]], t2, vector);
				    	base++;
			    	} else
						newTextures[elem[i].m_data[vi]]= PdVector.blendNew(t1, vectorTextures[elem[i].m_data[vi]], t2, vector);
				}
			}

			((PgPointSet)elemSet).setVertexTextures( newTextures);
		}

		// adjust vertex locations
		for( i = 0; i< numElements; i++)
		{
			// The centroid uses old positions: an old vertex is moved only at its last corner in
			// element order, and each centroid is taken before its own element's corners change.
			vAverage.copy(((PgPointSet)elemSet).getVertex(elem[i].m_data[0]));
			n= elem[i].m_data.length;

			for(c = 1; c< n; c++)
				vAverage.add(((PgPointSet)elemSet).getVertex(elem[i].m_data[c]));

			vAverage.multScalar(1./n);    			

			// While a vertex has more than one unprocessed corner, this corner gets a new vertex
			// at numVertices with the blended position and the old color, and the element is
			// pointed at it; the last corner moves the old vertex itself.
			for(c= 0; c<n; c++)
			if(valence.m_data[elem[i].m_data[c]] > 1)
			{
				valence.m_data[elem[i].m_data[c]]--;
				((PgPointSet)elemSet).getVertex(numVertices).blend( ratio, ((PgPointSet)elemSet).getVertex(elem[i].m_data[c]), rest, vAverage);
				if(hasVertexColors){
					((PgPointSet)elemSet).setVertexColor(numVertices,((PgPointSet)elemSet).getVertexColor(elem[i].m_data[c]));
				}
				// elem is the element set's own array, so this rewrites the element in place.
				elem[i].m_data[c] = numVertices;
				numVertices++;
			}
			else
			((PgPointSet)elemSet).getVertex(elem[i].m_data[c]).blend( ratio, ((PgPointSet)elemSet).getVertex(elem[i].m_data[c]), rest, vAverage);
		}

		// Boundary polygons are rebuilt from the shrunk elements.
		if(elemSet.hasBoundary())
		{
			elemSet.assureBoundary(0);
		}
		// Normals and neighbours are recomputed for the split vertices.
		elemSet.makeElementNormals();
		elemSet.makeVertexNormals();
		elemSet.makeNeighbour();
	}

}
