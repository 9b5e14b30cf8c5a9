package jvx.numeric;

import jv.geom.PgBndConstraint;
import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;

public	abstract class PnEnergy extends PnFunction {

	protected PgElementSet			m_domain;
	protected PgElementSet			m_surface;				// Eingabe Fl"achen
	protected int					m_nop;					// Anzahl an Vertices
	protected int					m_noiv;					// Anzahl an inneren Positionen
	protected int					m_dim;					// Dimension der Vektoren
	protected PnStiffMatrix			m_stiffMatrix;			// Stiffness-Matrix
	protected PgBndPolygon[]		m_bndList;				// Liste der Boundaries nur als Referenz noetig
	protected PdVector				m_store;				// zum temp. speichern
	private   PdVector				m_vertexGrad;			// Vector of size m_dim for gradient at one vertex, no reallocation needed.

	protected boolean				m_bTangential;	// d.h., Gradient liegt in der Tangential-
													// ebene => geht ohne zus"atzlichen
													// L2Matrix

	protected boolean				m_bNormal;		// true, dann in Normalenrichtung.
		
	protected int[]					m_index;				// bildet inneren Positionsindex auf globalen Vertexindex ab
	protected int[]					m_invIndex;				// bildet umgekehrt globalen index auf inneren ab (-1 f"ur Rand)

	// Boolean to enforce zero gradient at boundary
	protected boolean 				m_zeroGradient = true;

	/**
	 * Prints the same spectral transformation as getSpectrum with intermediate matrices for
	 * inspection.
	 */
	public void testEigenvalues() {
		PdMatrix Q=evalHessian(null);
		PsDebug.message("Hessian Q \n"+Q.toString());

		PdMatrix S_dirty=m_surface.getL2Matrix(null);		// L2Matrix bei mir
		PsDebug.message("L2-Matrix");
		PsDebug.message(S_dirty.toString());
		// Restricts the L2 matrix to inner vertices via m_index.
		PdMatrix s_dirty = new PdMatrix(m_noiv);	// mein S
		for(int i=0; i<m_noiv; i++)
			for(int j=0; j<m_noiv; j++)
				s_dirty.m_data[i][j]=S_dirty.m_data[m_index[i]][m_index[j]];

		PsDebug.message("S\n"+s_dirty.toString());

		PdMatrix sInv = new PdMatrix(m_noiv);	// mein SInv
		PnMatrix.invert(sInv.m_data,s_dirty.m_data,m_noiv);

		// Test Inverse:
		PdMatrix sInvDotS = new PdMatrix(m_noiv);
		sInvDotS.copy(sInv);
		sInvDotS.rightMult(s_dirty);
		PsDebug.message("SInv*S\n"+sInvDotS.toString());




		// expand S to components
		PdMatrix sBig=PdMatrix.expandComponents(s_dirty, m_dim);
		PsDebug.message("sBig\n"+sBig.toString());

		// invert expanded S
		PdMatrix sInvBig = new PdMatrix(m_dim*m_noiv);	// mein SInv
		PnMatrix.invert(sInvBig.m_data,sBig.m_data,m_dim*m_noiv);

		PsDebug.message("sInvBig\n"+sInvBig.toString());

		// now calc sInv*Q
		sInvBig.rightMult(Q);

		// print result
		PsDebug.message("SInvBig*Q\n"+sInvBig.toString());

		PdVector	big_dirty = new PdVector(m_noiv);
		PdVector[]	big_clean = PdVector.realloc(null, m_noiv, m_noiv);

		PnJacobi.computeEigenvectors(s_dirty, m_noiv, big_dirty, big_clean);
		for(int i=0; i<m_noiv; i++) {
			big_clean[i].multScalar(1/(Math.sqrt(big_dirty.m_data[i]))); 
		}
		PdMatrix mdirty = new PdMatrix(m_noiv);
		mdirty.setColumns(big_clean);

		PsDebug.message("m\n"+mdirty.toString());

		// clac m inverse
		PdMatrix mInv = new PdMatrix(m_noiv);
		PnMatrix.invert(mInv.m_data,mdirty.m_data,m_noiv);

		// calc m^-1 * sInv * Q * m
		PdMatrix tmp =new PdMatrix(m_noiv);
		tmp.mult(mInv,sInv);

		// expand tmp to components
		PdMatrix tmpBig=PdMatrix.expandComponents(tmp, m_dim);
		PdMatrix mBig=PdMatrix.expandComponents(mdirty, m_dim);

		PdMatrix tmpBig2=new PdMatrix(m_dim*m_noiv);
		tmpBig2.mult(tmpBig,Q);

		PdMatrix tmpBig3=new PdMatrix(m_dim*m_noiv);
		tmpBig3.mult(tmpBig2,mBig);
		PsDebug.message("mInv*SInv*Q*mBig\n"+tmpBig3.toString());
		PdVector	big2_dirty = new PdVector(m_dim*m_noiv);
		PdVector[]	big2_clean = PdVector.realloc(null, m_dim*m_noiv, m_dim*m_noiv);

		PnJacobi.computeEigenvectors(tmpBig3, m_dim*m_noiv, big2_dirty, big2_clean);
		for(int i=0; i<m_dim*m_noiv; i++) {
			big2_clean[i].leftMultMatrix(mBig); 
			big2_clean[i].normalize();
		}

		PsDebug.message("Eigenvalues of operator sInv*Q after all transformations");
		PnJacobi.printEigenvectors(m_dim*m_noiv,big2_dirty,big2_clean);



	}



	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		 m_domain=domain;
		 m_surface = surface;
		int im, ipos;

