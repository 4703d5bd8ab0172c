package nlk.event.resourceViewerFactory;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

//=============================================================================
/** Asks to show in a window a resource given its server, folder and information.
 */

public class ShowResourceInWnd_SID_PID_ResInfoEvt extends ShowResourceInWindowEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ShowResourceInWnd_SID_PID_ResInfoEvt()
    {
        // No sender; serverId, projectId and resInfo stay null until assigned, and the request is
        // not marked forwarded.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ShowResourceInWnd_SID_PID_ResInfoEvt(Module from)
    {
        // The server, folder and information are all left null for the caller to set before
        // sending.
        super(from);
    }

    //=========================================================================

    /** Creates the request forwarded by a viewer.
     *  @param from The sender of the event.
     *  @param forwarded See the field of the same name.
     */
    public ShowResourceInWnd_SID_PID_ResInfoEvt(Module from, boolean forwarded)
    {
        // Goes through the only base constructor that sets _bForwarded; the window is still made
        // visible unless _bSetVisible is cleared.
        super(from, forwarded);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Server of the resource. */
    public ObjectId serverId;

    /** Folder of the resource. */
    public ObjectId projectId;

    /** Information of the resource. */
    public ResourceInfo resInfo;
}
