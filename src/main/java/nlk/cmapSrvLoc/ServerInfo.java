package nlk.cmapSrvLoc;

import edu.uwf.net.HostConnectionInfo;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Describes a server (a place): its name, where it is (host, IP address,
 * port of its own protocol, port of its web server), its id, the services it
 * offers, the protocol it speaks and its attributes (authentication modes,
 * whether it supports home folders, ...), and its status as last seen.
 * A server is known under its key: its id, its instance number and its
 * protocol.
 */
public class ServerInfo implements Serializable
{
    public static final String STATUS_UP = "up";
    public static final String STATUS_DOWN = "down";

    public ServerInfo(String serverName, String description, String hostName, String ipAddress,
                      int portNumber, String serverId, Vector services, String protocol)
    {
        // The id is required because the key, equals and hashCode are built from it.
        if (serverId == null)
            throw new NullPointerException("serverId");
        _serverName = serverName;
        _description = description;
        _hostName = hostName;
        _ipAddress = ipAddress;
        _portNumber = portNumber;
        _serverId = serverId;
        // Null becomes an empty vector, so getServices and offersService never meet null.
        _services = (services == null) ? new Vector() : services;
        _protocol = protocol;
    }

    /**
     * A server known only by its address and the service it offers; its id
     * is made of the address until the server tells its own.
     */
    public ServerInfo(String hostName, int portNumber, String protocol)
    {
        // Name, host and IP address are all the host name, and a host h on port 8080 gets the id
        // "h:8080".
        this(hostName, null, hostName, hostName, portNumber, hostName + ":" + portNumber, null, protocol);
    }

    /** The key of a server: its id, instance number and protocol. */
    public static String createKey(String serverId, int instanceId, String protocol)
    {
        // For id "s1", instance 0 and no protocol the key is "s1|0|"; a null protocol keys the
        // same as an empty one.
        return serverId + "|" + instanceId + "|" + (protocol == null ? "" : protocol);
    }

    /**
     * The key depends on the instance id, so setInstanceId changes equals and hashCode of an
     * object already held in a hash table.
     */
    public String getKey() { return createKey(_serverId, _instanceId, _protocol); }

    public String getServerName() { return _serverName; }
    public void setServerName(String name) { _serverName = name; }
    public String getDescription() { return _description; }
    public String getHostName() { return _hostName; }
    public void setHostName(String hostName) { _hostName = hostName; }
    public String getIPAddress() { return _ipAddress; }
    public void setIPAddress(String ip) { _ipAddress = ip; }
    public int getPortNumber() { return _portNumber; }
    public void setPortNumber(int port) { _portNumber = port; }
    public int getWebserverPortNumber() { return _webserverPortNumber; }
    public void setWebserverPortNumber(int port) { _webserverPortNumber = port; }
    public String getServerId() { return _serverId; }
    public int getInstanceId() { return _instanceId; }
    public void setInstanceId(int id) { _instanceId = id; }
    public String getProtocol() { return _protocol; }

    /** The names of the services the server offers. */
    public Enumeration getServices() { return _services.elements(); }
    /**
     * The vector itself is returned, so changes to it change the services the server offers.
     */
    public Vector getServicesVector() { return _services; }
    public boolean offersService(String name) { return _services.contains(name); }

    /** "up", "down" or null when not known. */
    public String getStatus() { return _status; }
    public void setStatus(String status) { _status = status; }

    public boolean isPreferred() { return _preferred; }
    public void setPreferred(boolean preferred) { _preferred = preferred; }

    public boolean getHideInMyPlaces() { return _hideInMyPlaces; }
    public void setHideInMyPlaces(boolean hide) { _hideInMyPlaces = hide; }

    /** The authentication modes of the server (e.g. "standard", "ldap"), as one string. */
    public String getAuthenticationModes() { return _authenticationModes; }

    /** The server's version, as the server tells it in its attributes ("version"). */
    public String getServerVersion() { Object v = _attributes.get("version"); return v == null ? null : v.toString(); }

