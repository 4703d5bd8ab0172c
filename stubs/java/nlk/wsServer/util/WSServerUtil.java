// Stand-in for the registry of web search services the search windows may use: their names come from the system
// property wsserver.list, separated by commas.
package nlk.wsServer.util;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps the list of the web search services the search windows may use.
 */
public class WSServerUtil
{
	/** Reads (caches) the list of web search services. */
	public static synchronized void init()
	{
		_servers = new Vector();
		StringTokenizer st = new StringTokenizer(System.getProperty("wsserver.list", ""), ",");
		while (st.hasMoreTokens())
			_servers.addElement(st.nextToken().trim());
	}

	/** The web search services (names). */
	public static synchronized Vector getServers()
	{
		return (_servers == null) ? new Vector() : new Vector(_servers);
	}

	private static Vector _servers = null;
}
