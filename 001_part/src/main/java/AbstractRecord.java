/**
 * Base of the model records (Authors, Description): a record can be reset to its empty state and
 * cloned. Subclasses clear their own fields in reset() and deepen the shallow copy of clone().
 */
public abstract class AbstractRecord
		implements Cloneable {

	/** Clears the record; the base holds no fields, subclasses call this first and clear theirs. */
	public void reset() {
		// nothing of its own to clear: the fields live in the subclasses
	}

	/** Returns a shallow copy of this record, or null when cloning fails. */
	public Object clone() {
		try {
			// Object.clone copies every field by reference, so array fields stay shared with the
			// original until a subclass replaces them.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			ErrorLog.log("cannot clone record: "+e.getMessage());
			return null;
		}
	}
}
