package jv.object;

import java.util.Vector;

/**
 * Base of the objects of the library: a name, a parent in the update chain, update listeners, and
 * info and control panels found by the naming convention ClassName_IP and ClassName_CP.
 */
public class PsObject implements PsUpdateIf, Cloneable {
	/** Name of this object. */
	protected String			m_name;
	/** Parent to which unhandled updates are handed on. */
	protected PsUpdateIf		m_parent;
	/** Info panel, created on first request by getInfoPanel(). */
	protected PsPanel			m_infoPanel;
	/** Control panel, created on first request by getControlPanel(). */
	protected PsPanel			m_controlPanel;
	/** Listeners told of every update of this object. */
	protected Vector			m_updateListener = new Vector();

	/** Create an object without name. */
	public PsObject() {
	}
	/** Create an object with the given name. */
	public PsObject(String name) {
		m_name = name;
	}
	/** Reset the object to its initial state. */
	public void init() {
	}
	/** Name of this object. */
	public String getName() {
		return m_name;
	}
	/** Set the name of this object. */
	public void setName(String name) {
		m_name = name;
	}
	/** Parent to which unhandled updates are handed on. */
	public PsUpdateIf getFather() {
		return m_parent;
	}
	/** Set the parent to which unhandled updates are handed on. */
	public void setParent(PsUpdateIf parent) {
		m_parent = parent;
	}
	/** Add a listener that is told of every update of this object. */
	public void addUpdateListener(PsUpdateIf listener) {
		// Adding a listener twice has no effect; Vector.contains compares with equals.
		if (!m_updateListener.contains(listener))
			m_updateListener.addElement(listener);
	}
	/** Remove an update listener. */
	public void removeUpdateListener(PsUpdateIf listener) {
		m_updateListener.removeElement(listener);
	}
	/**
	 * Update of this object: tells the update listeners and the info panel, and hands the update
	 * on to the parent.
	 */
	public boolean update(Object event) {
		// The loop runs over a copy, so listeners may add or remove listeners during it.
		Object [] listener = m_updateListener.toArray();
		for (int i=0; i<listener.length; i++)
			if (listener[i] != event)
				((PsUpdateIf)listener[i]).update(this);
		// A panel that sent the update is not refreshed by it.
		if (m_infoPanel != null && event != m_infoPanel)
			m_infoPanel.update(this);
		// The update is not handed back to a parent that sent it, and the parent's result is
		// returned.
		if (m_parent != null && event != m_parent)
			return m_parent.update(this);
		return true;
	}
	/** Info panel of this object, created once by the naming convention ClassName_IP. */
	public PsPanel getInfoPanel() {
		if (m_infoPanel == null)
			m_infoPanel = newPanel("_IP");
		return m_infoPanel;
	}
	/** Control panel of this object, created once by the naming convention ClassName_CP. */
	public PsPanel getControlPanel() {
		if (m_controlPanel == null)
			m_controlPanel = newPanel("_CP");
		return m_controlPanel;
	}
	/** Whether the inspector panel of the given kind, "Info" or "Control", has been created. */
	public boolean hasInspector(String type) {
		return getInspector(type) != null;
	}
	/** Inspector panel of the given kind, "Info" or "Control", if created. */
	public PsPanel getInspector(String type) {
		return "Info".equals(type) ? m_infoPanel : ("Control".equals(type) ? m_controlPanel : null);
	}
	/** Remove the inspector panel of the given kind, "Info" or "Control", or of the given panel name. */
	public void removeInspector(String name) {
		// name is either the kind or the panel's component name.
		if (m_infoPanel != null && ("Info".equals(name) || name.equals(m_infoPanel.getName())))
			m_infoPanel = null;
		if (m_controlPanel != null && ("Control".equals(name) || name.equals(m_controlPanel.getName())))
			m_controlPanel = null;
	}
	/** Copy the name of the given object into this object; subclasses copy their own data. */
	public void copy(PsObject object) {
		m_name = object.m_name;
	}
	/** Shallow copy of this object, or null when cloning fails. */
	public Object clone() {
		try {
			PsObject obj = (PsObject)super.clone();
			// The clone gets its own listener list and no panels, but shares the parent with the
			// original.
			obj.m_updateListener = new Vector();
			obj.m_infoPanel = null;
			obj.m_controlPanel = null;
			return obj;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	/**
	 * Create the panel of the class or nearest superclass that has one with the suffix, and fill
	 * it from this object.
	 */
	private PsPanel newPanel(String suffix) {
		// The full class name with package is used, so a panel lies in its object's package. A
		// subclass without its own panel gets the nearest superclass's, as PuInteger_IP for a
		// subclass of PuInteger.
		for (Class cls=getClass(); cls!=null; cls=cls.getSuperclass()) {
			Class panelClass;
			try {
				panelClass = Class.forName(cls.getName()+suffix);
			} catch (ClassNotFoundException e) {
				continue;
			}
			try {
				// A public constructor without arguments is needed. Any failure returns null
				// without trying superclasses.
				PsPanel panel = (PsPanel)panelClass.newInstance();
				// The parent comes first, since panels such as PuInteger_IP take their number in
				// setParent.
				panel.setParent(this);
				panel.update(this);
				return panel;
			} catch (Exception e) {
				PsDebug.error("could not create panel "+panelClass.getName()+": "+e, this);
				return null;
			}
		}
		return null;
	}
}
