package nlk.event.dt;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the discussion thread client to close a thread opened to every user.
 */

public class RemoveDTBypassPermissionsEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public RemoveDTBypassPermissionsEvt()
    {
        // Passes no sender; the three ids stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public RemoveDTBypassPermissionsEvt(Module from)
    {
        // Only the sender is set; the three ids must be assigned directly before sending.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder (project) that holds the resource. */
    public ObjectId _projectId;

    /** Id of the resource. */
    public ObjectId _resourceId;
}
