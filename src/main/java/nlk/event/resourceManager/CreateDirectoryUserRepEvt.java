package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.security.Principal;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a CreateDirectoryUserEvt: the user created, or the error.
 */

public class CreateDirectoryUserRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CreateDirectoryUserRepEvt()
    {
        // No sender is given here; both fields stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public CreateDirectoryUserRepEvt(Module from)
    {
        // Both _principal and _exception stay null. The reply means success but names no user.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param principal The user created.
     */
    public CreateDirectoryUserRepEvt(Module from, Principal principal)
    {
        // A literal null second argument fits both this constructor and the ResioXcp one, so cast
        // it to choose between them.
        super(from);
        _principal = principal;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public CreateDirectoryUserRepEvt(Module from, ResioXcp exception)
    {
        // _principal stays null on this path.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The user created. */
    public Principal _principal;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
