package nlk.history;

import nlk.event.history.ContextTouchedEvt;

/**
 * Told by a Context each time it changes (e.g. the NavigationBar, whose
 * buttons follow the context).
 */
public interface ContextListener {

	/**
	 * Called for each change of the context this listener was added to.
	 */
	public void contextTouched(ContextTouchedEvt evt);
}
