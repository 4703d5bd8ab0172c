package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a SetProjectAclInfoEvt.
 */

public class SetProjectAclInfoRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SetProjectAclInfoRepEvt()
    {
        // No sender is passed, and both result fields stay null until assigned. A caller testing
        // only _exception reads this reply as success.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public SetProjectAclInfoRepEvt(Module from)
    {
        // Leaves _projectAclInfo and _exception null, so success is told only by the null error.
        // The reply carries no result.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param projectAclInfo The access control information set.
     */
    public SetProjectAclInfoRepEvt(Module from, ProjectAclInfo projectAclInfo)
    {
        super(from);
        // _exception stays null here. None of these constructors sets both fields.
        _projectAclInfo = projectAclInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public SetProjectAclInfoRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // _projectAclInfo stays null. Passing a null exception gives a reply with neither a result
        // nor an error.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The access control information set. */
    public ProjectAclInfo _projectAclInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
