package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ServerId;

//=============================================================================
/** Reply to a GetLocalServerIdEvt.
 */

public class GetLocalServerIdRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetLocalServerIdRepEvt()
    {
        // Passes a null sender and leaves _serverId null.
        super(null);
    }

    //=========================================================================

    /** Creates the reply.
     *  @param from The sender of the event.
     *  @param serverId Id of the local server.
     */
    public GetLocalServerIdRepEvt(Module from, ServerId serverId)
    {
        super(from);
        // Unlike the other replies here, this one declares no error field, so the id passed in is
        // all a receiver gets.
        _serverId = serverId;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the local server. */
    public ServerId _serverId;
}
