package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetDefaultProjectAclInfoEvt.
 */

public class GetDefaultProjectAclInfoRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetDefaultProjectAclInfoRepEvt()
    {
        // No sender is passed; both the result and _exception stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetDefaultProjectAclInfoRepEvt(Module from)
    {
        // Both fields stay null. Since a null _exception marks success, this reply reports success
        // with no access control information.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param defaultProjectAclInfo The default access control information.
     */
    public GetDefaultProjectAclInfoRepEvt(Module from, ProjectAclInfo defaultProjectAclInfo)
    {
        // _exception stays null here, which marks the reply as a success.
        super(from);
        _defaultProjectAclInfo = defaultProjectAclInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetDefaultProjectAclInfoRepEvt(Module from, ResioXcp exception)
    {
        // _defaultProjectAclInfo stays null, so an error reply holds no result. Passing a null
        // exception builds a success reply that also has no result.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The default access control information. */
    public ProjectAclInfo _defaultProjectAclInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