    /** When the server was registered (ms since 1970; 0 when unknown), attribute "dateOfReg". */
    public long getDateOfReg()
    {
        Object v = _attributes.get("dateOfReg");
        if (v instanceof Number) return ((Number)v).longValue();
        // A value that is not a number gives 0, the same as a missing one.
        try { return v == null ? 0L : Long.parseLong(v.toString()); } catch (NumberFormatException e) { return 0L; }
    }

    /** The news the server publishes (attribute "news"). */
    public String getServerNews() { Object v = _attributes.get("news"); return v == null ? null : v.toString(); }
    public void setAuthenticationModes(String modes) { _authenticationModes = modes; }

    /** The attributes the server announced. */
    public Hashtable getAttributes() { return _attributes; }

    /** An attribute the server announced, or null. */
    public Object get(Object key) { return (key == null) ? null : _attributes.get(key); }

    public void put(Object key, Object value)
    {
        // A null value removes the attribute, since a Hashtable cannot hold null values.
        if (value == null)
            _attributes.remove(key);
        else
            _attributes.put(key, value);
    }

    private boolean flag(String key)
    {
        Object o = _attributes.get(key);
        // True only for Boolean.TRUE or a string "true" in any case; a missing or other value is
        // false.
        return o != null && (Boolean.TRUE.equals(o) || "true".equalsIgnoreCase(o.toString()));
    }

    public boolean supportsHomeFolders() { return flag("supports.home.folders"); }
    public boolean supportsDefaultHomeFoldersDirectory() { return flag("supports.default.home.folders.directory"); }
    public boolean secureModeSupported() { return flag("secure.mode.supported"); }
    /** The developer version of the server's software (0 when not known). */
    public int getDeveloperVersion()
    {
        Object o = _attributes.get("developer.version");
        if (o instanceof Number)
            return ((Number)o).intValue();
        try {
            // Trimmed, so " 3 " parses as 3; any other unreadable value gives 0.
            return (o == null) ? 0 : Integer.parseInt(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The URL of the server's web server. */
    public String getServerURL()
    {
        String host = (_hostName != null) ? _hostName : _ipAddress;
        return "http://" + host + (_webserverPortNumber > 0 && _webserverPortNumber != 80
                                   ? ":" + _webserverPortNumber : "") + "/";
    }

    /** How to connect to the server. */
    public HostConnectionInfo toHostConnectionInfo()
    {
        // Unlike the URL, connections prefer the IP address; an empty one falls back to the host
        // name.
        String host = (_ipAddress != null && _ipAddress.length() > 0) ? _ipAddress : _hostName;
        Object mode = _attributes.get("connection.mode");
        // Without a "connection.mode" attribute the mode is "normal".
        return new HostConnectionInfo(host, _portNumber, _webserverPortNumber,
                                      mode == null ? "normal" : mode.toString());
    }

    public boolean equals(Object o)
    {
        // Two servers with the same id, instance and protocol are equal, whatever their other
        // fields.
        return (o instanceof ServerInfo) && getKey().equals(((ServerInfo)o).getKey());
    }

    public int hashCode() { return getKey().hashCode(); }

    public String toString()
    {
        return "ServerInfo[" + _serverName + ", " + _serverId + " at " + _hostName + ":" + _portNumber
            + ", " + _status + "]";
    }

    private String _serverName;
    private String _description;
    private String _hostName;
    private String _ipAddress;
    private int _portNumber;
    private int _webserverPortNumber;
    private String _serverId;
    private int _instanceId = 0;
    private Vector _services;
    private String _protocol;
    /**
     * A new server starts with status "up".
     */
    private String _status = STATUS_UP;
    private boolean _preferred = false;
    private boolean _hideInMyPlaces = false;
    private String _authenticationModes;
    private Hashtable _attributes = new Hashtable();
    static final private long serialVersionUID = 1L;
}
