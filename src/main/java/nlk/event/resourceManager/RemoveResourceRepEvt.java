package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a RemoveResourceEvt: the resource removed, or the error.
 */

public class RemoveResourceRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public RemoveResourceRepEvt()
    {
        // Null sender, with every field null.
        super(null);
    }

    //=========================================================================

    /** Creates the reply for a resource removed.
     *  @param from The sender of the event.
     *  @param serverId Server of the resource removed.
     *  @param folderId Folder of the resource removed.
     *  @param resourceId Id of the resource removed.
     */
    public RemoveResourceRepEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId
    )
    {
        // _exception stays null here, which marks success.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public RemoveResourceRepEvt(Module from, ResioXcp exception)
    {
        // The ids stay null on this path. A receiver must check _exception before reading them,
        // and this reply alone does not say which resource failed.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Server of the resource removed. */
    public ObjectId _serverId;

    /** Folder of the resource removed. */
    public ObjectId _folderId;

    /** Id of the resource removed. */
    public ObjectId _resourceId;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
