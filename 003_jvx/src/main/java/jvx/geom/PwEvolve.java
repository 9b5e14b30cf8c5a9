package jvx.geom;

import jv.geom.PgPointSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;

/**
 * This class provides methods to evolve a geometry along
 * parallel surfaces or with other methods.
 */
public class PwEvolve {
	/**  Define which offset to choose for the evolution.
	 */
	public static final int OFFSET_VERTEX_NORMAL	= 0;	
	public static final int OFFSET_VERTEX_VECTOR	= 1;	
	public static final int OFFSET_MEAN_CURVATURE	= 2;	
	public static final int OFFSET_GAUSS_CURVATURE  = 3;

	/**  
	 * Move the given array of vertices along the given array of offset vectors.
	 */
	private static void evolve(int nv, PdVector[] vertex, PdVector[] offset, double deltaTime) {

		for( int i = 0; i < nv; i++ ) {
			// Each vertex moves in place along its offset: v + deltaTime*offset. Offset must have
			// at least nv entries.
			vertex[i].blendBase( vertex[i], deltaTime, offset[i] );
		}
	}
	/**  
	 * Move all vertices along their vertex normals, creating vertex normals if missing.
	 * @param pg geometry to transform
	 * @param deltaTime time point for evolution parameter to compute.
	 *   For explcit methods whis should be small enough.
	 * @return success
	 */
	public static boolean evolveParallel(PgPointSet pg, double deltaTime) {
		
		// Missing normals are created on demand. If creation still leaves them null, the method
		// reports the problem and leaves the geometry unchanged.
		if( !pg.hasVertexNormals() ) {
			pg.makeVertexNormals();
		}
		PdVector vertex[] = pg.getVertices();
		PdVector offset[] = pg.getVertexNormals();
		if( offset == null ) {
			PsDebug.warning( "missing vertex normals" );
			return false;
		}
		int nv = pg.getNumVertices();
	
		evolve( nv, vertex, offset, deltaTime );
		return true;
	}

	/** 
	 * Evolve a geometry along an explicitly given vector field.
	 * @param pg geometry to transform
	 * @param deltaTime time point for evolution parameter to compute.
	 *   For explcit methods whis should be small enough,
	 * @return success
	 */
	public static boolean evolveVectorField(PgPointSet pg, double deltaTime) {
		
		int n = pg.getNumVectorFields();
		if( n < 1 ) {
			PsDebug.warning( "missing vector field." );
			return false;
		}
		// Only the first vector field is used, and it must be vertex-based (0) so it has one
		// vector per vertex.
		PgVectorField vf = pg.getVectorField( 0 );
		if( vf == null ){
			PsDebug.warning( "missing vector field" );
			return false;
		}
		// only vertex based vector fields are supported
		if( vf.getBasedOn() != 0 ) {
			PsDebug.warning( "vector field is not vertex based." );
			return false;
		}
		PdVector[] offset = vf.getVectors();
		PdVector[] vertex = pg.getVertices();

		int nv = pg.getNumVertices();
	
		// The vertices are moved with a single explicit step, so a large deltaTime can overshoot.
		evolve( nv, vertex, offset, deltaTime );
		return true;
	}
}
