package nlk.placeManager;

/**
 * A directory of places (a host with its port and web server port).
 */
public class DirPlacesInfo {

	private String _inetHostName;

	private int _port;

	private int _webServerPort;

	public DirPlacesInfo(String inetHostName, int port, int webServerPort) {
		_inetHostName = inetHostName;
		_port = port;
		_webServerPort = webServerPort;
	}

	public String getInetHostName() {
		return _inetHostName;
	}

	public int getPort() {
		return _port;
	}

	public int getWebServerPort() {
		return _webServerPort;
	}

	/** host:port:webServerPort, the form the directory list is kept in. */
	public String toString() {
		return _inetHostName + ":" + _port + ":" + _webServerPort;
	}

	/**
	 * Equal when host and both ports match; the host is compared with its case, so "Host" and
	 * "host" differ.
	 */
	public boolean equals(Object o) {
		return o instanceof DirPlacesInfo && toString().equals(o.toString());
	}

	public int hashCode() {
		return toString().hashCode();
	}
}
