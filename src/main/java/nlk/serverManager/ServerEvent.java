package nlk.serverManager;

/**
 * A change of the servers known: type 1 a server was added, 2 it was
 * updated (the old entry is given), 3 it was removed.
 */
public class ServerEvent
{
    public static final int SERVER_ADDED = 1;
    public static final int SERVER_UPDATED = 2;
    public static final int SERVER_REMOVED = 3;

    public ServerEvent(ServerEntry serverEntry, int type)
    {
        this(serverEntry, null, type);
    }

    /**
     * oldServerEntry is null for added and removed events. After a status check it is the same
     * object as serverEntry.
     */
    public ServerEvent(ServerEntry serverEntry, ServerEntry oldServerEntry, int type)
    {
        _serverEntry = serverEntry;
        _oldServerEntry = oldServerEntry;
        _type = type;
    }

    public ServerEntry _serverEntry;
    public ServerEntry _oldServerEntry;
    public int _type;
}
