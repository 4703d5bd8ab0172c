package nlk.resourceManager;

import core.base.Core;
import core.base.Module;

import java.util.Vector;

import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LocalServer;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * Holds what the ResourceManagerMod works with: the core of the program, the
 * module itself, and the local server of the user's store when the
 * ResourceManagerMod had to start it.
 */
public class ResourceManager
{
    public ResourceManager(Core core, Module module)
    {
        // Both are required; the getters never return null.
        if (core == null)
            throw new NullPointerException("core");
        if (module == null)
            throw new NullPointerException("module");
        _core = core;
        _module = module;
    }

    public Core getCore() { return _core; }
    public Module getModule() { return _module; }

    /**
     * Starts the local server of the user's store and makes it known to the
     * ServerList, unless a local server is known already (the PlaceManagerMod
     * starts it when it is loaded). Throws a ResioXcp when the server can't
     * be started (e.g. the store's folder can't be used).
     */
    public static synchronized void startLocalServerIfNone(CMapSettings settings) throws ResioXcp
    {
        // A normal return means a local server is known already, and nothing is started. Any
        // exception is read as no local server.
        try {
            ServerList.getServerList().getLocalServerId();
            return;
        } catch (Exception e) {
            // No local server yet.
        }
        LocalServer server = new LocalServer(settings);
        ObjectId id = server.getServerId();
        Vector services = new Vector();
        services.addElement(nlk.resio.ResourceService.SERVICE_NAME);
        // Advertises only the ResourceService, on the loopback address and the server's own port.
        ServerInfo si = new ServerInfo("My CMaps", "My CMaps", "localhost", "127.0.0.1",
                                       server.getPort(), id.toString(), services, "cmapV3");
        si.setAuthenticationModes(Authentication.AUTHENTICATION_STANDARD_STR);
        // Registered before startProjectManager, so if starting the store throws, the ServerList
        // already holds this server while _localServer stays null.
        ServerList.getServerList().setLocalServerInfo(new ServerId(id.toString()), si);
        server.startProjectManager();
        // Set only after a successful start, so getLocalServer returns null when this method threw
        // or found a local server already known.
        _localServer = server;
    }

    /** The local server started by startLocalServerIfNone, or null. */
    public static LocalServer getLocalServer()
    {
        return _localServer;
    }

    private Core _core;
    private Module _module;
    private static LocalServer _localServer;
}
