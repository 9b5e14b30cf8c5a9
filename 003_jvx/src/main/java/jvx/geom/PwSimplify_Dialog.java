package jvx.geom;

import java.awt.Label;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDialog;

/**
 * Class PwSimplify_Dialog.
 */
public class PwSimplify_Dialog extends PsDialog {

	/**
	 * Info panel.
	 */
	protected PwSimplify_IP m_infoPanel;

	/**
	 * Points to currently modified element set.
	 */
	protected PgElementSet m_elementSet;

	/**
	 * Worker.
	 */
	protected PwSimplify m_pwSimplify;

	/**
	 * Dialog constructor.
	 */
	public PwSimplify_Dialog(PgElementSet elementSet) {
		super(PsConfig.getFrame(), PsConfig.getMessage("Simplify"), false);
		setSize(350, 300);
		m_elementSet = elementSet;
		// Create a copy of the element sets that can be reset on Cancel
		m_elSetCopy = new PgElementSet();
		// The copy is taken before the worker is built, so it holds the geometry as it was when
		// the dialog opened and dispose() can restore it on Cancel.
		m_elSetCopy.copy(elementSet);
		add(new Label("Please note, that neighbour informations are necessary."));
		m_infoPanel = new PwSimplify_IP();
		// The worker operates directly on the caller's element set, not on the copy.
		m_pwSimplify = new PwSimplify(m_elementSet);
		m_pwSimplify.setParent(this);
		m_infoPanel = (PwSimplify_IP) m_pwSimplify.getInfoPanel();
		m_infoPanel.setVisible(true);
		add(m_infoPanel);
		this.init();
	}

	/** 
	 * Update on events from observed objects.
	 */
	public boolean update(Object event) {
		// The worker reports here when the user presses Cancel or Ok; either way the dialog closes
		// and dispose() decides whether to keep the result.
		if (event == m_pwSimplify)
			 this.dispose();
		else
			return super.update(event);
		return true;
	}

	/** 
	 * Dispose the dialog.
	 */
	public void dispose() {
		// avoid multiple calls of update(..).
		m_elementSet.removeUpdateListener(m_pwSimplify);
		// Reset element set to original one if changes are not wanted
		if(m_pwSimplify.m_bSetSimplified == false)
			m_elementSet.copy(m_elSetCopy);
		// Clear tag flags for all vertices that were set during the last simplification process...
		int numVertices = ((PgPointSet)m_elementSet).getNumVertices();
		// Tag 1 is cleared on every vertex whether or not the result was kept, so no marks from
		// the last run are left on the geometry.
		for(int i=0; i<numVertices; i++)
			((PgPointSet)m_elementSet).clearTagVertex(i, 1);
		// Observers are notified only after the restore and the tag clearing, so they see the
		// final state.
		m_elementSet.update(null);
		super.dispose();
	}
	
	/**
	 * This element set is a copy of the old geometry before simplify was pressed.
	 */
	protected PgElementSet m_elSetCopy;
}
