/*
 * Wraps a vector field worker's info panel in a non-modal dialog with bottom buttons; closing the
 * window or pressing Close calls the worker's close and removes its project, found by the worker's
 * name, from the viewer, then hands the event on to PsDialog.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.viewer.PvViewer;

public class PwVectorField_Dialog extends		PsDialog {
    
	protected PwVectorField m_pwVF;
    
    /** Construct a vector field dialog. 
    */
    public PwVectorField_Dialog(PwVectorField p3f) {

		super(PsConfig.getFrame(), "Create/Modify Vector Fields", false);
		m_pwVF = p3f;
		setLayout(new BorderLayout());
		this.setSize(350, 520);				
		this.add("Center", m_pwVF.getInfoPanel());
		this.add("South", this.getBottomButtons(16));
		// Only the exact class initializes here, so a subclass can finish its own construction
		// before calling init.
		if (this.getClass() == PwVectorField_Dialog.class)
			this.init();
	}
	
	/** Window being closed. */
	public void windowClosing(WindowEvent event) {
		// Remove the project from the viewer.
		if (event.getSource() == this ) {
			m_pwVF.close();
			((PvViewer) PsConfig.getViewer()).removeProject(m_pwVF.getName());
		}			
		super.windowClosing(event);
	}

	/** Close button pressed. 
	*/
	public void actionPerformed(ActionEvent event) {
		// Only the inherited Close button triggers the teardown; other buttons pass straight to
		// the superclass.
		if (event.getSource() == super.m_bClose) {
			m_pwVF.close();
			((PvViewer) PsConfig.getViewer()).removeProject(m_pwVF.getName());		
		}	
		super.actionPerformed(event);
	}
	
	/** Window closed */
	public void windowClosed(WindowEvent evt) {
		// Remove the project from the viewer.
		if (evt.getSource() == this) {
			
			m_pwVF.close();
			((PvViewer) PsConfig.getViewer()).removeProject(m_pwVF.getName());
		}
		super.windowClosed(evt);
	}
}
