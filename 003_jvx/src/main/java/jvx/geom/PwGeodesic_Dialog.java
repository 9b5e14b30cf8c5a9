/*
 * Shows a geodesic tool's info panel in a non-modal dialog with bottom buttons. Closing the dialog
 * also closes the tool, and pressing OK calls fixpolygon before the base class handles the event.
 */
package jvx.geom;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import jv.object.PsConfig;
import jv.object.PsDialog;

/** 
 *	Description: Interactive set up of geodesics on surfaces
 */

public class PwGeodesic_Dialog extends PsDialog {

    protected PwGeodesic m_pwGeodesic;

    public PwGeodesic_Dialog(PwGeodesic pwGeodesic) {
	super(PsConfig.getFrame(),
	      PsConfig.getMessage("MTHD_SHORTEST_GEODESIC"),
	      false);
	m_pwGeodesic = pwGeodesic;
	setLayout(new BorderLayout());
	setSize(350, 350);
	add("Center", m_pwGeodesic.getInfoPanel());
	add("South", getBottomButtons(5));
	// Only the exact class calls init here, so a subclass can finish its own setup before
	// initializing.
	if (getClass() == PwGeodesic_Dialog.class) {
	    init();
	}
    }

    public void windowClosed(WindowEvent event) {
	if (event.getSource() == this)
	    m_pwGeodesic.close();
	super.windowClosed(event);
    }
    
    public void actionPerformed(ActionEvent event) {
	if (event.getSource() == m_bOk) {
	    m_pwGeodesic.fixpolygon();
	}
	super.actionPerformed(event);
    }

}
