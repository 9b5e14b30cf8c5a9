package jvx.geom;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PuReflect;

/**
* Little helper class to represent a coordinate frame on a hypersurface.
*/

public class PgFrame extends PsObject {

	/**
	* The base point.
	*/
	 public PdVector base; 

	/**
	* The first basis vector.
	*/
	public PdVector e1; 

	/**
	* The second basis vector.
	*/
	public PdVector e2; 

	/**
	* The third basis vector for normal vector.
	*/
	public PdVector e3; 

/**
* Constructor of null object.
*/
	public PgFrame(int dim) {
		// Only an exact PgFrame calls init here, so a subclass can run its own init; the dim
		// argument is not used and vectors are always 3D.
		if (this.getClass() == PgFrame.class) {
			init();
		}
	}
/**
* Blend between frames i.e. make a weighted combination this = a * frame1+
* b * frame2 and normalize the basis vectors.
*/
public boolean blend(double a, PgFrame frame1, double b, PgFrame frame2) {
	if ((frame1 == null) || (frame2 == null)) {
		PsDebug.warning("missing argument frame");	
		return false;
	}
	// Weights below 1e-10 are snapped to zero so near-zero noise does not mix the other frame in.
	if (Math.abs(a) < 1e-10) a = 0;
	if (Math.abs(b) < 1e-10) b = 0;
	base.blend(a, frame1.base, b, frame2.base);
	e1.blend(a, frame1.e1, b, frame2.e1);
	e2.blend(a, frame1.e2, b, frame2.e2);
	e3.blend(a, frame1.e3, b, frame2.e3);
	// The basis vectors are normalized after blending, but the base point keeps the plain weighted
	// sum.
	e1.normalize();
	e2.normalize();
	e3.normalize();
	return true;
}
/**
* Set the frame "this" by means of a parallel frame field
* transport along a geodesic in direction dir. The arrival frame 
* is obtained by starting with a "parallel" frame field in dir and 
* then twist the frame around the tangent to line up w/ the the
* frame at the end point. 
*/
public void parallelTranslate(PgFrame fr0, PgFrame fr1, PdVector vec, PdVector dir) {

	// Both frames get the new base point before any rotation; leftMultMatrix never touches base,
	// so it stays set.
	fr1.base.copy(vec);
	base.copy(vec);
	double angle = PdVector.angle(fr0.e1, dir);
	// Near 0 and 180 degrees the cross product with dir tends to zero, so the rotation axis is
	// undefined and the frames are copied unrotated instead.
	if (Math.abs(angle) > 0.001 && Math.abs(angle) < 180-0.001) {
		angle *= Math.PI/180;

		// Take the cross product as rotational axis.
		PdVector axis = new PdVector(3);
		axis.cross(fr0.e1, dir);
		axis.normalize();

		// Get the rotation.
		PdMatrix rotm = new PdMatrix(3);
		// The rotation uses half the angle, so fr1 lies halfway between fr0 and dir and this frame
		// is rotated once more from fr1; on failure both frames keep only the new base point.
		if (!PuReflect.makeRotation(rotm,axis,angle/2.)) return;

		fr1.leftMultMatrix(rotm, fr0);
		leftMultMatrix(rotm,fr1);

		// Stretch along the direction normal to the rotation axis and the first basis vector.
		PdMatrix shear = new PdMatrix(3);
		PdMatrix basis = new PdMatrix(3);
		shear.setIdentity();
		// Rotating by half the angle leaves e1 at the bisector of e1 and dir; scaling the third
		// axis of the local basis by 1/cos(angle/2) stretches the frame across that bisector, e.g.
		// 1/cos(45°) ≈ 1.414 for a 90° turn.
		shear.m_data[2][2] = 1/Math.cos(angle/2.);
		basis.setRow(0, fr1.e1);
		basis.setRow(1, axis);
		PdVector ve3	 = new PdVector(3);
		ve3.cross(axis, fr1.e1);
		basis.setRow(2,ve3);
		shear.rightMult(basis);
		basis.transpose();
		shear.leftMult(basis);
		fr1.leftMultMatrix(shear);
				
	} else {
		fr1.copyVectors(fr0);
		this.copyVectors(fr0);
	}
}
/**
* Copy an other frame.
*/
public void copy(PgFrame fr) {

	if (fr == null) {
		PsDebug.warning("missing argument");	
		return;
	}
	base.copy(fr.base);
	e1.copy(fr.e1);
	e2.copy(fr.e2);
	e3.copy(fr.e3);
}
/**
* Left multiply the basis vectors (and not the base point) by a matrix.
*/
public void leftMultMatrix(PdMatrix a)
{
	if (a == null) {
		PsDebug.error("missing aMatrix arg", this);
		return;
	}
	e1.leftMultMatrix(a);
	e2.leftMultMatrix(a);
	e3.leftMultMatrix(a);
}
/**
* Multiply other frame by a matrix and store in "this".
*/
public void leftMultMatrix(PdMatrix a, PgFrame fr)
{
	if ((a == null) || (fr == null)) {
		PsDebug.error("missing arg", this);
		return;
	}
	 e1.leftMultMatrix(a, fr.e1);
	 e2.leftMultMatrix(a, fr.e2);
	 e3.leftMultMatrix(a, fr.e3);
}

/**
* Copy all vectors of other frame.
*/
public void copyVectors(PgFrame fr) {

	if (fr == null) {
		PsDebug.warning("missing argument");	
		return;
	}
	e1.copy(fr.e1);
	e2.copy(fr.e2);
	e3.copy(fr.e3);
}
/**
* Initialize with empty values.
*/
public void init() {
	super.init();
	base	 = new PdVector(3); 
	e1		 = new PdVector(3); 
	e2		 = new PdVector(3); 
	e3		 = new PdVector(3); 
}
/**
* Utility method to reallocate array to a different size.
*/
static public PgFrame[] realloc(PgFrame[] old, int size, int dim) {
	// Existing frames are kept by reference up to the new size, and only the new slots get fresh
	// frames; an unchanged size returns the same array.
	if ((old == null) || (old.length != size)) {
		PgFrame[] newField	= new PgFrame[size];
		int copy;
		if (old == null)
			copy = 0;
		else
			copy = Math.min(old.length, size);
		for (int i = 0; i < copy; i++) {
			newField[i] = old[i];
		}
		for (int i = copy; i < size; i++) {
			newField[i] = new PgFrame(dim);
		}
		return newField;
	} else {
		return old;
	}
}
}
