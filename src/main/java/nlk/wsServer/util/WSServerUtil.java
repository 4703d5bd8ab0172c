package nlk.wsServer.util;

import java.util.Vector;

/**
 * Keeps the list of the web search services the search windows may use. No such service
 * is set up for the program, so the list is empty.
 */
public class WSServerUtil
{
	/** Reads (caches) the list of web search services. */
	public static synchronized void init()
	{
		_servers = new Vector();
	}

	/** The web search services (names). */
	public static synchronized Vector getServers()
	{
		return (_servers == null) ? new Vector() : new Vector(_servers);
	}

	private static Vector _servers = null;
}
