package nlk.serverManager;

import java.io.Serializable;

/**
 * How a server was found: by a broadcast on the local network, through the
 * directories of places, or added by the user.
 */
public class SourceInfo implements Serializable
{
    public boolean isFoundViaBroadcast() { return _broadcast; }
    public void setFoundViaBroadcast(boolean b) { _broadcast = b; }
    public boolean isFoundViaDirPlaces() { return _dirPlaces; }
    public void setFoundViaDirPlaces(boolean b) { _dirPlaces = b; }
    public boolean isFoundViaUserAdded() { return _userAdded; }
    public void setFoundViaUserAdded(boolean b) { _userAdded = b; }

    /**
     * The flags are independent, so a server may be marked as found several ways.
     * ServerManager.addServer sets only the user-added flag.
     */
    private boolean _broadcast;
    private boolean _dirPlaces;
    private boolean _userAdded;
    static final private long serialVersionUID = 1L;
}
