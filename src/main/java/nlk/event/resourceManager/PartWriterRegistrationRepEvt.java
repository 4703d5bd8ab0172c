package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Reply to a PartWriterRegistrationEvt; getOriginatingEvt() gives the registration.
 */

public class PartWriterRegistrationRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public PartWriterRegistrationRepEvt()
    {
        // Passes a null sender. The class adds no fields of its own, so the reply carries only
        // what ModuleEvt holds.
        super(null);
    }

    //=========================================================================

    /** Creates the reply.
     *  @param from The sender of the event.
     */
    public PartWriterRegistrationRepEvt(Module from)
    {
        // The sender is the module that answers the registration.
        super(from);
    }
}
