package nlk.IndexServer;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import nlk.IndexServer.index.EncodedIndex;

/**
 * <p>Sends the index of a place to its index server: when the index has changed
 * (setIndexChanged), it is packed (EncodedIndex) and offered to the server at the next
 * tick of the timeout (in milliseconds). A server that cannot be reached is tried again at
 * the next tick.</p>
 */
public class IndexServerFeed
{
	/**
	 * @param name name of the place
	 * @param dir directory of the index
	 * @param id id of the place (colon replaced by 'a')
	 * @param client the client of the index server
	 * @param timeout time between two sends, in milliseconds
	 */
	public IndexServerFeed(String name, String dir, String id, ISRHClient client, int timeout)
	{
		_name = name;
		_dir = dir;
		_id = id;
		_client = client;
		_timeout = Math.max(1000, timeout);
		_timer = new Timer("IndexServerFeed-" + id, true);
		_timer.schedule(new TimerTask() {
			public void run() { tick(); }
		}, _timeout, _timeout);
	}

	private synchronized void tick()
	{
		if (!_changed || _stopped || _client == null)
			return;
		_client.init();
		if (!_client.connected())
			return;
		EncodedIndex ei = new EncodedIndex(new File(_dir), _id);
		if (ei.getJarName() != null) {
			_changed = false;
			_lastUpdate = new Date();
		}
	}

	public synchronized void setIndexChanged(boolean changed) { _changed = changed; }

	public synchronized boolean isIndexChanged() { return _changed; }

	/** When the index was last sent (null: never). */
	public Date getLastUpdateTime() { return _lastUpdate; }

	public ISRHClient getISClient() { return _client; }

	public void setISClient(ISRHClient client) { _client = client; }

	public void setISFName(String name) { _name = name; }

	public void setISFId(String id) { _id = id; }

	public void setDir(String dir) { _dir = dir; }

	/** Stops sending. */
	public synchronized void stopISF()
	{
		_stopped = true;
	}

	/** Stops sending and drops the timer (the feed is no more used). */
	public void clear()
	{
		stopISF();
		_timer.cancel();
	}

	protected String _name;
	protected String _dir;
	protected String _id;
	protected ISRHClient _client;
	protected int _timeout;
	protected Timer _timer;
	protected boolean _changed = false;
	protected boolean _stopped = false;
	protected Date _lastUpdate = null;
}
