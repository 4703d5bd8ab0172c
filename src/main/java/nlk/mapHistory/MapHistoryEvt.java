package nlk.mapHistory;

import core.base.Module;

import nlk.event.cmap.CMapEvt;

/**
 * Informs to the Map History module when the current map changes
 * and to add a "history" item to the cache
 */
public class MapHistoryEvt
	extends CMapEvt
{
	/**
		The title of the map to be stored or the key to be deleted from the history
	*/
	public String key;
	/**
		A difference from the current time at which the "history" item should be removed
	*/
	public Integer time;

	public MapHistoryEvt ()
	{
		// The cast picks the Module overload of the superclass constructor.
		super ((Module)null);
	}

	public MapHistoryEvt (Module orig)
	{
		super (orig);
	}

	public MapHistoryEvt (Module orig,
															 boolean sync)
	{
		super (orig, sync);
	}
}
