package nlk.serverManager;

/**
 * Is told when servers of the type it listens to are found, change or go.
 */
public interface ServerListener
{
    /**
     * Called on the thread that made the change, the status timer's thread included, and outside
     * the ServerManager's lock.
     */
    void handleServerEvent(ServerEvent event);
}
