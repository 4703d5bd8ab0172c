package nlk.serverManager;

import edu.uwf.utils.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * Keeps the list of the servers (places) known to the program, by service
 * type: the ones the user added, the ones its locators find, and the ones
 * kept from the last session (the cache file "servercache.ser" of the
 * working directory). Listeners of a service type are told when servers of
 * that type are added, updated or removed.
 * <p>
 * init1 is called with the program's settings before the ServerManager is
 * used; init2 once the program has started, to load the cache and ask the
 * locators.
 */
public class ServerManager
{
    /** The service types of the places the program shows. */
    public static final String[] SERVICE_TYPES = { "cmapV3" };

    /**
     * The cache lives in the settings' working directory; with no settings or no directory it is
     * neither saved nor loaded.
     */
    public static final String CACHE_FILE_NAME = "servercache.ser";
    public static final String SCOPE_LIST_KEY = "server.manager.scope.list";
    public static final String DS_LIST_KEY = "server.manager.ds.list";
    public static final String NON_ENABLED_DOPS_KEY = "server.manager.non.enabled.dops";
    public static final String SECURE_MODE_KEY = "server.manager.secure.mode";
    public static final String OFFLINE_KEY = "server.manager.offline";

    private static ServerManager _instance;
    private static AppSettings _settings;

    /** Gives the ServerManager the program's settings. */
    public static synchronized void init1(AppSettings settings)
    {
        _settings = settings;
        getInstance();
    }

    /** Loads the servers kept from the last session and asks the locators for servers. */
    public static void init2()
    {
        // The cache is loaded first, so servers the locators find afterwards replace cached
        // entries of the same key and are announced as SERVER_UPDATED.
        ServerManager sm = getInstance();
        sm.loadCache();
        sm.refreshAll();
    }

    public static synchronized ServerManager getInstance()
    {
        if (_instance == null)
            _instance = new ServerManager();
        return _instance;
    }

    /** True in the public version of the program (no private places set up). */
    public static boolean isPublicVersion()
    {
        return true;
    }

    private static String setting(String key, String def)
    {
        // A missing settings object or key gives def; any other value is read through toString.
        Object o = (_settings == null) ? null : _settings.get(key);
        return (o == null) ? def : o.toString();
    }

    private static void putSetting(String key, String value)
    {
        // Without settings the setters do nothing and the getters keep returning their defaults.
        if (_settings != null)
            _settings.put(key, value);
    }

    // ----------------------------------------------------------------------
    //      The servers
    // ----------------------------------------------------------------------

    public void addServer(ServerInfo si)
    {
        addServer(si, false);
    }

    /**
     * Adds (or updates) a server; a server added by the user is kept from one
     * session to the next.
     */
    public void addServer(ServerInfo si, boolean userAdded)
    {
        // Each call makes a new SourceInfo, so adding a server again replaces how it was found;
        // userAdded false clears an earlier true.
        SourceInfo source = new SourceInfo();
        source.setFoundViaUserAdded(userAdded);
        addServerEntry(new ServerEntry(si, source));
    }

    private void addServerEntry(ServerEntry entry)
    {
        ServerEntry old;
        synchronized (this) {
            // The ServerInfo key identifies an entry, and the same key replaces the old one.
            // Listeners are told outside the lock, so their calls back into the manager do not
            // wait on it.
            old = (ServerEntry)_entries.put(entry.getServerInfoRef().getKey(), entry);
        }
        notifyListeners(entry.getServerInfoRef().getProtocol(),
                        old == null ? new ServerEvent(entry, ServerEvent.SERVER_ADDED)
                                    : new ServerEvent(entry, old, ServerEvent.SERVER_UPDATED));
        // Only a new key gets an immediate status check; a replaced entry waits for the next
        // periodic check.
        if (old == null)
            scheduleStatusCheck(entry.getServerInfoRef().getProtocol(), entry);
    }

    public void removeServer(ServerInfo si)
    {
        if (si == null)
            return;
        ServerEntry old;
        synchronized (this) {
            old = (ServerEntry)_entries.remove(si.getKey());
            // Forgetting the key makes the first check of a server added again under it notify the
            // listeners.
            _checkedKeys.remove(si.getKey());
        }
        if (old != null)
            notifyListeners(si.getProtocol(), new ServerEvent(old, ServerEvent.SERVER_REMOVED));
    }

