package nlk.event.resourceLockMod;

import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.event.resourceManager.GetResourceLockEvt;

//=============================================================================
/** Asks for the lock of a resource: a GetResourceLockEvt (the resource manager answers it) that a
 *  map window posts; the reply is a GetResourceLockRepEvt, a LockResourceRepEvt.
 */

public class LockResourceEvt extends GetResourceLockEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public LockResourceEvt()
    {
        // Calls the superclass's no-argument constructor rather than passing a null sender itself,
        // so whatever that constructor sets up is kept.
        super();
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public LockResourceEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceId Id of the resource.
     *  @param lockType Kind of lock asked for ("WRITE_LOCK", "ANY_LOCK", ...).
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public LockResourceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        String lockType,
        ProgressReporter progressReporter
    )
    {
        // None of these fields is declared here. The ids, lock type, progress reporter, account
        // and password are all inherited from GetResourceLockEvt, so a handler of that event reads
        // them unchanged.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        _lockType = lockType;
        _progressReporter = progressReporter;
        _account = "guest";
        _password = "guest";
    }
}
