package edu.uwf.net.proxy;

import edu.uwf.utils.AppSettings;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Chooses how the program reaches the network: directly, through the
 * proxies the user gave, or through the proxies the system tells
 * (automatic). The choice is kept in the settings ("proxy.mode",
 * "proxy.config", "proxy.direct.hosts") and applied to every connection of
 * the program (it is the default ProxySelector).
 * <p><pre>
 * The proxy configuration is "all=host:port" (every protocol) or
 * "http=host:port[:user:password];https=host:port[:user:password]".
 * The direct hosts (reached without proxy) are separated by blanks, commas
 * or semicolons; "*.example.org" matches every host of the domain.
 * </pre>
 */
public class ProxyManager
{
    public static final String MODE_KEY = "proxy.mode";
    public static final String CONFIG_KEY = "proxy.config";
    public static final String DIRECT_HOSTS_KEY = "proxy.direct.hosts";
    public static final String MODE_AUTO = "auto";
    public static final String MODE_MANUAL = "manual";
    public static final String MODE_NONE = "none";

    /** A proxy for one protocol. */
    public static class ProxyInfo
    {
        /**
         * Host and port start unset, so isConfigured is false until parsing fills them.
         */
        ProxyInfo(String protocol) { _protocol = protocol; }

        /** The protocol, host and port (Strings; host and port empty when none). */
        public Vector getInfo()
        {
            // The vector always has three elements, in the order protocol, host, port.
            Vector v = new Vector();
            v.addElement(_protocol);
            v.addElement(_host == null ? "" : _host);
            v.addElement(_port <= 0 ? "" : String.valueOf(_port));
            return v;
        }

        public String getHost() { return _host; }
        public int getPort() { return _port; }
        public String getUsername() { return _username; }
        public String getPassword() { return _password; }
        /** A port out of range (the proxy tab lets one through) leaves the proxy unused. */
        public boolean isConfigured() { return _host != null && _host.length() > 0 && _port > 0 && _port <= 65535; }

        String _protocol;
        String _host;
        int _port;
        String _username;
        String _password;
    }

    private static ProxyManager _instance;

    /** Makes the ProxyManager of the program from its settings and applies them. */
    public static synchronized ProxyManager init(AppSettings settings)
    {
        // The instance is made once. A later init keeps it and the system selector captured when
        // it was made, but reloads the settings and installs the selectors again.
        if (_instance == null)
            _instance = new ProxyManager();
        _instance._settings = settings;
        _instance.load();
        _instance.install();
        return _instance;
    }

    /** The ProxyManager of the program, or null before init. */
    public static synchronized ProxyManager getInstance()
    {
        return _instance;
    }

    private ProxyManager()
    {
        // This is taken before install replaces the default. In auto mode it then still reaches
        // the system's selector, not the one installed here, which would call itself.
        _systemSelector = ProxySelector.getDefault();
    }

    private String setting(String key)
    {
        Object o = (_settings == null) ? null : _settings.get(key);
        return (o == null) ? null : o.toString();
    }

    private void load()
    {
        String mode = setting(MODE_KEY);
        // A missing setting means no proxy.
        _mode = (mode == null) ? MODE_NONE : mode;
        parseConfig(setting(CONFIG_KEY));
        String hosts = setting(DIRECT_HOSTS_KEY);
        _directHosts = (hosts == null) ? "" : hosts;
    }

    private void parseConfig(String config)
    {
        // Both proxies are reset first, so a protocol absent from the configuration ends up
        // unconfigured.
        _http = new ProxyInfo("http");
        _https = new ProxyInfo("https");
        if (config == null || config.trim().length() == 0)
            return;
        StringTokenizer st = new StringTokenizer(config, ";");
        while (st.hasMoreTokens()) {
            String entry = st.nextToken().trim();
            int eq = entry.indexOf('=');
            if (eq < 0)
                continue;
            String proto = entry.substring(0, eq).trim().toLowerCase();
            // The limit -1 keeps empty fields, so "host::" gives three fields. f[0] always exists.
            String[] f = entry.substring(eq + 1).split(":", -1);
            ProxyInfo pi = new ProxyInfo(proto);
            pi._host = f[0].trim();
            try {
                // A missing or non-numeric port becomes 0, which isConfigured rejects.
                pi._port = (f.length > 1) ? Integer.parseInt(f[1].trim()) : 0;
            } catch (NumberFormatException e) {
                pi._port = 0;
            }
            // Credentials are taken only when both user and password fields are present.
            // "host:8080:user" gets none.
            if (f.length > 3) {
                pi._username = f[2];
                pi._password = f[3];
            }
            // Later entries override earlier ones, so "all=a:1;https=b:2" sends http to a and
            // https to b.
            if (proto.equals("all") || proto.equals("http"))
                _http = copy(pi, "http");
            if (proto.equals("all") || proto.equals("https"))
                _https = copy(pi, "https");
        }
    }

    private static ProxyInfo copy(ProxyInfo pi, String proto)
    {
        ProxyInfo c = new ProxyInfo(proto);
        c._host = pi._host;
        c._port = pi._port;
        c._username = pi._username;
        c._password = pi._password;
        return c;
    }

