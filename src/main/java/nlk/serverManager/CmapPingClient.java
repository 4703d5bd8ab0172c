package nlk.serverManager;

import edu.uwf.io.RequestSender;
import edu.uwf.net.HostConnectionInfo;

/**
 * Asks a server who it is: sends a ping to its "Ping" service and gets back
 * a Vector of the ServerInfos of the protocol asked for.
 */
public class CmapPingClient
{
    /** The service of a server that answers pings. */
    public static final String PING_SERVICE = "Ping";

    /**
     * Returns the answer of the server (a Vector of ServerInfo), or null when
     * it did not answer within timeout ms.
     */
    public static Object sendPing(final String protocol, final HostConnectionInfo hci, int timeout)
    {
        final Object[] result = new Object[1];
        // The request runs on its own thread so the caller waits at most timeout ms, however long
        // the server takes.
        Thread t = new Thread("CmapPingClient") {
            public void run() {
                try {
                    result[0] = RequestSender.sendServiceRequest(hci, PING_SERVICE, protocol);
                } catch (Exception e) {
                    result[0] = null;
                }
            }
        };
        // A daemon thread left waiting on a silent server does not keep the program from exiting.
        t.setDaemon(true);
        t.start();
        try {
            // join(0) waits without limit, so a timeout of zero or less waits until the server
            // answers or fails.
            t.join(timeout > 0 ? timeout : 0);
        } catch (InterruptedException ie) {
            return null;
        }
        return result[0];
    }
}
