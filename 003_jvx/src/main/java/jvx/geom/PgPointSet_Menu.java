package jvx.geom;

import java.awt.Component;

import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;

/**
* Gui interface for methods of class PgPointSet.
*/

public class PgPointSet_Menu extends PsMethodMenu {

//**********************************************************************
// Class Variables
//**********************************************************************

	/* Submenu "Modeling"*/
	public static final int MTHD_EVOLVE  			= 0;

	public static final String[] m_pointSetMethod = {
		PsConfig.getMessage("MTHD_EVOLVE"),
	};

//**********************************************************************
// Instance Variables
//**********************************************************************

	/**
	 *  Data structure to expand by new methods.
	 */
	 protected PgPointSet m_pointSet;

/* ............ Override methods from PsMethodMenu ................... */
/**
 * Apply the method given by its name.
 * @return boolean, true on success, false on failure.
 */
public boolean applyMethod(String method) {
	// Methods handled by the parent menu take priority, so a name found there never reaches this
	// switch.
	if (super.applyMethod(method)) {
		return true;
	} 

	// The switch index must match the position in m_pointSetMethod, so MTHD_EVOLVE has to stay 0
	// while it is the first entry.
	switch (getIndexOfMethod(m_pointSetMethod, method)) {
	case -1:
		return false;
	case  MTHD_EVOLVE:
		// Create an instance of PjEvolve.
		PjEvolve algo	 = new PjEvolve();
		algo.setGeometry(m_pointSet);
		PjEvolve_Dialog dialog = new PjEvolve_Dialog();
		dialog.setParent(algo);
		((PsDialog) dialog).update(algo);
		((Component) dialog).setVisible(true);
		return true;
	default:
		// Reached only when the name is found in the list but has no case, meaning the constants
		// and the array no longer agree.
		PsDebug.error("method string = "+method+" does not match a constant", this);
		return false;
	}
}
/**
* Set up the Modeling menu, set pointers.
*/
public void init(PsObject parent) {
	super.init(parent);

	// Store the input object.
	m_pointSet = (PgPointSet) parent;
	addMenu(PsConfig.getMessage("Modeling"));
	
	// Create an item "method" and add to menu "Modeling".
	addMenuItem(PsConfig.getMessage("Modeling"), PgPointSet_Menu.m_pointSetMethod[0]);	
}
}