		// Surface => speichern
		m_dim			= m_surface.getDimOfVertices();
		m_nop			= m_surface.getNumVertices();
		m_bndList		= m_surface.getBoundaries();

		// I/O
		PdVector[]		verts =	m_surface.getVertices();

		// speichert einen aktuellen Datensatz
		m_store.setSize(m_dim*m_nop);
		// Sized once here so the projection helpers can reuse it without allocating per vertex.
		m_vertexGrad.setSize(m_dim);			// Vector of size m_dim for gradient at one vertex, no reallocation needed.

		// Vertices auf Boundary markieren
		m_surface.markBoundary();
		int i_numBndVertices =m_surface.getNumBoundaryVertices();

		// innere Vertices zaehlen:
		m_noiv = m_nop - i_numBndVertices;

		// m_Index - Array anlegen:
		m_index		= new int[m_noiv];
		m_invIndex = new int[m_nop];

		for (ipos=0, im=0; im<m_nop; im++) {
			m_invIndex[im]=-1;
			// Tag 13 is set by markBoundary; untagged vertices get consecutive inner indices in
			// vertex order, so m_index is ascending and m_invIndex is -1 exactly on tagged ones.
			if (!verts[im].hasTag(13)) { // im ist innerer Knoten (Tag 13 markiert Randknoten):
				m_invIndex[im]=ipos;
				this.m_index[ipos++]=im;
			}
		}
 
