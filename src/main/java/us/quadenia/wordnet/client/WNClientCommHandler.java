// skeleton: graph; owner completes it
package us.quadenia.wordnet.client;

/**
 * The connection of a WNClient to a WordNet server.
 */
public class WNClientCommHandler {
    /**
     * @param hostConnectionInfo where the server is (an edu.uwf.net.HostConnectionInfo)
     */
    public WNClientCommHandler(Object hostConnectionInfo) {
        _hostConnectionInfo = hostConnectionInfo;
    }

    protected Object _hostConnectionInfo;
}
