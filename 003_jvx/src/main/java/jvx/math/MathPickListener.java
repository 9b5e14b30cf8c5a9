package jvx.math;

import jv.project.PgGeometryIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdVector;

/**
* MathPickListener acts as pick listener interface between Mathematica code 
* and Geometry data object of type PgGeometryIf.<br>
* It is stated in terms of methods of PvPickListenerIf.<br>
* @see PvPickEvent
* @see PvPickListenerIf
*/ 
public class MathPickListener extends MathListener implements PvPickListenerIf  {
	/**
	 * Each method forwards to the handler registered under its own method name; with no handler
	 * nothing is sent.
	 */
	public void markVertices(PvPickEvent event) {
		perform(getHandler("markVertices"),event);
	}
	public void dragInitial(PvPickEvent event) {
		perform(getHandler("dragInitial"),event);
	}
	public void selectGeometry(PgGeometryIf event) {
		perform(getHandler("selectGeometry"),event);
	}
	/**
	 * Only the picked point is passed on; the geometry and index are not sent.
	 */
	public void dragVertex(PgGeometryIf event, int ide, PdVector pkt) { 
		perform(getHandler("dragVertex"),pkt);
	}
	public void dragDisplay(PvPickEvent event) {
		perform(getHandler("dragDisplay"),event);
	}
	public void unmarkVertices(PvPickEvent event) {
		perform(getHandler("unmarkVertices"),event);
	}
	public void pickDisplay(PvPickEvent event) {
		perform(getHandler("pickDisplay"),event);
	}
	public void pickInitial(PvPickEvent event) {
		perform(getHandler("pickInitial"),event);
	}
	/**
	 * As with dragVertex, only the point reaches Mathematica.
	 */
	public void pickVertex(PgGeometryIf event, int ide, PdVector pkt) { 
		perform(getHandler("pickVertex"),pkt);
	}
}