		// The tag count and the reported boundary count must agree, or the index maps would be
		// inconsistent.
		if (m_noiv != ipos) {
			PsDebug.warning("error: m_noiv = "+m_noiv + " != " + ipos + " = ipos");
			return false;
		}
		return(true);
	}
	
	/**
	 * Set a flag to enforce zero gradient at boundary.
	 * Only used if the surface has no boundary polygons.
	 * @param on Flag to switch behaviour on or off.
	 */
	public void setZeroGradientAtBounds(boolean on) {
		m_zeroGradient = on;
	}

	/**
	 * Test whether gradient is set to zero at boundaries.
	 * @return Returns the zero gradient flag.
	 * @see #setZeroGradientAtBounds
	 */
	public boolean getZeroGradientAtBounds() {
		return m_zeroGradient;
	}

	/**
	 * Copies one vertex's m_dim components into a reused buffer, projects in place, and writes
	 * back.
	 */
	private void projectOntoPlane(double[] data, int startIndex, PdVector normal) {
		for(int i=0; i<m_dim; i++) {
			m_vertexGrad.m_data[i] = data[startIndex+i];
		}
		PuVectorGeom.projectOntoPlane(m_vertexGrad, normal); 
		for(int i=0; i<m_dim; i++) {
			data[startIndex+i] = m_vertexGrad.m_data[i];
		}
	}

	

	//////////////////////////	Konstruktoren	////////////////////////////////
	public PnEnergy() {
		m_vertexGrad = new PdVector();
		m_store = new PdVector();
		// Only a direct PnEnergy instance calls init here; subclasses are expected to call it
		// themselves.
		if(getClass()==PnEnergy.class) 
			init();		 
	}

	public abstract PdMatrix evalHessian(PdMatrix hessian);

	public PdVector evalGradient(PdVector x, PdVector gradient) {
		int		m_is, v2, im0, im2, i_vert;
		if(x==null) {
			PsDebug.warning("Missing coordinate array.");
			return null;
		}

		// falls null anlegen.
		if(gradient==null) {
			// With no caller buffer the result is written into m_store, which is shared with eval;
			// a caller that keeps it sees it overwritten by the next eval or gradient call.
			if(m_store==null || (m_store.getSize()==0 && x.getSize()!=0)) {
				PsDebug.warning("PnEnergy not initialized, cannot evaluate gradient");
				return null;
			}
			gradient = m_store;
		}
		gradient.setConstant(0.);

		// If the vertex count changed since setSurface, index arrays no longer match, so the
		// zeroed gradient is returned unchanged.
		if (m_surface.getNumVertices()!=m_nop) return(gradient);

		// Calc account in u,v:
		for (im0=0; im0<m_nop; im0++) {
			// Stiffness rows are sparse: m_snoe holds the entry count of row im0, m_sindx the
			// column vertex indices and m_stiff the weights. The factor 2 is the derivative of the
			// quadratic form x^T K x for a symmetric K.
			for (i_vert=0; i_vert<m_stiffMatrix.m_snoe.m_data[im0]; i_vert++) {
				// Column vertex index times m_dim gives the offset of its first coordinate in the
				// flat vector; e.g. vertex 4 in 3D starts at 12.
				v2 = m_dim*m_stiffMatrix.m_sindx[im0].m_data[i_vert];
				for (int i=0; i<m_dim; i++) {
					gradient.m_data[im0*m_dim+i] += 2.0* m_stiffMatrix.m_stiff[im0].m_data[i_vert]* x.m_data[v2+i];
				}
			}
		}

		// bestimme aktuelle Normalen:

		if((!m_bTangential || !m_bNormal) && m_surface.hasVertexNormals()) {
			PdVector[] normals = m_surface.getVertexNormals();
			PdVector vecTmp = new PdVector(m_dim);
			for(im0=0, m_is=0; im0<m_nop; im0++, m_is+=m_dim) {

				// rausprojeziere NORMALENANTEIL oder TANGENTIALANTEIL:
				vecTmp.set(gradient, m_is, m_dim);

				double fOrtho=PdVector.dot(vecTmp, normals[im0]);

				// Without tangential flow only the normal component survives: the gradient is
				// replaced by its projection onto the vertex normal.
				if(!m_bTangential) {
					// rausprojeziere Normalenanteil
					for(int i=0; i<m_dim; i++) gradient.m_data[m_is+i]= fOrtho*normals[im0].m_data[i];
				}
				// Without normal flow the normal component is subtracted, leaving the tangential
				// part. If both flags are false the normal part is set and then removed, giving
				// zero.
				if(!m_bNormal) {
					// rausprojeziere Tangentialanteil
					for(int i=0; i<m_dim; i++) gradient.m_data[m_is+i]-= fOrtho*normals[im0].m_data[i];
				}
			}
		}

		// The free-boundary rule applies only when no boundary polygons exist; otherwise each
		// polygon's constraint decides. If polygons are missing and m_zeroGradient is false, the
		// boundary stays free.
		if((m_bndList==null || m_bndList.length==0)&& m_zeroGradient) 
		for(im0=0; im0<m_nop; im0++) {
			if(m_invIndex[im0]==-1)
				for(int i=0; i<m_dim; i++)  gradient.m_data[m_dim*im0+i]= 0.0;
		} else if(m_bndList!=null) {
			for (int ip=0; ip<m_bndList.length; ip++) {
				// Polygone mit Tag 2 werden uebersprungen
				if (!m_bndList[ip].hasTag(2)) {
				int numpos = m_bndList[ip].getNumVertices();
				int[] posList = m_bndList[ip].getVertexInd().m_data;

				// Randbedingungen bestimmen:
				PgBndConstraint bnd=m_bndList[ip].getBndConstraint();
				// A polygon without a constraint stays free; later polygons are still processed.
				if(bnd==null)	continue;
				if(bnd.hasShape(3)) {
					// alle Randpunkte fest
					for(int i=0; i<numpos; i++) {
						im2= m_dim*posList[i];
						for(im0=0; im0<m_dim; im0++) 
								gradient.m_data[im2+im0] = 0.;
					}
				}
				else if(bnd.hasShape(4)) {
					// je zwei L"osungen, leg ich auf 0 fest und die andere ergibt sich zwanglos
					// aus dem Gradienten.
					PdVector n = bnd.m_dir;
					// Endpoints are fixed and inner points may move only along the constraint
					// direction; this needs numpos of at least 1.
					im2=m_dim*posList[0];
					for(im0=0; im0<m_dim; im0++) gradient.m_data[im2+im0]=0.;
					im2=m_dim*posList[numpos-1];
					for(im0=0; im0<m_dim; im0++) gradient.m_data[im2+im0]=0.;
					for(int i=1; i<numpos-1;i++)
						projectOntoLine(gradient.m_data, m_dim*posList[i], n);
				}
				else if(bnd.hasShape(5)) {
					// Endpunkte auf Geraden, innere Punkte in Ebene
					PdVector dir = bnd.m_dir;
					PdVector sD  = bnd.m_startDir;
					PdVector eD  = bnd.m_endDir;

					// A direction with squared length below 1e-10 counts as absent, and that
					// endpoint is fixed instead of projected.
					if(sD.sqrLength()>0.0000000001) {
						im2=m_dim*posList[0];
						projectOntoLine(gradient.m_data, im2, sD);
					} else {
						im2=m_dim*posList[0];
						for(im0=0; im0<m_dim; im0++) gradient.m_data[im2+im0]=0.;
					}
					if(eD.sqrLength()>0.0000000001) {
						im2=m_dim*posList[numpos-1];
						projectOntoLine(gradient.m_data, im2, eD);
					} else {				
						im2=m_dim*posList[numpos-1];
						for(im0=0; im0<m_dim; im0++) gradient.m_data[im2+im0]=0.;
					}
					for(int i=1; i<numpos-1;i++)
						projectOntoPlane(gradient.m_data, m_dim*posList[i], dir);
				}
				else if(bnd.hasShape(6)) {
					im2=m_dim*posList[0];
					for(im0=0; im0<m_dim; im0++) gradient.m_data[im2+im0]=0.;
					im2=m_dim*posList[numpos-1];
					for(im0=0; im0<m_dim; im0++) gradient.m_data[im2+im0]=0.;		
					PsDebug.warning("fixThread not implemented yet");
				}
				else if(bnd.hasShape(13)) {
					// alle Randpunkte fest
					for(int i=0; i<numpos;i++) {
						im2= m_dim*posList[i];
						for(im0=0; im0<m_dim; im0++) gradient.m_data[im2+im0] = 0.;
					}
				} else PsDebug.warning("no boundary condition found");
			}
		}
		}

		return(gradient);
	}

	/**
	 * Solves the generalized problem Q v = lambda S v on inner vertices. S is the L2 matrix
	 * restricted to inner rows and columns; with M = eigenvectors of S scaled by
	 * 1/sqrt(eigenvalue), M^-1 S^-1 Q M is similar to S^-1 Q and has the same eigenvalues.
	 * Eigenvectors are mapped back by M and normalized. Result length is m_dim*m_noiv.
	 */
	public PdVector[] getSpectrum(PdVector eigenVal,PdVector[] eigenVec) {
		eigenVal.setSize(m_dim*m_noiv);
		PdVector[]	big_clean = PdVector.realloc(eigenVec, m_dim*m_noiv, m_dim*m_noiv);
	PdMatrix Q=evalHessian(null);
		PdMatrix S_dirty=m_surface.getL2Matrix(null);		// L2Matrix bei mir
		PdMatrix s_dirty = new PdMatrix(m_noiv);	// mein S
		for(int i=0; i<m_noiv; i++)
			for(int j=0; j<m_noiv; j++)
				s_dirty.m_data[i][j]=S_dirty.m_data[m_index[i]][m_index[j]];
		// calc sInv ****************************************************
		PdMatrix sInv = new PdMatrix(m_noiv);	// mein SInv
		PnMatrix.invert(sInv.m_data,s_dirty.m_data,m_noiv);
		// expand sInv to components
		PdMatrix sInvDotQ = PdMatrix.expandComponents(sInv, m_dim);
		// now calc sInv*Q
		sInvDotQ.rightMult(Q);

//****************************************************************
		PdVector	sVal = new PdVector(m_noiv);
		PdVector[]	sVec = PdVector.realloc(null, m_noiv, m_noiv);
		PnJacobi.computeEigenvectors(s_dirty, m_noiv, sVal, sVec);
		for(int i=0; i<m_noiv; i++) {
			// Needs positive S eigenvalues; a zero one divides by zero.
			sVec[i].multScalar(1/(Math.sqrt(sVal.m_data[i])));
		}
		PdMatrix mdirty = new PdMatrix(m_noiv);
		mdirty.setColumns(sVec);

		// clac m inverse
		PdMatrix mInv = new PdMatrix(m_noiv);
		PnMatrix.invert(mInv.m_data,mdirty.m_data,m_noiv);

		// calc m^-1 * sInv * Q * m
		PdMatrix tmp =new PdMatrix(m_noiv);
		tmp.mult(mInv,sInv);

		// expand tmp to components
		PdMatrix tmpBig=PdMatrix.expandComponents(tmp, m_dim);
		PdMatrix mBig=PdMatrix.expandComponents(mdirty, m_dim);

		PdMatrix tmpBig2=new PdMatrix(m_dim*m_noiv);
		tmpBig2.mult(tmpBig,Q);

		PdMatrix tmpBig3=new PdMatrix(m_dim*m_noiv);
		tmpBig3.mult(tmpBig2,mBig);
		PnJacobi.computeEigenvectors(tmpBig3, m_dim*m_noiv, eigenVal, big_clean);
		for(int i=0; i<m_dim*m_noiv; i++) {
			big_clean[i].leftMultMatrix(mBig);
			big_clean[i].normalize();
		}
		eigenVec = big_clean;


		return eigenVec;
	}

	public int getNumOfVariables() {
		// Only inner vertices are variables, each with m_dim coordinates.
		return m_dim * m_noiv;
	}
	public void init() {
		super.init();
		m_bTangential	= true;
		m_bNormal		= true;
	}

	// Hilfsfunktion um Vektor (m_dim) ab startIndex auf eine Gerade zu projezieren
	private void projectOntoLine(double data[], int startIndex, PdVector normal) {
		for(int i=0; i<m_dim; i++) {
			m_vertexGrad.m_data[i] = data[startIndex+i];
		}
		PuVectorGeom.projectOntoLine(m_vertexGrad, normal); 
		for(int i=0; i<m_dim; i++) {
			data[startIndex+i] = m_vertexGrad.m_data[i];
		}
	}

	/**
	* Auswerten der Matrix
	*/
	public double eval(PdVector x) {
		if( m_stiffMatrix==null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return 0.;
		}		
		// Computes K x per vertex into m_store, then sums x . (K x).
		m_store.setConstant(0.0); 
		// Mit Hilfe der Steifigkeitsmatrix multiplizieren
		for(int im0=0; im0<m_nop; im0++) {
			for(int i_vert=0; i_vert<m_stiffMatrix.m_snoe.m_data[im0]; i_vert++) {
				int v2 = m_dim*m_stiffMatrix.m_sindx[im0].m_data[i_vert];
				for(int i=0; i<m_dim; i++) 
					m_store.m_data[m_dim*im0+i]+=m_stiffMatrix.m_stiff[im0].m_data[i_vert]*x.m_data[v2+i];
			}
		}
		// innere Produkt bestimmen:
		double sum = 0.;
		for(int im0=0; im0<m_nop; im0++) {
			// Vertices with no stiffness row add nothing, as their product is zero anyway.
			if(m_stiffMatrix.m_snoe.m_data[im0]>0) {
				int start = m_dim*im0;
				for(int i=0; i<m_dim; i++)
					sum+= m_store.m_data[start+i]*x.m_data[start+i];
			}
		}
		return sum;
	}



	public void initSurface(PgElementSet domain, PgElementSet surface) {
		if( m_stiffMatrix==null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return;
		}
	}
}
