package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Reply to a PartReaderRegistrationEvt; getOriginatingEvt() gives the registration.
 */

public class PartReaderRegistrationRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public PartReaderRegistrationRepEvt()
    {
        // Passes null as the sender. This event carries no fields.
        super(null);
    }

    //=========================================================================

    /** Creates the reply.
     *  @param from The sender of the event.
     */
    public PartReaderRegistrationRepEvt(Module from)
    {
        // Carries no data of its own. The MIME type, reader and priority are read from the
        // originating registration.
        super(from);
    }
}
