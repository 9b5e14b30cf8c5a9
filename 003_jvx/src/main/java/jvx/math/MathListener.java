package jvx.math;

import com.wolfram.jlink.KernelLink;
import com.wolfram.jlink.MathLinkException;
import com.wolfram.jlink.StdLink;

import java.util.Hashtable;

/**
* MathListener is a super class for a collection of classes that listen to events
* from the java view interface, like PvPickListenerIf and PvCameraListenerIf.
* These events must be bound to Mathematica function calls. This class hosts 
* the mapping from event methods to expressions called. This mapping is 
* registered in the data field m_code.<br>
* The link to the Mathematica kernel is retrieved by use of StdLink.getLink().<br>
* Bindings can be any expressable Mathematica expression. The call is performed 
* in the following manner:<br>
* ToExpression[binding] applied to the object of the event.<br>
* classes derived from MathListener:
* MathPickListener, MathCameraListener, MathTimerListener, MathUpdateListener.
* @see jvx.math.MathPickListener
*/ 
public class MathListener  {
	/**
	 * Name under which this listener is identified; only stored and returned here.
	 */
	protected String m_name;
	protected Hashtable m_code=new Hashtable();
	/**
	 * The link is taken at construction and fetched again in perform if it was null then.
	 */
	protected KernelLink ml=StdLink.getLink(); // must be thread safe
		
	/**
	 * Get code bound to eventName.
	 * @param eventName name of event, like dragVertex
	 * @return string calling Mathematica, or null if none is bound.
	 */
	public String getHandler(String eventName) {
		return (String)m_code.get(eventName);
	}
	
	/**
	 * binds eventName to code[eventName].<br>
	 * lines of code can differ even if name of eventName and eventObject are equal.
	 * @param eventName name of event, like dragVertex
	 * @param code string calling Mathematica.
	 */
	public void setHandler(String eventName, String code) {
		m_code.put(eventName, code);
	}
	
	/**
	 * perform code for event caused by object.
	 * Bindings are looked up by name of event, use only event methods without 
	 * arguments like dragVertex, pickGeometry.
	 * These methods are overwritten by subclass and call.<pre>
	 * perform(code[name],object).</pre>
	 */
 	protected void perform(String code, Object object) {
		// no binding or no object
		if(code==null || object==null) {
			return;
		}
		// retrieve the link of the MathKernel.
		if(ml==null) {
			ml=StdLink.getLink();
			if(ml==null) {
				return;
			}
		}
		// Asks the kernel side to accept a transaction from this thread before writing to the
		// link.
		StdLink.requestTransaction();
		// Serializes all listeners sharing one link so their packets are not interleaved.
		synchronized(ml) {
		try {
			// create an EvaluatePacket to get a return packet from the Mathematica
			// kernel.
			ml.putFunction("EvaluatePacket", 1);
			// token type of a function expression
			ml.putNext(70);
			// The head ToExpression[code] is followed by one argument, the event object, so
			// the call becomes ToExpression[code][object].
			ml.putArgCount(1);
			ml.putFunction("ToExpression",1);
			ml.put(code);
			ml.put(object);
			ml.endPacket();

			// Wait for and read the eval results.
			ml.discardAnswer();

		
		} catch (MathLinkException e) {
			// After a link error the error state is cleared and the partial packet dropped so the
			// link stays usable for later events.
			ml.clearError();
			ml.newPacket();

		}
		} // synchronized
	}
	
	public String getName() {
		return this.m_name;
	}
	
	public void setName(String name) {
		this.m_name=name;
	}
}
