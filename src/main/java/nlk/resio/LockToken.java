package nlk.resio;

import java.io.Serializable;

import nlk.base.ObjectId;

/**
 * The token a client gets for a lock on a resource; it is handed back to
 * release or transfer the lock. Two tokens are equal when their ids are.
 */
public class LockToken implements Serializable
{
    public LockToken(ObjectId serverId, ObjectId folderId, ObjectId resourceId, LockInfo lockInfo)
    {
        if (resourceId == null)
            throw new NullPointerException("resourceId");
        // Every token gets a fresh id, so two tokens for the same resource and LockInfo are never
        // equal.
        _id = new ObjectId();
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        _lockInfo = lockInfo;
    }

    public ObjectId getId() { return _id; }
    public ObjectId getServerId() { return _serverId; }
    public ObjectId getFolderId() { return _folderId; }
    public ObjectId getResourceId() { return _resourceId; }
    public LockInfo getLockInfo() { return _lockInfo; }

    /**
     * Package-private: only code in nlk.resio can swap the LockInfo of a token.
     */
    void setLockInfo(LockInfo lockInfo) { _lockInfo = lockInfo; }

    /** True when the lock allows annotating but not editing. */
    public boolean isRestricted()
    {
        // A token without a LockInfo counts as unrestricted.
        return _lockInfo != null && _lockInfo.isRestricted();
    }

    public boolean equals(Object o)
    {
        // Equality and hashCode use only the token id, not the resource or server.
        return (o instanceof LockToken) && _id.equals(((LockToken)o)._id);
    }

    public int hashCode()
    {
        return _id.hashCode();
    }

    public String toString()
    {
        return "LockToken[" + _id + " on " + _resourceId + "@" + _serverId + "]";
    }

    private ObjectId _id;
    private ObjectId _serverId;
    private ObjectId _folderId;
    private ObjectId _resourceId;
    private LockInfo _lockInfo;
    static final private long serialVersionUID = 1L;
}
