package edu.uwf.server;

import edu.uwf.io.CommHelper;

import java.net.Socket;

/**
 * Handles the connections accepted for a ServiceManager: each connection
 * names a service and is handed to it.
 */
public class ConnManager
{
    public ConnManager(ServiceManager serviceManager)
    {
        if (serviceManager == null)
            throw new NullPointerException("serviceManager");
        _serviceManager = serviceManager;
    }

    /** Milliseconds to wait for a request to arrive; 0 waits forever. */
    public int getRequestReadTimeout() { return _requestReadTimeout; }

    public void setRequestReadTimeout(int ms)
    {
        // 0 is allowed and means no timeout.
        if (ms < 0)
            throw new IllegalArgumentException("requestReadTimeout");
        _requestReadTimeout = ms;
    }

    /** Milliseconds a persistent connection is kept open; 0 keeps none. */
    public int getPersistentConnectionLifetime() { return _persistentConnectionLifetime; }

    public void setPersistentConnectionLifetime(int ms)
    {
        if (ms < 0)
            throw new IllegalArgumentException("persistentConnectionLifetime");
        _persistentConnectionLifetime = ms;
    }

    public ServiceManager getServiceManager()
    {
        return _serviceManager;
    }

    /**
     * Serves the connection on the calling thread and closes it afterwards.
     */
    public void handleConnection(Socket socket)
    {
        CommHelper helper = new CommHelper(socket);
        try {
            // The timeout is set only when positive, since 0 means none. A read that waits longer
            // throws and ends the connection.
            if (_requestReadTimeout > 0)
                socket.setSoTimeout(_requestReadTimeout);
            _serviceManager.dispatch(helper, false);
        } catch (Throwable t) {
            System.out.println("ConnManager::handleConnection: " + t);
        } finally {
            helper.close();
        }
    }

    private ServiceManager _serviceManager;
    private int _requestReadTimeout = 0;
    private int _persistentConnectionLifetime = 0;
}
