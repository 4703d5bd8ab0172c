package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Asks the resource manager for the id of the local server; the reply is a
 *  GetLocalServerIdRepEvt.
 */

public class GetLocalServerIdEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetLocalServerIdEvt()
    {
        // Passes a null sender; an instance built this way has nothing else set.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetLocalServerIdEvt(Module from)
    {
        // The request carries only its sender, since the class declares no fields of its own.
        super(from);
    }
}
