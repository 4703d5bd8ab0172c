package nlk.serverManager;

import edu.uwf.net.HostConnectionInfo;

import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Checks that a server answers with the given connection mode ("normal",
 * "ssl" or "pki").
 */
public class ServerValidator
{
    /** Time (ms) to wait for the answer of a server. */
    public static final int TIMEOUT = 30000;

    /**
     * Returns the ServerInfo the server gives of itself when it answers a
     * ping with the connection mode, or null.
     */
    public static ServerInfo checkServer(ServerInfo serverInfo, String connectionMode)
    {
        if (serverInfo == null)
            return null;
        // The IP address is preferred; with neither an IP address nor a host name there is nothing
        // to ask.
        String host = (serverInfo.getIPAddress() != null) ? serverInfo.getIPAddress() : serverInfo.getHostName();
        if (host == null)
            return null;
        Object o = CmapPingClient.sendPing(serverInfo.getProtocol(),
            new HostConnectionInfo(host, serverInfo.getPortNumber(), serverInfo.getWebserverPortNumber(),
                                   connectionMode), TIMEOUT);
        // Only the first ServerInfo of the answer is used. No answer, a failure or any other shape
        // gives null.
        if (o instanceof Vector && ((Vector)o).size() > 0 && ((Vector)o).elementAt(0) instanceof ServerInfo) {
            ServerInfo si = (ServerInfo)((Vector)o).elementAt(0);
            // The mode that worked is recorded on the ServerInfo the server sent, not on the one
            // passed in.
            si.put("connection.mode", connectionMode);
            return si;
        }
        return null;
    }
}
