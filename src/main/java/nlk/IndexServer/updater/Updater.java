package nlk.IndexServer.updater;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import nlk.IndexServer.index.ISIndex;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Searchable;
import org.apache.lucene.search.Searcher;

/**
 * <p>Keeps the searcher of an index server up to date: a MultiSearcher over the indexes of
 * all the places it holds, made again (in its own thread) each time one of them changes.
 * Queries keep using the searcher they got while a new one is made.</p>
 * <p>While a place's whole index is on its way (a full update), the changes that place sends
 * are cached (cacheChangesUntilUpdate) and applied once the index has come.</p>
 */
public class Updater
{
	public Updater(ISIndex index)
	{
		_index = index;
	}

	/** Starts the thread and makes the first searcher. */
	public void go()
	{
		_thread = new Thread("IndexServer-Updater") {
			public void run() { loop(); }
		};
		_thread.setDaemon(true);
		synchronized (this) {
			_pending = true;
		}
		_thread.start();
	}

	private void loop()
	{
		while (true) {
			synchronized (this) {
				while (!_pending) {
					try {
						wait();
					}
					catch (InterruptedException ie) {
						return;
					}
				}
				_pending = false;
			}
			rebuild();
		}
	}

	private void rebuild()
	{
		Vector searchers = new Vector();
		for (Iterator it = _index.getServers(); it.hasNext(); ) {
			String key = (String)it.next();
			try {
				IndexSearcher s = _index.getSearcher(key);
				if (s != null)
					searchers.addElement(s);
			}
			catch (RuntimeException re) {
				System.out.println("Updater: cannot search the index of " + key + ": " + re);
			}
		}
		try {
			Searchable[] a = new Searchable[searchers.size()];
			searchers.copyInto(a);
			MultiSearcher ms = new MultiSearcher(a);
			synchronized (this) {
				_current = ms;
			}
		}
		catch (java.io.IOException ioe) {
			System.out.println("Updater: cannot make the searcher: " + ioe);
		}
	}

	/** The searcher over all the indexes (null until the first is made). */
	public synchronized Searcher getCurrentSearcher() { return _current; }

	/** The index of a place changed: a new searcher is to be made. */
	public synchronized void notifyIndexChanged(String id)
	{
		_pending = true;
		notifyAll();
	}

	/** The whole index of a place came: the changes cached for it are applied. */
	public void notifyFullUpdate(String id)
	{
		Vector cached;
		synchronized (this) {
			cached = (Vector)_cached.remove(id);
			_fullUpdates.remove(id);
		}
		if (cached != null && cached.size() > 0)
			_index.processChanges(id, cached, false);
		notifyIndexChanged(id);
	}

	/** A place's whole index is on its way. */
	public synchronized void expectFullUpdate(String id)
	{
		_fullUpdates.put(id, Boolean.TRUE);
	}

	public synchronized boolean hasPendingFullUpdate(String id)
	{
		return _fullUpdates.containsKey(id);
	}

	/** Keeps changes of a place until its whole index has come. */
	public synchronized void cacheChangesUntilUpdate(String id, Vector changes)
	{
		Vector v = (Vector)_cached.get(id);
		if (v == null) {
			v = new Vector();
			_cached.put(id, v);
		}
		v.addAll(changes);
	}

	/** Drops the changes cached for a place. */
	public synchronized void clearCacheChanges(String id)
	{
		_cached.remove(id);
	}

	protected ISIndex _index;
	protected Thread _thread;
	protected boolean _pending = false;
	protected Searcher _current = null;
	protected Hashtable _cached = new Hashtable();
	protected Hashtable _fullUpdates = new Hashtable();
}
