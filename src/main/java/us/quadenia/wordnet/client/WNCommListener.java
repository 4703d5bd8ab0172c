package us.quadenia.wordnet.client;

/**
 * Told when the WordNet server comes online or goes offline (WNCommSupplier tells its listeners).
 */
public interface WNCommListener {
    /**
     * Each change of the server's state is announced through one of these two methods.
     */
    public void announceWnServerOnline(String controllerInfo);

    public void announceWnServerOffline(String info);
}
