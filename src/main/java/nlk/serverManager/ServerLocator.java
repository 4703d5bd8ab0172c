package nlk.serverManager;

import java.util.Enumeration;

/**
 * Finds servers of one service type (for example by asking a directory of
 * places). The ServerManager asks its locators for servers when it
 * refreshes its list.
 */
public abstract class ServerLocator
{
    /**
     * findServers must give ServerEntries, since refreshAll casts each one; a null Enumeration
     * counts as none found.
     */
    public ServerLocator(String serviceType)
    {
        _serviceType = serviceType;
    }

    public String getServiceType() { return _serviceType; }

    /** The ServerEntries of the servers found. */
    public abstract Enumeration findServers();

    /** Stops a search under way. */
    public abstract void cancel();

    protected String _serviceType;
}
