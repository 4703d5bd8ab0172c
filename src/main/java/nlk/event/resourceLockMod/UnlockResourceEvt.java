package nlk.event.resourceLockMod;

import core.base.Module;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.event.resourceManager.ReleaseResourceLockEvt;

//=============================================================================
/** Asks for the release of the lock on a resource: a ReleaseResourceLockEvt (the resource manager
 *  answers it) that names the resource instead of the lock's token.
 */

public class UnlockResourceEvt extends ReleaseResourceLockEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public UnlockResourceEvt()
    {
        // Calls the superclass's no-argument constructor; the ids and progress reporter stay null
        // until deserialization or the caller fills them.
        super();
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public UnlockResourceEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceId Id of the resource.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public UnlockResourceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        ProgressReporter progressReporter
    )
    {
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        // _progressReporter is not declared here, so it is the field inherited from
        // ReleaseResourceLockEvt. Nothing else of that class is set here; the three ids take the
        // place of the lock's token.
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the resource. */
    public ObjectId _folderId;

    /** Id of the resource. */
    public ObjectId _resourceId;
}
