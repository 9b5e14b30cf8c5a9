package jvx.geom;

import jv.object.PsConfig;
import jv.object.PsDialog;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/** Dialog showing the info panel of a PjEvolve project.
  */

public final class PjEvolve_Dialog extends PsDialog 
{


/**
 * Constructor PjEvolve_Dialog.
 */
public PjEvolve_Dialog() 
{
	// Non-modal dialog on the shared frame; the project's info panel is put in later by setParent.
	super(	PsConfig.getFrame(), 
			PsConfig.getMessage("EvolvePanel"), false);
	setSize(400,300);
	init();
}

/** Install parent forward.
  * @param parent new parent.
  */
public void setParent(PsUpdateIf parent) 
{
	// The parent must be a PjEvolve; any other type makes the cast throw.
	PjEvolve pjEvolve= (PjEvolve) parent;
	// Earlier content is removed so only the current project's info panel is shown.
	removeAll();
	add(((PsObject)pjEvolve).getInfoPanel());
	validate();
}

}
