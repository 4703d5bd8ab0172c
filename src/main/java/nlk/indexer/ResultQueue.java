package nlk.indexer;

import java.util.LinkedList;

/**
 * Search results waiting to be shown, in the order they came (from the workers searching
 * places and the web).
 */
public class ResultQueue
{
	public synchronized void add(SearchResult sr)
	{
		// First in, first out: next gives results in the order they were added.
		_queue.addLast(sr);
	}

	/** The oldest result waiting, removed from the queue; null when none waits. */
	public synchronized SearchResult next()
	{
		// Never waits for a result; it returns null at once when the queue is empty.
		return _queue.isEmpty() ? null : (SearchResult)_queue.removeFirst();
	}

	public synchronized int size() { return _queue.size(); }

	public synchronized void clear() { _queue.clear(); }

	protected LinkedList _queue = new LinkedList();
}
