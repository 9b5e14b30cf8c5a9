package jvx.numeric;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdBaryDir;
import jv.vecmath.PdVector;

import jvx.geom.PwBary;

/**
* PnElementRK implements a Runge Kutta method to find the geodesics on a
* triangulated surface with an initial vector field to start and a function to
* evaluate the direction of the next point along the geodesic. The evaluations
* are done in terms of barycentric coordinates.
*/

public class PnElementRK extends PnGeodesicRK {

	/** Field is given by a vector on each element. */
	protected PdBaryDir[]	m_vec = null;


	/**
	* PnElementRK constructor creates an element based Runge Kutta Minimizer.
	* @param mesh is the given surface mesh.
	*/
	public PnElementRK(PgElementSet mesh) {
		super(mesh);
	}

	/**
	* Set initial vector field out of precalculated vectors on each element.
	* @param vector init vector field.
	*/
	public void setVectorField(PdBaryDir[] vector) {
		m_vec = vector;
	}

	/**
	* Set initial vector field out of precalculated vector field
	* given as elements in geometric coordinates.
	* @param field initial vector field.
	*/
	public void setVectorField(PgVectorField field) {
		// One vector per element is expected, so the index i is used as the element number for the
		// projection.
		int numVectors = field.getNumVectors();
		m_vec = new PdBaryDir[numVectors];
		PdVector[] dir = field.getVectors();
		for (int i = 0; i < numVectors; i++) {
			m_vec[i] = new PdBaryDir(3);
			// Each vector is projected onto element i and stored in barycentric form.
			PwBary.projectOntoElement(m_geom, i, dir[i], m_vec[i]);
		}
	}

	/*---------------------------------*
	* Operations                      *
	*---------------------------------*/

	/**
	* Evaluate the field function at a given point.
	* @param index element number where evaluation is to take place.
	* @param pnt evaluation coordinates in the element index.
	* @param outdir direction to be computed in local coordinates.
	*/
	public void eval(int index, PdBary pnt, PdBaryDir outdir) {
		// A missing or too-short field, or a null outdir, only logs a warning and leaves outdir as
		// it is.
		try {
			outdir.setSize(3);
			outdir.copy(m_vec[index]);
		}
		catch (ArrayIndexOutOfBoundsException ae) {
			PsDebug.warning("Invalid vector field", m_vec);
		}
		catch (NullPointerException ne) {
			PsDebug.warning("Invalid vector field or missing outdir", m_vec);
		}
	}
}
