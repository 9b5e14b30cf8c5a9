package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwBary;

/**
 * Runge Kutta methods to uniquely continue of any vector field on a surface
 * consisting of triangles. The field is presented by the projection onto the 
 * element in each vertex of the mesh.
 */
public class PnVertexRK extends PnGeodesicRK {

	/// direction given wrt a vertex
	protected PdBaryDir m_vec[][] = null;	

/**
 * Constructor with reference to geometry.
 */
public PnVertexRK(PgElementSet	geom)	{
	super(geom);
}

/**
 * Set vector field based on descriptive scheme.
 */
public void setVectorField(PdBaryDir vec[][])	{
	m_vec = vec;
}

/**
 * Set vector field based on vertex VectorField
 */
public void setVectorField(PgVectorField field)	{
	int vectNum = field.getNumVectors();
	int elemNum = m_geom.getNumElements();
	// One direction per corner of each element.
	m_vec = new PdBaryDir[elemNum][];
	PdVector vec[] = field.getVectors();
	PiVector indx[] = m_geom.getElements();
	for (int i = 0; i < elemNum; i++) {
		m_vec[i] = new PdBaryDir[indx[i].getSize()];
		for (int j = 0, s = indx[i].getSize(); j < s; j++) {
			int indVal = indx[i].getEntry(j);
			// Corners whose vertex has no vector in the field stay null, and eval then warns and
			// gives no direction.
			if (indVal < vectNum) {
				m_vec[i][j] = new PdBaryDir(3);
				PwBary.projectOntoElement(m_geom, i, vec[indVal], m_vec[i][j]);
			}
		}
	}
}

/**
 * Compute the vector field at given barycentric coordinate based on the sets of vector field.
 */
public void eval(int elId, PdBary start, PdBaryDir outdir) {
	try {
		outdir.setSize(3);
		for (int i = 0; i < 3; i++) {
			outdir.m_data[i] = 0;
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				// Linear interpolation of the three corner directions by the barycentric weights
				// of start.
				outdir.m_data[i] += start.m_data[j]*m_vec[elId][j].m_data[i];
			}
		}
	}
	// A failed evaluation gives no direction rather than a partial sum.
	catch (ArrayIndexOutOfBoundsException ex) {
		PsDebug.warning("Invalid vector field", m_vec);
		outdir.setConstant(0.);
	}
	catch (NullPointerException ex) {
		PsDebug.warning("Invalid vector field or missing outdir", m_vec);
		if (outdir != null) outdir.setConstant(0.);
	}

}

}
