package edu.uwf.io;

import edu.uwf.exception.GenericXcp;
import edu.uwf.net.HostConnectionInfo;

import java.io.Serializable;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends a request to a named service of a server and returns its answer.
 */
public class RequestSender
{
    /**
     * Connects to the server, names the service, sends the request and reads
     * back one object. A Throwable coming back is thrown as a GenericXcp.
     */
    public static Object sendServiceRequest(HostConnectionInfo hci, String serviceName, Serializable request)
        throws GenericXcp
    {
        Socket s = null;
        try {
            // The "ssl" and "pki" methods use the default SSL socket factory.
            SocketFactory f = hci.isSecure() ? SSLSocketFactory.getDefault() : SocketFactory.getDefault();
            s = f.createSocket(hci.getHost(), hci.getPort());
            CommHelper helper = new CommHelper(s);
            helper.writeTag(serviceName);
            helper.writeObject(request);
            Object o = helper.readObject();
            // The service may answer with an exception object instead of a result. That object is
            // thrown here rather than returned.
            if (o instanceof Throwable)
                throw GenericXcp.convertToGeneric((Throwable)o);
            return o;
        } catch (GenericXcp gx) {
            // It is rethrown as is, so the catch below doesn't wrap it again.
            throw gx;
        } catch (Throwable t) {
            throw GenericXcp.convertToGeneric(t);
        } finally {
            // The socket is closed on every path, and any error while closing is ignored.
            try { s.close(); } catch (Exception e) {}
        }
    }
}
