package nlk.resio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResourceAlreadyLockedXcp;

/**
 * Keeps the locks held on the resources of a server.
 * <p><pre>
 * A resource has at most one unrestricted (edit) lock at a time; restricted
 * (annotate) locks may be held by any number of clients beside it. A lock
 * ends when its token is released or its duration has passed.
 *
 * Lock types: "WRITE_LOCK" asks for the edit lock and fails when another
 * client holds it; "ANY_LOCK" gets the edit lock when it is free and a
 * restricted lock otherwise; "ANNOTATE_LOCK" (or "RESTRICTED_LOCK") asks for
 * a restricted lock.
 * </pre>
 */
public class ResourceLockManager
{
    public static final String WRITE_LOCK = "WRITE_LOCK";
    public static final String ANY_LOCK = "ANY_LOCK";
    public static final String ANNOTATE_LOCK = "ANNOTATE_LOCK";

    /**
     * Gets a lock of the given type on the resource for the client described
     * by lockInfo, for duration ms. Throws a ResourceAlreadyLockedXcp carrying
     * the lock held when an edit lock was asked for and another client holds it.
     */
    public synchronized LockToken getLock(ObjectId serverId, ObjectId folderId, ObjectId resourceId,
                                          long duration, LockInfo lockInfo, Object lockType)
        throws ResioXcp
    {
        if (resourceId == null)
            throw new NullPointerException("resourceId");
        // A fresh LockInfo has no client id, so sameClient never matches it: such a caller cannot
        // renew an edit lock it holds.
        if (lockInfo == null)
            lockInfo = new LockInfo();
        // Expired locks go first, so an edit lock past its time never blocks a request.
        removeExpiredLocks();
        // A null type means WRITE_LOCK; the type compares without regard to case.
        String type = (lockType == null) ? WRITE_LOCK : lockType.toString().toUpperCase();
        LockToken held = getEditLock(resourceId);
        boolean restricted;
        // Any type whose name contains ANNOTATE or RESTRICT is granted, whatever edit lock is
        // held.
        if (type.indexOf("ANNOTATE") >= 0 || type.indexOf("RESTRICT") >= 0) {
            restricted = true;
        } else if (held == null || sameClient(held.getLockInfo(), lockInfo)) {
            if (held != null)
                _locks.remove(held.getId());
            restricted = false;
        } else if (type.equals(ANY_LOCK)) {
            restricted = true;
        } else {
            throw new ResourceAlreadyLockedXcp(43, resourceId.toString(), held.getLockInfo());
        }
        long now = System.currentTimeMillis();
        // The caller's LockInfo is changed in place and becomes part of the token.
        lockInfo.setRestricted(restricted);
        lockInfo.setTimeLocked(now);
        // A duration of zero or less never expires. E.g. 3600000 expires an hour after now. A
        // duration large enough to pass Long.MAX_VALUE wraps negative and is swept as expired.
        lockInfo.setExpirationTime(duration > 0 ? now + duration : Long.MAX_VALUE);
        LockToken token = new LockToken(serverId, folderId, resourceId, lockInfo);
        _locks.put(token.getId(), token);
        return token;
    }

    private static boolean sameClient(LockInfo a, LockInfo b)
    {
        // Both need a client id and the ids must be equal; a lock with no client id matches
        // nobody.
        return a != null && b != null && a.getClientId() != null && a.getClientId().equals(b.getClientId());
    }

    /** The edit lock held on the resource, or null. */
    public synchronized LockToken getEditLock(ObjectId resourceId)
    {
        removeExpiredLocks();
        Enumeration e = _locks.elements();
        while (e.hasMoreElements()) {
            LockToken t = (LockToken)e.nextElement();
            // getLock keeps at most one unrestricted lock per resource, so the first one found is
            // the only one.
            if (t.getResourceId().equals(resourceId) && !t.isRestricted())
                return t;
        }
        return null;
    }

    /** All locks held on the resource. */
    public synchronized Vector getLocks(ObjectId resourceId)
    {
        removeExpiredLocks();
        Vector v = new Vector();
        Enumeration e = _locks.elements();
        while (e.hasMoreElements()) {
            LockToken t = (LockToken)e.nextElement();
            if (t.getResourceId().equals(resourceId))
                v.addElement(t);
        }
        return v;
    }

    /**
     * Releases the lock of the token. Returns the LockInfo of the lock
     * released, or null when the token held no lock (any more).
     */
    public synchronized Object removeLock(LockToken token)
    {
        if (token == null)
            throw new NullPointerException("lockToken");
        // Expired locks are not swept here, so an expired lock not yet removed still returns its
        // LockInfo.
        LockToken t = (LockToken)_locks.remove(token.getId());
        return (t == null) ? null : t.getLockInfo();
    }

    /**
     * Gives the lock of the token to another client. Throws a ResioXcp
     * (code 42) when the token holds no lock.
     */
    public synchronized void transferLock(LockToken token, ObjectId newClientId) throws ResioXcp
    {
        if (token == null)
            throw new NullPointerException("lockToken");
        if (newClientId == null)
            throw new NullPointerException("newClientId");
        removeExpiredLocks();
        LockToken t = (LockToken)_locks.get(token.getId());
        if (t == null)
            throw new ResioXcp(42, token.getId().toString());
        // The stored token is changed. The passed token may be a separate object with the same id,
        // so its LockInfo is updated too, keeping the caller's copy in step.
        t.getLockInfo().setClientId(newClientId);
        if (token != t && token.getLockInfo() != null)
            token.getLockInfo().setClientId(newClientId);
    }

    /** True when the token still holds its lock. */
    public synchronized boolean isHeld(LockToken token)
    {
        removeExpiredLocks();
        return token != null && _locks.containsKey(token.getId());
    }

    private void removeExpiredLocks()
    {
        long now = System.currentTimeMillis();
        // Ids are gathered first and removed after the walk, so the table is not changed while it
        // is being enumerated.
        Vector expired = new Vector();
        Enumeration e = _locks.elements();
        while (e.hasMoreElements()) {
            LockToken t = (LockToken)e.nextElement();
            // A token without LockInfo never expires; an expiration time equal to now counts as
            // expired.
            if (t.getLockInfo() != null && t.getLockInfo().getExpirationTime() <= now)
                expired.addElement(t.getId());
        }
        for (int i = 0; i < expired.size(); i++)
            _locks.remove(expired.elementAt(i));
    }

    // lock token id -> LockToken
    private Hashtable _locks = new Hashtable();
}
