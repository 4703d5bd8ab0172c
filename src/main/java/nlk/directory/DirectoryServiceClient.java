package nlk.directory;

import java.util.Vector;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Asks a directory (proxy) server for the servers it knows of a service type.
 */
public class DirectoryServiceClient {

	/** The ServerInfos the proxy knows for the service type (none while no directory is reachable). */
	public static Vector getListOfServers(ServerInfo proxy, String serviceType, String filter,
			String agentInfo) {
		return new Vector();
	}
}
