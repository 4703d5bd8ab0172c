/*
 * Reads one serialized request from a socket, runs it against the local index through
 * CMQuery.submitLocal, writes the hits back as one serialized Vector, then closes the socket.
 */
package nlk.indexer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import nlk.util.GeneralUtils;

/**
 * <p>Answers one query that came to the IndexChangeService on a connection, in a thread
 * of its own: the request is a serialized Hashtable ("query": the query, "max": the most
 * hits, an Integer), the answer a serialized Vector of search results.</p>
 */
public class ThreadedQuery extends Thread
{
	public ThreadedQuery(Socket socket, int number)
	{
		super("ThreadedQuery-" + number);
		setDaemon(true);
		_socket = socket;
	}

	public void run()
	{
		final String mn = "ICS::ThreadedQuery::run:";
		try {
			// Only classes named in REQUEST_CLASSES may be read; any other class in the stream
			// fails the read with InvalidClassException, which is logged, and no answer is
			// written.
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(_socket.getInputStream())) {
				protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					if (!REQUEST_CLASSES.contains(desc.getName()))
						throw new InvalidClassException(desc.getName(), "not allowed in a query request");
					return super.resolveClass(desc);
				}
			};
			Object request = in.readObject();
			Vector hits = new Vector();
			// A request that is not a Hashtable, or that has no query, still gets an answer: an
			// empty Vector.
			if (request instanceof Hashtable) {
				Hashtable h = (Hashtable)request;
				String query = (String)h.get("query");
				Object max = h.get("max");
				// A max that is missing or not an Integer falls back to CMQuery.DEFAULT_MAX_HITS.
				int maxHits = (max instanceof Integer) ? ((Integer)max).intValue() : CMQuery.DEFAULT_MAX_HITS;
				if (query != null)
					hits = CMQuery.submitLocal(query, null, maxHits, (Vector)h.get("accounts"), null, true);
			}
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(_socket.getOutputStream()));
			out.writeObject(hits);
			out.flush();
		}
		catch (Exception e) {
			GeneralUtils.log("Query failed: " + e, mn);
		}
		finally {
			// The socket is closed whether or not an answer was written.
			try {
				_socket.close();
			}
			catch (Exception e) {
			}
		}
	}

	protected Socket _socket;

	/**
	 * Class names as ObjectStreamClass.getName reports them, arrays in descriptor form.
	 */
	private static final List REQUEST_CLASSES = Arrays.asList(new String[] {
		"java.util.Hashtable", "java.util.Vector", "[Ljava.lang.Object;",
		"java.lang.String", "java.lang.Integer", "java.lang.Number"
	});
}
