package jvx.geom;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsObject;

/**
 * Class for non-modal dialogs to let user select an action and monitor it 
 * on the fly. This class is used as a dialog for Hodge decomposition.  
 * 
 *@see jvx.geom.PwHodge
  */
public class PwHodge_Dialog extends PsDialog {
	
	/** 
	 * Data of this object.
	 */
	protected PwHodge m_pwHodge;
	
	/**
	 * Constructor of dialog, associated with the provided driving dialog.
	 * @param pwHodge method
	 */
	public PwHodge_Dialog(PwHodge pwHodge) {
		// Non-modal, so the user can watch the decomposition while it runs.
		super(PsConfig.getFrame(), PsConfig.getMessage("MTHD_HODGE_SPLIT"), false);
		m_pwHodge=pwHodge;
		setLayout(new BorderLayout());
		setSize(350, 480);
		this.add("Center", m_pwHodge.getInfoPanel());
		this.add("South", getBottomButtons(1));
		
		// make sure to not overwrite more restrictive init in inherited classes.
		if (this.getClass()==PwHodge_Dialog.class) init();
	}
	
	/** 
	 * Eventhandling of window events.
	 * @param ev window event
	 */
	public void windowClosing(WindowEvent ev) {
		// Every way of closing the dialog calls close on the method, so it stops listening to the
		// domain; close can run more than once without harm.
		if (ev.getSource()==this) {
			// dialog has been closed -> informe driver.
			m_pwHodge.close();
		}
		super.windowClosing(ev);
	}
	/** 
	 * Eventhandling of user interaction.
	 * @param ev action event
	 */
	public void actionPerformed(ActionEvent ev) {
		// The close button is handled the same way as closing the window.
		if (ev.getSource()==super.m_bClose) {
			// dialog has been closed -> informe driver.
			m_pwHodge.close();
		}
		super.actionPerformed(ev);
	}
	/** 
	 * Eventhandling of window events.
	 * @param ev window event
	 */
	public void windowClosed(WindowEvent ev) {
		if (ev.getSource()==this) {
			// dialog has been closed -> informe driver.
			m_pwHodge.close();
		}
		super.windowClosed(ev);
	}
}
