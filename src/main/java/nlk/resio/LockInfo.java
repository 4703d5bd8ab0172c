package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * Describes a lock held on a resource: the resource, the client holding the
 * lock, when it was taken and whether it is restricted (allows only
 * annotating the resource, not editing it).
 */
public class LockInfo implements Serializable
{
    /**
     * Leaves every field null, false or 0, to be filled in by the setters.
     */
    public LockInfo()
    {
    }

    /**
     * The lock and expiration times are not set here. They stay 0 until setTimeLocked and
     * setExpirationTime.
     */
    public LockInfo(ResourceInfo resourceInfo, ObjectId clientId, String userName, boolean restricted)
    {
        _resourceInfo = resourceInfo;
        _clientId = clientId;
        _userName = userName;
        _restricted = restricted;
    }

    public ResourceInfo getResourceInfo() { return _resourceInfo; }
    public void setResourceInfo(ResourceInfo ri) { _resourceInfo = ri; }

    /** The client holding the lock. */
    public ObjectId getClientId() { return _clientId; }
    public void setClientId(ObjectId clientId) { _clientId = clientId; }

    /** The name of the user holding the lock, as given when the lock was asked for. */
    public String getUserName() { return _userName; }
    public void setUserName(String userName) { _userName = userName; }

    /** True when the lock allows annotating but not editing. */
    public boolean isRestricted() { return _restricted; }
    public void setRestricted(boolean restricted) { _restricted = restricted; }

    /** Time (ms) the lock was taken. */
    public long getTimeLocked() { return _timeLocked; }
    public void setTimeLocked(long t) { _timeLocked = t; }

    /** Time (ms) after which the lock is no longer held. */
    public long getExpirationTime() { return _expirationTime; }
    public void setExpirationTime(long t) { _expirationTime = t; }

    public String toString()
    {
        // A null ResourceInfo prints as "null".
        return "LockInfo[" + (_resourceInfo == null ? null : _resourceInfo.getResourceName())
            + ", client " + _clientId + ", user " + _userName
            + (_restricted ? ", restricted" : "") + "]";
    }

    private ResourceInfo _resourceInfo;
    private ObjectId _clientId;
    private String _userName;
    private boolean _restricted;
    private long _timeLocked;
    private long _expirationTime;
    static final private long serialVersionUID = 1L;
}
