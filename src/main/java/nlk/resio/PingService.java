/*
 * Answers pings: handleRequest reads the protocol name the caller sends and writes back a Vector
 * holding this server's ServerInfo when the name is null or equals PROTOCOL, or an empty Vector
 * otherwise. describe builds that ServerInfo from the running PrivServer's settings. Read or write
 * failures are printed, not thrown.
 */
package nlk.resio;

import edu.uwf.io.CommHelper;
import edu.uwf.server.Service;

import java.util.Hashtable;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.CmapPingClient;

/**
 * Answers the pings of clients (CmapPingClient): reads the protocol asked
 * for and answers with a Vector holding the ServerInfo of this server (empty
 * when the server does not speak that protocol).
 */
public class PingService extends Service
{
    public static final String PROTOCOL = "cmapV3";

    public String getServiceName() { return CmapPingClient.PING_SERVICE; }
    public String getServiceType() { return null; }
    public Hashtable getAttributes() { return null; }

    public void handleRequest(CommHelper helper, boolean isCaller)
    {
        try {
            Object protocol = helper.readObject();
            Vector v = new Vector();
            // A null protocol counts as a match, so a caller that names no protocol still gets the
            // description.
            if (protocol == null || PROTOCOL.equals(protocol))
                v.addElement(describe(PrivServer.getPrivServer()));
            helper.writeObject(v);
        } catch (Exception e) {
            System.out.println("PingService::handleRequest: " + e);
        }
    }

    /** The ServerInfo of the server, from its settings. */
    static ServerInfo describe(PrivServer ps)
    {
        String host = ps.getServerHostname();
        // When no hostname is set, "localhost" is used, and it also stands in for a missing IP
        // address.
        if (host == null)
            host = "localhost";
        String ip = ps.getServerIPAddr();
        ServerInfo si = new ServerInfo(ps.getServerName(), ps.getOrganization(), host, ip == null ? host : ip,
                                       ps.getServerPort(), ps.getServerIdStr(), ps.getNamesOfAllServices(),
                                       PROTOCOL);
        String web = ps.getSetting("webserver.port");
        if (web != null) {
            try {
                // A webserver.port that is not a number is skipped, so no web port is set on the
                // ServerInfo.
                si.setWebserverPortNumber(Integer.parseInt(web.trim()));
            } catch (NumberFormatException e) {
            }
        }
        Object mode = ps.getSetting("server.connection.mode");
        // "pki" is checked before "ssl": "ssl+pki" gives "pki", "ssl" gives "ssl", and any other
        // mode gives "normal".
        if (mode != null)
            si.put("connection.mode", mode.toString().indexOf("pki") >= 0 ? "pki"
                                      : mode.toString().indexOf("ssl") >= 0 ? "ssl" : "normal");
        return si;
    }
}
