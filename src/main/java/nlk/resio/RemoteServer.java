package nlk.resio;

import nlk.exception.resio.ResioXcp;

/**
 * A Cmap server run for other users: its PrivServer listens on the network
 * as set by "server.connection.mode" ("normal", "ssl" or "pki") and
 * "server.port", and keeps the store of "server.rootfolder". Clients show
 * it as a place named by "server.name" (default: host and port).
 */
public class RemoteServer extends Server
{
    /**
     * Starts the server from its settings (kept in "server.properties"
     * of the working directory).
     */
    public RemoteServer(String workingDirectory) throws ResioXcp
    {
        // The settings come from "server.properties" in the working directory; the defaults below
        // apply only to keys that file leaves unset.
        CMapServerSettings settings = new CMapServerSettings(workingDirectory, "server.properties", null);
        // The id is made only when none is set, so an existing server id is never replaced.
        if (settings.get("server.id") == null)
            settings.storeParam("server.id", new nlk.base.ObjectId().toString());
        settings.putDefault("server.connection.mode", "normal");
        settings.putDefault("server.port", "4447");
        settings.putDefault("concurrent.client.limit", "20");
        settings.putDefault("request.read.timeout", "120000");
        settings.putDefault("persistent.connection.lifetime", "0");
        settings.putDefault("server.socket.backlog", "50");
        String host = (String)settings.get("server.hostname");
        // Must follow the "server.port" default: with no hostname and no port set, the name is
        // "localhost:4447".
        settings.putDefault("server.name", (host == null ? "localhost" : host) + ":" + settings.get("server.port"));
        String port = (String)settings.get("webserver.port");
        String prefix = "http://" + (host == null ? "localhost" : host) + (port == null ? "" : ":" + port) + "/rid=";
        _privServer = new PrivServer(settings, prefix, this);
    }

    /** Opens the store and starts listening. */
    public void start() throws ResioXcp
    {
        // The store is opened before listening starts, so no request arrives before it is ready.
        startProjectManager();
        _privServer.startup();
    }

    /** Runs a server whose working directory is the first argument (or the current one). */
    public static void main(String[] args) throws Exception
    {
        String wd = (args.length > 0) ? args[0] : System.getProperty("user.dir");
        RemoteServer server = new RemoteServer(wd);
        server.start();
        System.out.println("RemoteServer: serving " + server.getPrivServer().getRootFolderPath()
                           + " as server " + server.getServerId());
        // Keeps main from returning; it ends only if the server object is notified or the thread
        // is interrupted.
        synchronized (server) {
            server.wait();
        }
    }
}
