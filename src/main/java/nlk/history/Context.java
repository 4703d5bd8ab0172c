package nlk.history;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import nlk.event.history.ContextTouchedEvt;

/**
 * Similar to a Vector, but contains methods specific to forward buffering.
 */
public class Context extends Vector {

	// Constructors
	
	public Context() {
		// The default capacity is 10, and the Vector grows by 5 slots each time it fills.
		super(_initialSize, _increment);
	}
	
	public Context(int initialCapacity)	{
		super(initialCapacity, _increment);
	}

	public Context(int initialCapacity, int increment) {
		super(initialCapacity, increment);
	}

	
	// -----------------------
	//       Accessors
	// -----------------------

	/**
	 * Returns a complete copy of this context.
	 * @return Object	a Context
	 */
	public Object getContext() {
		return clone();
	}

	public int getNow() {
		return _now;
	}

	/**
	 * Returns the next object in the context.
	 * @returns  ContextObject
	 */
	public Object next() {
		// If _now+1 is past the end, this falls back to the last element, so at the end of the
		// context next() returns the same object as current(). It returns null only when the
		// context is empty.
		try {
			return elementAt(_now+1);
		} catch (ArrayIndexOutOfBoundsException aiob) {
			try {
				return lastElement();
			} catch (NoSuchElementException nsee) {
				return null;
			}
		}
	}

	/**
	 * Returns the object at the current location in the context.
	 * @return ContextObject
	 */
	public Object current() {
		// An out-of-range _now falls back to the last element. An empty context yields null.
		try {
			return (Object)elementAt(_now);
		} catch (ArrayIndexOutOfBoundsException aiob) {
			try {
				return lastElement();
			} catch (NoSuchElementException nsee) {
				return null;
			}
		}
	}

	/**
	 * Returns the previously visited object in the context.
	 * @return ContextObject
	 */
	public Object last() {
		// If _then is out of range, for example -1 after a clear, this falls back to the element
		// at _top. That index is static and is only ever 0.
		try {
			return (Object)elementAt(_then);
		} catch (ArrayIndexOutOfBoundsException aiob) {
			try {
				return (Object)elementAt(_top);
			} catch (Exception e) {
				return null;
			}
		}
	}

	
	// -----------------------
	//       Mutators
	// -----------------------

	/**
	 * Moves the _now context pointer to the next object
	 * (if noForward() != true).
	 */
	public synchronized void forwardIn() {
		// Guarded, so nothing happens at the last entry. Listeners are still told nothing when
		// there is no move.
		if (_now+1 < size()) {
			_then = _now;
			_now++;
			touch(CONTEXT_BLIND);
		}
	}

	/**
	 * Moves the _now context pointer to the next object.
	 * Places the given object at the new _now position and
	 * drops everything after it.
	 * @param ContextObject	an object to be forwarded to the end of the context
	 */
	public synchronized void forwardIn(ContextObject resInfo) {
		// First insert into an empty context. _now stays 0 and _then is 0, not -1.
		if (isEmpty()) {						// context is empty
			resInfo.setPosition(_now);
			addElement((Object)resInfo);
			_then = 0;
			touch(CONTEXT_FORWARD);
		} else if	/* if resInfo matches object in current location */
		 		(resInfo.getId().equals(((ContextObject)current()).getId())) {
			// Re-showing the current resource replaces its entry in place without moving or
			// notifying.
			setElementAt((Object)resInfo, _now);
		} else if	/* if resInfo matches object in last location */
		 		(resInfo.getId().equals(((ContextObject)last()).getId())) {
			// Re-showing the previous resource replaces the entry just before _now and steps back.
			// This assumes _then equals _now-1.
			setElementAt((Object)resInfo, _now-1);
			backIn();
		} else if	/* if resInfo matches object in next location */
				(_now+1 < size() && elementAt(_now+1) != null &&
			 resInfo.getId().equals(((ContextObject)elementAt(_now+1)).getId())) {
			// Re-showing the next resource replaces that entry and steps forward, which keeps the
			// later entries.
			setElementAt((Object)resInfo, _now+1);
			forwardIn();
		} else {
			// A new resource goes to _now+1 and clearAt drops everything after it, like a browser
			// history. When _now+1 equals size(), setElementAt throws, and the catch appends
			// instead. At that point _now and _then have already been advanced.
			try {
				_then = _now;
				_now++;
				resInfo.setPosition(_now);
				setElementAt((Object)resInfo, _now);
				clearAt(_now);
				touch(CONTEXT_FORWARD);
			} catch (ArrayIndexOutOfBoundsException aiob) {
				addElement((Object)resInfo);
				touch(CONTEXT_FORWARD);
			}
		}
	}

	/**
	 * Moves the _now context pointer back 1 object.
	 */
	public synchronized void backIn() {
		// _now takes _then rather than _now-1. After a jump or clear, _then is _now-1, so both
		// give the same result.
		if (_now != 0) {
			_now = _then;
			_then--;
		} else if (_now < 0) {
			_now = 0;
		}
		touch(CONTEXT_BACKWARD);
	}

