package nlk.resio;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/**
 * A Cmap server: a PrivServer keeping a store of resources, and the
 * services it offers. A LocalServer runs in the program for the user's own
 * store; a RemoteServer runs as a server for others.
 */
public abstract class Server
{
    /** The PrivServer of this server. */
    public PrivServer getPrivServer()
    {
        return _privServer;
    }

    public ObjectId getServerId()
    {
        return _privServer.getServerId();
    }

    /** The names of all the services offered. */
    public Vector getNamesOfAllServices()
    {
        return _privServer.getNamesOfAllServices();
    }

    /**
     * Opens the store of the server and starts offering its services.
     */
    public void startProjectManager() throws ResioXcp
    {
        String root = _privServer.getRootFolderPath();
        // Without a root folder there is no store to open (code 6).
        if (root == null)
            throw new ResioXcp(6, "server.rootfolder");
        ProjectManager.init(root);
        // Services are added only when missing, so calling this again does not register a second
        // ResourceService.
        if (_privServer.getService(ResourceService.SERVICE_NAME) == null)
            _privServer.addService(new ResourceService());
        // A ping service under either name counts; a PingService is added only when neither is
        // present.
        if (_privServer.getService(PingService.PROTOCOL) == null
            && _privServer.getService(nlk.serverManager.CmapPingClient.PING_SERVICE) == null)
            _privServer.addService(new PingService());
        // Comes after ProjectManager.init(root), so the table is made from the index of this root.
        _privServer.notifyServiceReindexingComplete(new ResourceTable(ProjectManager.getIndexedElements()));
    }

    /** Stops the server. */
    public void shutdown()
    {
        _privServer.shutdown();
    }

    protected PrivServer _privServer;
}
