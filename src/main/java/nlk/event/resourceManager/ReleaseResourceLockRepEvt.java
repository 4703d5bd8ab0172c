package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;

//=============================================================================
/** Reply to a ReleaseResourceLockEvt.
 */

public class ReleaseResourceLockRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ReleaseResourceLockRepEvt()
    {
        // Null sender, with both fields null. A null _exception here looks like success without a
        // token.
        super(null);
    }

    //=========================================================================

    /** Creates the reply for a lock released.
     *  @param from The sender of the event.
     *  @param lockToken Token of the lock released.
     */
    public ReleaseResourceLockRepEvt(Module from, LockToken lockToken)
    {
        // _exception stays null, which marks the release as a success.
        super(from);
        _lockToken = lockToken;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     *  @param lockToken Token of the lock released.
     */
    public ReleaseResourceLockRepEvt(Module from, ResioXcp exception, LockToken lockToken)
    {
        super(from);
        _exception = exception;
        // The token is set on the error path too, so the receiver can tell which lock the failed
        // release concerns.
        _lockToken = lockToken;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Token of the lock released. */
    public LockToken _lockToken;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
