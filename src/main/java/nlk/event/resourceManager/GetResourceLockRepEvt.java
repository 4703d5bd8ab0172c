package nlk.event.resourceManager;

import core.base.Module;

import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockInfo;
import nlk.resio.LockToken;

//=============================================================================
/** Reply to a GetResourceLockEvt: the lock obtained, or the error and, for a resource locked
 *  already, the lock held. Its token and error are those of a LockResourceRepEvt, the reply a map
 *  window waits for (its LockResourceEvt is a GetResourceLockEvt).
 */

public class GetResourceLockRepEvt extends LockResourceRepEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetResourceLockRepEvt()
    {
        // Goes through the parent's no-argument constructor, so the token, the lock info and the
        // error all stay unset.
        super();
    }

    //=========================================================================

    /** Creates a reply with no lock.
     *  @param from The sender of the event.
     */
    public GetResourceLockRepEvt(Module from)
    {
        // The token, the lock info and the error all stay unset, so the reply holds no lock.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the lock obtained.
     *  @param from The sender of the event.
     *  @param lockToken Token of the lock obtained.
     */
    public GetResourceLockRepEvt(Module from, LockToken lockToken)
    {
        // A bare null second argument could match both this and the ResioXcp constructor; cast it
        // to pick the intended one.
        super(from);
        _lockToken = lockToken;
        // Taking the info from the token keeps getLockInfo in step with getLockToken. A null token
        // gives null info rather than a NullPointerException.
        _lockInfo = (lockToken == null) ? null : lockToken.getLockInfo();
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetResourceLockRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // _lockToken and _lockInfo stay null: an error with no lock described.
        _exception = exception;
    }

    //=========================================================================

    /** Creates the reply for a resource already locked: the error and the lock held.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     *  @param lockInfo Information of the lock obtained, or of the lock held by another user.
     */
    public GetResourceLockRepEvt(Module from, ResioXcp exception, LockInfo lockInfo)
    {
        // For a resource locked already, the error and the holder's lock info travel together,
        // while _lockToken stays null since no lock was obtained.
        super(from);
        _exception = exception;
        _lockInfo = lockInfo;
    }

    //=========================================================================

    /** Returns the token of the lock obtained, or null. */
    public LockToken getLockToken()
    {
        return _lockToken;
    }

    //=========================================================================

    /** Returns the information of the lock obtained or held, or null. */
    public LockInfo getLockInfo()
    {
        return _lockInfo;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the lock obtained, or of the lock held by another user. */
    public LockInfo _lockInfo;
}
