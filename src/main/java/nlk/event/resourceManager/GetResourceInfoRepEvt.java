package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetResourceInfoEvt.
 */

public class GetResourceInfoRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetResourceInfoRepEvt()
    {
        // No sender is given; _resourceInfo and _exception both stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetResourceInfoRepEvt(Module from)
    {
        // Both _resourceInfo and _exception stay null; a null _exception is what marks success.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param resourceInfo Information on the resource.
     */
    public GetResourceInfoRepEvt(Module from, ResourceInfo resourceInfo)
    {
        // A bare null second argument could match both this and the ResioXcp constructor; cast it
        // to pick the intended one.
        super(from);
        _resourceInfo = resourceInfo;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetResourceInfoRepEvt(Module from, ResioXcp exception)
    {
        // _resourceInfo stays null, so the reply carries either the error or the information.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Information on the resource. */
    public ResourceInfo _resourceInfo;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