    public synchronized boolean containsServerById(String serverId)
    {
        return getServerInfoById(serverId) != null;
    }

    public synchronized ServerInfo getServerInfoById(String serverId)
    {
        if (serverId == null)
            return null;
        // Linear search; if two entries share a server id, which one is found depends on Hashtable
        // order.
        Enumeration e = _entries.elements();
        while (e.hasMoreElements()) {
            ServerInfo si = ((ServerEntry)e.nextElement()).getServerInfoRef();
            if (serverId.equals(si.getServerId()))
                return si;
        }
        return null;
    }

    public synchronized ServerInfo getServerInfoByKey(String protocol, String key)
    {
        ServerEntry e = (ServerEntry)_entries.get(key);
        if (e == null)
            return null;
        ServerInfo si = e.getServerInfoRef();
        // A null protocol matches any; a key held under another protocol gives null.
        return (protocol == null || protocol.equals(si.getProtocol())) ? si : null;
    }

    /** The server whose web server (host and port) serves the URL, or null. */
    public synchronized ServerInfo getServerInfoByURL(URL url)
    {
        if (url == null)
            return null;
        int port = (url.getPort() < 0) ? url.getDefaultPort() : url.getPort();
        Enumeration e = _entries.elements();
        while (e.hasMoreElements()) {
            ServerInfo si = ((ServerEntry)e.nextElement()).getServerInfoRef();
            // Host names match ignoring case, IP addresses only as exact text, with no name
            // lookup. Either the web server port or the server port counts.
            boolean hostMatches = url.getHost().equalsIgnoreCase(si.getHostName())
                || url.getHost().equals(si.getIPAddress());
            if (hostMatches && (si.getWebserverPortNumber() == port || si.getPortNumber() == port))
                return si;
        }
        return null;
    }

    /** The ServerInfos of the protocol (all when null). */
    public synchronized Enumeration getCachedListOfServers(String protocol)
    {
        // Copied under the lock, so callers can go through the result while entries change.
        Vector v = new Vector();
        Enumeration e = _entries.elements();
        while (e.hasMoreElements()) {
            ServerInfo si = ((ServerEntry)e.nextElement()).getServerInfoRef();
            if (protocol == null || protocol.equals(si.getProtocol()))
                v.addElement(si);
        }
        return v.elements();
    }

    /** The ServerEntries of the service type (all when null). */
    public synchronized Enumeration getCachedListOfServerEntries(String serviceType)
    {
        Vector v = new Vector();
        Enumeration e = _entries.elements();
        while (e.hasMoreElements()) {
            ServerEntry se = (ServerEntry)e.nextElement();
            if (serviceType == null || serviceType.equals(se.getServerInfoRef().getProtocol()))
                v.addElement(se);
        }
        return v.elements();
    }

    public void setPreferred(String serviceType, ServerEntry entry, boolean preferred)
    {
        // The ServerInfo is changed in place and put again, so listeners of the entry's protocol
        // get SERVER_UPDATED, or SERVER_ADDED if it was not known. serviceType is not read.
        entry.getServerInfoRef().setPreferred(preferred);
        addServerEntry(entry);
    }

    // ----------------------------------------------------------------------
    //      Listeners and locators
    // ----------------------------------------------------------------------

    /**
     * Registers the listener for the servers of the service type; it is told
     * at once of the servers already known.
     * @param locationPeriod ms between searches for servers (not used: the locators are asked on refresh)
     * @param statusPeriod ms between checks of their status (see checkStatus); none when not positive
     */
    public void addServerListener(String serviceType, ServerListener listener, long locationPeriod,
                                  long statusPeriod)
    {
        Vector v;
        synchronized (this) {
            v = (Vector)_listeners.get(serviceType);
            if (v == null) {
                v = new Vector();
                _listeners.put(serviceType, v);
            }
            // A listener is registered at most once per service type.
            if (!v.contains(listener))
                v.addElement(listener);
        }
        // Replayed outside the lock. A server added meanwhile may reach the listener both here and
        // through notifyListeners.
        Enumeration e = getCachedListOfServerEntries(serviceType);
        while (e.hasMoreElements())
            listener.handleServerEvent(new ServerEvent((ServerEntry)e.nextElement(), ServerEvent.SERVER_ADDED));
        // A later call with a positive period replaces the service type's status task.
        if (statusPeriod > 0)
            scheduleStatusChecks(serviceType, statusPeriod);
    }

