package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a TransferResourceLockEvt: null _exception on success.
 */

public class TransferResourceLockRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public TransferResourceLockRepEvt()
    {
        // No sender is passed, and _exception stays null, so this reply reads as success.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public TransferResourceLockRepEvt(Module from)
    {
        // _exception stays null. With no result field, a null error is the whole success signal.
        super(from);
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public TransferResourceLockRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // A null exception here also reads as success.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
