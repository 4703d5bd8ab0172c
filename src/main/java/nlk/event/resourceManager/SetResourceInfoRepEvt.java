package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a SetResourceInfoEvt.
 */

public class SetResourceInfoRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SetResourceInfoRepEvt()
    {
        // No sender is passed, and both _resourceInfo and _exception stay null until assigned.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public SetResourceInfoRepEvt(Module from)
    {
        // Success without a result: _resourceInfo and _exception both stay null. Readers must not
        // take a null _resourceInfo as an error.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param resourceInfo The information as stored.
     */
    public SetResourceInfoRepEvt(Module from, ResourceInfo resourceInfo)
    {
        super(from);
        // _exception stays null, which marks success. _resourceInfo holds the information as the
        // server stored it, not the request's copy.
        _resourceInfo = resourceInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public SetResourceInfoRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // _resourceInfo stays null. A null exception here yields a reply with neither a result nor
        // an error.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The information as stored. */
    public ResourceInfo _resourceInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
