package nlk.IndexServer;

import java.util.Date;

/**
 * <p>Counts the work of an index server since it started: queries answered (and the time
 * they took), indexes received whole, and changes applied.</p>
 */
public class IndexServerStats
{
	public synchronized void queryAnswered(long millis)
	{
		_queries++;
		_queryTime += millis;
	}

	public synchronized void indexReceived() { _indexes++; }

	public synchronized void changesApplied(int n) { _changes += n; }

	public synchronized int getQueries() { return _queries; }

	/** Mean time of a query, in milliseconds (0 when none was asked). */
	public synchronized long getMeanQueryTime()
	{
		return (_queries == 0) ? 0 : _queryTime / _queries;
	}

	public synchronized String report()
	{
		return "Since " + _start + ": " + _queries + " queries (" + getMeanQueryTime() + " ms each), "
			+ _indexes + " indexes received, " + _changes + " changes applied";
	}

	public String toString() { return report(); }

	protected Date _start = new Date();
	protected int _queries = 0;
	protected long _queryTime = 0;
	protected int _indexes = 0;
	protected int _changes = 0;
}
