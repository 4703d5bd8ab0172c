package nlk.event.importResource;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to an AddURLEvt.
 */

public class AddURLRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AddURLRepEvt()
    {
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public AddURLRepEvt(Module from)
    {
        // Both fields start null and no constructor sets them; the replying module assigns them
        // after construction. A null _exception marks success.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the resource added. */
    public ResourceInfo _resourceInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
