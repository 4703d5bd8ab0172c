/*
 * Runs the client's place-management module: it starts the local server, listens to the server
 * manager for servers being added, updated or removed, and republishes those changes as module
 * events. Setup runs in order: the constructor starts the event-queue thread, initialize keeps the
 * core, getFromCore reads settings and starts the local server, initCompleted adds the profile
 * panels, and handleResMngrReadyEvt sets _sm and registers as listener. Most public methods use
 * _sm, so they need that event to have been handled first. Non-preferred servers can be parked in
 * _delayedEntries until loadAllPlaces runs. Other events go through per-server queues drained by
 * EventQueueProcessor, and _ids drops duplicate posts.
 */
package nlk.placeManager;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.event.ModuleEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.tree.DefaultTreeModel;

import nlk.base.Authentication;
import nlk.base.PlaceInfo;
import nlk.base.ServerId;
import nlk.basic.BasicMod;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.directory.DirectoryServiceClient;
import nlk.event.folderBrowser.ChangedTabbedViewPaneEvt;
import nlk.event.placeManager.ChangeRootDirectoryEvt;
import nlk.event.placeManager.ChangeRootDirectoryRepEvt;
import nlk.event.placeManager.ScopeChangedEvt;
import nlk.event.placeManager.ServerChangedEvt;
import nlk.event.placeManager.ServerFoundEvt;
import nlk.event.placeManager.ServerRemovedEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.event.resourceManager.ResMngrReadyEvt;
import nlk.exception.resio.ResioXcp;
import nlk.folderBrowser.FBThumbTable;
import nlk.folderBrowser.FBTree;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.placeManager.gui.DirPlacesProfilePanel;
import nlk.placeManager.gui.PlacesProfilePanel;
import nlk.resio.LocalServer;
import nlk.resourceManager.RootDirDialog;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListener;
import nlk.serverManager.ServerLocator;
import nlk.serverManager.ServerManager;
import nlk.serverManager.ServerValidator;
import nlk.serverManager.SourceInfo;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * This module register itself as a callback to get notifications about Places.
 * It's also responsible for starting the Local Server (My Cmaps)
 */
public class PlaceManagerMod implements Module, ServerListener {
    /**
     * Service type names. CMAPV3_SERVICE_TYPE is the type given to the local server's ServerInfo,
     * to the listener registration and to every found, changed and removed event this module
     * posts.
     */
    public static final String CMAPV3_SERVICE_TYPE = "cmapV3";
    public static final String INDEXER_SERVICE_TYPE = "indexer";
    public static final String WORDNET_SERVICE_TYPE = "wordnetService";
    public static final String WEBSEARCH_SERVICE_TYPE = "wsServerCXL";

    // Default is 15 minutes = 1000*60*15
    public final static int STATUS_PERIOD       = 1000 * 60 * 15;
    // Default is 30 minutes
    public final static int LOCATION_PERIOD = 1000 * 60 * 30;
    /**
     * Settings keys whose values are periods in milliseconds stored as strings. getLocationPeriod
     * and getStatusPeriod read them, and setTimerPeriods writes them.
     */
    public final static String LOCATION_PERIOD_KEY = "nlk.placeManager.locationPeriod";
    public final static String STATUS_PERIOD_KEY = "nlk.placeManager.statusPeriod";

    /**
     * Defines if we use or not a proxy server (DirectoryService)
     */
    public static final String PROXY_SERVER_LOCATOR_ENABLED_KEY = "nlk.placeManager.proxyServerLocatorEnabled";

    /**
     * Defines whether to load all Places on demand
     */
    public static final String LOAD_ALL_PLACES_ON_DEMAND_KEY = "nlk.placeManager.loadAllPlacesOnDemand";

    /**
     * Result code for 'checkPlace' method: the Place is OK and reachable
     */
    public final static int PLACE_IS_OK = 0;

    /**
     * Result code for 'checkPlace' method: the Place is NOT reachable
     */
    public final static int PLACE_IS_UNREACHABLE = 1;

    /**
     * Result code for 'checkPlace' method: the Place is Reachable but does
     * not have the required Connection Mode to work.
     */
    public final static int INVALID_CONN_MODE = 2;

    public final static int INVALID_SCOPE = 3;

    // By default, dir places servers listen on this port.
    public final static int DEFAULT_DIR_PLACES_PORT = 4748;

    // Print debug messages
    public static final boolean DEBUG = Boolean.getBoolean("nlk.placeManager.debug");

    /**
     * Keeps this instance in the static _thisModule for getPlaceManager and creates the helper. It
     * also starts the queue-draining thread straight away, so queues can be served as soon as
     * server events arrive.
     */
    public PlaceManagerMod() {
        _thisModule = this;
        _helper = new PlaceManagerHelper();

        // initI18N builds the bundle only when _i18N is null, so repeated construction reuses it.
        initI18N();

        _name = "PlaceManager";
        _description = "This module register itself as a callback to get notifications about " +
                "Places. It's also responsible for starting the Local Server (My Cmaps).";
        _version = "2.0";
        _authorEmailAddress = "maintainer@mail.example";
        // Both flags default to true; getFromCore replaces them when the settings hold a value.
        _proxyServerLocatorEnabled = true;
        _loadAllPlacesOnDemand = true;

        // The map must be assigned before the thread starts, because run() locks _eventQueues on
        // its first pass and would fail on a null field.
        _eventQueues = new Hashtable();
        _eventQueueProcessor = new EventQueueProcessor();
        _eventQueueProcessor.start();
    }

    public void initialize(Core core) throws Exception {
        if (core == null) throw new NullPointerException("core");
        _core = core;
    }

    public void registerDSTypes() throws Exception {};

    public void registerPopupTypes() throws Exception {
       /*
        * If we ever need to register external popup, we will have to do it in this method
        */
    }

    public void addMenus() throws Exception {
       /*
        * If we ever need to add menus, we will have to do it in this method.
        */
    }

    /**
     * Handlers are named by string, so these strings must match the public handler method names
     * below. Renaming a handler without changing its string here leaves its event unhandled.
     */
    public void addEvtHandlers() throws Exception {
        _core.registerForModuleEvt(this, new ChangeRootDirectoryEvt(),
                _thisModule, "handleChangeRootDirectoryEvt", 18);

        _core.registerForModuleEvt(this, new ResMngrReadyEvt(), this,
                "handleResMngrReadyEvt", 18);

        _core.registerForWndEvt(this, "FolderBrowserWnd", new ChangedTabbedViewPaneEvt(), this,
                "handleChangedTabbedViewPaneEvt", 18);
    }

