/*
 * Exposes folders (Projects) and the resources in them to clients, working on disk through the
 * static ProjectManager and reading its configuration from a static AppSettings that every
 * instance shares. The constructor checks its arguments and calls init, which sets up the
 * settings, the lock and message managers and the client thread limit. It then loads a services
 * jar chosen by isRemote, reads the thumbnail and XML flags, and caches a default GIF. startup
 * must run before any client can connect: it builds a ConnManager and a thread cache, then starts
 * either a remote TCP, SSL or PKI listener or a local pipe listener. Reads go through
 * ResourceTokenManager tokens: getResourceReader creates one token per zip part, and
 * readResourceBytes drains a token's stream. Copy, move and delete change files on disk first and
 * the ResourceInfo records afterwards, while registered listeners receive the notifyService*
 * callbacks.
 */
package nlk.resio;

import edu.uwf.net.socket.ConnHandlerThreadCache;
import edu.uwf.net.socket.GenericTCPServer;
import edu.uwf.server.ConnManager;
import edu.uwf.server.ServiceManager;
import edu.uwf.utils.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Project;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.util.IOUtils;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.TextUtils;
import nlk.util.URLFormatter;

import us.quadenia.net.PipeSockets.PipeServerSocketFactory;
import us.quadenia.net.ssl.AuthenticatedServerSocketFactory;
import us.quadenia.net.ssl.PKIParams;

/**
 * Server side of the resource I/O: handles the use and persistence of
 * Cmaps and their related resources.
 */
public class PrivServer extends ServiceManager {

    /**
     * Returns the setting exactly as stored, with no trimming or checking, so the value is null
     * when the key is absent.
     */
    public String getForgotPasswordUrl(){
        return (String)_appSettings.get("cloud.forgot.password.url");
    }

