package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.exception.resio.ResioXcp;

//=============================================================================
/** Reply to a GetKnowledgeModelPathToResourceEvt.
 */

public class GetKnowledgeModelPathToResourceRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetKnowledgeModelPathToResourceRepEvt()
    {
        // Passes a null sender, and both fields stay null, so an instance made this way reads as a
        // success that carries no path.
        super(null);
    }

    //=========================================================================

    /** Creates a reply that reports success.
     *  @param from The sender of the event.
     */
    public GetKnowledgeModelPathToResourceRepEvt(Module from)
    {
        // Both _kmPath and _exception stay null here, so a receiver that reads the path must
        // handle a null _kmPath.
        super(from);
    }

    //=========================================================================

    /** Creates the reply carrying the result.
     *  @param from The sender of the event.
     *  @param kmPath The knowledge models from the root down to the resource.
     */
    public GetKnowledgeModelPathToResourceRepEvt(Module from, Vector kmPath)
    {
        super(from);
        // _exception stays null, which marks this reply as a success; the first element is the
        // root and the last leads to the resource.
        _kmPath = kmPath;
    }

    //=========================================================================

    /** Creates the reply reporting the error met.
     *  @param from The sender of the event.
     *  @param exception The error met while serving the request, or null on success.
     */
    public GetKnowledgeModelPathToResourceRepEvt(Module from, ResioXcp exception)
    {
        super(from);
        // _kmPath stays null in this case, so receivers should test _exception before reading the
        // path. Passing null gives a reply with both fields null.
        _exception = exception;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The knowledge models from the root down to the resource. */
    public Vector _kmPath;

    /** The error met while serving the request, or null on success. */
    public ResioXcp _exception;
}
