// skeleton: graph; owner completes it
package us.quadenia.wordnet.client;

/**
 * Asks a WordNet server about words, through its communication handler (none yet: not connected).
 */
public class WNClient {
    public WNClient() {
    }

    public WNClient(WNClientCommHandler commHandler) {
        _commHandler = commHandler;
    }

    public void setCommHandler(WNClientCommHandler commHandler) {
        _commHandler = commHandler;
    }

    protected WNClientCommHandler _commHandler;
}
