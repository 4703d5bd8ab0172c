package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.resio.LockToken;

//=============================================================================
/** Asks the resource manager to hand a lock over to another client; the reply is a
 *  TransferResourceLockRepEvt.
 */

public class TransferResourceLockEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public TransferResourceLockEvt()
    {
        // No sender is given. _lockToken and _newClientId stay null until assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public TransferResourceLockEvt(Module from)
    {
        // The sender fills the fields directly. Nothing is checked here.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param lockToken Token of the lock handed over.
     *  @param newClientId Id of the client that gets the lock.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public TransferResourceLockEvt
    (
        Module from,
        LockToken lockToken,
        ObjectId newClientId,
        ProgressReporter progressReporter
    )
    {
        // Unlike the other requests, no server, account or password is carried. The lock token
        // alone names the lock handed to _newClientId.
        super(from);
        _lockToken = lockToken;
        _newClientId = newClientId;
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Token of the lock handed over. */
    public LockToken _lockToken;

    /** Id of the client that gets the lock. */
    public ObjectId _newClientId;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
