package nlk.indexer;

/**
 * A pool of threads running jobs (Runnables) in the order they were added.
 */
public interface ThreadPool
{
	/** Queues a job; one of the pool's threads runs it. */
	public void addJob(Runnable job);

	/** Drops the jobs not yet started. */
	public void clearJobs();

	/** Prints and returns a line about the pool: threads, jobs waiting, jobs done. */
	public String getStats();

	/** True when no job is waiting or running. */
	public boolean isIdle();
}