	/**
	 * Jumps _now to a context position from navigation menu.
	 * @param position	index of the context object to jump to
	 */
	public synchronized void jumpIn(int position) {
		// position may equal elementCount, which is one past the last index. current() then falls
		// back to the last element.
		if ((position < 0) || (position > elementCount)) return;
		_now = position;
		_then = _now - 1;
		touch(CONTEXT_JUMPED);
	}

	/**
	 * Removes objects from context and shifts stored objects.
	 * @param ContextObject
	 */
	public synchronized void forget(ContextObject resInfo) {
		// Stepping back first keeps _now off the removed slot. Removal shifts later entries down,
		// so _now and _then are moved down for removals before them.
		int index = indexOf(resInfo);
		if (_now == index)
			backIn();
		else if (index >= 0 && index < _now) {
			_now--;
			if (index <= _then)
				_then--;
		}

		remove((Object)resInfo);

		touch(CONTEXT_BLIND);
	}

	/**
	 * Clears the entire context and resets all
	 * context pointers and indicies.
	 */
	public synchronized void clearContext() {
		_now = 0;
		_then = -1;
		removeAllElements();
		touch(CONTEXT_CLEARED);
	}

	/**
	 * Moves _now to the given object and clears all objects after it.
	 */
	public synchronized void clearAt(ContextObject resInfo) {
		// lastIndexOf gives -1 when the object is absent. _now is then -1, setSize(0) empties the
		// context, and the else branch cannot catch that case.
		_now = lastIndexOf((Object)resInfo);
		if (_now != 0) {
			_then = _now - 1;
		} else {
			_then = 0;
		}

		clearAt(_now);
	}

	/**
	 * Clears all objects AFTER _now pointer.
	 */
	public synchronized void clearAt(int now) {
		_now = now;
		_then = _now - 1;

		// Keeps indices 0.._now. For example, _now=2 leaves 3 elements.
		setSize(_now+1);
		trimToSize();
		touch(CONTEXT_CLEARED);
	}

	/**
	 * Returns true if no next object to go into context.
	 * @return boolean
	 */
	public boolean noForward() {
		// True only when current() is the same instance as the last element. This is an identity
		// comparison, not equals.
		boolean answer;
		if (current() != null) {
			try {
				answer = (current() == lastElement());
			} catch (NoSuchElementException nsee) {
				answer = false;
			}
		} else {
			answer = false;
		}
		return answer;
	}


	
	// -----------------------
	//    Touch Implementation
	// -----------------------

	/**
	 * Touches (calls) all components who have integrated
	 * ContextListener so they may update if necessary.
	 */
	private void touch(int type) {
		// The event is built after the pointers change, so listeners see the new _now and _then.
		ContextTouchedEvt contextTouchedEvt = new ContextTouchedEvt(type, _now, _then, current(), last(), noForward());
		Enumeration listeners = _listener.elements();
		ContextListener thisListener;
		while (listeners.hasMoreElements()) {
			thisListener = (ContextListener)listeners.nextElement();
			thisListener.contextTouched(contextTouchedEvt);
		}
	}

	/**
	 * Adds a ContextListener that will listen for
	 * and update as context changes (e.g. the 
	 * GoMenu and NavigationBar).
	 * @param contextListener	A class using ContextListener
	 */
	public void addListener(ContextListener contextListener) {
		_listener.addElement(contextListener);
	}

	/**
	 * Removes ContextListener.
	 * @param	A class that currently contains ContextListener
	 */
	public void removeListener(ContextListener contextListener) {
		_listener.removeElement(contextListener);
	}


	// ----------------
	//   Miscellaneous
	// ----------------
	
	/**
	 * Dumps contents of context to standard output.
	 */
	public void print() {
		System.out.println("Current Size: " + size());
		System.out.println("Then: " + _then);
		System.out.println("Now: " + _now);
		for (int i = 0; i < size(); i++) {
			Object object = elementAt(i);
			if (object != null)
				System.out.println ("Object #" + i + " @ Context `" + ((ContextObject)object).getName() + "'.");
		}
	}

	/**
	 * Length of context.
	 * @return	An int representing the context length.
	 */
	public int length() {
		// This is the last valid index, not the element count. An empty context gives -1.
		return size()-1;
	}
	
	
	// Context Variables
	private int _now = 0;
	private int _then = -1;
	/**
	 * The value is shared across all instances and is never reassigned here.
	 */
	private static int _top = 0;

	private static final int _initialSize = 10;
	private static final int _increment = 5;

	// Maintenance
	private Vector _listener = new Vector(_increment);
	
	
	// Context Constants
	public static final int CONTEXT_CLEARED = 0;
	public static final int CONTEXT_BACKWARD = 1;
	public static final int CONTEXT_FORWARD = 2;
	public static final int CONTEXT_BLIND = 3;
	public static final int CONTEXT_JUMPED = 4;

}
