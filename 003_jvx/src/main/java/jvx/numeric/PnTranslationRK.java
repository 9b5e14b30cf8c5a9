package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwBary;

/**
 * Runge Kutta presentation of a translation based vector field on a surface
 * consisting of triangles.
 */
public class PnTranslationRK extends PnGeodesicRK {

	/// values of translation for every vertex in every triangle
	protected double	m_ABT[][][];	
	
	/// basal directions in vertices of a triangle
	protected PdBaryDir m_base[][];
	
/**
 * Constructor with reference to geometry.
 */
public PnTranslationRK(PgElementSet	geom)	{
	super(geom);
	// Per element and corner: translation value, alpha and field norm, in that order.
	m_ABT  = new double	[geom.getNumElements()][3][3];
	m_base = new PdBaryDir[geom.getNumElements()][3];
}

/** Set symmetric hat function translation via descriptive field.
 * @param	element		element indices of the vertices where the directions are stored.
 * @param	direction	directional vectors in vertices.
 * @param	signDir		sign of the field direction.
 */
public void setVectorField(int element[], PdBaryDir direction[], int signDir[])	{
	int nov = m_geom.getNumVertices();
	for (int i = 0; i < nov; i++) {
		PiVector vid1 = new PiVector();
		PiVector vid2 = new PiVector();
		PdVector t    = new PdVector();
		// Fills vid1 and vid2 with element and corner pairs and t with one value for each pair.
		double   alpha = PwBary.getTransRepresentationValues(m_geom, element[i], direction[i], signDir[i], vid1, vid2, t);
		double  norm   = PwBary.norm(m_geom, element[i], direction[i], false);
		for (int j = 0, s = vid1.getSize(); j < s; j++) {
			int elId = vid1.getEntry(j);
			int vId  = vid2.getEntry(j);
			m_ABT[elId][vId][0] = t.getEntry(j);
			m_ABT[elId][vId][1] = alpha;
			m_ABT[elId][vId][2] = norm;
			
			//set base
			m_base[elId][vId] = new PdBaryDir(3);
			// Unit direction along the edge from corner vId to the next corner, normalised by its
			// length in the element.
			m_base[elId][vId].m_data[vId] = -1.;
			m_base[elId][vId].m_data[(vId+1)%3] = 1.;
			m_base[elId][vId].m_data[(vId+2)%3] = 0.;
			double baseNorm = PwBary.norm(m_geom, elId, m_base[elId][vId], false);
			// A near-zero edge leaves the base unnormalised and only warns.
			if (baseNorm < 1.e-10) PsDebug.warning("Edges degenerated");
			else m_base[elId][vId].multScalar(1./baseNorm);
		}
	}
		
}


/**
 * Compute the vector field at given barycentric coordinate based on the sets of vector field.
 */
public void eval(int elId, PdBary start, PdBaryDir outdir) {
	try {
		outdir.setSize(3);
		PdBaryDir bases[] = new PdBaryDir[3];
		for (int i = 0; i < 3; i++) {
			outdir.m_data[i] = 0;
			bases[i] = new PdBaryDir(3);
			bases[i].m_data[i] = -1.;
			// Index (i+1)%3 is set twice and (i+2)%3 not at all; new PdBaryDir entries start at
			// zero, so this still gives start minus the corner vector.
			bases[i].m_data[(i+1)%3] = 0;
			bases[i].m_data[(i+1)%3] = 0;
			for (int j = 0; j < 3; j++) {
				bases[i].m_data[j] += start.m_data[j];
			}
			/// check if close to a vertex -> degenerate base
			double norm = PwBary.norm(m_geom, elId, bases[i], false);
			double theta; 
			// The start point is at corner i, so the angle is taken against the fixed edge
			// direction to (i+2)%3 and halved.
			if (norm < 1.e-10) {
				bases[i].m_data[i] = -1.;
				bases[i].m_data[(i+1)%3] = 0;
				bases[i].m_data[(i+2)%3] = 1.;	
				theta = PwBary.getOrientedAngle(m_geom, elId, m_base[elId][i], bases[i], false)/2.;
			}
			else theta = PwBary.getOrientedAngle(m_geom, elId, m_base[elId][i], bases[i], false);
			
			// Divides by alpha, so corners never set by setVectorField give a non-finite angle.
			theta = theta - 2.*Math.PI/m_ABT[elId][i][1]*(m_ABT[elId][i][0]+theta);
			PwBary.rotateInElement(m_geom, elId, m_base[elId][i], theta, bases[i], false);
			bases[i].multScalar(m_ABT[elId][i][2]);
		}
			 
		// The result mixes the three corner directions, weighted by the barycentric coordinates of
		// start.
		for (int i = 0; i < 3; i++) {
			 for (int j = 0; j < 3; j++) {
				outdir.m_data[i]+=start.m_data[j]*bases[j].m_data[i];
			}
		}
		
	}
	catch (ArrayIndexOutOfBoundsException ex) {
		PsDebug.warning("Invalid vector field.");
	}
	catch (NullPointerException ex) {
		PsDebug.warning("Invalid vector field or missing outdir.");
	}

}

}