    /** Checks the status of the servers of the service type now and then every period ms. */
    private synchronized void scheduleStatusChecks(final String serviceType, long period)
    {
        // One task per service type: the old one is cancelled before the new one is scheduled.
        TimerTask old = (TimerTask)_statusTasks.get(serviceType);
        if (old != null)
            old.cancel();
        TimerTask task = new TimerTask() {
            public void run() {
                Enumeration e = getCachedListOfServerEntries(serviceType);
                while (e.hasMoreElements())
                    checkStatus((ServerEntry)e.nextElement());
            }
        };
        _statusTasks.put(serviceType, task);
        // The first check runs at once, then every period ms. All service types share the timer's
        // single thread, so each server that does not answer holds it up to STATUS_TIMEOUT ms.
        _statusTimer.schedule(task, 0, period);
    }

    /** Checks a server added to a service type whose status is checked, at once. */
    private synchronized void scheduleStatusCheck(String serviceType, final ServerEntry entry)
    {
        // Service types without periodic checks get no single check either.
        if (!_statusTasks.containsKey(serviceType))
            return;
        _statusTimer.schedule(new TimerTask() {
            public void run() {
                checkStatus(entry);
            }
        }, 0);
    }

    /**
     * A server is "up" when its port takes a connection, else "down". The listeners are told
     * (SERVER_UPDATED) of a server's first check and of each change of its status.
     */
    public void checkStatus(ServerEntry entry)
    {
        ServerInfo si = entry.getServerInfoRef();
        // The IP address is used first because connecting to a literal address needs no name
        // lookup.
        String host = (si.getIPAddress() != null) ? si.getIPAddress() : si.getHostName();
        String status = ServerInfo.STATUS_DOWN;
        Socket s = new Socket();
        try {
            // The connect waits at most STATUS_TIMEOUT ms. Any failure, an unknown host included,
            // leaves the status "down".
            s.connect(new InetSocketAddress(host, si.getPortNumber()), STATUS_TIMEOUT);
            status = ServerInfo.STATUS_UP;
        } catch (Exception e) {
        } finally {
            try { s.close(); } catch (Exception e) {}
        }
        boolean firstCheck;
        synchronized (this) {
            // The connect ran without the lock. If the entry was removed or replaced meanwhile,
            // its result is dropped.
            if (_entries.get(si.getKey()) != entry)
                return;
            // add is true only the first time a key is checked.
            firstCheck = _checkedKeys.add(si.getKey());
        }
        if (firstCheck || !status.equals(si.getStatus())) {
            si.setStatus(status);
            notifyListeners(si.getProtocol(), new ServerEvent(entry, entry, ServerEvent.SERVER_UPDATED));
        }
    }

    public synchronized void removeServerListener(String serviceType, ServerListener listener)
    {
        Vector v = (Vector)_listeners.get(serviceType);
        if (v != null)
            v.removeElement(listener);
    }

    public synchronized void addServerLocator(String serviceType, ServerLocator locator)
    {
        _locators.addElement(locator);
    }