    public void addDSInstances() throws Exception {
       /*
        * Since we don't have Data Sources for now, we don't have to register anything here.
        */
    }

    /**
     * Creates _ids and _delayedEntries here, not in the constructor. handleServerEvent and
     * postEvent therefore depend on this method having run. Settings are required: a null value
     * stops initialization with a NullPointerException.
     */
    public void getFromCore() throws Exception {
        _ids = new HashSet();

        _delayedEntries = new Hashtable();

        _cmapSettings = (CMapSettings)_core.getAppSettings();

        if (_cmapSettings == null) {
            throw new NullPointerException("CMapSettings");
        }

        // The ServerManager is set up in two phases: init1 here, before the local server starts,
        // and init2 in initCompleted.
        ServerManager.init1(_cmapSettings);

        // A failure to start the local server is only printed, so initialization continues.
        try {
            // Before anything else, we must start the Local Server
            initLocalServer();
        } catch (Exception e) {
            System.out.println(_className + "Failed to init local server.");
            e.printStackTrace();
        }

        // Builds agent info as "id=<local server id>,ver=<first line of version.txt>". For
        // example, with no version resource it ends in "ver=". The same string is sent to
        // directory services by ProxyServerLocator.
        _agentInfo = "id="+_localServerId.toString()+",ver="+getVersionString();
        ServerManager.getInstance().setAgentInfo(_agentInfo);

        // Settings values are strings. Only a case-insensitive "true" enables the option, any
        // other present value disables it, and a missing key keeps the constructor default.
        String proxyEnabled = (String)_cmapSettings.get(PROXY_SERVER_LOCATOR_ENABLED_KEY);
        if (proxyEnabled != null) {
            _proxyServerLocatorEnabled = proxyEnabled.equalsIgnoreCase("true");
        }

        String loadOnDemand = (String)_cmapSettings.get(LOAD_ALL_PLACES_ON_DEMAND_KEY);
        if (loadOnDemand != null) {
            _loadAllPlacesOnDemand = loadOnDemand.equalsIgnoreCase("true");
        }
    }

    /**
     * Adds the two profile panels, one at a time, and waits for each reply. The places panel is
     * passed 0 as its placement; the directory panel gets constraints that fill both directions
     * from the top-left corner.
     */
    public void initCompleted() {
        AddProfilePanelEvt[] preEvts = { new AddProfilePanelEvt(_thisModule,
                                                                new PlacesProfilePanel(_thisModule, _cmapSettings),
                                                                _i18N.getString("placesPanelTitle"),
                                                                0),
                                         new AddProfilePanelEvt(_thisModule, new DirPlacesProfilePanel(_thisModule),
                                                                _i18N.getString("dirPlacesPanelTitle"),
                                                                new GridBagConstraints(0, 0, 1, 1,
                                                                                       1.0, 1.0,
                                                                                       GridBagConstraints.NORTHWEST,
                                                                                       GridBagConstraints.BOTH,
                                                                                       new Insets(0,0,0,0),
                                                                                       0,0)) };

        for (int i=0; i < preEvts.length; i++) {
            AddProfilePanelEvt evt = preEvts[i];
            try {
                // A new synchronizer per event, so each panel waits for its own single
                // AddProfilePanelRepEvt within the timeout.
                EventSynchronizer synchronizer =
                        new EventSynchronizer(_core, _thisModule);
                synchronizer.addEventToPost(evt);
                synchronizer.addExpectedReplyEvent(new AddProfilePanelRepEvt());
                synchronizer.setNrExpectedReplies(1);
                synchronizer.setTimeout(10);
                synchronizer.go(0, 17);

                // An exception carried in the reply is printed but not rethrown, so a failed panel
                // does not stop the rest of initialization.
                Object object = synchronizer.getReplyEvent();
                if (object instanceof AddProfilePanelRepEvt) {
                    AddProfilePanelRepEvt replyEvent = (AddProfilePanelRepEvt)object;
                    if (replyEvent._xcp != null) {
                        replyEvent._xcp.printStackTrace();
                    }
                }
            } catch (InvalidParameterXcp xcp) {
                xcp.printStackTrace();
            } catch (NoReplyEvtXcp xcp) {
                xcp.printStackTrace();
            }
        }

        // Phase two of the ServerManager and the helper start after both panel requests, whether
        // or not their replies came back.
        ServerManager.init2();
        _helper.start();
    }

    public String getName() {
        return _name;
    }

    public String getVersion() {
        return _version;
    }

    public String getDescription() {
        return _description;
    }

    public boolean okToTerminate() {
        return true;
    }

    public void preliminaryCleanup() throws Exception {
        // _sm is set only in handleResMngrReadyEvt, so nothing is saved if that event never
        // arrived.
        if (_sm!=null) {
            _sm.saveCache();
        }
    }

    public void finalCleanup() {
    }

    public String getAuthorAddress() {
        return _authorEmailAddress;
    }

