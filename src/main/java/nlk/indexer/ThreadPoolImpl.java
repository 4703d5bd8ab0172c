/*
 * Runs queued Runnables on daemon threads that take jobs from the front of one shared LinkedList,
 * whose monitor guards every counter and also wakes waiting workers and waitIdle. The constructor
 * starts minThreads threads, and addJob adds one more, up to maxThreads, when no thread is idle.
 */
package nlk.indexer;

import java.util.LinkedList;
import java.util.Properties;

/**
 * <p>A ThreadPool of daemon threads. Its settings are read from the properties given:
 * "name" (thread names), "minThreads" (threads started at once) and "maxThreads" (the
 * most threads; one more is started when jobs wait and none is free).</p>
 */
public class ThreadPoolImpl implements ThreadPool
{
	public ThreadPoolImpl(Properties props)
	{
		_name = props.getProperty("name", "ThreadPool");
		_min = intProp(props, "minThreads", 1);
		// maxThreads is raised to minThreads, so with minThreads 3 and maxThreads 2 the pool has
		// up to 3 threads.
		_max = Math.max(_min, intProp(props, "maxThreads", 1));
		for (int i = 0; i < _min; i++)
			startThread();
	}

	private static int intProp(Properties p, String key, int def)
	{
		try {
			// Values below 1 become 1 ("0" gives 1); text that is not a number gives the default.
			return Math.max(1, Integer.parseInt(p.getProperty(key, "" + def).trim()));
		}
		catch (NumberFormatException nfe) {
			return def;
		}
	}

	private void startThread()
	{
		Thread t = new Thread(_name + "-" + _threads) {
			public void run() { work(); }
		};
		_threads++;
		t.setDaemon(true);
		t.start();
	}

	private void work()
	{
		while (true) {
			Runnable job;
			synchronized (_jobs) {
				while (_jobs.isEmpty()) {
					// The idle count covers only threads blocked in wait; the notifyAll wakes
					// waitIdle once the queue has drained.
					_idleThreads++;
					_jobs.notifyAll();
					try {
						_jobs.wait();
					}
					catch (InterruptedException ie) {
						// An interrupt is the only way a thread leaves its loop.
						_idleThreads--;
						return;
					}
					_idleThreads--;
				}
				job = (Runnable)_jobs.removeFirst();
				_running++;
			}
			// A failing job is logged and the thread goes on to the next one.
			try {
				job.run();
			}
			catch (Throwable t) {
				System.out.println(_name + ": job " + job + " failed: " + t);
				t.printStackTrace();
			}
			finally {
				synchronized (_jobs) {
					_running--;
					_done++;
					_jobs.notifyAll();
				}
			}
		}
	}

	public void addJob(Runnable job)
	{
		if (job == null)
			throw new NullPointerException("job");
		synchronized (_jobs) {
			_jobs.addLast(job);
			if (_idleThreads == 0 && _threads < _max)
				startThread();
			_jobs.notifyAll();
		}
	}

	public void clearJobs()
	{
		synchronized (_jobs) {
			_jobs.clear();
			_jobs.notifyAll();
		}
	}

	public String getStats()
	{
		String s;
		synchronized (_jobs) {
			s = _name + ": " + _threads + " threads, " + _jobs.size() + " jobs waiting, "
				+ _running + " running, " + _done + " done";
		}
		System.out.println(s);
		return s;
	}

	public boolean isIdle()
	{
		synchronized (_jobs) {
			return _jobs.isEmpty() && _running == 0;
		}
	}

	/** Waits until no job is waiting or running (or the time, in ms, is over; 0: no limit). */
	public boolean waitIdle(long timeout)
	{
		// With timeout 0 the end time is ignored and the wait has no limit; an interrupt returns
		// false.
		long end = System.currentTimeMillis() + timeout;
		synchronized (_jobs) {
			while (!(_jobs.isEmpty() && _running == 0)) {
				long left = end - System.currentTimeMillis();
				if (timeout > 0 && left <= 0)
					return false;
				try {
					_jobs.wait(timeout > 0 ? left : 0);
				}
				catch (InterruptedException ie) {
					return false;
				}
			}
			return true;
		}
	}

	private String _name;
	private int _min, _max;
	private int _threads = 0;
	private int _idleThreads = 0;
	private int _running = 0;
	private int _done = 0;
	private LinkedList _jobs = new LinkedList();
}
