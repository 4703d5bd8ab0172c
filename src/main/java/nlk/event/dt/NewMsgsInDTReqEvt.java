package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

//=============================================================================
/** Asks the discussion thread client whether a thread (given by its information, or by its ids)
 *  has new messages; the reply is a NewMsgsInDTRepEvt.
 */

public class NewMsgsInDTReqEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public NewMsgsInDTReqEvt()
    {
        // Passes no sender; the thread information and all three ids stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public NewMsgsInDTReqEvt(Module from)
    {
        // No constructor fills the thread fields; the sender must assign them directly.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information on the discussion thread resource. */
    public ResourceInfo _dtResourceInfo;

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder (project) that holds the resource. */
    public ObjectId _projectId;

    /** Id of the resource. */
    public ObjectId _resourceId;
}
