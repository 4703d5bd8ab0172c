package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Asks the resource manager for the information of the local root folder; the reply is a
 *  GetLocalInfoRepEvt.
 */

public class GetLocalInfoEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetLocalInfoEvt()
    {
        // Passes a null sender; an instance built this way has nothing else set.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetLocalInfoEvt(Module from)
    {
        // The request carries only its sender, since the class declares no fields of its own.
        super(from);
    }
}
