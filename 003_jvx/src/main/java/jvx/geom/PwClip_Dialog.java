/*
 * Shows the clipping workshop's info panel above the standard bottom buttons. On OK the workshop's
 * current geometry is set again and updated; on Cancel the workshop is re-initialized and its
 * geometry updated. In every case the base dialog then handles the event.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;

/**
* Property dialog of the clipping workshop.
*/    
public class PwClip_Dialog extends PsDialog {
    protected PwClip m_pwClip;
/**
* Constructor.
*/
public PwClip_Dialog(PwClip pwClip) {
    super(PsConfig.getFrame(), PsConfig.getMessage("Clipping"), false);

    m_pwClip = pwClip;
    // create this dialog
    setLayout(new BorderLayout());
    setSize(350,300);
    add("Center", m_pwClip.getInfoPanel());
    add("South",  getBottomButtons(5));
    // initialize dialog
    if (getClass() == jvx.geom.PwClip_Dialog.class) init();
}
/**
* Handle action events.
* @param event java.awt.event
*/
public void actionPerformed(ActionEvent event) {
   Object eventSource = event.getSource();

    if (eventSource == m_bOk) {
	m_pwClip.setGeometry(m_pwClip.getGeometry());	
	m_pwClip.getGeometry().update(m_pwClip.getGeometry());
    } else if (eventSource == m_bCancel) {
	m_pwClip.init();
	m_pwClip.getGeometry().update(m_pwClip.getGeometry());
    } 
    // Runs after the workshop handling, so events from any other source go straight to the base
    // dialog.
    super.actionPerformed(event);
}
}
