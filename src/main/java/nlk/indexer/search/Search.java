package nlk.indexer.search;

import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import nlk.indexer.ResultTableModel;
import nlk.indexer.SearchResult;
import nlk.indexer.SearchSpec;

/**
 * <p>A search made of a SearchSpec: one worker (GenericSearchWorker) per site to search,
 * the local place ("My Cmaps"), the other places, the web, all running at once. Their hits
 * gather in getHits() and in the table model getHitsTableModel(); getWorkersTableModel()
 * shows the workers. The search is finished when every worker is.</p>
 */
public class Search
{
	public Search(SearchSpec spec)
	{
		_spec = spec;
		makeWorkers();
	}

	private void makeWorkers()
	{
		// Called again by restart, so the old workers are dropped with their vector.
		_workers = new Vector();
		// The folders searched in are part of the queries (parents:... AND sid:...), so the
		// workers search everywhere the query lets them.
		Vector locations = null;
		// A site with its flag set but a blank query gets no worker.
		if (_spec.searchLocal && notEmpty(_spec.localQuery))
			_workers.addElement(new GenericSearchWorker(this, "My Cmaps", GenericSearchWorker.LOCAL,
				_spec.localQuery, locations));
		if (_spec.searchServer && notEmpty(_spec.serverQuery))
			_workers.addElement(new GenericSearchWorker(this, "Places", GenericSearchWorker.SERVER,
				_spec.serverQuery, locations));
		if (_spec.searchWeb && notEmpty(_spec.webQuery))
			_workers.addElement(new GenericSearchWorker(this, "Web", GenericSearchWorker.WEB,
				_spec.webQuery, null));
	}

	private static boolean notEmpty(String s)
	{
		return s != null && s.trim().length() > 0;
	}

	/** Starts the workers. */
	public synchronized void start()
	{
		// A search starts once; restart clears the flag first.
		if (_started)
			return;
		_started = true;
		_stopped = false;
		_startTime = System.currentTimeMillis();
		_endTime = 0;
		// With no workers the search ends the moment it starts, with an elapsed time of 0.
		if (_workers.isEmpty())
			_endTime = _startTime;
		for (int i = 0; i < _workers.size(); i++)
			((GenericSearchWorker)_workers.elementAt(i)).start();
		workersChanged();
	}

	/** Stops the workers still searching; the search is then finished. */
	public synchronized void stop()
	{
		// Set first so that addHit drops hits from workers still running.
		_stopped = true;
		for (int i = 0; i < _workers.size(); i++)
			((GenericSearchWorker)_workers.elementAt(i)).stopWorker();
		// The first end time is kept if the search had already finished.
		if (_endTime == 0)
			_endTime = System.currentTimeMillis();
		workersChanged();
		// Wakes waitFinished.
		notifyAll();
	}

	/** Forgets the hits and searches again, with new workers. */
	public synchronized void restart()
	{
		// The old workers are stopped first, so their hits are dropped while the lists are
		// cleared.
		stop();
		_hits.removeAllElements();
		_hitsModel.clear();
		_started = false;
		makeWorkers();
		start();
	}

	/** Shows the status of the workers (on the console). */
	public void showNextStatus()
	{
		for (int i = 0; i < _workers.size(); i++) {
			GenericSearchWorker w = (GenericSearchWorker)_workers.elementAt(i);
			System.out.println("Search: " + w.getSiteName() + " " + w.getStatusText() + ", " + w.getFound() + " hits");
		}
	}

	/** Called by a worker for each hit. */
	void addHit(SearchResult sr)
	{
		// Only the list is changed under the lock; the table model is told after the lock is let
		// go.
		synchronized (this) {
			if (_stopped)
				return;
			_hits.addElement(sr);
		}
		_hitsModel.addResult(sr);
	}

	/** Called by a worker when it is done. */
	synchronized void workerFinished(GenericSearchWorker w)
	{
		// The end time is taken once, by the last worker to finish.
		if (isFinished() && _endTime == 0)
			_endTime = System.currentTimeMillis();
		workersChanged();
		notifyAll();
	}

	/** True when every worker is done (or the search was stopped). */
	public synchronized boolean isFinished()
	{
		if (_stopped)
			return true;
		if (!_started)
			return false;
		for (int i = 0; i < _workers.size(); i++) {
			int s = ((GenericSearchWorker)_workers.elementAt(i)).getStatus();
			if (s == GenericSearchWorker.WAITING || s == GenericSearchWorker.SEARCHING)
				return false;
		}
		return true;
	}

	/** Waits until the search is finished (or the time, in ms, is over; 0: no limit). */
	public synchronized boolean waitFinished(long timeout)
	{
		long end = System.currentTimeMillis() + timeout;
		// isFinished is checked again after each wake-up, since wait can return early.
		while (!isFinished()) {
			long left = end - System.currentTimeMillis();
			// A timeout of 0 waits without limit.
			if (timeout > 0 && left <= 0)
				return false;
			try {
				wait(timeout > 0 ? left : 0);
			}
			catch (InterruptedException ie) {
				return false;
			}
		}
		return true;
	}

	/** The hits so far, in the order they came (a copy). */
	public synchronized Vector getHits()
	{
		return new Vector(_hits);
	}

	/** The hits as a table (updated as they come). */
	public ResultTableModel getHitsTableModel() { return _hitsModel; }

	/** The workers of the search. */
	public Vector getWorkers() { return _workers; }

	/** The workers as a table: site, status, hits. */
	public TableModel getWorkersTableModel() { return _workersModel; }

	/** Milliseconds since the search started (until it finished). */
	public synchronized long getElapsedTime()
	{
		if (_startTime == 0)
			return 0;
		// Example: started at 1000 and ended at 4500 gives 3500; while running it counts up to
		// now.
		return ((_endTime != 0) ? _endTime : System.currentTimeMillis()) - _startTime;
	}

	public SearchSpec getSpec() { return _spec; }

	private void workersChanged()
	{
		// The table is told on the Swing event thread, since workers call this from their own
		// threads.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() { _workersModel.fireTableDataChanged(); }
		});
	}

	private class WorkersTableModel extends AbstractTableModel
	{
		private final String[] _columns = { "Site", "Status", "Hits" };

		public int getRowCount() { return _workers.size(); }

		public int getColumnCount() { return 3; }

		public String getColumnName(int c) { return _columns[c]; }

		public Object getValueAt(int row, int col)
		{
			GenericSearchWorker w = (GenericSearchWorker)_workers.elementAt(row);
			switch (col) {
				case 0: return w.getSiteName();
				case 1: return w.getStatusText();
				default: return Integer.valueOf(w.getFound());
			}
		}
	}

	protected SearchSpec _spec;
	protected Vector _workers;
	protected Vector _hits = new Vector();
	protected ResultTableModel _hitsModel = new ResultTableModel();
	protected WorkersTableModel _workersModel = new WorkersTableModel();
	protected boolean _started = false;
	protected boolean _stopped = false;
	protected long _startTime = 0;
	protected long _endTime = 0;
}
