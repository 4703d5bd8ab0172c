package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.Resource;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetResourceEvt.
 */

public class GetResourceRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetResourceRepEvt()
    {
        // No sender is given; _resource and _exception both stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetResourceRepEvt(Module from)
    {
        // Both _resource and _exception stay null; a null _exception is what marks success.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param resource The resource read.
     */
    public GetResourceRepEvt(Module from, Resource resource)
    {
        // A bare null second argument could match both this and the ResioXcp constructor; cast it
        // to pick the intended one.
        super(from);
        _resource = resource;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetResourceRepEvt(Module from, ResioXcp exception)
    {
        // _resource stays null, so the reply carries either the error or the resource.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The resource read. */
    public Resource _resource;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
