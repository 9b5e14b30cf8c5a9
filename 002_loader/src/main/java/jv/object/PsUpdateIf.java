package jv.object;

/**
 * Protocol of objects that take part in the update chain: each has a name and a parent, and an
 * update of an object is handled by it or handed on to its parent.
 */
public interface PsUpdateIf {
	/** Handle an update sent by the given event source; returns true when handled. */
	boolean update(Object event);
	/** Parent to which unhandled updates are handed on. */
	PsUpdateIf getFather();
	/** Set the parent to which unhandled updates are handed on. */
	void setParent(PsUpdateIf parent);
	/** Name of this object. */
	String getName();
}
