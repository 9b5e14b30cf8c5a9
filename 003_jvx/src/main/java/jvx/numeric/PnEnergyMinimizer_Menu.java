/*
 * Adds an Info menu with three entries to the minimizer's method menu and maps a chosen entry's
 * name to printing or eigenvalue-test calls on that minimizer. init must run before applyMethod,
 * because it stores the minimizer that applyMethod calls.
 */
package jvx.numeric;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.objectGui.PsMethodMenu;
import jv.project.PgGeometry_Menu;

/** 
 * Method menu of the energy minimizer.
 * 
 * @see jv.objectGui.PsMethodMenu
 */
public class PnEnergyMinimizer_Menu extends PgGeometry_Menu {

	// Types of methods.
	public final static int MTHD_PRINT_HESSIAN				= 0;
	public final static int MTHD_PRINT_EIGEN				= 1;
	public final static int MTHD_TEST_EIGENVALUES			= 2;
	public final static String [] m_energyMinimizerMethod = {
										"Print Hessian"
									,	"Print Eigen"
									,	"Test L2-Hessian EV"
								};
	protected PnEnergyMinimizer		m_energyMinimizer;
	
	/**
	 * Handle named string method to access the method.
	 */
	public boolean applyMethod(String name) {
		// Names the superclass menu handles are consumed there first and never reach this menu's
		// list.
		if (super.applyMethod(name)) return true;
		
		// The position of name in m_energyMinimizerMethod selects the case, so the constants must
		// follow array order; for example "Print Eigen" sits at 1, which is MTHD_PRINT_EIGEN.
		switch (PsMethodMenu.getIndexOfMethod(m_energyMinimizerMethod, name)) {
		case -1: 
			return false;
		
		case MTHD_PRINT_HESSIAN:
			m_energyMinimizer.printHessian();
			return true;

		case MTHD_PRINT_EIGEN:
			m_energyMinimizer.printEigenvectors();
			return true;

		case MTHD_TEST_EIGENVALUES:
			m_energyMinimizer.getEnergy().testEigenvalues();
			return true;

		default:
			PsDebug.error("method string = " +name+ " does not match a constant", this);
			return false;
		}
	}

	/** 
	 * Creates energy minimizer menus to control its actions.
	 */
	public void init(PsObject object) {
		super.init(object);
		m_energyMinimizer=(PnEnergyMinimizer)object;
		
		addMenu("Info");
		addMenuItem("Info", m_energyMinimizerMethod[0]);
		addMenuItem("Info", m_energyMinimizerMethod[1]);
		addMenuItem("Info", m_energyMinimizerMethod[2]);
	}
}
