package nlk.IndexServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import edu.uwf.exception.GenericXcp;

/**
 * <p>The client of an index server: the server that gathers the indexes of the places and
 * answers queries over all of them.</p>
 * <p>The server is at the host and port of the settings "indexserver.host" and
 * "indexserver.port" (system properties; by default this machine, port 4446). A request is
 * a serialized Hashtable ("function": "query" with "query", or "contains"), the answer a
 * serialized Vector.</p>
 */
public class ISRHClient
{
	public static final int DEFAULT_PORT = 4446;

	public ISRHClient()
	{
		this(System.getProperty("indexserver.host", "localhost"),
			Integer.getInteger("indexserver.port", DEFAULT_PORT).intValue());
	}

	public ISRHClient(String host, int port)
	{
		_isHost = host;
		_isPort = port;
	}

	/** Checks whether the index server answers. */
	public void init()
	{
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(_isHost, _isPort), CONNECT_TIMEOUT);
			_connected = true;
		}
		catch (IOException ioe) {
			_connected = false;
		}
		finally {
			try {
				s.close();
			}
			catch (IOException ioe) {
			}
		}
	}

	/** Whether the index server answered the last init. */
	public boolean connected() { return _connected; }

	/** The hits of a query over the indexes the server holds. */
	public Vector query(String query) throws GenericXcp
	{
		Hashtable h = new Hashtable();
		h.put("function", "query");
		h.put("query", query);
		return request(h);
	}

	/** The ids of the places whose indexes the server holds. */
	public Vector indexContainsList() throws GenericXcp
	{
		Hashtable h = new Hashtable();
		h.put("function", "contains");
		return request(h);
	}

	private Vector request(Hashtable h) throws GenericXcp
	{
		Socket s = null;
		try {
			s = new Socket();
			s.connect(new InetSocketAddress(_isHost, _isPort), CONNECT_TIMEOUT);
			s.setSoTimeout(READ_TIMEOUT);
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
			out.writeObject(h);
			out.flush();
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
			Object o = in.readObject();
			_connected = true;
			if (o instanceof Vector)
				return (Vector)o;
			if (o instanceof GenericXcp)
				throw (GenericXcp)o;
			return new Vector();
		}
		catch (IOException ioe) {
			_connected = false;
			throw new GenericXcp("The index server " + _isHost + ":" + _isPort + " cannot be reached: " + ioe);
		}
		catch (ClassNotFoundException cnfe) {
			throw new GenericXcp("Bad answer of the index server: " + cnfe);
		}
		finally {
			try {
				if (s != null)
					s.close();
			}
			catch (IOException ioe) {
			}
		}
	}

	public String toString() { return _isHost + ":" + _isPort; }

	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 60000;

	/** Host of the index server. */
	public String _isHost;
	/** Port of the index server. */
	public int _isPort;
	protected boolean _connected = false;
}
