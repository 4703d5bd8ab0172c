/*
 * Pairs a server's ServerInfo with the SourceInfo of how it was found; the ServerManager keys
 * these entries by the ServerInfo's key and serializes them to its cache file.
 */
package nlk.serverManager;

import java.io.Serializable;

import nlk.cmapSrvLoc.ServerInfo;

/**
 * A server known to the ServerManager: its ServerInfo and how it was found.
 */
public class ServerEntry implements Serializable
{
    public ServerEntry(ServerInfo serverInfo, SourceInfo sourceInfo)
    {
        // Every lookup reads the ServerInfo, so null is refused, while a null source becomes an
        // empty SourceInfo with all three flags false.
        if (serverInfo == null)
            throw new NullPointerException("serverInfo");
        _serverInfo = serverInfo;
        _sourceInfo = (sourceInfo == null) ? new SourceInfo() : sourceInfo;
    }

    public ServerInfo getServerInfoRef() { return _serverInfo; }
    public SourceInfo getSourceInfoRef() { return _sourceInfo; }

    private ServerInfo _serverInfo;
    private SourceInfo _sourceInfo;
    static final private long serialVersionUID = 1L;
}
