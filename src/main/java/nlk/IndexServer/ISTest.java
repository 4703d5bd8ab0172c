package nlk.IndexServer;

import java.util.Vector;

import edu.uwf.exception.GenericXcp;

/**
 * <p>A load test of the index server: a number of threads each send a number of queries
 * at once and report how long the answers took.</p>
 */
public class ISTest extends Thread
{
	/**
	 * @param queries number of queries each thread sends
	 * @param threads number of threads
	 */
	public ISTest(int queries, int threads)
	{
		super("ISTest");
		_queries = queries;
		_threads = threads;
	}

	public void run()
	{
		Thread[] ts = new Thread[_threads];
		for (int t = 0; t < _threads; t++) {
			final int n = t;
			ts[t] = new Thread("ISTest-" + t) {
				public void run() {
					ISRHClient c = new ISRHClient();
					for (int i = 0; i < _queries; i++) {
						long start = System.currentTimeMillis();
						try {
							Vector v = c.query(QUERIES[i % QUERIES.length]);
							System.out.println("ISTest " + n + "." + i + ": " + v.size() + " hits in "
								+ (System.currentTimeMillis() - start) + " ms");
						}
						catch (GenericXcp x) {
							System.out.println("ISTest " + n + "." + i + ": " + x.getMessage());
						}
					}
				}
			};
			ts[t].start();
		}
		for (int t = 0; t < _threads; t++) {
			try {
				ts[t].join();
			}
			catch (InterruptedException ie) {
			}
		}
		System.out.println("ISTest done.");
	}

	private static final String[] QUERIES = { "water", "plant", "energy", "molecule", "cell" };

	protected int _queries;
	protected int _threads;
}
