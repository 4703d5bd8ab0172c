package nlk.resio;

import java.io.File;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapSettings;

/**
 * The server of the user's own store ("My Cmaps"), run inside the program.
 * <p><pre>
 * The store is the folder named by the setting "server.rootfolder" of the
 * program; when it is not set, the folder "My Cmaps" in the user's home
 * folder. The id of the local server is made once and kept in the file
 * "localserver.properties" of the program's working directory. The server
 * listens on a pipe port of the program (no network port).
 * </pre>
 */
public class LocalServer extends Server
{
    /** Name of the folder of the default store, in the user's home folder. */
    public static final String DEFAULT_ROOT_FOLDER_NAME = "My Cmaps";
    /** Settings key of the folder of the store. */
    public static final String ROOT_FOLDER_KEY = "server.rootfolder";

    /**
     * Starts the local server with the program's settings. Throws a ResioXcp
     * (code 50) when its listener can't be started, or (code 6) when the
     * store's folder can't be made or written.
     */
    public LocalServer(CMapSettings cmapSettings) throws ResioXcp
    {
        if (cmapSettings == null)
            throw new NullPointerException("cmapSettings");
        String wd = cmapSettings.getWorkingDirectory();
        // With no working directory set, the process's current directory is used.
        if (wd == null)
            wd = System.getProperty("user.dir");
        CMapServerSettings settings = new CMapServerSettings(wd, "localserver.properties", cmapSettings);

        // The id is made only on the first start. Later starts find it in the file and keep it.
        if (settings.get("server.id") == null)
            settings.storeParam("server.id", new ObjectId().toString());

        String root = getRootFolder(cmapSettings);
        File rootFile = new File(root);
        // mkdirs also creates missing parent folders. Failing to create the folder is code 6.
        if (!rootFile.exists() && !rootFile.mkdirs())
            throw new ResioXcp(6, root);
        // An existing path that is not a writable folder is also code 6.
        if (!rootFile.isDirectory() || !rootFile.canWrite())
            throw new ResioXcp(6, root);
        // The absolute path is stored with put, so it replaces a relative or default value.
        settings.put(ROOT_FOLDER_KEY, rootFile.getAbsolutePath());

        // These apply only when the settings don't already give a value.
        settings.putDefault("server.name", DEFAULT_ROOT_FOLDER_NAME);
        settings.putDefault("concurrent.client.limit", "5");
        settings.putDefault("request.read.timeout", "0");
        settings.putDefault("persistent.connection.lifetime", "0");
        settings.putDefault("server.socket.backlog", "50");
        settings.putDefault("generate.thumbnails", "false");

        // The listener is started last, once every setting above is in place.
        _privServer = new PrivServer(settings, "file://", this);
        _privServer.startup();
    }

    /**
     * The folder of the local store named by the settings, or the default
     * one in the user's home folder.
     */
    public static String getRootFolder(CMapSettings cmapSettings)
    {
        Object o = (cmapSettings == null) ? null : cmapSettings.get(ROOT_FOLDER_KEY);
        // A blank or whitespace-only setting counts as unset, and the value used is trimmed.
        if (o != null && o.toString().trim().length() > 0)
            return o.toString().trim();
        return System.getProperty("user.home") + File.separator + DEFAULT_ROOT_FOLDER_NAME;
    }

    /** The pipe port the local server listens on. */
    public int getPort()
    {
        return _privServer.getPort();
    }
}
