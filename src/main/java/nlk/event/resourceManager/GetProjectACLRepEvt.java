package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.security.Principal;

import nlk.base.ProjectACL;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetProjectACLEvt.
 */

public class GetProjectACLRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetProjectACLRepEvt()
    {
        // Passes a null sender; the list, the user and the error all stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param projectACL The access control list.
     *  @param principal The user the list was read as.
     */
    public GetProjectACLRepEvt(Module from, ProjectACL projectACL, Principal principal)
    {
        super(from);
        _projectACL = projectACL;
        // The list and the user are always set together by this constructor, and _exception stays
        // null to mark success.
        _principal = principal;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetProjectACLRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // Both _projectACL and _principal stay null when the error constructor is used.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The access control list. */
    public ProjectACL _projectACL;

    /** The user the list was read as. */
    public Principal _principal;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
