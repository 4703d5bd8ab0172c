package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a CopyResourceEvt: where the copied resource came from and the information of the
 *  copy, or the error.
 */

public class CopyResourceRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CopyResourceRepEvt()
    {
        // No sender is given here; every field stays null until it is set afterwards.
        super(null);
    }

    //=========================================================================

    /** Creates the reply for a copy made.
     *  @param from The sender of the event.
     *  @param serverId Server of the resource copied.
     *  @param folderId Folder of the resource copied.
     *  @param resourceId Id of the resource copied.
     *  @param resourceInfo Information of the copy.
     */
    public CopyResourceRepEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        ResourceInfo resourceInfo
    )
    {
        // This reply carries a result, so _exception stays null. That null is what marks the copy
        // as made.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        _resourceInfo = resourceInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public CopyResourceRepEvt(Module from, ResioXcp exception)
    {
        // The four copy fields stay null here. If exception is also null, the reply carries
        // neither a result nor an error.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Server of the resource copied. */
    public ObjectId _serverId;

    /** Folder of the resource copied. */
    public ObjectId _folderId;

    /** Id of the resource copied. */
    public ObjectId _resourceId;

    /** Information of the copy. */
    public ResourceInfo _resourceInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
