package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a MoveResourceEvt: where the resource came from and its new information, or the error.
 */

public class MoveResourceRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public MoveResourceRepEvt()
    {
        // Passes null as the sender, and every field starts as null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public MoveResourceRepEvt(Module from)
    {
        // Leaves every field null, so success here carries neither the source location nor the new
        // information.
        super(from);
    }

    //=========================================================================

    /** Creates the reply for a move made.
     *  @param from The sender of the event.
     *  @param serverId Server of the resource moved.
     *  @param folderId Folder the resource was moved from.
     *  @param resourceId Id of the resource moved.
     *  @param resourceInfo Information of the resource after the move.
     */
    public MoveResourceRepEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        ResourceInfo resourceInfo
    )
    {
        // Sets the location and information and leaves _exception null.
        super(from);
        _serverId = serverId;
        // This is the source folder, not the destination. The state after the move is in
        // _resourceInfo.
        _folderId = folderId;
        _resourceId = resourceId;
        _resourceInfo = resourceInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public MoveResourceRepEvt(Module from, ResioXcp exception)
    {
        // Sets only the error. The location fields and _resourceInfo stay null, so test _exception
        // first.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Server of the resource moved. */
    public ObjectId _serverId;

    /** Folder the resource was moved from. */
    public ObjectId _folderId;

    /** Id of the resource moved. */
    public ObjectId _resourceId;

    /** Information of the resource after the move. */
    public ResourceInfo _resourceInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
