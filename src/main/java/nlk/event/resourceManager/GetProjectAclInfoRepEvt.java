package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetProjectAclInfoEvt.
 */

public class GetProjectAclInfoRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetProjectAclInfoRepEvt()
    {
        // Passes a null sender; both _projectAclInfo and _exception stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetProjectAclInfoRepEvt(Module from)
    {
        // Both fields stay null here, so a receiver that reads the information must handle a null
        // _projectAclInfo.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param projectAclInfo Access control information of the folder.
     */
    public GetProjectAclInfoRepEvt(Module from, ProjectAclInfo projectAclInfo)
    {
        super(from);
        // _exception stays null, which marks this reply as a success.
        _projectAclInfo = projectAclInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetProjectAclInfoRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // _projectAclInfo stays null here. Passing null gives a reply with both fields null, the
        // same as the sender-only constructor.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Access control information of the folder. */
    public ProjectAclInfo _projectAclInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
