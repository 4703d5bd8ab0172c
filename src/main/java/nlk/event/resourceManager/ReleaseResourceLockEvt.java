package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.resio.LockToken;

//=============================================================================
/** Asks the resource manager to release a lock; the reply is a ReleaseResourceLockRepEvt.
 */

public class ReleaseResourceLockEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ReleaseResourceLockEvt()
    {
        // Null sender; _lockToken and _progressReporter stay null until assigned directly.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public ReleaseResourceLockEvt(Module from)
    {
        // Leaves both fields null, so the sender must assign _lockToken before sending, because
        // the token names the lock to release.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param lockToken Token of the lock to release.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public ReleaseResourceLockEvt
    (
        Module from,
        LockToken lockToken,
        ProgressReporter progressReporter
    )
    {
        super(from);
        // The token is stored by reference, not copied.
        _lockToken = lockToken;
        // A null reporter is stored as null.
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Token of the lock to release. */
    public LockToken _lockToken;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
