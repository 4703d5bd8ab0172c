package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ProjectACL;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a SetProjectACLEvt.
 */

public class SetProjectACLRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SetProjectACLRepEvt()
    {
        // Null sender, with both fields null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public SetProjectACLRepEvt(Module from)
    {
        // Success with no list: _projectACL and _exception both stay null, so a null list does not
        // mean failure.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param projectACL The access control list set.
     */
    public SetProjectACLRepEvt(Module from, ProjectACL projectACL)
    {
        super(from);
        // The list is stored by reference, not copied, and _exception stays null.
        _projectACL = projectACL;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public SetProjectACLRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // _projectACL stays null on this path, so test _exception first.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The access control list set. */
    public ProjectACL _projectACL;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
