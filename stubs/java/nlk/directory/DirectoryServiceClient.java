// Stand-in for the client of a directory place's DirectoryService (the proxy that lists the places it knows): the
// places come from the file named by the system property directory.places.file, one "name host port" a line.
package nlk.directory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * Asks a directory (proxy) server for the servers it knows of a service type.
 */
public class DirectoryServiceClient {

	/** The ServerInfos the proxy knows for the service type (none when the file can't be read). */
	public static Vector getListOfServers(ServerInfo proxy, String serviceType, String filter,
			String agentInfo) {
		Vector servers = new Vector();
		String file = System.getProperty("directory.places.file");
		if (file == null)
			return servers;
		try {
			BufferedReader r = new BufferedReader(new FileReader(file));
			try {
				String line;
				while ((line = r.readLine()) != null) {
					StringTokenizer st = new StringTokenizer(line);
					if (st.countTokens() < 3)
						continue;
					String name = st.nextToken();
					ServerInfo si = new ServerInfo(st.nextToken(), Integer.parseInt(st.nextToken()), serviceType);
					si.setServerName(name);
					servers.addElement(si);
				}
			} finally {
				r.close();
			}
		} catch (IOException e) {
			System.out.println("DirectoryServiceClient: " + e);
		}
		return servers;
	}
}
