package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Tells the modules that the resource manager is ready to serve requests.
 */

public class ResMngrReadyEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ResMngrReadyEvt()
    {
        // Null sender, and the class has no fields of its own.
        super(null);
    }

    //=========================================================================

    /** Creates the notice.
     *  @param from The sender of the event.
     */
    public ResMngrReadyEvt(Module from)
    {
        // The event carries no data; receivers learn only that the resource manager now takes
        // requests.
        super(from);
    }
}
