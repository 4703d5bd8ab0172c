package nlk.indexer.search;

import java.util.Vector;

import nlk.indexer.CMQuery;
import nlk.indexer.SearchResult;

/**
 * <p>One part of a search (see Search): it searches one site (the local place, the places
 * through the index server, or the web) in a thread of its own and hands its hits to the
 * search.</p>
 * <p>Its status is WAITING (0) or SEARCHING (1) while it works, then DONE (2), STOPPED (3)
 * or FAILED (4).</p>
 */
public class GenericSearchWorker extends Thread
{
	public static final int WAITING = 0;
	public static final int SEARCHING = 1;
	public static final int DONE = 2;
	public static final int STOPPED = 3;
	public static final int FAILED = 4;

	/** The kinds of sites. */
	public static final int LOCAL = 0;
	public static final int SERVER = 1;
	public static final int WEB = 2;

	/**
	 * @param search the search the hits go to
	 * @param siteName name of the site shown to the user
	 * @param kind LOCAL, SERVER or WEB
	 * @param query the query of the site
	 * @param locations ids of the folders searched in (null: everywhere)
	 */
	public GenericSearchWorker(Search search, String siteName, int kind, String query, Vector locations)
	{
		super("SearchWorker-" + siteName);
		setDaemon(true);
		_search = search;
		_siteName = siteName;
		_kind = kind;
		_query = query;
		_locations = locations;
	}

	public void run()
	{
		// A worker stopped before it ran does nothing at all.
		if (_status == STOPPED)
			return;
		setStatus(SEARCHING);
		try {
			Vector hits;
			if (_kind == LOCAL)
				hits = CMQuery.submitLocal(_query, _locations, CMQuery.DEFAULT_MAX_HITS, null, null, false);
			else if (_kind == SERVER) {
				hits = new Vector();
				// With no sid:(...) in the query, the index server is asked once with an empty id.
				String[] sids = serverIds(_query);
				if (sids.length == 0)
					CMQuery.searchServer("", _query, hits);
				for (int i = 0; i < sids.length; i++)
					CMQuery.searchServer(sids[i], _query, hits);
			}
			else {
				// No web search engine is set up for the program: the web gives no hits.
				hits = new Vector();
			}
			// Hits are handed over one by one, stopping as soon as the worker is stopped.
			for (int i = 0; i < hits.size() && _status != STOPPED; i++) {
				_search.addHit((SearchResult)hits.elementAt(i));
				_found++;
			}
			// A stopped worker stays STOPPED; setStatus does not change it either.
			if (_status != STOPPED)
				setStatus(DONE);
		}
		catch (Throwable t) {
			_error = t.toString();
			setStatus(FAILED);
		}
		_search.workerFinished(this);
	}

	private static String[] serverIds(String query)
	{
		Vector v = new Vector();
		int i = 0;
		// Example: "x sid:(A1) y sid:( B2 )" gives A1 and B2; an unclosed sid:( ends the scan.
		while ((i = query.indexOf("sid:(", i)) >= 0) {
			int j = query.indexOf(')', i);
			if (j < 0)
				break;
			// Adding 5 skips the five characters of "sid:(".
			v.addElement(query.substring(i + 5, j).trim());
			i = j;
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	private synchronized void setStatus(int s)
	{
		// STOPPED is final: no later status replaces it.
		if (_status != STOPPED)
			_status = s;
	}

	/** Stops the worker: hits not yet handed over are dropped. */
	public synchronized void stopWorker()
	{
		// Only an unfinished worker stops; DONE and FAILED stay as they are.
		if (_status == WAITING || _status == SEARCHING)
			_status = STOPPED;
	}

	public synchronized int getStatus() { return _status; }

	/** The status as words. */
	public String getStatusText()
	{
		switch (getStatus()) {
			case WAITING: return "Waiting";
			case SEARCHING: return "Searching";
			case DONE: return "Done";
			case STOPPED: return "Stopped";
			default: return "Failed" + (_error == null ? "" : ": " + _error);
		}
	}

	/** Whether the search window wants the worker to report (its hits are polled). */
	public void setUpdateNeeded(boolean b) { _updateNeeded = b; }

	public boolean isUpdateNeeded() { return _updateNeeded; }

	/** Name of the site searched. */
	public String getSiteName() { return _siteName; }

	/** Number of hits handed over. */
	public int getFound() { return _found; }

	/**
	 * Whether the site has more hits than it gave (a site gives all its hits at once, so
	 * only a site still searching has more).
	 */
	public boolean moreResultsToGet(String siteName)
	{
		int s = getStatus();
		return s == WAITING || s == SEARCHING;
	}

	/**
	 * Number of rows of the results that are not hits (messages shown in the place of
	 * results), to take off the count shown.
	 */
	public static int getResultTotalCorrection() { return _resultTotalCorrection; }

	public static void setResultTotalCorrection(int n) { _resultTotalCorrection = n; }

	/**
	 * Shared by every worker of every search.
	 */
	private static int _resultTotalCorrection = 0;

	protected Search _search;
	protected String _siteName;
	protected int _kind;
	protected String _query;
	protected Vector _locations;
	protected volatile boolean _updateNeeded = true;
	protected int _status = WAITING;
	protected int _found = 0;
	protected String _error = null;
}
