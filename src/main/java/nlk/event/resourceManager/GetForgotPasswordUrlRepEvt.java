package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetForgotPasswordUrlEvt.
 */

public class GetForgotPasswordUrlRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetForgotPasswordUrlRepEvt()
    {
        // No sender is passed; both _forgotPasswordUrl and _exception stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetForgotPasswordUrlRepEvt(Module from)
    {
        // Both fields stay null. Since a null _exception marks success, this reply reports success
        // with no address.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param forgotPasswordUrl Address of the page.
     */
    public GetForgotPasswordUrlRepEvt(Module from, String forgotPasswordUrl)
    {
        // _exception stays null here, which marks the reply as a success.
        super(from);
        _forgotPasswordUrl = forgotPasswordUrl;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetForgotPasswordUrlRepEvt(Module from, ResioXcp exception)
    {
        // _forgotPasswordUrl stays null, so an error reply holds no address. A null exception
        // yields a success reply with no address.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Address of the page. */
    public String _forgotPasswordUrl;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
