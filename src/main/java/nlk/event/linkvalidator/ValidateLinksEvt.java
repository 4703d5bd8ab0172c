package nlk.event.linkvalidator;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;

//=============================================================================
/** Asks the link validator to check the links of a resource.
 */

public class ValidateLinksEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ValidateLinksEvt()
    {
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ValidateLinksEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param ri Information of the resource whose links are checked.
     */
    public ValidateLinksEvt(Module from, ResourceInfo ri)
    {
        // The resource to check travels only in _ri; ri is stored without a null check, so a null
        // ri gives a request that names no resource.
        super(from);
        _ri = ri;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information of the resource whose links are checked. */
    public ResourceInfo _ri;
}
