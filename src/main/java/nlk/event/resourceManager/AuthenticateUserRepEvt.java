package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.security.Principal;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to an AuthenticateUserEvt: the authenticated user, or the error.
 */

public class AuthenticateUserRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AuthenticateUserRepEvt()
    {
        // No sender; both _principal and _exception stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public AuthenticateUserRepEvt(Module from)
    {
        // Both _principal and _exception stay null: success with no user attached.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param principal The directory user.
     */
    public AuthenticateUserRepEvt(Module from, Principal principal)
    {
        super(from);
        // _exception stays null, so this reply reports success together with the user.
        _principal = principal;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public AuthenticateUserRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // _principal stays null. Passing a null exception gives a reply with neither field set,
        // the same as the one-argument constructor.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The directory user. */
    public Principal _principal;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
