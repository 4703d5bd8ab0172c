package nlk.resio;

import edu.uwf.io.CommHelper;
import edu.uwf.net.HostConnectionInfo;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.util.ServerList;

import us.quadenia.net.PipeSockets;
import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.PKIParams;

/**
 * Sends requests to the services of servers. The local server (the one
 * running in this program) is reached through its pipe port; another server
 * through the network, by plain TCP or SSL as its ServerInfo tells. The
 * request goes as: the name of the service, then the request object; the
 * answer is one object.
 */
public class RequestHandler
{
    /**
     * Sends the request to the named service of the server and returns the
     * answer. A Throwable coming back is thrown as a ResioXcp.
     */
    public static Object sendServerRequest(ObjectId serverId, String serviceName, Serializable request)
        throws ResioXcp
    {
        // Checked outside the try, so a null id comes out as a NullPointerException rather than a
        // ResioXcp with code 50.
        if (serverId == null)
            throw new NullPointerException("serverId");
        Socket s = null;
        try {
            s = connect(serverId);
            CommHelper helper = new CommHelper(s);
            helper.writeTag(serviceName);
            helper.writeObject(request);
            Object o = helper.readObject();
            // A Throwable as the answer is the service's failure, raised here instead of being
            // returned as a value.
            if (o instanceof Throwable)
                throw ResioXcp.convertToResio((Throwable)o);
            return o;
        } catch (ResioXcp rx) {
            throw rx;
        } catch (Exception e) {
            throw new ResioXcp(50, e);
        } finally {
            // One connection per request, always closed. If connect failed, s is null and the
            // failure of close is ignored.
            try { s.close(); } catch (Exception e) {}
        }
    }

    private static Socket connect(ObjectId serverId) throws IOException, ResioXcp
    {
        PrivServer ps = PrivServer.getPrivServer();
        // The pipe is used only for this program's own server when it does not run for others. A
        // server running for others is reached through the network like any other.
        if (ps != null && serverId.equals(ps.getServerId()) && !ps.isRemote())
            return PipeSockets.connect(ps.getPort());
        ServerInfo si = ServerList.getServerList().getServerInfo(serverId);
        // An id missing from the server list fails with code 51.
        if (si == null)
            throw new ResioXcp(51, serverId.toString());
        HostConnectionInfo hci = si.toHostConnectionInfo();
        SocketFactory f = hci.isSecure() ? getSSLSocketFactory() : SocketFactory.getDefault();
        return f.createSocket(hci.getHost(), hci.getPort());
    }

    /** The factory of the SSL sockets used to reach secure servers. */
    public static synchronized SSLSocketFactory getSSLSocketFactory()
    {
        // Built on first use; synchronized, so concurrent first callers share one factory.
        if (_sslSocketFactory == null)
            setDefaultSocketFactory();
        return _sslSocketFactory;
    }

    /**
     * Sets the factory of the SSL sockets from the PKI parameters of the
     * settings: sockets presenting the user's certificate when there are
     * PKI parameters, plain SSL sockets otherwise.
     */
    public static synchronized void setDefaultSocketFactory()
    {
        SSLSocketFactory f = null;
        PKIParams params = PKIParams.getPKIParams(PrivServer.getAppSettings());
        if (params != null) {
            try {
                f = new AuthenticatedSocketFactory(params);
            } catch (Exception e) {
                System.out.println("RequestHandler::setDefaultSocketFactory: PKI parameters not usable: " + e);
            }
        }
        // Missing or unusable PKI parameters both fall back to the default SSL factory. An
        // unusable set is only printed, never thrown.
        if (f == null)
            f = (SSLSocketFactory)SSLSocketFactory.getDefault();
        // Affects only sockets created after this; sockets already open keep the factory they were
        // made with.
        _sslSocketFactory = f;
    }

    private static SSLSocketFactory _sslSocketFactory;
}
