package nlk.indexer;

/**
 * Told of the progress of a (re)build of the index by CMIndex.
 */
public interface IndexListener
{
	/**
	 * @param completed number of resources indexed so far (negative when the build failed)
	 * @param total number of resources to index
	 */
	public void updateProgress(int completed, int total);

	/** Thread iThread of nThreads has taken a job. */
	public void updateThread(int iThread, int nThreads);

	/** The number of threads that index. */
	public void setNumberOfIndexThreads(int i);
}