    private void install()
    {
        ProxySelector.setDefault(new ProxySelector() {
            public List select(URI uri)
            {
                List l = new ArrayList();
                // The list always holds exactly one proxy, which may be NO_PROXY.
                l.add(selectProxy(uri));
                return l;
            }

            public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
            {
                // Failures go to the system selector only in auto mode, where it chose the proxy.
                if (_systemSelector != null && isAuto())
                    _systemSelector.connectFailed(uri, sa, ioe);
            }
        });
        Authenticator.setDefault(new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication()
            {
                // Only proxy challenges are answered; a server asking for a login gets null.
                if (getRequestorType() != RequestorType.PROXY)
                    return null;
                // When https has no user name, the http credentials are used. With
                // "http=a:1:u:p;https=a:1", both protocols send u and p.
                ProxyInfo pi = "https".equalsIgnoreCase(getRequestingProtocol()) ? _https : _http;
                if (pi.getUsername() == null)
                    pi = _http;
                if (pi.getUsername() == null)
                    return null;
                return new PasswordAuthentication(pi.getUsername(),
                    (pi.getPassword() == null ? "" : pi.getPassword()).toCharArray());
            }
        });
    }

    /** The proxy for a connection to the URL. */
    public Proxy selectProxy(URL url)
    {
        try {
            // A URL that can't become a URI goes direct.
            return selectProxy(url.toURI());
        } catch (Exception e) {
            return Proxy.NO_PROXY;
        }
    }

    synchronized Proxy selectProxy(URI uri)
    {
        String host = uri.getHost();
        // Direct hosts are checked before the mode, so they skip the proxy even in auto mode. A
        // URI without a host goes direct.
        if (host == null || isDirectHost(host))
            return Proxy.NO_PROXY;
        if (isAuto()) {
            if (_systemSelector == null)
                return Proxy.NO_PROXY;
            List l = _systemSelector.select(uri);
            // Only the first proxy the system offers is used.
            return (l == null || l.isEmpty()) ? Proxy.NO_PROXY : (Proxy)l.get(0);
        }
        if (!useProxy())
            return Proxy.NO_PROXY;
        ProxyInfo pi = "https".equalsIgnoreCase(uri.getScheme()) ? _https : _http;
        if (!pi.isConfigured())
            return Proxy.NO_PROXY;
        // The address is left unresolved, so the proxy name is looked up when connecting, not
        // here.
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(pi.getHost(), pi.getPort()));
    }

    /** True when the host is one of the direct hosts. */
    public synchronized boolean isDirectHost(String host)
    {
        // Entries may be split by blanks, tabs, newlines, commas, semicolons or bars. The test
        // ignores case.
        StringTokenizer st = new StringTokenizer(_directHosts, " \t\n\r,;|");
        while (st.hasMoreTokens()) {
            String d = st.nextToken().trim().toLowerCase();
            String h = host.toLowerCase();
            if (d.startsWith("*") ? h.endsWith(d.substring(1)) : h.equals(d))
                return true;
        }
        return false;
    }

    /** The proxy for the protocol ("http" or "https"). */
    public synchronized ProxyInfo getProxy(String protocol)
    {
        return "https".equalsIgnoreCase(protocol) ? _https : _http;
    }

    /** True when http and https go through the same proxy. */
    public synchronized boolean isSameAddress()
    {
        // Both proxies must be configured, so two empty proxies don't count as the same. Hosts are
        // compared ignoring case.
        return _http.isConfigured() && _https.isConfigured()
            && _http.getHost().equalsIgnoreCase(_https.getHost()) && _http.getPort() == _https.getPort();
    }

    /** The direct hosts, never null. */
    public synchronized String getDirectHostsAsString()
    {
        return _directHosts;
    }

    public synchronized boolean isAuto() { return MODE_AUTO.equals(_mode); }
    public synchronized boolean useProxy() { return MODE_MANUAL.equals(_mode); }

    /**
     * Checks that the system tells a proxy for the web; throws a
     * ProxyManagerException when it tells none.
     */
    public void checkAutoDetection() throws ProxyManagerException
    {
        // There was no default selector when this manager was made.
        if (_systemSelector == null)
            throw new ProxyManagerException("No system proxy settings are available.");
        try {
            // A sample web address is asked. Only the first proxy of the answer is looked at, and
            // DIRECT counts as none.
            List l = _systemSelector.select(new URI("http://www.example.org/"));
            if (l == null || l.isEmpty() || ((Proxy)l.get(0)).type() == Proxy.Type.DIRECT)
                throw new ProxyManagerException("The system tells no proxy.");
        } catch (java.net.URISyntaxException e) {
            throw new ProxyManagerException(e.getMessage());
        }
    }

    /** Uses the proxies the system tells. */
    public synchronized void setAuto()
    {
        // The manual proxies and direct hosts are kept, so switching back to manual restores them.
        _mode = MODE_AUTO;
        save();
    }

    /**
     * Uses (or not) the proxies of the configuration given, and the direct
     * hosts given.
     */
    public synchronized void setUseProxy(boolean use, String proxyConfig, String directHosts)
    {
        _mode = use ? MODE_MANUAL : MODE_NONE;
        // The configuration is parsed and kept even when use is false, so it survives a switch to
        // no proxy.
        parseConfig(proxyConfig);
        _directHosts = (directHosts == null) ? "" : directHosts;
        _config = proxyConfig;
        save();
    }

    private void save()
    {
        if (_settings == null)
            return;
        _settings.put(MODE_KEY, _mode);
        // _config stays null until setUseProxy runs. A plain setAuto after init never writes over
        // the stored configuration.
        if (_config != null)
            _settings.put(CONFIG_KEY, _config);
        _settings.put(DIRECT_HOSTS_KEY, _directHosts);
    }

    private AppSettings _settings;
    private ProxySelector _systemSelector;
    private String _mode = MODE_NONE;
    private String _config;
    private ProxyInfo _http = new ProxyInfo("http");
    private ProxyInfo _https = new ProxyInfo("https");
    private String _directHosts = "";
}