    private void notifyListeners(String serviceType, ServerEvent event)
    {
        Vector v;
        synchronized (this) {
            v = (Vector)_listeners.get(serviceType);
            // Listeners are copied under the lock and called outside it, so one may add or remove
            // listeners while being told. A listener that throws is printed, and the others are
            // still told.
            v = (v == null) ? new Vector() : (Vector)v.clone();
        }
        for (int i = 0; i < v.size(); i++) {
            try {
                ((ServerListener)v.elementAt(i)).handleServerEvent(event);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /** Asks every locator for servers (unless offline) and adds those found. */
    public void refreshAll()
    {
        // Offline stops only the locators; cached and user-added servers stay.
        if (isOffline())
            return;
        Vector locators;
        synchronized (this) {
            // Copied so locators can be added during a search; a failing locator does not stop the
            // others.
            locators = (Vector)_locators.clone();
        }
        for (int i = 0; i < locators.size(); i++) {
            try {
                Enumeration e = ((ServerLocator)locators.elementAt(i)).findServers();
                while (e != null && e.hasMoreElements())
                    addServerEntry((ServerEntry)e.nextElement());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // ----------------------------------------------------------------------
    //      Cache
    // ----------------------------------------------------------------------

    private File cacheFile()
    {
        String wd = (_settings == null) ? null : _settings.getWorkingDirectory();
        // Null when there are no settings or no working directory.
        return (wd == null) ? null : new File(wd, CACHE_FILE_NAME);
    }

    /** Keeps the servers known (but the local one) for the next session. */
    public synchronized void saveCache()
    {
        File f = cacheFile();
        if (f == null)
            return;
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(new FileOutputStream(f));
            // Written under the lock, so the table cannot change while it is serialized. Every
            // ServerEntry and ServerInfo in it must be Serializable.
            oos.writeObject(new Hashtable(_entries));
        } catch (Exception e) {
            // A failed save is only printed; the caller is not told.
            System.out.println("ServerManager::saveCache: " + e);
        } finally {
            try { oos.close(); } catch (Exception e) {}
        }
    }

    private void loadCache()
    {
        File f = cacheFile();
        // No file means nothing was kept; the session starts empty.
        if (f == null || !f.isFile())
            return;
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(f));
            Hashtable h = (Hashtable)ois.readObject();
            Enumeration e = h.elements();
            while (e.hasMoreElements()) {
                ServerEntry se = (ServerEntry)e.nextElement();
                // Keys already known, such as servers added before init2, win over cached ones.
                // Each cached entry added is announced as SERVER_ADDED and keeps its saved
                // SourceInfo.
                if (!_entries.containsKey(se.getServerInfoRef().getKey()))
                    addServerEntry(se);
            }
        } catch (Exception e) {
            // An unreadable or incompatible file is only printed; entries added before the failure
            // stay.
            System.out.println("ServerManager::loadCache: " + e);
        } finally {
            try { ois.close(); } catch (Exception e) {}
        }
    }

    // ----------------------------------------------------------------------
    //      Settings
    // ----------------------------------------------------------------------

    public void setAgentInfo(String agentInfo) { _agentInfo = agentInfo; }
    public String getAgentInfo() { return _agentInfo; }

    public String getScopeList() { return setting(SCOPE_LIST_KEY, getDefaultScopeList()); }
    public void setScopeList(String scopeList) { putSetting(SCOPE_LIST_KEY, scopeList); }
    public String getDefaultScopeList() { return "DEFAULT"; }

    /** The directories of places asked for servers, separated by commas. */
    public String getDSList() { return setting(DS_LIST_KEY, getDefaultDSList()); }
    public String getDefaultDSList() { return ""; }
    public String getNonEnabledDoPs() { return setting(NON_ENABLED_DOPS_KEY, ""); }
    public void setNonEnabledDoPs(String list) { putSetting(NON_ENABLED_DOPS_KEY, list); }

    /** True when only secure (SSL) connections are used. */
    public boolean getSecureMode() { return "true".equalsIgnoreCase(setting(SECURE_MODE_KEY, "false")); }
    public void setSecureMode(boolean secure) { putSetting(SECURE_MODE_KEY, String.valueOf(secure)); }

    /** True when no server is searched for. */
    public boolean isOffline() { return "true".equalsIgnoreCase(setting(OFFLINE_KEY, "false")); }
    public void setOfflineMode(boolean offline) { putSetting(OFFLINE_KEY, String.valueOf(offline)); }

    // server key -> ServerEntry
    private Hashtable _entries = new Hashtable();
    // service type -> Vector of ServerListener
    private Hashtable _listeners = new Hashtable();
    private Vector _locators = new Vector();
    // service type -> TimerTask checking the status of its servers
    private Hashtable _statusTasks = new Hashtable();
    /**
     * A daemon timer, so pending checks do not keep the program alive.
     */
    private Timer _statusTimer = new Timer("ServerManager-status", true);
    // keys of the servers checked at least once
    private Set _checkedKeys = new HashSet();
    /**
     * ms per connect attempt.
     */
    private static final int STATUS_TIMEOUT = 5000;
    private String _agentInfo;
}
