package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetResourceReaderEvt.
 */

public class GetResourceReaderRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetResourceReaderRepEvt()
    {
        // No sender is given; _resourceReader and _exception both stay null.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetResourceReaderRepEvt(Module from)
    {
        // Both _resourceReader and _exception stay null; a null _exception is what marks success.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param resourceReader Reader of the resource.
     */
    public GetResourceReaderRepEvt(Module from, ResourceReader resourceReader)
    {
        // A bare null second argument could match both this and the ResioXcp constructor; cast it
        // to pick the intended one.
        super(from);
        _resourceReader = resourceReader;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetResourceReaderRepEvt(Module from, ResioXcp exception)
    {
        // _resourceReader stays null, so the reply carries either the error or a reader.
        super(from);
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Reader of the resource. */
    public ResourceReader _resourceReader;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