    /**
     * This is where _sm is first assigned. When the proxy locator is enabled, every service type
     * in ServerManager.SERVICE_TYPES gets its own ProxyServerLocator before the listener is
     * registered. Any failure is printed and swallowed, leaving _sm possibly set but with no
     * listener registered.
     */
    public void handleResMngrReadyEvt(BaseEvt evt_) throws Exception {
        try {
            _sm = ServerManager.getInstance();

            // Tell Server Manager to use our Proxy Server Locator
            if (_proxyServerLocatorEnabled) {
                for (int i=0; i < ServerManager.SERVICE_TYPES.length; i++) {
                    _sm.addServerLocator(ServerManager.SERVICE_TYPES[i],
                            new ProxyServerLocator(ServerManager.SERVICE_TYPES[i]));
                }
            }

            _helper.setServerManager(_sm);

            /* Setup the locator/beacon/trigger...
             */
            registerForCallbacks(getLocationPeriod(), getStatusPeriod());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the local server in reply to a root-directory change. A ResioXcp is carried back in
     * the reply's _exception instead of being thrown, and the reply is posted either way.
     */
    public void handleChangeRootDirectoryEvt(ChangeRootDirectoryEvt evt) {
        try {
            ChangeRootDirectoryRepEvt reply = new ChangeRootDirectoryRepEvt(_thisModule);

            try {
                initLocalServer();
            } catch (ResioXcp xcp) {
                 reply._exception = xcp;
            }

            _core.postModuleEvt(reply);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a change on a tabbed pane. If the tree or thumb table now showing
     * belongs to the Places views and is not the My Places model, loads all the
     * delayed Places.
     */
    public void handleChangedTabbedViewPaneEvt(ChangedTabbedViewPaneEvt evt) {
        // Only folder-browser windows matter; for a null window the instanceof test alone would
        // already be false.
        if (evt._coreWnd == null || !(evt._coreWnd instanceof FolderBrowserWnd)) {
            return;
        }

        FolderBrowserWnd wnd = (FolderBrowserWnd)evt._coreWnd;
        JComponent componentShowing = wnd.getComponentShowing();
        if (!(componentShowing instanceof FBTree ||
                componentShowing instanceof FBThumbTable)) {
            return;
        }

        // A tree exposes its model directly, while a thumb table gives its tree model through
        // getTreeModel. Both are cast to DefaultTreeModel.
        DefaultTreeModel model = null;
        if (componentShowing instanceof FBTree) {
            // The component behind this tab is a tree
            model = (DefaultTreeModel)((FBTree)componentShowing).getModel();
        } else {
            // The component behind this tab is a FBThumbTable
            model = (DefaultTreeModel)((FBThumbTable)componentShowing).getTreeModel();
        }

        // Flushes the parked servers only when the shown model is among the window's
        // getViewModels(3) models and is not the MyPlacesTreeModel. loadAllPlaces acts once at
        // most, so later tab changes cost nothing.
        boolean placesPollution = wnd.getViewModels(3).contains(model) &&
                !(model instanceof FolderBrowserMod.MyPlacesTreeModel);
        if (placesPollution) {
            loadAllPlaces();
        }
    }

    /**
     * Event types 1, 2 and 3 are added, updated and removed, as the debug labels show. Added and
     * updated entries are dropped when checkIntegrity rejects them; removals are not checked.
     */
    public void handleServerEvent(ServerEvent event) {
        String logPrefix = "PlaceManagerMod::handleServerEvent: ";
        switch (event._type) {
            case 1:

                if (DEBUG) System.out.println(logPrefix + " SERVER_ADDED: " +
                        event._serverEntry.getServerInfoRef().getServerName() + " (" +
                        event._serverEntry.getServerInfoRef().getServerId() + ")");

                if (checkIntegrity(event._serverEntry.getServerInfoRef())) {
                    String id = event._serverEntry.getServerInfoRef().getServerId();

                    // While on-demand loading is on, an added server that is neither preferred nor
                    // hidden in My Places is parked by server id and not posted; a later entry
                    // with the same id replaces it. Preferred or hidden entries go straight
                    // through.
                    synchronized (_delayedEntries) {
                        if (_loadAllPlacesOnDemand &&
                                !event._serverEntry.getServerInfoRef().isPreferred() &&
                                !event._serverEntry.getServerInfoRef().getHideInMyPlaces()) {
                            _delayedEntries.put(id, event._serverEntry);
                            return;
                        }
                    }

                    // Is this DS a proxy?
                    if (_proxyServerLocatorEnabled && event._serverEntry.getSourceInfoRef().isFoundViaBroadcast()) {
                        Enumeration services = event._serverEntry.getServerInfoRef().getServices();
                        while (services.hasMoreElements()) {
                            if (services.nextElement().equals("DirectoryService")) {
                                _helper.addProxy(event._serverEntry.getServerInfoRef());
                            }
                        }
                    }

                    // postServerFound queues the event only if no queue exists yet for this server
                    // id.
                    postServerFound(event._serverEntry.getServerInfoRef());
                }

            break;
            case 2:

                if (DEBUG) System.out.println(logPrefix + " SERVER_UPDATED: " +
                        event._serverEntry.getServerInfoRef().getServerName() + " (" +
                        event._serverEntry.getServerInfoRef().getServerId() + ")");

                if (checkIntegrity(event._serverEntry.getServerInfoRef())) {
                    String oldId = event._oldServerEntry.getServerInfoRef().getServerId();
                    String newId = event._serverEntry.getServerInfoRef().getServerId();

                    // Updates to a parked entry stay parked. The entry moves to its new id if
                    // still non-preferred, or is re-dispatched as an add if it became preferred.
                    // The nested call takes the same _delayedEntries monitor again, which Java
                    // allows. For example, parked id A updated to a preferred entry is removed
                    // from the map, then posted as found because preferred entries skip parking.
                    synchronized (_delayedEntries) {
                        if (_loadAllPlacesOnDemand &&
                                !event._oldServerEntry.getServerInfoRef().isPreferred() &&
                                _delayedEntries.containsKey(oldId)) {

                            // Remove old one
                            _delayedEntries.remove(oldId);

                            if (!event._serverEntry.getServerInfoRef().isPreferred()) {
                                _delayedEntries.put(newId, event._serverEntry);
                            } else {
                                handleServerEvent(new ServerEvent(event._serverEntry, 1));
                            }
                            return;
                        }
                    }

                    // Adds a broadcast DirectoryService server as a proxy only if its old entry
                    // was not one already. Otherwise updateProxy gets old and new info, so a proxy
                    // whose services changed is refreshed in the helper's list.
                    boolean found = false;
                    if (_proxyServerLocatorEnabled) {
                        // Is this a proxy?
                        if (event._serverEntry.getSourceInfoRef().isFoundViaBroadcast() &&
                                !_helper.isProxy(event._oldServerEntry.getServerInfoRef())) {
                            Enumeration services =
                                    event._serverEntry.getServerInfoRef().getServices();
                            while (services.hasMoreElements()) {
                                if (services.nextElement().equals("DirectoryService")) {
                                    _helper.addProxy(event._serverEntry.getServerInfoRef());
                                    found = true;
                                }
                            }
                        }

                        if (!found) {
                            // Maybe it is in the list but had other services that now
                            // have been removed
                            _helper.updateProxy(event._oldServerEntry.getServerInfoRef(),
                                                event._serverEntry.getServerInfoRef());
                        }
                    }

                    // Queued under the new id only; if no queue exists for that id, nothing is
                    // posted for this update.
                    postServerUpdated(event._oldServerEntry.getServerInfoRef(),
                                      event._serverEntry.getServerInfoRef());
                }

            break;
            case 3:

                if (DEBUG) System.out.println(logPrefix + " SERVER_REMOVED: " +
                        event._serverEntry.getServerInfoRef().getServerName() + " (" +
                        event._serverEntry.getServerInfoRef().getServerId() + ")");

                String id = event._serverEntry.getServerInfoRef().getServerId();

                // A parked entry was never posted, so removing it from the map is enough and no
                // removal event is needed.
                synchronized (_delayedEntries) {
                    if (_loadAllPlacesOnDemand &&
                            !event._serverEntry.getServerInfoRef().isPreferred() &&
                            _delayedEntries.containsKey(id)) {

                        _delayedEntries.remove(id);
                        return;
                    }
                }

                // Unlike the add path, this does not check whether the server was found by
                // broadcast before removing it as a proxy.
                if (_proxyServerLocatorEnabled) {
                    // Is this DS a proxy?
                    Enumeration services = event._serverEntry.getServerInfoRef().getServices();
                    while (services.hasMoreElements()) {
                        if (services.nextElement().equals("DirectoryService")) {
                            _helper.removeProxy(event._serverEntry.getServerInfoRef());
                        }
                    }
                }

                // postServerRemoved discards the server's pending events and marks its queue to be
                // dropped once drained.
                postServerRemoved(event._serverEntry.getServerInfoRef());
            break;
        }
    }

    /**
     * @see ServerManager#isPublicVersion
     */
    public boolean isPublicVersion() {
        return ServerManager.isPublicVersion();
    }

    /*
    * Starts the Local Server. This method keeps trying to start the Local Server
    * until it succeeds, asking for a new root directory when needed; it throws the
    * ResioXcp (code 50) when the server's listener can't be started.
    */
    public void initLocalServer() throws ResioXcp {
        // Each loop pass is one start attempt. Success returns, code 50 rethrows, and any other
        // ResioXcp shows RootDirDialog and tries again. Exceptions other than ResioXcp leave the
        // loop.
        String logPreamble = "PlaceManagerMod::initLocalServer: ";
        while (true) {
            try {
                // Shuts down a running server first, so a restart after a root-directory change
                // does not leave two local servers open.
                if (_localServer != null) {
                    _localServer.shutdown();
                    _localServer = null;
                }
                _localServer = new LocalServer(_cmapSettings);

                int localPort = _localServer.getPort();
                System.out.println(logPreamble +"LocalServer started on port: "+localPort);

                _localServerId = new ServerId(_localServer.getServerId().toString());

                // Describes the local server as "My CMaps" on the loopback address, with its real
                // port, id and service names. ServerList keeps it as the local server under that
                // id.
                ServerInfo localServerInfo = new ServerInfo("My CMaps", "My CMaps",
                                       "localhost", "127.0.0.1",
                                       localPort, _localServerId.toString(),
                                       _localServer.getNamesOfAllServices(), CMAPV3_SERVICE_TYPE);
                localServerInfo.setAuthenticationModes(Authentication.AUTHENTICATION_STANDARD_STR);
                ServerList.getServerList().setLocalServerInfo(new ServerId(localServerInfo.getServerId()),
                                                              localServerInfo);

                // The project manager starts last, so it runs only once the server and its
                // ServerList entry are set.
                _localServer.startProjectManager();
                return; // Local Server was started successfully

            } catch (ResioXcp xcp) {
                if (xcp.getCode() == 50) {
                    xcp.printStackTrace();
                    throw xcp; // the listener can't be started: trying again can't help
                } else {
                    // The dialog receives the same settings object that the next LocalServer
                    // construction reads.
                    RootDirDialog dialog = new RootDirDialog(_thisModule, _cmapSettings,
                                                             BasicMod.getActiveCoreWnd());
                    dialog.centerOnScreen();
                    dialog.showDlg();
                }
            }
        }
    }

    /**
     * Returns the most recently constructed instance, or throws until the constructor has run.
     */
    public static PlaceManagerMod getPlaceManager() {
        if (_thisModule == null) throw new NullPointerException("PlaceManagerMod::_thisModule");

        return _thisModule;
    }

    /**
     * Runs at most once while the flag stays false. The flag is cleared before re-dispatching, so
     * each parked entry goes through the add path as type 1 without being parked again. The nested
     * handleServerEvent calls re-enter the monitor already held here, and they leave the map
     * untouched, so enumerating it stays valid until clear().
     */
    public void loadAllPlaces() {
        synchronized (_delayedEntries) {
            if (_loadAllPlacesOnDemand) {
                _loadAllPlacesOnDemand = false;

                Enumeration enumeration = _delayedEntries.elements();
                while (enumeration.hasMoreElements()) {
                    ServerEntry entry = (ServerEntry)enumeration.nextElement();
                    handleServerEvent(new ServerEvent(entry, 1));
                }

                _delayedEntries.clear();
            }
        }
    }

    /**
     * Asks the ServerManager to refresh all the servers.
     */
    public void refresh() {
        _sm.refreshAll();
    }

    /**
     * Setup the locator/beacon/trigger.
     */
    protected void registerForCallbacks(long locationDelay,long statusDelay) {
        _sm.addServerListener(CMAPV3_SERVICE_TYPE, this, locationDelay, statusDelay);
    }

    public I18N getI18N(){
        return _i18N;
    }

    public Core getCore() {
        return _core;
    }

    /**
     * Passes null as the service type to the cache, keeps only entries whose source says they were
     * added by the user, and wraps each in a PlaceInfo built with true.
     */
    public Vector getPlaceInfoList() {
        Vector list = new Vector();

        Enumeration enumeration = _sm.getCachedListOfServerEntries(null);

        while (enumeration.hasMoreElements()) {
            ServerEntry serverEntry = (ServerEntry)enumeration.nextElement();
            if (serverEntry.getSourceInfoRef().isFoundViaUserAdded()) {
                PlaceInfo placeInfo = new PlaceInfo(serverEntry.getServerInfoRef(), true);
                list.add(placeInfo);
            }
        }

        return list;
    }

    /**
     * Checks if the passed PlaceInfo is OK (reachable and the Connection Mode matches
     * the one of the Place).  This is the way it is executed:
     * <ol>
     *    <li>Create a list to store Connection Modes, currently this list has the "normal",
     *        "pki" and "ssl" modes.
     *    <li>Keeps the first ServerInfo returned from checkServer method
     *    <li>Loop across the modes and call check server until a ServerInfo is returned OR
     *        if all the modes have been checked.
     *    <li>If we have a Server Info reference, this mean that a working mode was found,
     *        and we return either INVALID_CONN_MODE (if the secure mode is enabled but not
     *        supported) or PLACE_IS_OK
     *    <li>If the Server Info reference is null, it means "no working mode was found" and we
     *        return PLACE_IS_UNREACHABLE
     * </ol>
     * Note that we store the Server Info returned from CheckServer(), with the reachable mode.
     * It can be retrieved later with getLastCheckedServerInfo().
     */
    public int checkPlace(PlaceInfo placeInfo) {
        // Modes are tried in order, and the first that returns a ServerInfo wins. For example, if
        // "normal" fails and "pki" succeeds, "ssl" is never tried, and the pki result is what gets
        // stored.
        ServerInfo serverInfo = placeInfo.getServerInfo();

        Vector modes = new Vector(2);
        modes.add("normal");
        modes.add("pki");
        modes.add("ssl");

        ServerInfo sinfo = null;
        boolean done = false;
        for (int i=0; i < modes.size() && !done; i++) {
            sinfo =
               ServerValidator.checkServer(serverInfo, (String)modes.get(i));
            done = (sinfo != null);
        }

        // Stored even when null, so after PLACE_IS_UNREACHABLE getLastCheckedServerInfo returns
        // null.
        _lastCheckedSinfo = sinfo;

        if (done) {
            if (!checkConnMode(_lastCheckedSinfo)) {
                return INVALID_CONN_MODE;
            } else {
                return PLACE_IS_OK;
            }
        }

        return PLACE_IS_UNREACHABLE;
    }

    /**
     * Returns the last checked Server Info. You SHOULD call this method
     * ONLY after checkPlace has returned PLACE_IS_OK or INVALID_CONN_MODE
     */
    public ServerInfo getLastCheckedServerInfo() {
        // Read-and-clear: a second call without a new checkPlace returns null.
        ServerInfo temp = _lastCheckedSinfo;
        _lastCheckedSinfo = null;
        return temp;
    }

    /**
     * Returns true if the passed server has a scope included in its scope list
     */
    public boolean checkScope(ServerInfo serverInfo) {
        // Reads the server's "scope" attribute and the module's own scope list, both split on
        // commas and spaces, and returns true on the first shared token. For example, "a, b"
        // against "b c" matches on "b". A server with no scope attribute yields an empty list and
        // so false.
        String scopeListAsStr = null;
        Hashtable attributes = serverInfo.getAttributes();
        if (attributes != null && attributes.containsKey("scope")) {
            scopeListAsStr = (String)attributes.get("scope");
        }

        Vector scopeList = stringListToVector(scopeListAsStr);
        Vector thisScopeList = stringListToVector(getScope());

        boolean toReturn = false;
        for (int i=0; i < scopeList.size() && !toReturn; i++) {
            toReturn = thisScopeList.contains(scopeList.get(i));
        }

        return toReturn;
    }

    /**
     * If secure mode is enabled, it returns true if the server has the secure
     * connection mode
     */
    public boolean checkConnMode(ServerInfo serverInfo) {
        // With secure mode off, every server passes; with it on, the result is the server's own
        // secureModeSupported().
        if (getSecureMode()) {
            return serverInfo.secureModeSupported();
        }
        return true;
    }

    /**
     * Compares the list passed as arg and the the current list.
     * Removes all the equal elements from both lists and calls
     * removePrivServer & addPrivServer for each item left in the
     * previous list (removePrivServer) and the passed list (addPrivServer).
     */
    public void updatePlaceInfoList(Vector placesList) {
        // Modifies the caller's vector: places matched in the current list are removed from it.
        // Matching uses PlaceInfo.equals, and only private places are added or removed. For
        // example, current {A, B} and new {B, C} removes A and adds C, each only if private, and
        // leaves B alone.
        Vector currentPlacesList = getPlaceInfoList();

        // Remove equal places
        Iterator iterator = placesList.iterator();
        while (iterator.hasNext()) {
            PlaceInfo newPlaceInfo = (PlaceInfo)iterator.next();
            // Vector.remove(Object) drops only the first equal element, so a place listed twice in
            // the new list keeps its second copy, which is then added.
            if (currentPlacesList.remove(newPlaceInfo)) {
                iterator.remove();
            }
        }

        // For each remaining place in current list
        Enumeration enumeration = currentPlacesList.elements();
        while (enumeration.hasMoreElements()) {
            PlaceInfo placeInfo = (PlaceInfo)enumeration.nextElement();
            if (placeInfo.isPrivate()) {
                removePrivServer(placeInfo);
            }
        }

        // For each remaining place in new list
        enumeration = placesList.elements();
        while (enumeration.hasMoreElements()) {
            PlaceInfo placeInfo = (PlaceInfo)enumeration.nextElement();
            if (placeInfo.isPrivate()) {
                addPrivServer(placeInfo);
            }
        }
    }

    /**
     * Converts a list of attributes from Strings type to Vector type.
     * @return The Vector containing the attributes in the passed list
     */
    private Vector stringListToVector(String list) {
        // Null gives an empty vector. Commas and spaces both split tokens, and empty tokens are
        // skipped, so "a,,b c" becomes [a, b, c].
        Vector toReturn = new Vector();

        if (list != null) {
            StringTokenizer tokenizer = new StringTokenizer(list, ", ");
            while (tokenizer.hasMoreTokens()) {
                toReturn.add(tokenizer.nextToken());
            }
        }

        return toReturn;
    }

    /**
     * Sets the preferred value for a certain ServerInfo.
     */
    public void setPreferred(String serverId, boolean prefer) {
        // Searches only the cmapV3 cache and stops at the first entry with the id. An unknown id
        // is only logged.
        Enumeration enumeration = _sm.getCachedListOfServerEntries(CMAPV3_SERVICE_TYPE);
        // Stop iterating once the server has been found
        boolean found = false;
        while (enumeration.hasMoreElements() && !found) {
            ServerEntry entry = (ServerEntry)enumeration.nextElement();
            if (entry.getServerInfoRef().getServerId().equals(serverId)) {
                _sm.setPreferred(CMAPV3_SERVICE_TYPE, entry, prefer);
                found = true;
            }
        }

        if (!found) {
            System.out.println("PlaceManagerMod::setPreferred: Server not found, id = "+serverId);
        }
    }

    /**
     * Sets the scope list.
     */
    public void setScope(String scopeList) {
        // _sm.getScopeList() must not return null here. The new list is stored before the event is
        // posted, so a posting failure is printed but the change stays.
        String oldScopeList = _sm.getScopeList();
        if (!oldScopeList.equals(scopeList)) {
            _sm.setScopeList(scopeList);

            try {
                ScopeChangedEvt evt = new ScopeChangedEvt(this, oldScopeList, scopeList);
                _core.postModuleEvt(evt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the scope list.
     * @return The scope list
     */
    public String getScope() {
        return _sm.getScopeList();
    }

    /**
     * Returns the default scope list.
     */
    public String getDefaultScope() {
        return _sm.getDefaultScopeList();
    }

    /**
     * Passes the list to the helper if it differs from the current one.
     */
    public void setDirPlacesInfoList(Vector dirPlacesList) {
        // The comparison is order-sensitive: the same entries in a different order count as
        // different and are written again. Entries are compared with equals, and the helper
        // receives their toString forms.
        boolean theyDiffer = false;

        Vector currentDirPlacesList = getDirPlacesInfoList();
        if (currentDirPlacesList.size() == dirPlacesList.size()) {
            for (int i=0; i < currentDirPlacesList.size(); i++) {
                if (!dirPlacesList.get(i).equals(currentDirPlacesList.get(i))) {
                    theyDiffer = true;
                    break;
                }
            }
        } else {
            theyDiffer = true;
        }

        if (theyDiffer) {
            Vector listToWrite = new Vector();

            Enumeration enumeration = dirPlacesList.elements();
            while (enumeration.hasMoreElements()) {
                listToWrite.add(((DirPlacesInfo)enumeration.nextElement()).toString());
            }

            _helper.setDirectories(listToWrite);
        }
    }

    /**
     * Wrapper for ServerManager.getDSList method
     */
    public Vector getDirPlacesInfoList() {
        return getDirPlacesInfoList(_sm.getDSList());
    }

    /**
     * Wrapper for ServerManager.setNonEnabledDoPs method
     */
    public void setNonEnabledDirPlacesInfoList(Vector dirPlacesList) {
        // Joins the entries' toString forms with commas; an empty vector stores an empty string.
        StringBuffer list = new StringBuffer();
        Enumeration enumeration = dirPlacesList.elements();
        while (enumeration.hasMoreElements()) {
            DirPlacesInfo dirPlacesInfo = (DirPlacesInfo)enumeration.nextElement();
            list.append(dirPlacesInfo.toString());
            if (enumeration.hasMoreElements()) {
                list.append(",");
            }
        }

        _sm.setNonEnabledDoPs(list.toString());
    }

    /**
     * Wrapper for ServerManager.getNonEnabledDoPs method
     */
    public Vector getNonEnabledDirPlacesInfoList() {
        return getDirPlacesInfoList(_sm.getNonEnabledDoPs());
    }

    /**
     * Wrapper for ServerManager.getDefaultDSList method
     */
    public Vector getDefaultDirPlacesInfoList() {
        return getDirPlacesInfoList(_sm.getDefaultDSList());
    }

    /**
     * Parses entries of the form name[:port[:webPort]], separated by commas or spaces. A missing
     * or zero port becomes DEFAULT_DIR_PLACES_PORT, and a missing or zero web port becomes 80. For
     * example, "host:0:8080" gives host, 4748, 8080, and "host" gives host, 4748, 80.
     */
    protected Vector getDirPlacesInfoList(String list) {
        // The list must be non-null: the tokenizer is built outside the try block, so a null list
        // throws instead of giving an empty result.
        StringTokenizer tokenizer = new StringTokenizer(list, ", ");
        Vector toReturn = new Vector(tokenizer.countTokens());

        while (tokenizer.hasMoreTokens()) {
            try {
                String token = tokenizer.nextToken();
                StringTokenizer tempTokenizer = new StringTokenizer(token, ":");

                DirPlacesInfo dirPlacesInfo = null;

                String dirName = tempTokenizer.nextToken();

                int port = 0;
                int webPort = 0;
                if (tempTokenizer.hasMoreTokens()) {
                    port = Integer.parseInt(tempTokenizer.nextToken());
                    if (tempTokenizer.hasMoreTokens()) {
                        webPort = Integer.parseInt(tempTokenizer.nextToken());
                    }
                }

                if (port == 0) port = DEFAULT_DIR_PLACES_PORT;
                if (webPort == 0) webPort = 80;

                dirPlacesInfo = new DirPlacesInfo(dirName, port, webPort);
                toReturn.add(dirPlacesInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return toReturn;
    }

    /**
     * Re-registers the Places updates callbacks using the new periods.
     * @param locationPeriod The locations check period, expressed in milliseconds.
     * @param statusPeriod The status check period, expressed in milliseconds.
     */
    public void setTimerPeriods(long locationPeriod, long statusPeriod) {
        // Does nothing without settings. Each period is compared with its effective current value,
        // so passing the defaults when nothing is stored changes nothing. The listener is
        // re-registered once if either period changed, which needs _sm to be set.
        if (_cmapSettings != null) {
            boolean registerAgain = false;
            if (locationPeriod != getLocationPeriod()) {
                _cmapSettings.put(LOCATION_PERIOD_KEY, String.valueOf(locationPeriod));
                registerAgain = true;
            }
            if (statusPeriod != getStatusPeriod()) {
                _cmapSettings.put(STATUS_PERIOD_KEY, String.valueOf(statusPeriod));
                registerAgain = true;
            }

            if (registerAgain) {
                registerForCallbacks(locationPeriod, statusPeriod);
            }
        }
    }

    /**
     * @return The location period, expressed in milliseconds
     */
    public int getLocationPeriod() {
        // A missing, negative or unparsable value gives LOCATION_PERIOD, 1,800,000 ms; zero is
        // accepted as is. For example, "-5" and "abc" both give 1,800,000.
        String s = null;
        int value = -1;

        if (_cmapSettings != null) {
            try {
                s = (String)_cmapSettings.get(LOCATION_PERIOD_KEY);
                if (s != null) {
                    value = Integer.parseInt(s);
                }

                if (value < 0) {
                    value = LOCATION_PERIOD;
                }
            } catch (NumberFormatException e) {
                System.out.println(s + " is an invalid value for " + LOCATION_PERIOD_KEY);
                value = LOCATION_PERIOD;
            }
        } else {
            value = LOCATION_PERIOD;
        }

        return value;
    }

    /**
     * Wrapper for the ServerManager's getSecureMode() method
     */
    public boolean getSecureMode() {
        return _sm.getSecureMode();
    }

    /**
     * Wrapper for the ServerManager's setSecureMode() method
     */
    public void setSecureMode(boolean secure) {
        _sm.setSecureMode(secure);
    }

    /**
     * @see ServerManager#isOffline()
     */
    public boolean isOffline() {
        return _sm.isOffline();
    }

    /**
     * @see ServerManager#setOfflineMode(boolean)
     */
    public void setOfflineMode(boolean mode) {
        _sm.setOfflineMode(mode);
    }

    /**
     * @return The status period, expressed in milliseconds
     */
    public int getStatusPeriod() {
        // Same rules with STATUS_PERIOD: "abc" or "-1" gives 900,000 ms, and "0" stays 0.
        String s = null;
        int value = -1;

        if (_cmapSettings != null) {
            try {
                s = (String)_cmapSettings.get(STATUS_PERIOD_KEY);
                if (s != null) {
                    value = Integer.parseInt(s);
                }

                if (value < 0) {
                    value = STATUS_PERIOD;
                }
            } catch (NumberFormatException e) {
                System.out.println(s + " is an invalid value for " + STATUS_PERIOD_KEY);
                value = STATUS_PERIOD;
            }
        } else {
            value = STATUS_PERIOD;
        }

        return value;
    }

    /**
     * Float division then a cast that truncates toward zero. For example, 90,000 ms is 1.5 minutes
     * and returns 1.
     */
    public static int millisToMinutes(int millis) {
        return (int)(millis / 1000.0F / 60.0F);
    }

    public static int minutesToMillis(int minutes) {
        // Integer arithmetic: Integer.MAX_VALUE / 60,000 is 35,791, so larger minute counts wrap
        // around.
        return minutes * 60 * 1000;
    }

    // *** PRIVATE METHODS

    /**
     * Removes the place's server from the cache.
     */
    private void removePrivServer(PlaceInfo placeInfo) {
        _sm.removeServer(placeInfo.getServerInfo());
    }

    /**
     * Adds the place's server, with its preferred flag, to the cache.
     */
    private void addPrivServer(PlaceInfo placeInfo) {
        // Copies the place's preferred flag onto its ServerInfo before handing it to the
        // ServerManager, so the shared ServerInfo object itself is changed.
        ServerInfo serverInfo = placeInfo.getServerInfo();
        serverInfo.setPreferred(placeInfo.isPreferred());

        _sm.addServer(serverInfo);
    }

    /**
     * Checks if the passed ServerInfo meets all the requirements to
     * be valid. Currently the requirements are:
     * <ul>
     *   <li>Non-empty server name
     */
    private boolean checkIntegrity(ServerInfo serverInfo) {
        // Only an empty name fails; a null name passes, since "".equals(null) is false.
        if ("".equals(serverInfo.getServerName())) {
            System.out.println("PlaceManagerMod::checkIntegrity: "+serverInfo.getKey()+" has no name.");
            return false;
        }
        return true;
    }

    /**
     * Creates the server's queue and enqueues the found event only when no queue exists for the
     * id. A found event arriving while an older queue for that id still exists, including one
     * marked invalid but not yet drained, is not queued.
     */
    private void postServerFound(ServerInfo info) {
        ServerFoundEvt evt = new ServerFoundEvt(_thisModule, CMAPV3_SERVICE_TYPE, "", info);
        String id = info.getServerId();
        synchronized (_eventQueues) {
            if (_eventQueues.get(id) == null) {
                ArrayList serverQueue = new ArrayList();
                _eventQueues.put(id, serverQueue);
                serverQueue.add(evt);
                // _pending is set under the processor's monitor, so a notify sent while the thread
                // is between its scan and its wait is not lost.
                synchronized (_eventQueueProcessor) {
                    _eventQueueProcessor._pending = true;
                    _eventQueueProcessor.notify();
                }
            }
        }
    }

    /**
     * Replaces anything still pending for the server with the removal, and marks the queue
     * invalid. The processor then drops it once drained, so a later found event can create a fresh
     * queue.
     */
    private void postServerRemoved(ServerInfo info) {
        ServerRemovedEvt evt = new ServerRemovedEvt(_thisModule, CMAPV3_SERVICE_TYPE, "", info);
        synchronized (_eventQueues) {
            ArrayList serverQueue = (ArrayList)_eventQueues.get(info.getServerId());
            if (serverQueue != null) {
                serverQueue.clear();
                serverQueue.add(evt);
                synchronized (_eventQueueProcessor) {
                    _eventQueueProcessor.invalidateQueue(info.getServerId());
                    _eventQueueProcessor._pending = true;
                    _eventQueueProcessor.notify();
                }
            }
        }
    }

    /**
     * Appended behind events already queued for the server, so it is posted after them, and only
     * when a queue exists for the new id.
     */
    private void postServerUpdated(ServerInfo oldInfo, ServerInfo newInfo) {
        ServerChangedEvt evt = new ServerChangedEvt(_thisModule, CMAPV3_SERVICE_TYPE, "",
                oldInfo, newInfo);
        synchronized (_eventQueues) {
            ArrayList serverQueue = (ArrayList)_eventQueues.get(newInfo.getServerId());
            if (serverQueue != null) {
                serverQueue.add(evt);
                synchronized (_eventQueueProcessor) {
                    _eventQueueProcessor._pending = true;
                    _eventQueueProcessor.notify();
                }
            }
        }
    }

    /**
     * _ids filters what reaches the core. A found event posts only for an unknown id, a changed
     * event only if the old id is known (then swapping ids), and a removed event only for a known
     * id. For example: found A posts and _ids is {A}; changed A to B posts and _ids is {B};
     * removed A is dropped. EvtHandlersFailedXcp is left to the caller.
     */
    private void postEvent(ModuleEvt evt) throws EvtHandlersFailedXcp {
        try {
            if (evt instanceof ServerFoundEvt) {
                ServerFoundEvt evt1 = (ServerFoundEvt)evt;
                String id = evt1._serverInfo.getServerId();
                synchronized (_ids) {
                    if (!_ids.contains(id)) {
                        _ids.add(id);
                        _core.postModuleEvt(evt1);
                    }
                }
            } else if (evt instanceof ServerChangedEvt) {
                ServerChangedEvt evt1 = (ServerChangedEvt)evt;
                String id = evt1._newServerInfo.getServerId();
                synchronized (_ids) {
                    if (_ids.remove(evt1._oldServerInfo.getServerId())) {
                        _ids.add(id);
                        _core.postModuleEvt(evt1);
                    }
                }
            } else if (evt instanceof ServerRemovedEvt) {
                ServerRemovedEvt evt1 = (ServerRemovedEvt)evt;
                String id = evt1._serverInfo.getServerId();
                synchronized (_ids) {
                    if (_ids.remove(id)) {
                        _core.postModuleEvt(evt1);
                    }
                }
            }
        } catch (InvalidParameterXcp xcp) {
            xcp.printStackTrace();
        }
    }

    /*
     * Initates the _i18n variable.
     */
    private void initI18N() {
        if (_i18N == null) {
            _i18N = new I18N("nlk.placeManager.encodings.PlaceManagerMod");
        }
    }

    /**
     * Returns the trimmed first line of nlk/util/version.txt from the class path. It returns an
     * empty string when the resource is missing, empty or unreadable. The reader is closed in
     * finally whenever it was created.
     */
    private String getVersionString() {
        String toReturn = "";

        BufferedReader reader = null;
        try {
            String versionFileName = "version.txt";
            String resourcePath = "nlk/util/";

            ClassLoader loader = PlaceManagerMod.class.getClassLoader();

            InputStream inputStream =
                    loader.getResourceAsStream(resourcePath+versionFileName);
            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String temp = reader.readLine();
                if (temp != null) {
                    toReturn = temp.trim();
                }
            }
        } catch (Exception e) {
            System.out.println("Error getting version: "+e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return toReturn;
    }

    private I18N _i18N;
    private String _name;
    private String _description;
    private String _version;
    private String _authorEmailAddress;
    private Core _core;
    /**
     * Static, so getPlaceManager reaches the instance without a reference to it.
     */
    private static PlaceManagerMod _thisModule;
    private PlaceManagerHelper _helper;
    private CMapSettings _cmapSettings;
    private ServerId _localServerId;
    private String _agentInfo;
    private LocalServer _localServer;
    /**
     * Server id to ServerEntry for servers parked until loadAllPlaces. It also serves as the
     * monitor for the on-demand checks.
     */
    private Hashtable _delayedEntries;
    private ServerManager _sm;
    private String _className = "PlaceManagerMod";
    /**
     * Server id to an ArrayList of pending module events. It is guarded by its own monitor and
     * read by EventQueueProcessor.
     */
    private Hashtable _eventQueues;
    private EventQueueProcessor _eventQueueProcessor;
    /**
     * Set by each checkPlace and cleared by getLastCheckedServerInfo.
     */
    private ServerInfo _lastCheckedSinfo;
    private boolean _proxyServerLocatorEnabled;
    /**
     * Cleared by loadAllPlaces; only getFromCore can set it to true again, from the settings.
     */
    private boolean _loadAllPlacesOnDemand;
    /**
     * Ids for which a found event reached the core and no removal has followed.
     */
    private HashSet _ids;

    /**
     * Daemon thread that drains the per-server queues. Each pass takes at most one event from the
     * head of every queue while holding _eventQueues, then posts them after releasing it. Handlers
     * thus run without the lock, one busy server cannot starve the others, and each server's
     * events keep their order.
     */
    class EventQueueProcessor extends Thread {
        public EventQueueProcessor() {
            super("PlaceManager-EventQueueProcessor");
            // A daemon thread does not keep the JVM running at exit.
            setDaemon(true);
        }

        public void run() {
            ArrayList eventsToPost = new ArrayList();
            while (true) {
                synchronized (_eventQueues) {
                    Iterator iterator = _eventQueues.keySet().iterator();
                    while (iterator.hasNext()) {
                        String id = (String)iterator.next();
                        ArrayList serverQueue = (ArrayList)_eventQueues.get(id);
                        if (!serverQueue.isEmpty()) {
                            eventsToPost.add(serverQueue.remove(0));
                            if (serverQueue.isEmpty()) {
                                // A queue leaves the map only once it is both empty and marked
                                // invalid; the Hashtable.remove returns non-null just for ids
                                // passed to invalidateQueue.
                                if (_invalidQueues.remove(id) != null) {
                                    iterator.remove();
                                }
                            }
                        }
                    }
                }

                Iterator iterator = eventsToPost.iterator();
                if (!iterator.hasNext()) {
                    synchronized (this) {
                        try {
                            // Waits only when nothing was collected and no producer has flagged
                            // new work since the last reset.
                            if (!_pending) {
                                wait();
                            }
                        } catch (InterruptedException e) {}
                        // Resets the flag after waking, including after an ignored interrupt, so
                        // the next scan decides what to do.
                        _pending = false;
                    }
                } else {
                    while (iterator.hasNext()) {
                        ModuleEvt evt = (ModuleEvt)iterator.next();
                        try {
                            postEvent(evt);
                        } catch (EvtHandlersFailedXcp xcp) {
                            Enumeration enumeration = xcp.getXcps().elements();
                            while (enumeration.hasMoreElements()) {
                                Exception exception = (Exception)enumeration.nextElement();
                                exception.printStackTrace();
                            }
                        }
                        // Emptied as it posts, so the same list is reused on the next pass.
                        iterator.remove();
                    }
                }
            }
        }

        public void invalidateQueue(String id) {
            _invalidQueues.put(id, id);
        }

        /**
         * Ids whose queues should be dropped once drained, filled by postServerRemoved through
         * invalidateQueue.
         */
        private Hashtable _invalidQueues = new Hashtable();

        boolean _pending;
    }

    class ProxyServerLocator extends ServerLocator {
        public ProxyServerLocator(String serviceType) {
            super(serviceType);
        }

        public void cancel() {}

        /**
         * Asks the helper for the current proxy. If there is one, it queries it for servers of
         * this locator's type, sending the module's agent info. Each result is wrapped as a
         * ServerEntry whose source is marked as found through dir places. No proxy, or a null
         * reply, gives an empty enumeration.
         */
        public Enumeration findServers() {
            String logPreamble = "ProxyServerLocator::findServers: ";
            Vector toReturn = new Vector();
            Vector serversToAsk = null;
            ServerInfo proxyServerInfo = _helper.getProxy();
            // Calls on the same locator instance run one at a time through the directory query.
            synchronized (this) {
                if (proxyServerInfo != null) {
                    System.out.println(logPreamble+"Contacting proxy: "+proxyServerInfo.getServerName());

                    serversToAsk = DirectoryServiceClient.getListOfServers(proxyServerInfo, _serviceType,
                                                                            null, _agentInfo);
                }
            }

            if (serversToAsk != null) {
                System.out.println(logPreamble+proxyServerInfo.getServerName()+
                                   " returned "+serversToAsk.size()+" server(s) of type '"+
                                    _serviceType+"'");

                Enumeration enumeration = serversToAsk.elements();
                while (enumeration.hasMoreElements()) {
                    ServerInfo serverInfo = (ServerInfo)enumeration.nextElement();
                    SourceInfo sourceInfo = new SourceInfo();
                    sourceInfo.setFoundViaDirPlaces(true);
                    toReturn.add(new ServerEntry(serverInfo, sourceInfo));
                }
            }

            return toReturn.elements();
        }
    }
}