    // This method returns the home directory as an absolute pathname
    public String getHomeFoldersDirectory() {
        // Prefix for this method's log lines only.
        String am = "PS::getHomeFoldersDirectory: ";
        // AppSettings.get returns null if the value doesn't exist.
        String rel_path = (String)_appSettings.get( "cloud.folders.directory" );
        // A missing or whitespace-only setting means no home folders directory is configured, so
        // callers must be ready for null here as well as for the two failure returns below.
        if (rel_path == null || rel_path.trim().equalsIgnoreCase("")) {
            return null;
        }

        // The relative setting is appended to server.rootfolder with the platform separator; for
        // example, root "/data/root" and setting "homes" give "/data/root/homes".
        String root_path = getRootFolderPath();
        String folders_directory_path = root_path + File.separator + rel_path;
        File root_folder = new File(root_path);
        File folders_directory_folder = new File(folders_directory_path);

        try {
            // Comparing canonical paths resolves ".." segments and links before the prefix test,
            // so a setting such as "../elsewhere" that leaves the root is logged and rejected with
            // null.
            if (!folders_directory_folder.getCanonicalPath().startsWith(root_folder.getCanonicalPath())) {
                System.out.println(am + "Pathname " + folders_directory_path +
                    " must be relative to " + root_folder.getCanonicalPath());
                return null;
            }

            // The result is absolute but not canonical, so a setting like "homes/../homes" that
            // stays inside the root comes back with the ".." segments still in it.
            return folders_directory_folder.getAbsolutePath();
        }
        catch (Exception e) {
            // getCanonicalPath can throw an IOException; it is printed and the method falls
            // through to return null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Falls back to the fixed id "homefoldersdirectory" when the setting is missing or blank, so
     * the result is never null.
     */
    public String getHomeFoldersDirectoryId() {
        String id = (String)_appSettings.get( "home.folders.directory.id" );
        if (id == null || id.trim().equals("")) {
            id = "homefoldersdirectory";
        }
        return id;
    }

    public String getHomeFoldersAdminUser() {
        return (String)_appSettings.get( "home.folders.directory.admin.user" );
    }

    public String getHomeFoldersAdminPassword() {
        return (String)_appSettings.get( "home.folders.directory.admin.password" );
    }

    /**
     * Without a non-blank setting, owners get the five default permissions listed below.
     */
    public java.util.Vector getHomeFoldersOwnerPermissions() {
        java.util.Vector v = new java.util.Vector();
        String s = (String)_appSettings.get("cloud.folder.owner.permissions");
        if( s == null || s.trim().equals("") ) {
            v.add( "read" );
            v.add( "add_folder" );
            v.add( "modify_delete_folder" );
            v.add( "add_modify_delete_resources" );
            v.add( "annotate" );
        }
        else
        {
            // The split is on exactly a comma followed by one space: "read, annotate" gives two
            // entries, but "read,annotate" stays one entry with the comma in it.
            String[] _s = s.split(", ");
            for( int i = 0; i < _s.length; i++ )
            {
                v.add(_s[i]);
            }
        }
        return v;
    }

    /**
     * Unlike the owner list, only a missing setting selects the default, so an empty string splits
     * into a vector holding one empty entry.
     */
    public java.util.Vector getHomeFolderGuestPermissions() {
        java.util.Vector v = new java.util.Vector();
        String s = (String)_appSettings.get("cloud.folder.guest.permissions");
        if (s != null) {
            String[] _s = s.split(", ");
            for( int i = 0; i < _s.length; i++ )
                v.add(_s[i]);
        }
        else
            v.add("read");
        return v;
    }

    /**
     * Same parsing as the guest folder permissions, but the default for a missing setting is read
     * plus add_folder.
     */
    public java.util.Vector getHomeFoldersDirectoryGuestPermissions() {
        java.util.Vector v = new java.util.Vector();
        String s = (String)_appSettings.get( "home.folders.directory.guest.permissions" );
        if (s != null) {
            String[] _s = s.split(", ");
            for( int i = 0; i < _s.length; i++ )
                v.add(_s[i]);
        }
        else {
            v.add("read");
            v.add("add_folder");
        }
        return v;
    }

    /**
     * Resolves the configured directory id to its Project. A ResioXcp is swallowed, so null means
     * either that no such project exists or that the lookup failed.
     */
    public ObjectId getHomeFoldersDirectoryFolderId() {
        try {
            Project home_folder = ProjectManager.getProject( new ObjectId(getHomeFoldersDirectoryId()) );

            if( home_folder == null )
                return null;
            else
                return home_folder.getId();
        }
        catch( ResioXcp rex ) {}

        return null;
    }

    public boolean isHomeFolder(ObjectId folder_id) {
        try {
            // Only the direct parent is compared, so a folder nested two levels under the home
            // folders directory is not a home folder. A lookup failure also yields false.
            ObjectId parent_id = ProjectManager.getParentId(folder_id);
            if( parent_id == null )
                return false;
            else
                return parent_id.equals(getHomeFoldersDirectoryFolderId());
        }
        catch( ResioXcp rex ){}

        return false;
    }

    /**
     * Class:   PrivServer
     * Method:  PrivServer()
     * Input:   settings set of application settings
     *          urlPrefix specifies the portion of a URL before the resourceId
     *          server the Server containing this PrivServer; when it is a
     *              RemoteServer this PrivServer runs remotely.
     *
     * Constructs a PrivServer from the given AppSettings.
     * None of the arguments may be null.
     *
     */
    public PrivServer( AppSettings settings, String urlPrefix, Server server)
        throws ResioXcp
    {
        // Prefix for the constructor's log lines.
        String am = "PS::<init>: ";

        if (settings == null)
            throw new NullPointerException("appSettings");
        if (urlPrefix == null)
            throw new NullPointerException("urlPrefix");
        if (server == null)
            throw new NullPointerException("server");

        // The static instance is set before anything else runs, so getPrivServer returns this
        // object from here on, and any later PrivServer construction replaces it.
        _thisClass = this;

        // init must run first: it assigns the static _appSettings that every setting read below
        // depends on.
        init(settings, urlPrefix);
        // Assigned before isRemote is first called, because isRemote decides only from the type of
        // _server.
        _server = server;

        if (isRemote())
        {
            // The services jar may be named by the "service.jar.name" setting.
            if (_appSettings.get("service.jar.name") != null) {
                // A remote server loads the jar named by service.jar.name when it is set, and
                // otherwise the default server jar below.
                loadServices(this, (String)_appSettings.get("service.jar.name"));
            }            // Otherwise fall back to the default server services jar.
            else  {
                loadServices(this, "cmapserverservices.jar");
            }
        }

        else // not remote
        {
            // A local (non-remote) server always loads the client services jar; no setting
            // overrides this name.
            loadServices(this, "cmapclientservices.jar");
        }

        // These two raw values are only logged here; the flags themselves are parsed again below.
        String generateThumbnailsString = (String)_appSettings.get("generate.thumbnails");
        String eraseThumbnailsString = (String)_appSettings.get("erase.thumbnails");
        System.out.println(am + "generateThumbnailsString == " + generateThumbnailsString);
        System.out.println(am + "eraseThumbnailsString == " + eraseThumbnailsString);

        java.io.InputStream is = null;
        String s = null;

        // Read the intent to clear all thumbs from the appropriate setting.
        s = (String)_appSettings.get("erase.thumbnails");
        // Defaults to false; only a case-insensitive "true" turns erasing on.
        if (s == null)
            _eraseThumbnails = false;
        else
            _eraseThumbnails = s.equalsIgnoreCase("true");

        // Read the intent to generate thumbs from the appropriate setting.
        s = (String)_appSettings.get("generate.thumbnails");
        // Unlike the other flags this one defaults to true when unset, but any set value other
        // than "true" (for example "yes") turns generation off.
        if (s == null)
            _generateThumbnails = true;
        else
            _generateThumbnails = s.equalsIgnoreCase("true");

        // Read the intent to verify XML correctness when needed from the appropriate setting.
        s = (String)_appSettings.get("verify.xml");
        // Defaults to false; only "true" in any letter case enables the round-trip check.
        if (s == null)
            _verifyXML = false;
        else
            _verifyXML = s.equalsIgnoreCase("true");

        // Read the intent to keep XML versions of Cmaps from the appropriate setting.
        s = (String)_appSettings.get("save.as.xml");
        // Defaults to false; only "true" in any letter case enables saving XML copies.
        if (s == null)
            _saveAsXML = false;
        else
            _saveAsXML = s.equalsIgnoreCase("true");

        // The four branches cover every combination of the two thumbnail flags, so one summary
        // line is always logged.
        if (_eraseThumbnails && _generateThumbnails)
            System.out.println(am + "We will erase all thumbnails and then regenerate them.");
        else if (_eraseThumbnails)
            System.out.println(am + "We will erase all thumbnails but not generate any.");
        else if (_generateThumbnails)
            System.out.println(am + "We will not erase any thumbnails; we will regenerate any missing thumbnails and generate any new ones during a Save.");
        else
            System.out.println(am + "We will neither erase any thumbnails nor generate any new thumbnails.");

        if (_saveAsXML)
            System.out.println(am + "We will save java-serialized cmap parts as XML.");
        else
            System.out.println(am + "We will not save java-serialized cmap parts as XML.");

        if (_verifyXML)
            System.out.println(am + "We will do a back-and-forth verification when saving a Cmap part as XML.");
        else
            System.out.println(am + "We will not do a back-and-forth verification when saving a Cmap part as XML.");

        // Load the EmptyCmapThumbnail.gif file into the _emptyCmapThumbnail byte array.
        System.out.println(am + "Trying to load EmptyCmapThumbnail.gif");
        try {

            // The GIF is found as a class-path resource next to the named class and read through a
            // URLConnection. Any failure, including a missing class or resource, is caught below,
            // and _emptyCmapThumbnail then stays null.
            URLConnection x = Class.forName("nlk.htmlexport.resources.DummyClass").
                                        getResource("EmptyCmapThumbnail.gif").
                                            openConnection();
            // The content length sizes the buffer. If the connection reports an unknown length of
            // -1, the allocation throws and the catch logs a load failure.
            int n = x.getContentLength();
            is = x.getInputStream();
            _emptyCmapThumbnail = new byte[n];
            int i = 0, r;

            // read may return fewer bytes than asked for, so the offset advances by each count
            // until n bytes arrive or the stream ends; for example, n = 1200 might arrive as 1024
            // and then 176.
            while (i < n && (r = is.read(_emptyCmapThumbnail, i, n - i)) >= 0)
                i += r;

            System.out.println(am + "Successfully loaded EmptyCmapThumbnail.gif");

        } catch (Exception e) {

            // The leading "\007" is the ASCII bell character, used to make the error line stand
            // out on a console.
            System.out.println(am + "\007" + "ERROR: Failed to load EmptyCmapThumbnail.gif");
            e.printStackTrace();

        } finally {

            // is is still null when the failure happened before getInputStream; the
            // NullPointerException from close is absorbed by the empty catch.
            try {
                is.close();
            } catch (Exception e) {}
        }
    }


    /**
    *   Class:   PrivServer
    *   Method:  startup()
    *   Input:   none
    *   Output:  none
    *
    *   Exceptions:
    *      Throws a ResioXcp if the connection listener could not be started.
    *   Description:
    *      Starts the PrivServer getting it ready to accept messages.
    *
    */
    public void startup () throws ResioXcp
    {
        // One ConnManager built around this server is shared by every connection handler that the
        // thread cache creates.
        ConnManager connManager = new ConnManager(this);
        int tmp;

        // getIntValue returns -1 for a missing or non-numeric setting, so such values leave the
        // ConnManager's own timeout in place; the current value is printed either way.
        tmp = getIntValue("request.read.timeout");
        if (tmp < 0)
            System.out.println("request.read.timeout must be equal or greater than zero.");
        else
            connManager.setRequestReadTimeout(tmp);
        System.out.println("Request read timeout = " + connManager.getRequestReadTimeout());

        // Same rule as the read timeout: negative or unparsable values keep the ConnManager's
        // existing lifetime.
        tmp = getIntValue("persistent.connection.lifetime");
        if (tmp < 0)
            System.out.println("persistent.connection.lifetime must be equal or greater than zero.");
        else
            connManager.setPersistentConnectionLifetime(tmp);
        System.out.println("Persistent connection lifetime = " + connManager.getPersistentConnectionLifetime());

        // The thread cache caps concurrent handlers at _threadLimit, which init has already forced
        // to at least 1.
        ConnHandlerThreadCache connHandlerThreadCache = new ConnHandlerThreadCache(connManager);
        connHandlerThreadCache.setThreadLimit(_threadLimit);
        System.out.println("Concurrent client limit = " + _threadLimit);

        // A missing, invalid or negative backlog becomes 0 before it is passed to the listener.
        tmp = getIntValue("server.socket.backlog");
        if (tmp < 0) {
            System.out.println("server.socket.backlog must be equal or greater than zero.");
            tmp = 0;
        }
        System.out.println("Server socket backlog = " + tmp);

        // Any failure while starting the remote listener, whatever its type, reaches the caller as
        // a ResioXcp with code 50.
        if (isRemote())
        {
            try {
                startRemoteServer(_appSettings, connHandlerThreadCache, tmp);
            } catch (Exception e) {
                throw new ResioXcp(50,
                                    ResioXcp.convertToResio(e));
            }
        }
        else
            // local service
        {
            try {
                // set up a server socket listener to listen for connections on
                // the local pipe port.
                PipeServerSocketFactory serverSocketFactory =
                    new PipeServerSocketFactory();
                // The local listener uses pipe sockets on the fixed port 4448. It is kept in
                // _connectionListener so that shutdown and getPort can reach it; the remote
                // listeners are not stored in that field.
                _connectionListener =
                    new GenericTCPServer(
                                            serverSocketFactory,
                                            connHandlerThreadCache,
                                            4448,
                                            tmp);

                // One step above normal priority, so the accepting thread is favoured over
                // ordinary threads.
                _connectionListener.setPriority(Thread.NORM_PRIORITY + 1);
                _connectionListener.start();

            } catch (Exception e ) {
                throw new ResioXcp(50,
                                    ResioXcp.convertToResio(e));
            }
        }
    }

    /**
    * Name:    startRemoteServer
    * Input:   the application settings, the connection handler cache and
    *          the server socket backlog.
    * Notes:   Starts a plain TCP, PKI or SSL server depending on
    *          server.connection.mode.
    */
    private void startRemoteServer(
                                   AppSettings appSettings,
                                   ConnHandlerThreadCache connHandlerThreadCache,
                                   int backlog
                                  )
        throws ResioXcp
    {
        // Prefix for this method's log lines.
        String am = "PrivServer::startRemoteServer: ";
        InetAddress address = null;
        // The mode is matched by substring in the fixed order normal, pki, ssl, so a value such as
        // "normal-ssl" starts a plain TCP server. A missing mode throws a NullPointerException
        // inside the try, which is rethrown as code 50.
        String serverConnectionMode = (String)appSettings.get("server.connection.mode");
        // Default port used when server.port is not set.
        int port = 4447;

        try
        {
            String s;
            // A non-numeric port throws NumberFormatException here, which the catch below turns
            // into ResioXcp code 50.
            if( (s = (String)appSettings.get("server.port")) != null )
                port = new Integer(s).intValue();
            // A missing or blank bind address leaves address null, and that null is handed to
            // GenericTCPServer unchanged; a non-resolvable host name fails inside the try.
            if( (s = (String)appSettings.get("server.bind.address")) != null )
            {
                s = s.trim();
                if( s.length() > 0 )
                    address = InetAddress.getByName( s );
            }

            // If server.connection.mode is set to anything that contains
            // the string "normal", then start a regular TCP server on port
            // server.port.  Don't use SSL.
            if (serverConnectionMode.indexOf("normal") >= 0)
            {
                // Plain TCP listener; no socket factory is passed, unlike the two SSL branches.
                System.out.println(am + "Starting TCP server on port: " + port);
                GenericTCPServer tcpServer = new GenericTCPServer(
                                            connHandlerThreadCache,
                                            port,
                                            backlog,
                                            address );
                tcpServer.setPriority(Thread.NORM_PRIORITY + 1);
                tcpServer.start();
            }

            // If server.connection.mode is set to anything that contains
            // the string "pki", then start an SSL server on port
            // server.port with the new Authentication enabled.
            else if (serverConnectionMode.indexOf("pki") >= 0)
            {
                // Unlike the other settings, pki.params holds a PKIParams object rather than a
                // string, and the PKI mode cannot start without it.
                PKIParams pkiParams = (PKIParams)appSettings.get("pki.params");
                if (pkiParams == null)
                    throw new NullPointerException("pkiParams");
                // The authenticated factory built from the PKI parameters supplies the listening
                // sockets, so every connection on this port goes through it.
                AuthenticatedServerSocketFactory authenticatedFactory =
                    new AuthenticatedServerSocketFactory(pkiParams);
                System.out.println(am + "Starting SSL/TCP server on port: " + port);
                GenericTCPServer sslServer =
                    new GenericTCPServer(
                        authenticatedFactory,
                        connHandlerThreadCache,
                        port,
                        backlog,
                        address
                    );
                sslServer.setPriority(Thread.NORM_PRIORITY + 1);
                sslServer.start();
            }

            // If server.connection.mode is set to anything that contains
            // the string "ssl", then start a regular (i.e. non-PKI)
            // SSL server on port server.port.
            else if (serverConnectionMode.indexOf("ssl") >= 0)
            {
                // Get an SSL-capable ServerSocketFactory.
                ServerSocketFactory serverSocketFactory =
                                                            SSLServerSocketFactory.getDefault();
                // SSLServerSocketFactory.getDefault uses the JVM's default SSL context, so
                // certificates and keys come from the JVM's default key store configuration rather
                // than from these settings.
                System.out.println(am + "Starting SSL/TCP server on port: " + port);

                // Kick off the server socket listener thread.
                GenericTCPServer sslServer =
                    new GenericTCPServer(
                                            serverSocketFactory,
                                            connHandlerThreadCache,
                                            port,
                                            backlog,
                                            address);

                // Same raised priority as the other listener threads.
                sslServer.setPriority(Thread.NORM_PRIORITY + 1);
                sslServer.start();
            }
            else
                System.out.println(am + "Warning: No server was started.");

        }
        catch (Exception e)
        {
            // The logged port is the parsed port, or 4447 when parsing failed before it was
            // replaced.
            System.out.println(am + "Could not start TCP server on port: " + port);

            throw new ResioXcp(50,
                                ResioXcp.convertToResio(e));
        }
    }

    /**
    *   Class:    PrivServer
    *   Method:   shutdown()
    *   Input:    none
    *   Output:   none
    *
    *   Description:
    *      Terminates the local connection listener, if any.
    *
    */
    public void shutdown ()
    {
        // Setting the field to null makes a second shutdown call do nothing; getPort afterwards
        // throws a NullPointerException.
        if (_connectionListener != null )
        {
            _connectionListener.terminate();
            _connectionListener = null;
        }
    }

    /**
    *   Get the port being used by the local connection listener.
    *
    */
    public int getPort()
    {
        // Only valid after a local startup and before shutdown; in remote mode the field is never
        // assigned, so this throws a NullPointerException.
        return _connectionListener.getPort();
    }

    /**
    *   Class: PrivServer
    *   Method: init()
    *   Input:  settings application settings
    *
    *   Initializes this PrivServer from the given application
    *   settings.
    *
    */
    private void init(AppSettings settings, String urlPrefix) throws ResioXcp
    {
        // The prefix is later tested by getResourcePartReader: one beginning with "file" makes
        // every reader get a local file URL.
        _urlPrefix = urlPrefix;
        _myServerId = new ObjectId((String)settings.get("server.id"));
        // The static field is assigned here, so it is shared with every other instance and with
        // the static getters, and each new PrivServer overwrites it.
        _appSettings = settings;
        // Each init creates fresh lock and message managers, so locks and queued messages belong
        // to this instance alone.
        _resourceLockManager = new ResourceLockManager();
        _messageManager = new MessageManager();

        // Must come after _appSettings is assigned, since getIntValue reads it. A value of "0" or
        // "abc" (parsed as -1) both end up as a limit of 1.
        _threadLimit = getIntValue("concurrent.client.limit");
        if (_threadLimit <= 0) {
            System.out.println("concurrent.client.limit must be greater than zero.");
            _threadLimit = 1;
        }

    }


    /**
     * Returns -1 for a missing key as well as for an unparsable one, because parseInt(null) also
     * throws NumberFormatException; a configured "-1" cannot be told apart from these.
     */
    private int getIntValue(String s)
    {
        String value = "";      // The value of the setting as a String
        int intValue = -1;      // The value of the setting as an int

        // Get the value of the setting
        try {
            value = (String) _appSettings.get(s);
            // parseInt does not trim, so " 10" with a leading space is reported as invalid and
            // yields -1.
            intValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            System.out.println("Invalid value for " + s + ": " + value);
        }

        return intValue;
    }

    /**
    *   Class: PrivServer
    *   Method: getServerId()
    *
    *   Gets this server's id
    *
    */
    public ObjectId getServerId()
    {
        return _myServerId;
    }

    /**
    * Name:		getRootFolderId
    * Input:	none
    */
    public ObjectId getRootFolderId() throws ResioXcp
    {
            // Delegates to ProjectManager; this server keeps no copy of the root id.
            return ProjectManager.getRootFolderId();
    }

    /**
    *   Name:  getRootFolderTOC
    *   Input:   none
    *   Output:  a Vector of ResourceInfo instances for each entry in the
    *             root folder of the PrivServer using the ProjectManager
    */
    public java.util.Vector getRootFolderTOC()
        throws ResioXcp
    {
        // Same listing as getFolderTOC, starting from the root folder id.
        return getFolderTOC(ProjectManager.getRootFolderId());
    }

    /**
    *  Name:    getFolderTOC
    */
    public java.util.Vector getFolderTOC(ObjectId folderId)
        throws ResioXcp
    {
        String am = "PrivServer:getFolderTOC: ";
        // _debug is a private field initialised to false, so these diagnostics print only when
        // that field is set to true.
        if(_debug) {
            System.out.println("===========================================================");
            System.out.println(am + "(folder " + ProjectManager.debugFindPathname(folderId) + ")");
            System.out.println("===========================================================");
        }

        java.util.Vector returnVector = new java.util.Vector();

        // The folder's ResourceInfo entries come straight from its Project, so an unknown folderId
        // fails here with ProjectManager's exception.
        Enumeration e = ProjectManager.getProject(folderId).getResourceInfoRefs();
        if (!e.hasMoreElements() && _debug) {
            System.out.println(am + folderId + "(" + ProjectManager.debugFindPathname(folderId) + ") is an empty project.");
        }

        // Both branches append the entry, so folders and ordinary resources alike are returned, in
        // the Project's enumeration order.
        while (e.hasMoreElements())
        {
            ResourceInfo ri = (ResourceInfo)e.nextElement();

            // In the future, determine behavior based on MIME type here.
            MIMEType type = ri.getResourceMIMETypeRef();
            if (type.getMajorType().equals("x-nlk-project"))
            {
                returnVector.addElement( ri );
            }
            else
            {
                returnVector.addElement( ri );
            }
        }

        // Drops the vector's spare capacity before the list is handed back.
        returnVector.trimToSize();
        if (_debug) {
            System.out.println(am + "v.size() == " + returnVector.size());
        }
        return returnVector;
    }

    /**
     * Returns 0 when the folder's Project cannot be found. On success the size is also written
     * into the caller's ResourceInfo, so the argument is changed as a side effect.
     */
    public int determineFolderSize(ResourceInfo ri) {
        int s = 0;
        Project p = null;
        try {
            p = ProjectManager.getProject( ri.getResourceId() );
        } catch( Exception e ) {
            e.printStackTrace();
        }
        // The root folder id is printed only as a hint for working out why the lookup failed; the
        // method still returns 0.
        if(p == null) {
            System.out.println("PS::determineFolderSize: Could not find a Project for folder "
                                + ri.getResourceName() + "\n"
                             + "using resourceId " + ri.getResourceId() + "\n"
                             + " THIS SHOULD NOT HAPPEN. Maybe the folder has already been deleted?");
            try {
                ObjectId o = getRootFolderId();
                System.out.println("The root folder id is ostensibly " + o.toString() );
            } catch( Throwable t ) {
                t.printStackTrace();
            }
        }
        else {
            s = p.getSize();
            ri.setResourceSize(s);
        }
        return s;
    }

    /**
     * Name:  validateAccount
     * Input: resourceId, account name, and account password
     *    for the account to validate in the resourceId security domain
     */
    public void validateAccount(ObjectId resourceId,
                           String acct, String passwd)
        throws ResioXcp
    {
        // Not implemented: accounts are not validated here.
        return;
    }

    /**
    * Name: canAccess
    * Implements generic access control functionality.
    * Only checks that the specified folder exists (otherwise an exception
    * is thrown) and then returns true.
    */
    public boolean canAccess(ObjectId rid, String acct, String passwd)
        throws ResioXcp
    {
        // Ensure that the specified folderId is valid.
        ProjectManager.getProject(rid);
        // The account and password are ignored, so the result is true whenever getProject does not
        // throw.
        return true;
    }


    /**
    * Name:    createFolder
    * Input:   the resourceId of the folder where
    *             the new folder will be created, the ResourceInfo
    *             and the ProjectAclInfo for the new folder
    *
    */
    public ResourceInfo createFolder(
        ObjectId folderId,
        ResourceInfo ri,
        ProjectAclInfo projectAclInfo
    ) throws ResioXcp
    {
        // Insure that we don't already have a project directory by
        // this name.  Throw a duplicate folder error if we do.
        //

        String am = "PS::createFolder: ";

        // These log lines run before any check, so they appear even for requests that are rejected
        // as duplicates.
        System.out.println(am + "containerFolderId " + folderId);
        System.out.println(am + "That would be directory " + ProjectManager.debugFindPathname(folderId));
        System.out.println(am + "Name of folder to be created is " + ri.getResourceName());

        // Duplicate rule: same name ignoring letter case and same major MIME type. An existing
        // "Notes" folder therefore blocks "notes", while a non-folder resource called "Notes" does
        // not.
        Enumeration e = ProjectManager.getProject(folderId).getResourceInfoRefs();
        while (e.hasMoreElements())
        {
            ResourceInfo tri = (ResourceInfo)e.nextElement();
            if (tri.getResourceName().equalsIgnoreCase(ri.getResourceName())
                    &&  tri.getResourceMIMETypeRef().getMajorType().equals(
                        ri.getResourceMIMETypeRef().getMajorType()))
            {
                // Code 26 is thrown with the id of the existing entry that caused the clash.
                throw new ResioXcp(26,
                                    tri.getResourceId().toString());
            }
        }
        ResourceInfo rf = null;
        try
        {
            // The failure is logged and then rethrown unchanged, so callers see ProjectManager's
            // original exception.
            rf = ProjectManager.createProjectInFolder(folderId, ri, projectAclInfo);
        }
        catch (ResioXcp xcp)
        {
            System.out.println(am + "ProjectManager.createProjectInFolder failed.");
            xcp.printStackTrace();
            throw xcp;
        }
        return rf;
    }

    /**
    * Name: deleteFolder
    * Input: resourceId of the folder to remove.
    * Notes: The root folder cannot be deleted.  If the folder has no
    *        parent nothing is done; otherwise it is scheduled for deletion.
    */
    public void deleteFolder(ObjectId fid)
        throws ResioXcp
    {
        String am = "PS::deleteFolder: ";

        /*
        *  Rules: only two checks
        *   1) if I am root, don't let me remove any folders
        *   2) if my parent can't be found, don't allow remove.
        */

        if (fid.equals(ProjectManager.getRootFolderId()))
        {
            // Code 28 refuses removal of the root folder.
            throw new ResioXcp(28,
                               fid.toString());
        }

        // When the parent cannot be found, the call returns quietly without deleting anything and
        // without telling the caller.
        try {
            ProjectManager.getParentId(fid);
        } catch( Exception e )
        {
            return;
        }

        // A true result from scheduleForDelete counts as success.
        if (ProjectManager.scheduleForDelete( fid )) {
            return;
        }

        // On failure, tokens still referring to the folder's path are reported, since an open
        // stream can block the delete, before code 62 is thrown.
        String path = ProjectManager.getPathname(fid);
        System.out.println(am + "Failed to delete folder " + path);
        if (path != null)
            _resourceTokenManager.reportProblemTokensByPathname(path);

        // Failed to delete the pathname or schedule it for deletion.
        throw new ResioXcp(62,
                           fid.toString());
    }

    /**
    * Name:  getProjectInfo
    * Input: the resourceId of the folder
    * Output: the ResourceInfo associated with the specified folder
    */
    public ResourceInfo getProjectInfo(ObjectId folderId)
        throws ResioXcp
    {
        // Returns the Project's own info object, not a copy made here.
        return ProjectManager.getProject(folderId).getResourceInfoRef();
    }

    /**
    * Name:  setProjectInfo
    * Input: the resourceId of the folder; the ResourceInfo to set to this folder
    * Output: None
    */
    public void setProjectInfo(ObjectId folderId, ResourceInfo dirInfo)
        throws ResioXcp
    {
        // Replaces the folder's info in memory only; unlike setProjectAclInfo, no saveProject call
        // follows.
        ProjectManager.getProject(folderId).setResourceInfoRef(dirInfo);
    }

    /**
    * Name: getProjectACL
    * Input: resourceId of the folder to get project ACL info from
    */
    public ProjectACL getProjectACL(ObjectId folderId)
        throws ResioXcp
    {
        return ProjectManager.getProject(folderId).getThisProjectACLRef();
    }

    /**
    * Name:    getProjectAclInfo
    * Input:   the resourceId of the folder
    * Output:  the ProjectAclInfo associated with the specified folder
    */
    public ProjectAclInfo getProjectAclInfo(ObjectId folderId)
        throws ResioXcp
    {
        return ProjectManager.getProject(folderId).getProjectAclInfo();
    }

    /**
    * Name:   setProjectACL
    *
    * Notes:  No longer supported; always throws.
    */
    public void setProjectACL(
        ObjectId resourceId,
        ProjectACL projectACL,
        java.util.Vector newCheckedoutTimes
    ) throws ResioXcp
    {
        // Throws a NullPointerException regardless of the arguments; setProjectAclInfo is the
        // replacement path.
        throw new NullPointerException("PS::setProjectACL: "
                                        + "You should no longer use this function.");
    }

    /**
    * Name:    setProjectAclInfo
    * Input:   the resourceId of the folder, the ProjectAclInfo to set
    *             and the report handler assignment scheme
    */
    public void setProjectAclInfo(ObjectId folderId, ProjectAclInfo projectAclInfo,
                                        int report_handler_assignment_scheme)
        throws ResioXcp
    {
        System.out.println("PS::setProjectAclInfo: ");
        // The ACL change is applied in memory first and written to disk only if the folder's
        // pathname can be found; otherwise the change is not persisted.
        Project p = ProjectManager.getProject(folderId);
        p.setProjectAclInfo( projectAclInfo, report_handler_assignment_scheme );
        String pf_fname = ProjectManager.debugFindPathname(folderId);
        if( pf_fname != null )
            ProjectManager.saveProject(pf_fname, p, true);
    }

    /**
    * Name:   findResourceIdByNameAndMIMEType(folderId, name, MIMEType)
    * Input:  the resourceId of the folder to search
    *         a resource name and MIMEType to find
    * Notes:  returns only the first match.
    */
    public ObjectId findResourceIdByNameAndMIMEType(ObjectId folderId,
                                                    String name,
                                                    MIMEType mimeType)
        throws ResioXcp
    {
        // Returns the first match in enumeration order, or null when nothing matches. Names
        // compare case-sensitively here, unlike the duplicate check in createFolder.
        Enumeration e = ProjectManager.getProject(folderId).getResourceInfoRefs();
        while (e.hasMoreElements())
        {
            ResourceInfo ri = (ResourceInfo)e.nextElement();
            // Two folders match on name alone, whatever their minor types are.
            if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")
                && mimeType.getMajorType().equals("x-nlk-project")
                && ri.getResourceName().equals(name))
            {
                return ri.getResourceId();
            }
            else if (ri.getResourceMIMETypeRef().equals(mimeType)
                    && ri.getResourceName().equals(name))
            {
                // Non-folder resources need the whole MIMEType to be equal as well as the exact
                // name.
                return ri.getResourceId();
            }
        }
        return null;
    }

    // Copies the file srcPath to dstPath; returns true on success.
    public boolean copyFile(String srcPath, String dstPath)
    {
        // Copies in 4096-byte chunks, creating or truncating dstPath. The result is true only when
        // the whole source was copied without an IOException.
        String am = "PS::copyFile: ";

        if (_debug)
            System.out.println(am + "Copying srcPath " + TextUtils.quote(srcPath)
                              + " to dstPath " + TextUtils.quote(dstPath));

        final int BUF_SIZE = 4096;
        byte buf[] = new byte[BUF_SIZE];
        int i;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        boolean returnValue = false;

        try
        {
            fis = new FileInputStream(srcPath);
            fos = new FileOutputStream(dstPath);

            // read returns -1 only at the end of the file; a 0 count simply writes nothing and
            // loops again.
            while ( (i = fis.read(buf, 0, BUF_SIZE)) >= 0)
            {
                fos.write(buf, 0, i);
            }

            if (_debug)
                System.out.println(am + "Succeeded to copy from " +
                               TextUtils.quote(srcPath) + " to " +
                               TextUtils.quote(dstPath));
            returnValue = true;
        } catch (IOException ioe) {
            System.out.println(am + "Fail to copy from " +
                               TextUtils.quote(srcPath) + " to " +
                               TextUtils.quote(dstPath));
            ioe.printStackTrace();
            returnValue = false;
        } finally {
            // Either stream may still be null when opening failed; each close is in its own try,
            // so one failure cannot stop the others.
            try { fos.flush(); } catch (Exception e) {}
            try { fos.close(); } catch (Exception e) {}
            try { fis.close(); } catch (Exception e) {}
        }
        return returnValue;
    }

    public ResourceInfo copyResource(
                        ObjectId srcFolderId,
                        ObjectId dstFolderId,
                        ResourceInfo dstResourceInfo,
                        ObjectId conflictingResourceId,
                        boolean overwrite)
        throws ResioXcp
    {
        // Delegates with copyIt set to true. conflictingResourceId names an existing destination
        // resource, which is replaced only when overwrite is true.
        boolean copyIt = true;
        return copyOrMoveResource(srcFolderId,
                                    dstFolderId,
                                    dstResourceInfo,
                                    conflictingResourceId,
                                    overwrite,
                                    copyIt
                                 );
    }

    public ResourceInfo moveResource(ObjectId srcFolderId,
                        ObjectId dstFolderId, ObjectId resourceId, boolean overwrite)
        throws ResioXcp
    {
        boolean copyIt = false; // during a move, we don't want clearing out the
                                // conflictingResourceId to cause setNewResourceId
                                // to be called on dstResourceInfo.
        ResourceInfo dstResourceInfo = getResourceInfo(null, srcFolderId);
        // resourceId is passed in the conflicting-resource slot, so it is treated as a destination
        // entry to clear first.
        return copyOrMoveResource(srcFolderId, dstFolderId, dstResourceInfo,
                                               resourceId, overwrite, copyIt);
    }

    public ResourceInfo copyOrMoveResource(ObjectId srcFolderId,
                                       ObjectId dstFolderId,
                                       ResourceInfo dstResourceInfo,
                                       ObjectId conflictingResourceId, //depending on overwrite flag
                                       boolean overwrite,
                                       boolean copyIt)
        throws ResioXcp
    {
        // Prefix for this method's log lines.
        String am = "PS::copyOrMoveResource: ";
        try {
            // Works on a clone so that the filename and id changes below do not reach the caller's
            // object. If cloning is unsupported, the original object is used and does get changed.
            dstResourceInfo = (ResourceInfo)dstResourceInfo.clone();
        } catch( CloneNotSupportedException ce ) {
            ce.printStackTrace();
        }
        // A move is a rename followed by removing the source's records.
        boolean deleteSourceAfterCopy = !copyIt;

        Project srcPr = null;              // Parent source project
        ObjectId srcPId = null;            // Source parent project folderId

        System.out.println(am + "dstFolderId = " + dstFolderId
                          + " resourceId = " + srcFolderId
                          + " copyIt == " + copyIt
                          + " overwrite = " + overwrite);

        System.out.println(am + "srcRID == " + srcFolderId
                          + " dstRID == " + dstResourceInfo.getResourceId());

        // srcFolderId is the source resource here; this call resolves its parent folder, whose
        // Project and path are used below.
        srcPId = ProjectManager.getParentId(am, srcPId, srcFolderId);
        srcPr = ProjectManager.getProject(srcPId);
        // The source info is looked up on the server rather than taken from the caller.
        ResourceInfo srcResourceInfo = getResourceInfo(srcFolderId);
        // A copy whose source info equals the requested destination info is only logged; the
        // operation continues.
        if (srcResourceInfo.equals(dstResourceInfo) && copyIt) {
            System.out.println(am + "\007" + "Completely unexpected that during a copy request the srcResInfo "
                              + srcResourceInfo + " that I looked up on the server is equal to dstResInfo "
                              + dstResourceInfo + " that was passed to me serialized by the client.");
        }

        // Both names are read before the extension step below, which changes only the destination
        // name.
        String srcFileName = srcResourceInfo.getFilename();
        String dstFileName = dstResourceInfo.getFilename();
        //
        // Give the destination filename the source file's extension.
        //
        int srcDotIdx = srcFileName.lastIndexOf('.');
        // The destination keeps its base name but takes the source's extension: source "a.cmap"
        // with destination "b.txt" gives "b.cmap", and destination "b" also gives "b.cmap". A
        // leading dot, as in ".hidden", does not count as an extension.
        if (srcDotIdx > 0) {
            int dstDotIdx = dstFileName.lastIndexOf('.');
            if (dstDotIdx > 0) {
                dstFileName = dstFileName.substring(0, dstDotIdx) +
                                srcFileName.substring(srcDotIdx);
                // Set the newly-clipped fix here.
                dstResourceInfo.setFilename(dstFileName);
            } else {
                dstFileName += srcFileName.substring(srcDotIdx);
                // Set the newly-clipped fix here.
                dstResourceInfo.setFilename(dstFileName);
            }
        }

        // Source and destination folder and file pathnames.
        String srcRpsf = ProjectManager.findPathname(srcPId);
        // Source and destination file paths are built from the parent folder paths and the final
        // filenames.
        String srcFsf = ProjectManager.makePathname(srcRpsf, srcFileName);
        String dstRpsf = ProjectManager.findPathname(dstFolderId);
        String dstFsf  = ProjectManager.makePathname(dstRpsf, dstFileName);
        // Rejects a destination filename such as "../x" that would resolve outside the destination
        // folder, with code 46, before anything on disk is changed.
        if (!isWithinFolder(dstRpsf, dstFsf)) {
            System.out.println(am + "Destination " + dstFsf + " does not lie within folder " + dstRpsf);
            throw new ResioXcp(46,
                                        dstFolderId.toString());
        }
        // The File object is reused for the directory test, the backup check and the rename.
        File dstFile = new File(dstFsf);
        File backupFile = null;
        ResourceInfo backupResourceInfo = null;

        // Clear out any conflictingResourceId, i.e. get rid of any
        // pre-existing destination resource.  If this fails, try to leave
        // everything as it was.
        if (conflictingResourceId != null) {

            // If overwrite is not true, return an exception.
            if (!overwrite) {
                // Without overwrite, a clash is refused: code 26 when the destination path is a
                // directory, code 37 otherwise.
                System.out.println(
                am + "Since conflictingResourceId != null " +
                "and they don't want to overwrite, return an exception.");
                if (dstFile.isDirectory())
                    throw new ResioXcp(26,
                                        conflictingResourceId.toString());
                else
                    throw new ResioXcp(37,
                                        conflictingResourceId.toString());
            }

            // Step 1
            // FIRST save the conflicting resource info, so that it can be
            // restored if deleting the existing resource fails.
            ResourceInfo conflictingResourceInfo = null;

            try
            {
                // If this lookup fails, only the stack trace is printed; the old record then
                // cannot be restored later.
                conflictingResourceInfo = getResourceInfo(null, conflictingResourceId);
            } catch (Exception e) { e.printStackTrace(); }

            // The backup is a temporary file with prefix "resio" in the default temp directory,
            // made only for regular files. If the backup copy fails, there is no backup, and a
            // later failure cannot bring the old contents back.
            if (dstFile.isFile()) {
                try {
                    backupFile = File.createTempFile("resio", null);
                    if (!copyFile(dstFsf, backupFile.getPath())) {
                        backupFile.delete();
                        backupFile = null;
                    }
                } catch (IOException ioe) {
                    backupFile = null;
                }
            }

            // Step 2 Actually delete the file, the ResourceInfo and the ResourceEntry.
            deleteResourceFromFolder(dstFolderId, conflictingResourceId);
            // This is set only after deleteResourceFromFolder has returned; if that call throws,
            // the exception leaves this method before any restore.
            backupResourceInfo = conflictingResourceInfo;

            // Step 2b
            if ((new File(dstFsf)).exists()) {
                // If the file is still on disk, its record is re-added, the backup is discarded,
                // and code 46 is thrown, leaving the destination as it was.
                System.out.println(am + "Failure point #1: Failed to delete the existing resource."
                                  + " Need to repair the original ResourceInfo and ResourceEntry.");
                if (conflictingResourceInfo != null) {
                    // Step 2c
                    try {
                        // Re-adds the record that the delete step had removed; a failure here is
                        // printed and the method still throws code 46.
                        ProjectManager.addResourceInfoToFolder(dstFolderId, conflictingResourceInfo);
                        System.out.println(am + "Repaired the original ResourceInfo and ResourceEntry.");
                    } catch (Exception e3) {
                        System.out.println(am + "Failure point #2: Failed to repair the"
                                          + " original ResourceInfo and ResourceEntry.");
                        e3.printStackTrace();
                    }
                }
                if (backupFile != null)
                    backupFile.delete();
                throw new ResioXcp(46,
                                            dstFolderId.toString());
            }

            // Step 3
            // If we were trying to copy a resource, the copy takes over the
            // resource ID of the deleted conflicting resource.
            if (copyIt) {
                // A copy takes over the id of the replaced destination resource. A move keeps the
                // moved resource's own id, because its info came from the source.
                dstResourceInfo.setNewResourceId( conflictingResourceId );

                // Sanity check: the source resource ID must not change.
                if (srcResourceInfo.getResourceId().equals(dstResourceInfo.getResourceId())) {
                    // This check only logs; it does not stop the copy.
                    System.out.println(am + "=====================ERROR======================");
                    System.out.println(am + "After calling setNewResourceId (" + conflictingResourceId
                                      + ") on dstResInfo, now the srcResInfo and dstResInfo have the same ResourceId!!!!");
                    System.out.println(am + "==================ERROR========================");
                }

            }

        }

        // Now that we know we should be safe, we can actually do the copy or move.

        File srcFile = new File(srcFsf);

        // A copy writes bytes with copyFile; a move uses renameTo, which can fail across file
        // systems or while the source is still open.
        if (copyIt) {
            if (!copyFile(srcFsf, dstFsf)) {
                System.out.println(am + "Failure point #3: Copy failed to copy " + srcFsf + " to " + dstFsf);
                // On a failed copy, the overwritten destination and its record are put back from
                // the backup when one exists, and code 46 is thrown.
                restoreOverwritten(backupFile, dstFsf, dstFolderId, backupResourceInfo);
                throw new ResioXcp(46,
                                            dstFolderId.toString());
            }
        } else {
            if (!srcFile.renameTo(dstFile)) {
                System.out.println(am + "Failure point #4: Rename failed to rename " + srcFsf + " to " + dstFsf);
                // A likely cause is that a ResourceToken still has an
                // InputStream open on the old file; report the tokens
                // referring to it.
                _resourceTokenManager.reportProblemTokensByPathname(srcFsf);
                // The source still being present with no destination points to an open stream on
                // the source or to a folder that cannot be written.
                if (srcFile.exists() && !dstFile.exists()) {
                    System.out.println(am + "Since " + srcFsf + " exists and " + dstFsf + " does not exist, it seems most likely that someone"
                                      + " has an InputStream opened on " + srcFsf + " and the ResourceToken just hasn't timed out yet,"
                                      + " but another possibility is that the folder for " + dstFsf + " is WRITE protected."
                                      + " This would work a lot better if we simply closed all opened"
                                      + " InputStreams on all outstanding ResourceTokens referring to " + srcFsf);
                }
                // Same rollback as for a failed copy before code 46 is thrown.
                restoreOverwritten(backupFile, dstFsf, dstFolderId, backupResourceInfo);
                throw new ResioXcp(46,
                                            dstFolderId.toString());
            } else {
                System.out.println(am + " rename succeeded in renaming " + srcFsf + " to " + dstFsf);
            }
        }

        // Verify that dstFile now exists.
        if ( !(new File(dstFsf)).exists() ) {
            // Checks the outcome on disk rather than trusting copyFile or renameTo, then rolls
            // back and throws code 46.
            System.out.println(am + "Failure point #5. We were sure that we had successfully"
                              + " created the destination file " + dstFsf + " but it doesn't exist!");
            restoreOverwritten(backupFile, dstFsf, dstFolderId, backupResourceInfo);
            throw new ResioXcp(46,
                                            dstFolderId.toString());
        }

        // Past this point the operation has succeeded, so the backup of the replaced file is no
        // longer needed.
        if (backupFile != null)
            backupFile.delete();

        // For a move, the source's thumbnail, record and entry are removed and the source Project
        // is saved; an ItemNotFoundXcp here is only printed. For a copy, the destination record
        // takes the source's size instead.
        if (deleteSourceAfterCopy) {
            try {
                // The thumbnail is removed while the source record still exists, because
                // setNullThumbnail finds its folder through the resource id.
                setNullThumbnail(srcFolderId, srcPId);
                srcPr.removeResourceInfo(srcFolderId);
                ProjectManager.saveProject(srcRpsf, srcPr, true);
                ProjectManager.deleteResourceEntry(srcFolderId);
            } catch (ItemNotFoundXcp rex) {
                rex.printStackTrace();
            }
        } else {
            // After a copy, give dstResourceInfo (which we're about to use
            // in a call to addResourceInfoToFolder) the source's size.
            dstResourceInfo.setResourceSize(srcResourceInfo.getResourceSize());
        }

        // Now we may safely add the ResourceInfo, since the destination file exists.
        try {
            // The record is added only after the file is confirmed on disk, so a new destination
            // record never points to a missing file. A failure here is printed, not thrown.
            ProjectManager.addResourceInfoToFolder(dstFolderId, dstResourceInfo);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(am + "Failure point #6: Didn't expect to find duplicate resourceId "
                              + srcFolderId + " in destination folder " + dstRpsf
                              + " especially since we already cleared out all destination conflicts."
                              + " But we won't throw an exception. Instead we'll add our ResourceEntry if we can.");
        }

        // Returns the clone, with the filename and, for copies over a conflict, the id changed
        // above.
        return dstResourceInfo;
    }

    // Puts back an overwritten resource from its backup copy.
    private void restoreOverwritten(File backupFile, String dstFsf, ObjectId dstFolderId, ResourceInfo ri)
    {
        // Without a backup there is nothing to restore. The record is re-added only if the file
        // was copied back and a record was saved, and the backup file is deleted in every case
        // past this check.
        if (backupFile == null)
            return;
        if (copyFile(backupFile.getPath(), dstFsf) && ri != null) {
            try {
                ProjectManager.addResourceInfoToFolder(dstFolderId, ri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        backupFile.delete();
    }

    // Returns true if pathname lies inside the folder folderPath.
    private static boolean isWithinFolder(String folderPath, String pathname)
    {
        // Both paths are made canonical, and the folder gets a trailing separator so that folder
        // "/a/b" does not accept "/a/bc/x". The folder path itself is not "within" the folder, and
        // "/data/f/../g/x" resolves to "/data/g/x" and is rejected.
        if (folderPath == null || pathname == null)
            return false;
        try {
            String base = new File(folderPath).getCanonicalPath();
            String target = new File(pathname).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
    * Not implemented: only logs the request and returns null.
    * Name:  createAndLockResource
    * Input: the resourceId of the folder to create the resource in
    *       the ResourceInfo of the resource to create
    *       duration of the lock to place on this resource
    */
    public LockToken createAndLockResource(
                ObjectId folderId,
                ResourceInfo resourceInfo,
                long lockDuration)
        throws ResioXcp
    {
        // resourceInfo must not be null, because its name is read while the log line is built.
        System.out.println( "createAndLockResource" + ":"
                        + " folderId = " + folderId
                        + " resourceInfo = " + resourceInfo.getResourceName()
                        + " lockDuration = '" + lockDuration + '\'' );

        return null;
    }

    /**
    * Name:	deleteResourceFromFolder
    */
    public void deleteResourceFromFolder(ObjectId resourceId)
        throws ResioXcp
    {
        // A null folder leaves ProjectManager.getParentId to locate the parent from the resource
        // id.
        deleteResourceFromFolder(null, resourceId);
    }

    /**
    * Name:	deleteResourceFromFolder
    */
    public void deleteResourceFromFolder(ObjectId folderId, ObjectId resourceId)
        throws ResioXcp
    {
        ResourceInfo ri = null;
        String am = "PS::deleteResourceFromFolder: ";

        System.out.println(am + "(folderId " + folderId + ", resourceId " + resourceId + ")");

        // The parent found here drives every step below; folderId has no other use in this method.
        ObjectId parentId = ProjectManager.getParentId(am, folderId, resourceId);

        // The root check comes after the parent lookup, so for the root, any exception that lookup
        // throws surfaces before code 28.
        if (resourceId.equals(ProjectManager.getRootFolderId()))
        {
            throw new ResioXcp(28,
                            resourceId.toString());
        }

        // If this resource is a folder, then just call deleteFolder(resourceId).
        try {
            Project p = ProjectManager.getProject(parentId);
            ri = null;
            try {
                // The record must be in the parent Project; otherwise the failure is logged and
                // reported as code 39.
                ri = p.getResourceInfoRef(resourceId);
            } catch (ItemNotFoundXcp infx) {
                System.out.println(am + "stack trace #1");
                infx.printStackTrace();
                throw new ResioXcp(39,
                                    resourceId.toString());
            }

            // Folders are handed to deleteFolder, which applies its own root and parent rules and
            // may quietly do nothing.
            if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
            {
                deleteFolder(resourceId);
                return;
            }

            // This is not a folder, so continue with the deletion of the file.
            String parentPathname = ProjectManager.findPathname(parentId);
            // Code 6 when the parent's path cannot be found.
            if (parentPathname == null)
                throw new ResioXcp(6, parentId.toString());

            String filename = ri.getFilename();

            // The file path is the parent folder path joined with the record's filename.
            String pathname = ProjectManager.makePathname(parentPathname, filename);

            System.out.println(am + "filename == " + filename);
            System.out.println(am + "pathname == " + pathname);
            System.out.println(am + "calling (new File(pathname)).delete() on pathname " + pathname);
            File f = new File(pathname);
            // A file that is already gone is tolerated, and its records are still removed below;
            // its thumbnail, though, is left in place.
            if (!f.exists()) {
                System.out.println(am + "We would have tried to delete " + pathname
                                  + " but it appears that it does not even exist."
                                  + " We will now try to delete its ResourceInfo and its ResourceEntry.");
            } else {
                // When the file cannot be deleted, the tokens referring to it are reported and
                // code 62 is thrown, so its record and entry are kept.
                if (!f.delete()) {
                    System.out.println(am + "Failed to delete pathname " + pathname);
                    _resourceTokenManager.reportProblemTokensByPathname(pathname);
                    throw new ResioXcp(62, pathname);
                } else {
                    System.out.println(am + "Successfully deleted pathname " + pathname);
                    // The thumbnail is removed only after the file itself was deleted.
                    setNullThumbnail(resourceId, parentId);
                }
            }

            // Regardless of whether the underlying resource file existed on disk or not,
            // delete the ResourceInfo and the ResourceEntry just to be sure.
            try {
                // Each removal has its own try, so a failure to drop the record does not stop the
                // entry removal, and neither failure reaches the caller.
                ProjectManager.deleteResourceInfoFromFolder(parentId, resourceId);
                System.out.println("Deleted the ResourceInfo for " + pathname);
            } catch (Exception ee) {
                System.out.println("Could not delete the ResourceInfo for " + pathname);
                ee.printStackTrace();
            }
            try
            {
                ProjectManager.deleteResourceEntry(resourceId);
                System.out.println("Deleted the ResourceEntry for " + pathname);
            } catch (Exception ee) {
                System.out.println("Could not delete the ResourceEntry for " + pathname);
                ee.printStackTrace();
            }
            System.out.println(am + "Succeeded in deleting everything having to do with " + pathname);

        } catch (ResioXcp infx)
        {
            // Every ResioXcp from the block, including the code 39 and 62 cases above, is logged
            // again here and rethrown unchanged.
            System.out.println(am + "stack trace #2");
            infx.printStackTrace();
            throw infx;
        }
    }

    /**
    * Name:    getRootResourceInfo
    * Input:   none
    *
    * Returns the ResourceInfo of the root folder.
    *
    */
    public ResourceInfo getRootResourceInfo()
        throws ResioXcp
    {
        // Delegates to ProjectManager.
        return ProjectManager.getRootResourceInfo();
    }


    /**
    * Name: getResourceInfo
    * Input:   the resourceId of the specified folder (ignored) and the resourceId
    * Output:  The ResourceInfo of the specified resource ID.  This
    *          does not lock the resource in any way.
    */
    public ResourceInfo getResourceInfo(ObjectId folderId, ObjectId resourceId)
        throws ResioXcp
    {
        // folderId is ignored; the lookup uses the resource id alone.
        return getResourceInfo(resourceId);
    }
    public ResourceInfo getResourceInfo(ObjectId resourceId)
        throws ResioXcp
    {
        // The server id and the owning project id are cached on the returned info only when
        // absent. The root's project id is itself; any other resource gets its parent's id.
        ResourceInfo ri = ProjectManager.getResourceInfo(resourceId);
        // (indexer) the server side readers of the info (DocumentBuilder) read where it is from it
        if (ri != null && ri.getCachedServerId() == null)
            ri.cacheServerId(getServerId());
        if (ri != null && ri.getCachedProjectId() == null)
            ri.cacheProjectId(resourceId.equals(ProjectManager.getRootFolderId())
                ? resourceId : ProjectManager.getParentId(resourceId));
        return ri;
    }

    /**
    * Name:  setResourceInfo
    * Input: the resourceId of the folder the resourceId is within; the resourceId;
    *        the resource info to set to this resource
    * Output: None
    * Notes: renames the underlying file when the filename changes.
    */
    public void setResourceInfo(
        ObjectId folderId,
        ObjectId resourceId,
        ResourceInfo newResourceInfo)
        throws ResioXcp
    {
        String am = "PS::setResourceInfo: ";
        Project p = null;                     // Project folder

        System.out.println(am + "folderId==" + folderId + ", resourceId==" + resourceId);

        // A mismatch only logs and dumps the stack; the resourceId parameter is then used for the
        // lookups below.
        if ( !newResourceInfo.getResourceId().equals(resourceId) ) {
            System.out.println(am + "\007" + "ERROR: Didn't expect the newResourceInfo.getResourceId() "
                              + newResourceInfo.getResourceId() + " to be different than the parameter resourceId "
                              + resourceId );
            Thread.dumpStack();
        }

        // So, first get the actual parent folder where this resource lives.
        ObjectId parentId = ProjectManager.getParentId(am, folderId, resourceId);
        // Code 6 when either the parent path or the parent Project is missing.
        if (ProjectManager.findPathname(parentId) == null) {
            throw new ResioXcp(6, parentId.toString());
        } else {
            p = ProjectManager.getProject(parentId);
            if (p == null) {
                throw new ResioXcp(6, parentId.toString());
            }
        }

        ResourceInfo dstResourceInfo = null;

        try {
            // A missing record throws ItemNotFoundXcp, which the catch below turns into code 39.
            dstResourceInfo = p.getResourceInfoRef(resourceId);

            // Folders are named on disk by their resource name, other resources by their stored
            // filename.
            boolean currentCmap = dstResourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project");
            boolean newCmap     =  newResourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project");

            System.out.println(am + "currentResourceInfo == " + dstResourceInfo);
            System.out.println(am + "newResourceInfo == " + newResourceInfo);
            System.out.println(am + "currentResourceInfo.getResourceName() == " + dstResourceInfo.getResourceName());
            System.out.println(am + "newResourceInfo.getResourceName() == " + newResourceInfo.getResourceName());
            System.out.println(am + "currentResourceInfo.getResourceDescription() == " + dstResourceInfo.getResourceDescription());
            System.out.println(am + "newResourceInfo.getResourceDescription() == " + newResourceInfo.getResourceDescription());

            String currentFilename = null;
            String newFilename = null;
            if (currentCmap)
                currentFilename = dstResourceInfo.getResourceName();
            else
                currentFilename = dstResourceInfo.getFilename();
            if (newCmap)
                newFilename = newResourceInfo.getResourceName();
            else {
                String filetype = MIMETypeFileInfoMapper.getFileExtension(newResourceInfo.getResourceMIMETypeRef());

                int newFilenameDotIdx = -1;
                if (dstResourceInfo.getResourceMIMETypeRef().equals(newResourceInfo.getResourceMIMETypeRef())
                    && currentFilename != null
                    && (newFilenameDotIdx = currentFilename.lastIndexOf('.')) > 0) {
                        filetype = currentFilename.substring(newFilenameDotIdx);
                }
                newFilename = newResourceInfo.getResourceName() + filetype;
             }

             // Set the proper Filename regardless of the actual filesystem renaming.
             newResourceInfo.setFilename(newFilename);

            System.out.println(am + "currentFilename == " + currentFilename +
                                  " newFilename == " + newFilename);
            // The comparison is case-sensitive, so a change of letter case alone still triggers a
            // rename.
            if ( !currentFilename.equals(newFilename) ) {
                ProjectManager.rename(p,
                                    parentId,
                                    resourceId,
                                    newResourceInfo,
                                    currentFilename,
                                    newFilename);
            } else {
                System.out.println(am + "No need to change the filename.");
            }

        }  catch (ItemNotFoundXcp rex) {
            // ItemNotFoundXcp from the record lookup or from rename becomes code 39.
            throw new ResioXcp(39, resourceId.toString());
        }

        try {
            // The new info is added to the parent after any rename, and every failure here is
            // reported as code 0.
            ProjectManager.addResourceInfoToFolder(parentId, newResourceInfo);
        } catch ( Exception e ) {
            throw new ResioXcp(0,
                                                resourceId.toString());
        }
    }

    /**
    * Frees the lockToken and any locks associated with it
    * Name:  unlockResource
    * Input: the lockToken of the resource to unlock
    * Output: the result of removing the lock
    */
    public Object unlockResource(LockToken token)
        throws ResioXcp
    {
        if (token == null)
            throw new NullPointerException("lockToken");

        // Returns whatever removeLock returns, without interpreting it.
        return _resourceLockManager.removeLock(token);
    }

    /**
    * Change ownership of the lock to a new client.
    * Name:  transferResourceLock
    * Input: the lockToken of the resource whose ownerId will be changed
    *        and the new owner, who will own the lock
    * Output: None
    */
    public void transferResourceLock(LockToken lockToken, ObjectId newClientId)
        throws ResioXcp
    {
        if (lockToken == null)
            throw new NullPointerException("lockToken");
        if (newClientId == null)
            throw new NullPointerException("newClientId");

        // Both arguments were checked for null above, before the lock manager is asked to change
        // the owner.
        _resourceLockManager.transferLock(lockToken, newClientId);
    }

    /**
    * Name:  getIndexedDirs
    * Input: None
    * Output:  Hashtable of all indexed directories
    */
    public java.util.Hashtable getIndexedDirs()
    {
        // Returns ProjectManager's table directly, not a copy made here.
        return ProjectManager.getIndexedDirs();
    }

    /**
    * Name:  getIndexedElements
    * Input: None
    * Output:   Hashtable of all indexed elements
    */
    public java.util.Hashtable getIndexedElements()
    {
        return ProjectManager.getIndexedElements();
    }

    /**
    * Name:      getFolderPathToResource()
    * Input:     the folderId and the resourceId
    */
    public java.util.Vector getFolderPathToResource(
        ObjectId folderId,
        ObjectId resourceId)
        throws ResioXcp
    {
        String am = "PS::getFolderPathToResource";

        // resourceId is not consulted, so the path depends on folderId alone.
        if (folderId == null) {
            System.out.println(am + ": " + "folderId can't be null yet. Throw NullPointerException.");
            throw new NullPointerException( am + ": " + "folderId");
        }

        // Get the pathname sequence.
        return ProjectManager.getPathSequence(folderId);
    }

    /**
    * Name:      getFolderIdPathToResource()
    * Input:     the folderId and the resourceId
    */
    public java.util.Vector getFolderIdPathToResource(
        ObjectId folderId,
        ObjectId resourceId)
        throws ResioXcp
    {
        String am = "PS::getFolderIdPathToResource";

        if (folderId == null) {
            System.out.println(am + ": " + "folderId can't be null yet. Throw NullPointerException.");
            throw new NullPointerException( am + ": " + "folderId");
        }

        // resourceId is unused here too; the id sequence comes from folderId.
        return ProjectManager.getIdPathSequence(folderId);
    }

    public java.util.Vector getResourceInfoPathToResource(
        ObjectId folderId,
        ObjectId resourceId
    ) throws ResioXcp
    {
        String am = "getResourceInfoPathToResource ";

        // folderId is ignored; the path is built from resourceId alone.
        return ProjectManager.getResourceInfoPathToResource(resourceId);
    }

    public java.util.Vector getKnowledgeModelPathToResource(
        ObjectId folderId,
        ObjectId resourceId
    ) throws ResioXcp
    {
        String am = "getKnowledgeModelPathToResource ";

        // Keeps the names of path entries whose type is x-nlk-project with minor type
        // x-nlk-knowledgemodel, in the path's order; an empty vector means none are on the path.
        java.util.Vector resourceInfoPath = getResourceInfoPathToResource(folderId, resourceId);

        java.util.Vector returnVector = new java.util.Vector();
        int size = resourceInfoPath.size();
        int idx = 0;
        while (idx < size) {
            ResourceInfo r = (ResourceInfo)resourceInfoPath.elementAt(idx);

            if (r.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")
                    && r.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel"))
                returnVector.addElement(r.getResourceName());
            idx++;
        }

        return returnVector;
    }

    /**
     * Name:    getResourceReader()
     *
    *  Obtains a ResourceReader object, which the client should use to fetch the bytes of the
    *  requested data.
    *
     * Attain a ResourceToken object for the file associated with the passed resourceId.
     * The ResourceToken can then be passed to the client inside a ResourceReader so that
     * the client can get the bytes of the requested data out of the attained ResourceToken
     * until the token is released or times out.
     * @param   folderId  The ObjectId of the folder from whose POV the resource URL
    *                   is to be seen.
     * @param   resourceId the ObjectId of the resource to read from
     * @return ResourceReader for the principal part of the specified resource
     */
    public ResourceReader getResourceReader(ObjectId folderId, ObjectId resourceId)
                        throws ResioXcp
    {
        // The empty part name is turned into "cmap" by the four-argument overload.
        return getResourceReader(folderId, resourceId, "");
    }

    /**
     * @param partName the name of the part to read; "" designates the "cmap" part.
    */
    public ResourceReader getResourceReader(ObjectId folderId, ObjectId resourceId, String partName)
                                throws ResioXcp
    {
        // Local URLs are not forced here, so the URL form depends on the URL prefix.
        return getResourceReader(folderId, resourceId, partName, false);
    }

    public ResourceReader getResourceReader(
        ObjectId folderId,
        ObjectId ourResourceId,
        String partName,
            boolean alwaysCreateLocalURL)
                        throws ResioXcp
    {
        String am = "PS::getResourceReader: ";

        if (_debug)
            System.out.println(am + " folderId = " + folderId + " resourceId = " + ourResourceId
                                + " partname = '" + partName + '\'');

        // Only the empty string is changed; a null part name is passed through as null.
        if (partName != null && partName.equals(""))
            partName = "cmap";

        // Get our one mandatory principal ResourceReader.
        ResourceReader ourRR = getResourcePartReader(folderId, ourResourceId, partName, alwaysCreateLocalURL, null);

        // Create the Hashtable to hold the secondary ResourceReaders.
        java.util.Hashtable rrxher = new java.util.Hashtable();

        // Hand the Hashtable of secondary ResourceReaders to the principal ResourceReader.
        ourRR.putSecondaryResourceReaders(rrxher);

        // Now put a reader for each other part found in the zip entries into the Hashtable.
        ObjectId rooPId = ourRR.getTokenId();
        // The principal reader has already been created with no zip entries, and its empty
        // secondary table has been attached to it. Its token id is null for folders, because
        // getResourcePartReader creates no token for them, so folders get no secondary readers.
        if (rooPId != null) {
            // Looks up the token created for the principal part, whose zip entry table drives the
            // two loops below.
            ResourceToken ourRt = _resourceTokenManager.getToken(rooPId);

            // The principal token's zip entries are keyed by part name and are handed to every
            // secondary reader, so the file's entries are not scanned again.
            java.util.Hashtable zeHtable = ourRt._zipEntries;
            Enumeration e = zeHtable.keys();
            while (e.hasMoreElements()) {

                String secondaryPartName = (String)e.nextElement();

                // The principal part is skipped using a case-insensitive match: with part "cmap"
                // and entries "cmap" and "image1.png", one secondary reader is made.
                if (!secondaryPartName.equalsIgnoreCase(partName)) {

                    ResourceReader secondaryRR = getResourcePartReader(
                                                    folderId,
                                                    ourResourceId,
                                                    secondaryPartName,
                                                    alwaysCreateLocalURL,
                                                    ourRt._zipEntries );

                    if (_debug)
                        System.out.println( am + "Putting secondary resource reader for part name '"
                                            + secondaryPartName + '\'' );
                    // The table is the same object already given to the principal reader, so the
                    // principal sees each addition.
                    rrxher.put(secondaryPartName, secondaryRR);
                }
            }
            // One map from part name to token id is shared by every token of this read, for
            // example {"cmap": t1, "image1.png": t2}, so any token can find its sibling parts.
            java.util.Hashtable partNames = new java.util.Hashtable();
            // With a null part name the principal is left out of the map and its token gets no
            // map.
            if (partName != null) {
                partNames.put(partName, rooPId);
                ResourceToken rt = _resourceTokenManager.getToken(rooPId);
                if (rt == null)
                    System.out.println(am + "No resourceToken was found for principalTokenId " + rooPId);
                else
                    rt.setPartNamesMap(partNames);
            }

            // Second pass over the same keys, now that every secondary token exists.
            e = zeHtable.keys();
            while (e.hasMoreElements()) {
                String secondaryPartName = (String)e.nextElement();
                ResourceReader secondaryRR = (ResourceReader)rrxher.get(secondaryPartName);
                // The principal part has no entry in the secondary table, so its key takes this
                // path and is skipped after a log line.
                if (secondaryRR == null) {
                    System.out.println(am + "secondaryRR == null for secondaryPartName " + secondaryPartName);
                    continue;
                }

                ObjectId secondaryTokenId = secondaryRR.getTokenId();
                partNames.put(secondaryPartName, secondaryTokenId);
                // Every secondary token gets the same map object as the principal, so later
                // entries show up in all of them.
                ResourceToken rt = _resourceTokenManager.getToken(secondaryTokenId);
                if (rt == null)
                    System.out.println(am + "No resourceToken was found for secondaryTokenId " + secondaryTokenId);
                else
                    rt.setPartNamesMap(partNames);
            }
        }

        // Only the principal reader is returned; the secondary readers are reached through it.
        return ourRR;
    }

    public ResourceReader getResourcePartReader(
        ObjectId folderId,
        ObjectId ourResourceId,
        String partName,
            boolean alwaysCreateLocalURL,
            Hashtable ourZipEntries
    ) throws ResioXcp
    {
        // Delegates with no desired format.
        return getResourcePartReader(folderId,
                                        ourResourceId,
                                        partName,
                                        alwaysCreateLocalURL,
                                        ourZipEntries,
                                        null);
    }

    public ResourceReader getResourcePartReader(
        ObjectId folderId,
        ObjectId ourResourceId,
        String partName,
            boolean alwaysCreateLocalURL,
            Hashtable ourZipEntries,
            String desiredFormat
        )
        throws ResioXcp
    {
        String am = "PS::getResourcePartReader: ";

        if (_debug)
            System.out.println(am + " FID = " + folderId + " RID = " + ourResourceId
                                        + " part = '" + partName + '\''
                                        + " alwaysCreateLocalURL = " + alwaysCreateLocalURL);

        ResourceInfo resourceInfo = null;
        ObjectId rtId = null;
        String resourcePathname  = null;      // Resource path within project folder
        ResourceReader nrr = null;
        String url = null;

        // A resource id that is a URL is read from that URL: its path stands in for a file path,
        // and ProjectManager supplies an external ResourceInfo for it.
        if (IOUtils.isURL(ourResourceId)) {
            url = ourResourceId.toString();
            try
            {
                URL u = new URL(url);
                resourcePathname = u.getPath();
            } catch (MalformedURLException mue) {
                throw new ResioXcp(mue);
            }
            resourceInfo = ProjectManager.createExternalResourceInfo(ourResourceId);
        } else {

            // Local resources take their info and on-disk path from ProjectManager.
            resourceInfo = getResourceInfo(null, ourResourceId);
            resourcePathname = ProjectManager.findPathname(ourResourceId);
        }

        // Tokens are created only for non-folder resources, so a folder's reader has a null token
        // id and no ?tokenId query.
        if( !resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project") )
            rtId = _resourceTokenManager.createToken(partName,
                                    resourcePathname,
                                    folderId,
                                    ourResourceId,
                                    resourceInfo,
                                    ourZipEntries,
                                    desiredFormat).getId();

        String newServletName = "SBReadResourceServlet";

        if (url == null) {  // Was null if ourResourceId was not an URL.
            // A file URL is used when it is forced or the prefix starts with "file". Otherwise the
            // URL comes from getURLString with the token id appended, as in "...?tokenId="
            // followed by the id.
            if (alwaysCreateLocalURL || _urlPrefix.startsWith("file"))
                url = URLFormatter.generateFileURL(resourcePathname);
            else {
                url = getURLString(resourceInfo);
                if (rtId != null)
                    url += "?tokenId=" + rtId.toString();
            }
        }

        // The reader carries the URL, the token id (null for folders), this server's id, the
        // folder, the info and the part name.
        nrr = new SBResourceReader(
                        url,
                        rtId,
                        _myServerId,
                        folderId,
                        resourceInfo,
                        partName);

        if (_debug)
            System.out.println(am + "returning ResourceReader containing URL " + url);
        return nrr;
    }

    /**
    * Not supported: throws IllegalArgumentException for a negative len,
    * otherwise does nothing.
    * Name:  writeResourceBytes
    */
    public void writeResourceBytes(ObjectId tokenId, byte[] buff, int offset, int len)
        throws ResioXcp
    {
        // A negative length throws; every other call returns without writing anything.
        if (len < 0)
            throw new IllegalArgumentException("writeResourceBytes is not a usable method!");
    }

/**
    * Releases the resources associated with the ResourceToken.
    * Name:  releaseResourceToken
    * Input: the id of the ResourceToken
    */
    public void releaseResourceToken(ObjectId rtId)
        throws ResioXcp
    {
        // Delegates to the shared token manager.
        _resourceTokenManager.releaseToken(rtId);
    }

    public java.io.InputStream getInputStream(ObjectId rtId)
        throws ResioXcp
    {
        String am = "PS::getInputStream (tokenId " + rtId + "): ";
        // An unknown or released token id gives code 42 tagged "READ".
        ResourceToken rt = _resourceTokenManager.getToken(rtId);
        if (rt == null) {
            System.out.println(am + "Couldn't find resource token for token ID " + rtId);
            throw new ResioXcp(42, "READ");
        } else {
            // Returns the token's own stream; reading it moves the position that readResourceBytes
            // also uses.
            java.io.InputStream is = rt.getInputStream();
            return is;
        }
    }

    /**
    * Gets a buffer of bytes of the resource of a ResourceToken.
    * Name:  readResourceBytes
    * Input: the id of the ResourceToken, the number of bytes to read
    */
    public byte[] readResourceBytes(ObjectId rtId, int len)
        throws ResioXcp
    {

        String am = "PS::readResourceBytes (tokenId " + rtId + ", " + len + "): ";

        // len must be positive; zero or negative throws an IllegalArgumentException before the
        // token is looked up.
        if (len <= 0) {
            System.out.println(am + "invalid argument len == " + len);
            throw new IllegalArgumentException("len == " + len);
        }

        ResourceToken rt = _resourceTokenManager.getToken(rtId);
        if (rt == null) {
            System.out.println(am + "Couldn't find resource token for token ID " + rtId);
            throw new ResioXcp(42, "READ");
        }

        // A token without a stream returns null, which callers like the looping overload read as
        // "no more data".
        java.io.InputStream is = rt.getInputStream();
        if (is == null) {
            System.out.println(am + "The InputStream is null on ResourceToken " + rtId + "; returning null.");
            return null;
        }
        else {
            // Fills up to len bytes, looping because read can return fewer, and stops early at the
            // end of the stream. Since the stream stays open, the next call continues where this
            // one stopped.
            byte[] barr = new byte[len];
            int counter = 0;
            int offset = 0;
            int i = 0;

            try {
                while (offset < len) {
                    i = is.read(barr, offset, (len - offset));
                    if (i != -1) {
                        offset += i;
                        counter++;
                    } else {
                        break;
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                System.out.println(am + "Failed to read entire file: " + rt.getPathname());
                System.out.println(am + "Failed to read " + len + " bytes from token " + rt.toString());
                // A read error is logged and reported as code 38 with the IOException attached.
                throw new ResioXcp(38, ioe);
            }
            int numRead = offset;
            // Zero bytes means the stream is exhausted, and null is the end-of-data signal.
            if (numRead <= 0) {
                if (_debug)
                    System.out.println(am + "Only read " + numRead + " bytes; so returning null.");
                return null;
            }
            else if (numRead < len) {
                if (_debug)
                    System.out.println(am + "Just read " + numRead + " bytes, "
                                        + "which is less than "
                                        + len + " so we first copy the bytes to a new array and then return it.");
                // A short read returns an exact-size copy: asking for 131072 with 5000 bytes left
                // returns 5000 bytes, and the next call returns null.
                byte[] farr = new byte[numRead];
                System.arraycopy(barr, 0, farr, 0, numRead);
                return farr;
            } else {
                if (_debug)
                    System.out.println(am + "Just read exactly " + numRead + " bytes, "
                                        + "which should be equal to "
                                        + len
                                        + "; returning the array.");
                return barr;
            }
        }
    }

    /**
    * Gets the entire remaining resource of a ResourceToken as a buffer of bytes.
    * Name:  readResourceBytes
    * Input: the id of the ResourceToken
    */
    public byte[] readResourceBytes(ObjectId rtId)
        throws ResioXcp
    {
        String am = "PS::readResourceBytes (tokenId " + rtId + "): ";
        byte[] resourceBuffer = null;
        ByteArrayOutputStream bytesReadFromDisk = new ByteArrayOutputStream();
        // Reads in 131072-byte (128 KiB) chunks until a call returns null, collecting the whole
        // remainder in memory.
        while ((resourceBuffer = readResourceBytes(rtId, 131072))
                != null)
        {
            if (_debug)
                System.out.println("PS::readResourceBytes: writing "
                                  + resourceBuffer.length + " bytes to byte array.");
            bytesReadFromDisk.write(resourceBuffer, 0, resourceBuffer.length);
        }
        resourceBuffer = null;

        if (_debug)
            System.out.println("PS::readResourceBytes: returning byte array to client.");

        // An exhausted or empty stream gives an empty array, never null.
        return bytesReadFromDisk.toByteArray();
    }


    public byte[] readResourceBytes(ObjectId rtId, int startIdx, int len)
        throws ResioXcp
    {
        String am = "PS::readResourceBytes: ";
        if (_debug)
            System.out.println(am + "range = " + startIdx + '-' + len);
        // A negative start or a non-positive length throws before any token lookup.
        if (len <= 0 || startIdx < 0) {
            System.out.println(am + "invalid byte range: start=" + startIdx + " numBytes=" + len);
            throw new IllegalArgumentException("startIdx=" + startIdx + " numBytes=" + len);
        }

        ResourceToken rt = _resourceTokenManager.getToken(rtId);
        if (rt == null) {
            System.out.println(am + "Couldn't find resource token for token ID " + rtId);
            throw new ResioXcp(42, "READ");
        }

        // Null when the token has no stream, matching the single-range overload.
        java.io.InputStream is = rt.getInputStream();
        if (is == null) {
            System.out.println(am + "The InputStream is null on ResourceToken " + rtId + "; returning null.");
            return null;
        }
        else {
            // Reads start after skipping startIdx bytes from the stream's current position; for
            // example, startIdx 100 and len 50 on an unread stream return bytes 100 to 149.
            byte[] barr = new byte[len];
            int counter = 0;
            int totalBytesRead = 0;
            int offset = 0;
            int i = 0;
            try {
                long toSkip = startIdx;
                // skip may move fewer bytes than asked, so it is repeated. A result of 0 or less
                // stops skipping, and the reads below then usually hit the end and return null.
                while (toSkip > 0) {
                    long skipped = is.skip(toSkip);
                    if (skipped <= 0)
                        break;
                    toSkip -= skipped;
                }
                // offset and totalBytesRead always grow together; both track the bytes placed in
                // barr.
                while (totalBytesRead < len) {
                    i = is.read(barr, offset, (len - totalBytesRead));
                    if (i != -1) {
                        offset += i;
                        totalBytesRead += i;
                        counter++;
                    } else {
                        break;
                    }
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                System.out.println(am + "Failed to read entire file: " + rt.getPathname());
                System.out.println(am + "Failed to read " + len + " bytes from token " + rt.toString());
                // Read failures become code 38, as in the other range reader.
                throw new ResioXcp(38, ioe);
            }
            int numRead = totalBytesRead;
            if (numRead <= 0) {
                if (_debug)
                    System.out.println(am + "Only read " + numRead + " bytes; so returning null.");
                return null;
            }
            else if (numRead < len) {
                if (_debug)
                    System.out.println(am + "Just read " + numRead + " bytes, "
                                        + "which is less than "
                                        + len + " so we first copy the bytes to a new array and then return it.");
                // A short range returns an exact-size copy, the same as the sequential reader.
                byte[] farr = new byte[numRead];
                System.arraycopy(barr, 0, farr, 0, numRead);
                return farr;
            } else {
                if (_debug)
                    System.out.println(am + "Just read exactly " + numRead + " bytes, "
                                        + "which should be equal to "
                                        + len
                                        + "; returning the array.");
                return barr;
            }
        }
    }

    public long getResourceLength(ObjectId rtId)
        throws ResioXcp
    {
        // A null id fails before the lookup, and an unknown id gives code 42.
        if (rtId == null)
            throw new NullPointerException("tokenId");
        ResourceToken rt = _resourceTokenManager.getToken(rtId);
        if (rt == null)
            throw new ResioXcp(42, "getResourceLength");
        else
            return rt.getResourceLength();
    }


    public ResourceToken getResourceToken(ObjectId rtId)
        throws ResioXcp
    {
        if (rtId == null)
            throw new NullPointerException("tokenId");
        // An unknown id gives code 42, tagged with the text "getResourceInfo".
        ResourceToken rt = _resourceTokenManager.getToken(rtId);
        if (rt == null)
            throw new ResioXcp(42, "getResourceInfo");
        else
            return rt;
    }

    public ObjectId cloneToken(ResourceToken rt)
    throws ResioXcp
    {
        // The new token repeats the original's part name, path, ids, info and desired format, and
        // receives the same _zipEntries table object.
        return _resourceTokenManager.createToken(
                                                rt.getOriginalPartName(),
                                                rt.getPathname(),
                                                rt.getFolderId(),
                                                rt.getResourceId(),
                                                rt.getResourceInfo(),
                                                rt._zipEntries,
                                                rt._desiredFormat).getId();
    }

    /**
    * Name:  getZipEntries
    * Input: the pathname of the .cmap or .zip resource.
    * Falls back to reading it as a ZipInputStream if it can't be opened as a ZipFile.
    */
    public java.util.Hashtable getZipEntries( String intrinsicPathname )
        throws java.io.IOException
    {
        String am = "PS::getZipEntries: ";
        if (_debug)
            System.out.println(am);

        // Maps each entry name to its ZipEntry, with the entry's comment field used to carry its
        // MIME type.
        java.util.Hashtable imitationHashtable = new java.util.Hashtable();
        ZipFile zipFile = null;
        ZipEntry nextZipEntry = null;
        try {
            // The central directory is read first; when the file cannot be opened as a ZipFile,
            // the IOException handler re-reads it sequentially.
            zipFile = new ZipFile(intrinsicPathname);
            Enumeration e = zipFile.entries();
            while (e.hasMoreElements()) {
                nextZipEntry = (ZipEntry)e.nextElement();
                // Unnamed entries are skipped in both passes.
                if (nextZipEntry.getName() == null)
                    continue;
                // An entry without a comment gets a MIME type from its name, or
                // "x-unknown/x-unknown" when the name maps to nothing.
                if (nextZipEntry.getComment() == null) {
                    String mimeType = MIMETypeFileInfoMapper.mapPartNameToMIMEType(nextZipEntry.getName());
                    if (mimeType == null)
                        mimeType = "x-unknown/x-unknown";
                    nextZipEntry.setComment(mimeType);
                }
                // Entries with duplicate names keep the last one enumerated.
                imitationHashtable.put(nextZipEntry.getName(), nextZipEntry);
            }
            try {
                zipFile.close();
            } catch (Exception e3) {}
        } catch (java.io.IOException ioex1) {
            // zipFile is null when the constructor threw, and the resulting NullPointerException
            // is swallowed.
            try {
                zipFile.close();
            } catch (Exception e3) {}
            nextZipEntry = null;
            // The fallback reads local entry headers in order. An IOException from this stream is
            // not caught here and reaches the caller.
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(intrinsicPathname));
            ZipEntry prevZipEntry = null;

            // The log line is written only for .cmap files.
            if (intrinsicPathname.endsWith(".cmap"))
                System.out.println(am + "Failed to open " + intrinsicPathname + " as a ZipFile, but succeeded"
                                  + " in opening it as a ZipInputStream.");

            while ((nextZipEntry = zipInputStream.getNextEntry()) != null) {

                if (nextZipEntry.getName() == null)
                    continue;

                if (nextZipEntry.getComment() == null) {
                    String mimeType = MIMETypeFileInfoMapper.mapPartNameToMIMEType(nextZipEntry.getName());
                    if (mimeType == null)
                        mimeType = "x-unknown/x-unknown";
                    nextZipEntry.setComment(mimeType);
                }

                // Each entry is stored one step late, and the last one after the loop, so in the
                // end every named entry is in the table.
                if (prevZipEntry != null) {
                    imitationHashtable.put(prevZipEntry.getName(), prevZipEntry);
                }
                prevZipEntry = nextZipEntry;
            }

            if (prevZipEntry != null) {
                imitationHashtable.put(prevZipEntry.getName(), prevZipEntry);
            }

            try {
                zipInputStream.close();
            } catch (java.io.IOException ioex2) {
                ioex2.printStackTrace();
            }
        } finally {
            // The finally block closes zipFile again on both paths; any exception from that is
            // ignored.
            try {
                zipFile.close();
            } catch (Exception e3) {}
        }

        return imitationHashtable;
    }

    /**
    * Name:  getPartNamesAndMIMETypes
    * Input: the pathname of the .zip or .cmap resource.
    * Returns an empty Hashtable if the pathname is null.
    */
    public java.util.Hashtable getPartNamesAndMIMETypes( String intrinsicPathname )
        throws java.io.IOException
    {
        String am = "PS::getPartNamesAndMIMETypes: ";
        if (_debug)
            System.out.println(am);

        java.util.Hashtable partNames = new java.util.Hashtable();

        // Do some sanity checks.
        if (intrinsicPathname == null)
        {
            // A null path gives an empty table rather than an exception.
            return partNames;
        }

        // The names come from getZipEntries, so its fallback to sequential reading also applies
        // here.
        Hashtable zipEntries = getZipEntries(intrinsicPathname);
        Enumeration zipEntriesElems = zipEntries.elements();
        while (zipEntriesElems.hasMoreElements()) {
            ZipEntry nextZipEntry = (ZipEntry)zipEntriesElems.nextElement();
            String partName = nextZipEntry.getName();
            // The comment field holds the MIME type written by getZipEntries; a missing one is
            // replaced by "x-unknown/x-unknown".
            String mimeType = nextZipEntry.getComment();
            if (partName != null) {
                if (mimeType == null)
                    mimeType = "x-unknown/x-unknown";
                partNames.put(partName, mimeType);
            }
        }
        return partNames;
    }

    /**
    * Name:  getResourceParts
    * Input: the resourceId of the .zip or .cmap resource.
    * Returns an empty Hashtable if the parts can't be read.
    */
    public java.util.Hashtable getResourceParts( ObjectId our_rid )
    {
        // Starts empty, so any failure below leaves an empty table as the result.
        java.util.Hashtable partNames = new java.util.Hashtable();
        String am = "PS::getResourceParts: ";
        if (_debug)
            System.out.println( am );
        try
        {
            String intrinsicPathname = ProjectManager.findResourcePathname(our_rid);

            // Every failure, including a resource that is not a zip file or a path that cannot be
            // found, is swallowed and yields the empty table.
            partNames = getPartNamesAndMIMETypes( intrinsicPathname );
        } catch( IOException ex ) {
        } catch( Throwable exx ) {}    // Not a ZipFile.

        return partNames;
    }

    /**
    * Finds the URL of a resourceInfo object
    * Name: getURLString
    * Input: the the resourceInfo object
    * Output: A string of the URL to use as a reference to the resource specified
    *           in resourceInfo object, or null on failure
    */
    public String getURLString(ResourceInfo ri)
    {
        String am = "PS::getURLString: ";

        // A null info throws here and is not converted to a null result.
        if (ri == null) {
            throw new NullPointerException("ri");
        }

        try
        {
            String returnString = null;

            // A local server builds a file URL from the resource id alone; a remote server builds
            // an http URL from the host name, web server port, resource id and filename.
            if (!isRemote()) {
                returnString = URLFormatter.generateFileURLFromResourceId( ri.getResourceId() );
            } else {
                String rns = ri.getResourceId().toString();

                returnString = URLFormatter.generateHttpURL(
                                    getServerHostName(),
                                    getWebServerPortNumber(),
                                    rns,
                                    ri.getFilename());
            }
            return returnString;

        }
        catch (Throwable t)
        {
            // Any Throwable gives null; only failures other than ResioXcp have their stack trace
            // printed.
            if (! (t instanceof ResioXcp))
                t.printStackTrace();
            return null;
        }
    }

    /**
    * Name:    isRemote()
    * Input:   null
    * Output:  true if this PrivServer runs inside a RemoteServer
    */
    public boolean isRemote()
    {
        // Only the type of the containing server decides; the settings play no part.
        if (_server instanceof RemoteServer)
            return true;
        else
            return false;
    }

    public String getSMTPServer()
    {
        // Null when mail.smtp.host is not set.
        String ret = (String)_appSettings.get("mail.smtp.host");
        return ret;
    }

    public int getSMTPPort()
    {
        int reti = -1;
        String ret = (String)_appSettings.get("mail.smtp.port");
        // -1 stands for both a missing port and a non-numeric one.
        if (ret == null)
        {
            reti = -1;
        } else {
            try {
                reti = (new Integer(ret)).intValue();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                reti = -1;
            }
        }
        return reti;
    }

    public static String getWorkingDirectory()
    {
        // Static, so it reads whichever settings the most recent init stored; before any
        // PrivServer is built, this throws a NullPointerException.
        return _appSettings.getWorkingDirectory();
    }

    public String getHostname() {
        return (String)_appSettings.get("server.hostname");
    }
    /**
     * This returns the name of this server's organization.
     *
     */
    public String getOrganization() {
        return (String)_appSettings.get("server.org");
    }

    /**
    * Gets the value for the a parameter such as server.name
    */
    public String getSetting(String s) {
        // Returns any setting by key as a string, or null when the key is absent.
        String ret = (String)_appSettings.get(s);
        return ret;
    }

    /**
    * Adds the specified CMapServerListener to the PrivServer.
    */
    public void addListener(CMapServerListener sl) {
        // Each listener is its own key, so registering it twice keeps one entry. Notification
        // order follows Hashtable enumeration, not registration order.
        _cmapServerListeners.put(sl,sl);
    }

    /**
    * Removes the specified CMapServerListener from the PrivServer.
    */
    public void removeListener(CMapServerListener sl) {
        _cmapServerListeners.remove(sl);
    }

    private void printExtraInfo(String message, Hashtable extraInfo)
    {
        // Lines after this header still use the "PS::notifyService" prefix.
        String am = "PS::printExtraInfo:" + message;
        try
            {
                Enumeration e = extraInfo.keys();
                if (!e.hasMoreElements())
                {
                    System.out.println(am + "NO KEYS!");
                } else {
                    System.out.println(am + "Here are the keys.");
                    int i = 0;
                    while (e.hasMoreElements())
                    {
                        i++;
                        Object key = e.nextElement();
                        Object value = extraInfo.get(key);
                        // A key named "password" in any letter case has its value hidden; every
                        // other value is printed through toString.
                        if (key.toString().equalsIgnoreCase("password"))
                            System.out.println("PS::notifyService: Key "
                                        + i + ":" + key.toString() + ":" + "(not specified)");
                        else
                            System.out.println("PS::notifyService: Key "
                                        + i + ":" + key.toString() + ":" + value.toString());
                    }
                }
            }
            catch (Error error)
            {
                // Only Errors are caught, so a RuntimeException, such as one from a null value,
                // reaches the caller.
                error.printStackTrace();
            }
    }

    public void notifyServiceProjectAclModified(ObjectId folderId)
    {
        try
        {
            // This loop shape is shared by every notifyService* method: each listener is called in
            // turn, and an Error stops the remaining listeners and is only printed.
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // Listeners receive this server's id along with the folder id.
                serverListener.projectAclModified(_myServerId, folderId);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceResourceRead(ObjectId userId, ObjectId resourceId, Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // Only Errors are caught; a RuntimeException thrown by a listener reaches the
                // caller and skips the later listeners.
                serverListener.resourceRead(_myServerId, userId, resourceId, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceResourceReaderRequested(ObjectId userId, ObjectId resourceId, Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // Reports that a reader was requested, with the same arguments as the read event.
                serverListener.resourceReaderRequested(_myServerId, userId, resourceId, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceResourceTokenReleased(ObjectId userId, ObjectId resourceId, Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // Called with the releasing user and resource so that listeners can pair it with
                // the earlier reader request.
                serverListener.resourceTokenReleased(_myServerId, userId, resourceId, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceResourceAdded(ObjectId folderId, ObjectId resourceId, Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // Folder, resource and extra info are forwarded together with this server's id.
                serverListener.resourceAdded(_myServerId, folderId, resourceId, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceResourceMoved(
        ObjectId pFolderId,
        ObjectId pResourceId,
        ObjectId nFolderId,
        Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // The old folder, the resource and the new folder are all forwarded, so listeners
                // can move their own records.
                serverListener.resourceMoved(_myServerId, pFolderId, pResourceId, nFolderId, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceResourceDeleted(ObjectId folderId, ObjectId resourceId, Hashtable extraInfo)
    {
        try
        {
            // Delegates with expungeHistory set to false.
            notifyServiceResourceDeleted(folderId,resourceId,false,extraInfo);
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceResourceDeleted(
        ObjectId folderId,
        ObjectId resourceId,
        boolean expungeHistory,
        Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // expungeHistory is passed through to each listener unchanged.
                serverListener.resourceDeleted(_myServerId, folderId, resourceId, expungeHistory, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceResourceModified(ObjectId userId, ObjectId resourceId, Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // Same pattern, for changes to a resource's content.
                serverListener.resourceModified(_myServerId, userId, resourceId, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceResourceReplaced(ObjectId userId, ObjectId resourceId, Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // Same pattern, for a resource replaced as a whole.
                serverListener.resourceReplaced(_myServerId, userId, resourceId, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceResourceInfoChanged(ObjectId folderId, ObjectId resourceId, Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // setThumbnail and setEmptyCmapThumbnail use this event, putting the ResourceInfo
                // under "resource.info.key".
                serverListener.resourceInfoChanged(_myServerId, folderId, resourceId, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceReindexingComplete(ResourceTable fileManifestTable)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // The manifest table is the only argument; no server id is forwarded.
                serverListener.reindexingComplete(fileManifestTable);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceCollaborationChanged(boolean added, ObjectId clientId, Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // The flag tells listeners whether the client joined (true) or left (false).
                serverListener.clientCollaborationChanged(added, clientId, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    public void notifyServiceCollaborationChatSent(ObjectId clientId, Hashtable extraInfo)
    {
        try
        {
            Enumeration e = _cmapServerListeners.elements();
            while (e.hasMoreElements())
            {
                CMapServerListener serverListener = (CMapServerListener)e.nextElement();
                // The chat payload travels in extraInfo.
                serverListener.clientCollaborationChatSent(clientId, extraInfo);
            }
        }
        catch (Error error)
        {
            error.printStackTrace();
        }
    }

    /**
     * Counts readers acquired over this object's lifetime, across calls, for the progress line
     * printed every 100 readers.
     */
    private int _numRRsAcquired = 0;

    public void readAllResources()
    {
        String am = "PS::readAllResources(): ";
        try
        {
            // Any Throwable, even one before the first folder is read, ends the whole JVM with
            // exit status 0.
            readAllResources( ProjectManager.getRootFolderId() );
        }
        catch( Throwable t )
        {
            t.printStackTrace();
            System.out.println(am + "Could not even start with the root folder Id "
                                + ProjectManager.getRootFolderId());
            System.exit(0);
        }
    }

    public void readAllResources(ObjectId folderId)
        throws ResioXcp
    {
        String am = "PS::readAllResources(" + folderId + "): ";

        // Walks the tree depth-first through getFolderTOC; a failure in one subfolder or resource
        // is logged and skipped.
        java.util.Vector v = getFolderTOC(folderId);
        Enumeration e = v.elements();
        while (e.hasMoreElements())
        {
            ResourceInfo ri = (ResourceInfo)e.nextElement();
            if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
            {
                try
                {
                    readAllResources( ri.getResourceId() );
                }
                catch( Throwable t )
                {
                    t.printStackTrace();
                    System.out.println(am + "Could not recurse on folder " + ri.getResourceName()
                                        + " with folderId " + ri.getResourceId() );
                }
            }
            else
            {
                try
                {
                    // The empty part name is passed directly, without the "cmap" mapping that
                    // getResourceReader applies, and a local URL is forced.
                    ResourceReader rr = getResourcePartReader(null, ri.getResourceId(), "", true, null);
                    if (++_numRRsAcquired % 100 == 0)
                        System.out.println("Have acquired " + _numRRsAcquired + " RRs.");
                    // Only resources whose major type is x-cmap are read in full; every other
                    // reader is just opened and closed.
                    if (ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
                    {
                        try
                        {
                            rr.readResource();
                        }
                        catch( Throwable t )
                        {
                            t.printStackTrace();
                            System.out.println(am + "Could not call readResource on ResourceReader for " + ri.getResourceName()
                                                + " with resourceId " + ri.getResourceId() );
                        }
                    }
                    // Closed whether or not readResource succeeded, because the read has its own
                    // catch.
                    rr.closeResource();
                }
                catch( Throwable t )
                {
                    t.printStackTrace();
                    System.out.println(am + "Could not get a ResourceReader for resource " + ri.getResourceName()
                                        + " with resourceId " + ri.getResourceId() );
                }
            }
        }
    }

    /**
     * Returns the most recently constructed instance, or null before any.
     */
    public static PrivServer getPrivServer() { return _thisClass; }
    public java.util.Vector getMessages( ObjectId connectionId )
    {
        // Delegates to this instance's message manager, keyed by connection id.
        return _messageManager.getMessages( connectionId );
    }
    public void addMessage( ObjectId connectionId, Object message )
    {
        _messageManager.addMessage( connectionId, message );
    }

    public ResourceLockManager getResourceLockManager()
    {
        // The same manager instance serves unlockResource and transferResourceLock.
        return _resourceLockManager;
    }

    public String getServerName()
    {
        return (String)_appSettings.get("server.name");
    }
    public String getServerHostname()
    {
        return (String)_appSettings.get("server.hostname");
    }
    public int getServerPort()
    {
        // 0 when server.port is unset; a non-numeric value throws a NumberFormatException.
        String s = (String)_appSettings.get("server.port");
        if( s == null )
            return 0;
        else
            return (new Integer(s)).intValue();
    }
    public String getServerIPAddr()
    {
        return (String)_appSettings.get("server.ip.address");
    }

    public String getServerIdStr()
    {
        return (String)_appSettings.get("server.id");
    }

    public String getServerOrg()
    {
        return (String)_appSettings.get("server.org");
    }

    /**
     * Returns a boolean telling whether or not new thumbnails
     * should be generated when a CMap is saved.
     */
    public boolean generateThumbnails() { return _generateThumbnails; }
    /**
     * Returns a boolean telling whether or not ALL thumbnails
     * should be erased from disk no matter what.
     */
    public boolean eraseThumbnails() { return _eraseThumbnails; }
    /**
     * Returns a boolean telling whether or not java-serialized
     * Cmap parts are also saved as XML.
     */
    public boolean saveAsXML() { return _saveAsXML; }
    /**
     * Returns a boolean telling whether or not to do a back-
     * and-forth verification test on new saved Cmap parts.
     */
    public boolean verifyXML() { return _verifyXML; }

    /**
     *
     * @return true if there is a thumbnail corresonding to this resourceId; false if not.
     */
    public boolean hasThumbnail(ObjectId resource_id)
    {
        String am = "PS::hasThumbnail: ";

        try {
            // The thumbnail path is the parent folder path, then ".cmapthumbs", then the resource
            // id plus ".gif".
            ObjectId parent_id = ProjectManager.getParentId(resource_id);
            if (parent_id == null)
                return false;
            String parentPath = ProjectManager.findPathname(parent_id);
            if (parentPath == null) {
                return false;
            }
            if (new File(parentPath + File.separator + THUMBNAILS_DIR_NAME + File.separator + resource_id.toString() + ".gif").exists())
                return true;
            else
                return false;
        }
        catch (Exception t) {
            // Code 39 (resource not found) is treated as "no thumbnail" without a stack trace; any
            // other exception is printed and also gives false.
            if (t instanceof nlk.exception.resio.ResioXcp
                    && ((nlk.exception.resio.ResioXcp)t).getCode() == 39)
                return false;
            t.printStackTrace();
            return false;
        }
    }

    /**
     * A thumbnail is generated for the newly saved resource in a temp file.  Any existing
     * thumbnail [resourceId].gif is deleted and the temp file is renamed to it.
     */
    public void setThumbnail(ResourceInfo ri, String temp_thumbnail_path)
    {
        String am = "PS::setThumbnail: ";

        if (ri == null) {
            throw new NullPointerException("ri");
        }
        if (temp_thumbnail_path == null) {
            throw new NullPointerException("thumbnailPath");
        }

        // The parent folder is found from the resource id, so a resource with no known parent
        // returns early and its temp file stays where it is.
        ObjectId rr_id = ri.getResourceId();

        ObjectId parent_id = null;
        try
            { parent_id = ProjectManager.getParentId(rr_id); }
        catch( Exception e )
        {
            System.out.println(am + "Could not find parentId of resourceId " + rr_id);
            return;
        }

        // When generation is off, nothing happens and the temp file is left where it is.
        if (generateThumbnails()) {
            File tempThumbF = new File(temp_thumbnail_path);
            // A missing or zero-length temp file is refused, leaving any existing thumbnail
            // untouched.
            if (tempThumbF.exists() == false || tempThumbF.length() <= 0) {
                System.out.println(am + "Thumbnail path " + temp_thumbnail_path + " doesn't exist.");
                System.out.println(am + "Here is where we are in the stack.");
                Thread.dumpStack();
                return;
            }
            // The thumbnails folder is created on demand under the parent folder's path.
            String parentPath = ProjectManager.getPathname(parent_id);
            if (parentPath == null) {
                System.out.println(am + "(1) Could not create thumbnail for resourceId "
                                      + rr_id + " because we couldn't find its parent path.");
                return;
            }

            String fsp = nlk.resio.ProjectManager.makePathname(parentPath, THUMBNAILS_DIR_NAME);
            String fsf = nlk.resio.ProjectManager.makePathname(fsp, rr_id.toString() + ".gif");

            File cmapFolder = new File(fsp);
            // If mkdirs fails but the folder exists anyway, for example because another thread
            // just created it, the method continues.
            if ( !cmapFolder.exists() ) {
                if ( !cmapFolder.mkdirs() ) {
                    // If the folder really doesn't exist, and we couldn't create it, then give up.
                    if ( !cmapFolder.exists() ) {
                        System.out.println(am + "Could not create thumbnail for " + fsf
                                                + " because we couldn't create thumbnails directory " + fsp);
                        return;
                    }
                }
            }

            File fsfFile = new File(fsf);
            // The old thumbnail is deleted first, since renameTo can fail when the target exists
            // on some platforms. If it cannot be deleted, the method stops, and the temp file
            // stays.
            if (fsfFile.exists()) {
                // Try to delete the existing thumbnail -- if we can't delete it,
                // don't even try to proceed.
                if (!fsfFile.delete()) {
                    System.out.println(am + "Couldn't delete final destination " + fsf + " so we can't update the thumbnail.");
                    return;
                }
            }

            // Try to rename the temp file to fsf.
            if (tempThumbF.renameTo(fsfFile)) {
                // Listeners are told of the change only after the rename succeeded.
                System.out.println(am + "renamed tmpfile " + temp_thumbnail_path + " to final destination " + fsf);
                Hashtable ex = new Hashtable();
                ex.put("resource.info.key", ri);
                notifyServiceResourceInfoChanged(parent_id, rr_id, ex);
            }
            else
                System.out.println(am + "Couldn't rename tmpfile " + temp_thumbnail_path + " to final destination " + fsf);
            return;
        }
    }
    /**
     * Writes the default empty-Cmap thumbnail as the thumbnail of the given resource
     * and notifies the listeners.
     */
    public void setEmptyCmapThumbnail(ResourceInfo ri, ObjectId parent_id) {
        String am = "PS::setEmptyThumbnail: ";
        if (ri == null) {
            throw new NullPointerException("ri");
        }
        if (parent_id == null)
            throw new NullPointerException("parentId");
        // Unlike setThumbnail, this runs regardless of generateThumbnails. parent_id is used only
        // for the notification; the folder path comes from the resource id.
        ObjectId rr_id = ri.getResourceId();
        String parentPath = ProjectManager.findResourceParentPathname(rr_id);
        // A missing parent path is logged but not returned on, so the paths below are built from a
        // null parent.
        if (parentPath == null) {
            System.out.println(am + "(2) Could not create thumbnail for resourceId " + rr_id
                               + " because we couldn't find its parent path.");
        }
        String fsp = nlk.resio.ProjectManager.makePathname(parentPath, THUMBNAILS_DIR_NAME);
        String fsf = nlk.resio.ProjectManager.makePathname(fsp, rr_id.toString() + ".gif");

        File cmapFolder = new File(fsp);
        if ( !cmapFolder.exists() ) {
            if ( !cmapFolder.mkdirs() ) {
                // Report if the folder really doesn't exist and we couldn't create it.
                if ( !cmapFolder.exists() ) {
                    System.out.println(am + "Could not create thumbnail for " + fsf
                                            + " because we couldn't create thumbnails directory " + fsp);
                }
            }
        }
        FileOutputStream fos = null;
        try {
            // If the default GIF failed to load, writing the null array throws, and the error is
            // only printed.
            fos = new FileOutputStream(fsf);
            fos.write(_emptyCmapThumbnail);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            try { fos.flush(); } catch (Throwable t) {}
            try { fos.close(); } catch (Throwable t) {}
        }

        // Listeners are notified even when the write above failed.
        Hashtable ex = new Hashtable();
        ex.put("resource.info.key", ri);
        notifyServiceResourceInfoChanged(parent_id, rr_id, ex);
    }



    /**
     * If the thumbnail for this ResourceInfo exists,
     * then we will simply delete it without notifying
     */
    public void setNullThumbnail(ResourceInfo ri, ObjectId parent_id) {
        String am = "PS::setNullThumbnail: ";
        if (ri == null) {
            throw new NullPointerException("ri");
        }
        if (parent_id == null)
            throw new NullPointerException("parentId");
        // Delegates after checking both arguments, using only the resource id from the info.
        setNullThumbnail(ri.getResourceId(), parent_id);
    }

    /**
     * If the thumbnail for this resource exists,
     * then we will simply delete it without notifying
     */
    public void setNullThumbnail(ObjectId rr_id, ObjectId parent_id) {

        String am = "PS::setNullThumbnail: ";
        if (rr_id == null)
            throw new NullPointerException("resourceId");
        if (parent_id == null)
            throw new NullPointerException("parentId");

        // The path is found from the resource id; parent_id is checked for null but otherwise
        // unused.
        String parentPath = ProjectManager.findResourceParentPathname(rr_id);
        if (parentPath == null) {
            System.out.println(am + "Couldn't get parent path for resourceId " + rr_id);
            System.out.println(am + "Here is where we are in the stack.");
            Thread.dumpStack();
        }

        String thumbsP = nlk.resio.ProjectManager.makePathname(parentPath, THUMBNAILS_DIR_NAME);
        String thumbF = nlk.resio.ProjectManager.makePathname(thumbsP, rr_id.toString() + ".gif");
        File thumbFile = new File(thumbF);
        // A missing thumbnail is fine. A failed delete is logged with a stack dump and never
        // thrown, and no listener is notified either way.
        if (thumbFile.exists()) {
            if ( !thumbFile.delete() ) {
                System.out.println(am + "ERROR: thumbnail exists in path " + thumbF + ", but we could not delete it.");
                System.out.println(am + "Here is where we are in the stack.");
                Thread.dumpStack();
            }
        }
    }

    /**
     * @return a byte[] containing the thumbnail if one is found in the cmapthumbs folder
     * for the parent of the specified resource
     */
    public byte[] getThumbnail(ObjectId resourceId) throws ResioXcp {

        if (resourceId == null)
            throw new NullPointerException("resourceId");

        // Null when the parent path is unknown, the file is missing or empty, or reading fails.
        String parentPath = ProjectManager.findResourceParentPathname(resourceId);
        if (parentPath == null)
            return null;

        String fsp = nlk.resio.ProjectManager.makePathname(parentPath, THUMBNAILS_DIR_NAME);
        String fsf = nlk.resio.ProjectManager.makePathname(fsp, resourceId.toString() + ".gif");

        InputStream is = null;
        try {
            File f = new File(fsf);
            if (f.exists() && f.length() > 0) {
                // The file length is cast to int to size the buffer, so the whole thumbnail is
                // held in one array.
                int n = (int)f.length(), i = 0, r;
                byte[] thumbnail = new byte[n];
                is = new FileInputStream(fsf);
                // Loops because read may return fewer bytes than asked; for a 3000-byte file,
                // reads of 2048 and 952 fill it.
                while (i < n && (r = is.read(thumbnail, i, n - i)) >= 0)
                    i += r;
                return thumbnail;
            } else {
                return null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // is stays null when no file was opened; the resulting exception is ignored.
            try { is.close(); } catch (Throwable t) {}
        }

        return null;
    }

    /**
     * @return a byte[] containing gif data for the default to show for empty cmaps, if they have
     * not yet had their thumbnails auto-generated.
     */
    public byte[] getEmptyCmapThumbnail() { return _emptyCmapThumbnail; }


    /**
     * Wraps a recursive folder delete in a Runnable, so the caller decides which thread runs it.
     */
    private class recursiveDirectoryDeletion implements Runnable
    {
        private String _pathname;
        public recursiveDirectoryDeletion(String path)
        {
            _pathname = path;
        }
        @Override
        public void run()
        {
            ProjectManager.deleteFolderRecursively(_pathname);
        }
    }

    /**
     * Public, static and not final, so a reassignment changes every thumbnail path built after it.
     */
    public static String THUMBNAILS_DIR_NAME = ".cmapthumbs";
    /**
     * Guards the verbose diagnostics throughout; it is initialised to false and not assigned
     * anywhere in this class.
     */
    private boolean _debug = false;
    /**
     * Listener registry used as a set; keys and values are the same objects.
     */
    private Hashtable _cmapServerListeners = new Hashtable();
    /**
     * Set once in init from the server.id setting; setServerId stores a new value in the settings
     * but does not change this field.
     */
    private ObjectId _myServerId;
    private ResourceLockManager _resourceLockManager;   // Active lock manager.
    private MessageManager _messageManager;             // Message manager
    private Server _server;                             // Containing server.
    private String _urlPrefix;                          // URL prefix
    private GenericTCPServer _connectionListener;       // Local connection listener.
    /**
     * Static and shared by all instances and static methods; each init overwrites it.
     */
    private static AppSettings _appSettings;            // Application settings
    /**
     * Holder for getPrivServer, set by the constructor.
     */
    private static PrivServer _thisClass;
    /**
     * The token manager is a process-wide instance, so tokens are shared with any other
     * PrivServer.
     */
    private ResourceTokenManager _resourceTokenManager = ResourceTokenManager.getInstance();
    /**
     * These public flags are set by the constructor from settings and are also readable through
     * the matching accessor methods.
     */
    public boolean _generateThumbnails;
    public boolean _eraseThumbnails;
    public boolean _saveAsXML;
    public boolean _verifyXML;
    /**
     * Stays null if the class-path GIF could not be loaded.
     */
    public byte[] _emptyCmapThumbnail;

    /**
     * At least 1 after init.
     */
    private int _threadLimit;

    public int getConcurrentClientLimit() { return _threadLimit; }

    /**
    * Set the server ID
    *
    */
    public void setServerId(ObjectId id) throws ResioXcp
    {
        ((CMapServerSettings) _appSettings).storeParam("server.id", id.toString());
    }


    /**
    * Set the server logical name
    *
    */
    public void setServerLogicalName(String logicalName) throws ResioXcp
    {
        ((CMapServerSettings) _appSettings).storeParam("server.name", logicalName);
    }

    /*
    * Set the server operational variables
    */

    public void setServerHostName(String hostName) throws ResioXcp
    {
    }

    /**
     * Like the other storing setters, this casts the settings to CMapServerSettings, so another
     * AppSettings type throws a ClassCastException.
     */
    public void setServerPortNumber(String portNumber) throws ResioXcp
    {
        ((CMapServerSettings) _appSettings).storeParam("server.port", portNumber);
    }

    public void setServerOrganization(String organization) throws ResioXcp
    {
        ((CMapServerSettings) _appSettings).storeParam("server.org", organization);
    }

    /**
     * Does nothing; the value is discarded.
     */
    public void setServerOrganizationalUnit( String organizationalUnit) throws ResioXcp
    {
    }

    public void setServerCommonUnit( String  commonUnit) throws ResioXcp
    {
    }

    /**
     * Does nothing; the root folder comes only from the server.rootfolder setting.
     */
    public void setServerRootFolder( String  rootDir) throws ResioXcp
    {
    }

    public void setServerRootFolderACL( String  rootDirACL) throws ResioXcp
    {
    }

    public void setServerWorkArea( String  rootDirACL) throws ResioXcp
    {
    }

    public void setServerhtmlDirectory( String  htmlDir) throws ResioXcp
    {
    }

    public void setServerhtmlURL( String  htmlURL) throws ResioXcp
    {
    }

    /**
     * The stored value is read back by getWebServerPortNumber, which getURLString uses for remote
     * URLs.
     */
    public void setWebServerPortNumber(String webServerport) throws ResioXcp
    {
        ((CMapServerSettings) _appSettings).storeParam("webserver.port", webServerport);
    }

    public String getServerHostName() throws ResioXcp
    {
        // Reads the same key as getHostname and getServerHostname, but through a cast that needs
        // CMapServerSettings.
        return (String) ((CMapServerSettings) _appSettings).get("server.hostname");
    }

    public String getServerPortNumber() throws ResioXcp
    {
        return (String) ((CMapServerSettings) _appSettings).get("server.port");
    }

    public String getServerOrganization() throws ResioXcp
    {
        return (String) ((CMapServerSettings) _appSettings).get("server.org");
    }

    public String getServerRootFolder() throws ResioXcp
    {
        return (String) ((CMapServerSettings) _appSettings).get("server.rootfolder");
    }

    public String getRootFolderPath()
    {
        // Same key as getServerRootFolder, but without the cast or the checked exception, so
        // getHomeFoldersDirectory can use it.
        return (String) _appSettings.get("server.rootfolder");
    }

    public String getServerLogicalName() throws ResioXcp
    {
        return (String) ((CMapServerSettings) _appSettings).get("server.name");
    }

    public String getWebServerPortNumber() throws ResioXcp
    {
        return (String) ((CMapServerSettings) _appSettings).get("webserver.port");
    }

    /**
     * Static access to the settings shared by all instances.
     */
    public static AppSettings getAppSettings()
    {
        return _appSettings;
    }


    // *** * General Access Control Security * TODO * *****
    public String getServerOrganizationalUnit() throws ResioXcp
    {
        // Returns fixed placeholder text, not a setting.
        return "getServerOrganizationUnit unimplemented";
    }

    // *** * General Access Control Security * TODO * *****
    public String getServerCommonUnit() throws ResioXcp
    {
        return "getServerCommonUnit unimplemented";
    }

    // *** * General Access Control Security * TODO * *****
    public String getServerRootFolderACL() throws ResioXcp
    {
        return "getServerRootFolderACL unimplemented";
    }





    /**
     * Returns fixed placeholder text.
     */
    public String getServerhtmlDirectory() throws ResioXcp
    {
        return "getServerhtmlDirectory unimplemented";
    }

    public String getServerhtmlURL() throws ResioXcp
    {
        return "getServerhtmlURL unimplemented";
    }


    public static boolean isPrincipalPartName(String partName)
    {
        // True only for "" or "cmap", matched case-sensitively, so "CMAP" is false; the trailing
        // "|| false" has no effect on the result.
        return (partName != null &&
                (
                    (partName.equals(""))
                    || partName.equals("cmap")
                )
               )
               ||
               false;
    }

    public ProjectAclInfo getDefaultProjectAclInfo(ObjectId folder_id)
        throws ResioXcp
    {
        // Delegates to ProjectManager for the folder's default ACL.
        return ProjectManager.getDefaultProjectAclInfo( folder_id );
    }

    public EffectivePermissions getEffectivePermissions(
                Vector principals,
                ObjectId folder_within_which_resides_id,
                ProjectAclInfo acl)
        throws ResioXcp
    {
        // Delegates with the caller's ACL for an existing folder.
        return ProjectManager.getEffectivePermissions(
                principals,
                folder_within_which_resides_id,
                acl);
    }

    public EffectivePermissions getEffectivePermissionsForNewFolder(
                Vector principals,
                ObjectId folder_within_which_resides_id,
                ProjectAclInfo parent_acl)
        throws ResioXcp
    {
        // For a new folder, null fills the ACL slot and the parent's ACL goes in the extra fourth
        // argument.
        return ProjectManager.getEffectivePermissions(
                principals,
                folder_within_which_resides_id,
                null,
                parent_acl);
    }


    /**
     * Gives a caller a Runnable to run the recursive delete on a thread of its choosing.
     */
    public Runnable getRecursiveDirectoryDeletion( String pn )
    {
        return new recursiveDirectoryDeletion( pn );
    }


    /**
    *   True for "Resource" service requests whose function.name is writePart,
    *   BeginWritingResource or beginReplacingResource.
    */
    @Override
    public boolean isRepeatableRequest(String remote_tag, Serializable message)
    {
        // The tag must equal "Resource" exactly, and a null tag throws; the function names below
        // match in any letter case.
        if( remote_tag.equals("Resource")
            && message instanceof ServiceRequest )
        {
            Object _data =
                    ((ServiceRequest)message).getServiceParam();
            // Only Hashtable parameters are inspected; any other parameter type makes the request
            // non-repeatable.
            if( _data instanceof Hashtable )
            {
                String functionName =
                    (String)((Hashtable)_data).get( "function.name" );
                if( functionName != null
                        &&
                 (
                          functionName.equalsIgnoreCase( "writePart" )
                       || functionName.equalsIgnoreCase( "BeginWritingResource" )
                       || functionName.equalsIgnoreCase( "beginReplacingResource" )
                 )
                   )
                    return true;
            }
        }

        return false;
    }

    /**
     * Reads through the CMapServerSettings cast, like the other LDAP and root folder account
     * getters.
     */
    public String getLdapRootFolderAccount() { return (String)((CMapServerSettings) _appSettings).get( "ldap.root.folder.account" ); }

    public String getLdapRootFolderPassword() { return (String)((CMapServerSettings) _appSettings).get( "ldap.root.folder.password" ); }

    /**
     * Package-private, unlike the LDAP variants above.
     */
    String getRootFolderAccount() { return (String)((CMapServerSettings) _appSettings).get( "root.folder.account" ); }

    String getRootFolderPassword() { return (String)((CMapServerSettings) _appSettings).get( "root.folder.password" ); }








    /**
    * Name:		findConflictingResourceId
    * Input:	the resourceId of the folder where test should be applied
    *		and the promised resourceInfo for the resource to be created
    * Output:	the conflictingResourceId associated with the resource name and MIME type
    *			or null if no conflicting resource was found
    */
    public ObjectId findConflictingResourceId(
        ObjectId parentId,
        ResourceInfo promisedResourceInfo)
            throws ResioXcp
    {
        // Prefix for this method's log lines.
        String am = "PS::findConflictingResourceId: ";
        Project p = null;

        // conflictingResourceId is returned as null if there is no conflicting resource at this promisedResourceInfo's
        // name and MIME type.
        ObjectId conflictingResourceId = null;

        // Find name and MIME type info of the incoming resource and
        // see if any existing resource in the destination folder is marked with the same values.

        p = ProjectManager.getProject(parentId);
        // The destination file path is the parent folder path joined with the promised filename,
        // whatever the resource name is.
        String destDirNames = ProjectManager.findPathname(parentId);

        String destFileName = promisedResourceInfo.getFilename();
        String destFileNamesWithSep = ProjectManager.makePathname(destDirNames, destFileName);
        File destFileNamesWithSepF = new File(destFileNamesWithSep);

        // The name-and-type match follows findResourceIdByNameAndMIMEType's rules, with
        // case-sensitive names.
        conflictingResourceId = findResourceIdByNameAndMIMEType(
                            parentId,
                            promisedResourceInfo.getResourceName(),
                            promisedResourceInfo.getResourceMIMETypeRef());

        System.out.println(am + "findResourceIdByNameAndMIMEType returned conflictingResourceId == "
                            + conflictingResourceId);

        // A file on disk with no record gets a new record with a fresh id, which is returned as
        // the conflict so the caller overwrites it; for example, "map.cmap" on disk with no entry.
        // Failures are only printed.
        if (destFileNamesWithSepF.exists() && conflictingResourceId == null) {

            // If there is a file at the destination path but
            // no ResourceInfo for it, then we will try to create a new
            // ResourceInfo for the pre-existing file.
            try
            {
                ResourceInfo eri = new ResourceInfo(
                                        promisedResourceInfo.getResourceName(),
                                        promisedResourceInfo.getResourceDescription(),
                                        promisedResourceInfo.getResourceOwner(),
                                        promisedResourceInfo.getResourceCreator(),
                                        promisedResourceInfo.getResourceMIMETypeRef() );

                // Now fill in the rest of the properties that need to be set
                // on the ResourceInfo.
                //
                conflictingResourceId = new ObjectId();
                // The fresh id is logged before being set on the new record.
                System.out.println(am + "Setting conflictingResourceId to " + conflictingResourceId );
                eri.setNewResourceId( conflictingResourceId );
                // The size is taken from the existing file on disk, not from the promised info.
                eri.setResourceSize(destFileNamesWithSepF.length());

                // Add the ResourceInfo
                ProjectManager.addResourceInfoToFolder(parentId, eri);
            } catch (Exception e) { e.printStackTrace(); }

        }
        else if (!destFileNamesWithSepF.exists() && conflictingResourceId != null)
        {

            // If there is no file at the destination path but
            // there does exist a ResourceInfo, then we delete that ResourceInfo.
            try
            {
                // A record with no file is removed; ItemNotFoundXcp is expected and ignored, and
                // other errors are printed.
                p.removeResourceInfo( conflictingResourceId );
            } catch (Exception e) {
                if ( !(e instanceof ItemNotFoundXcp) ) {
                    e.printStackTrace();
                }
            }
            // The Project is saved after the removal attempt, even when the removal failed.
            ProjectManager.saveProject(destDirNames, p, true);
            // The stale entry is then deleted, the promised info takes over its id, and null is
            // returned, meaning no conflict.
            ProjectManager.deleteResourceEntry( conflictingResourceId );

            // The stale resource id is reused for the promised resource.
            promisedResourceInfo.setNewResourceId( conflictingResourceId );

            // The stale entry was removed, so there is no conflict left.
            conflictingResourceId = null;
        }

        // Non-null only when a real or newly registered resource stands at the destination.
        return conflictingResourceId;
    }
}
