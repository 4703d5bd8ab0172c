package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.folderBrowser.ViewNode;

//=============================================================================
/** Reply to a GetViewNodeEvt.
 */

public class GetViewNodeRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetViewNodeRepEvt()
    {
        // No sender is passed here, and _viewNode stays null, which reads the same as no node
        // found.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public GetViewNodeRepEvt(Module from)
    {
        // This form leaves _viewNode null, so a handler sees it as no node having the id.
        super(from);
    }

    //=========================================================================

    /** Creates the reply.
     *  @param from The sender of the event.
     *  @param viewNode The view node, or null if there is none with the id.
     */
    public GetViewNodeRepEvt(Module from, ViewNode viewNode)
    {
        super(from);
        // A null node means no node has the requested id, so a handler must test it before use.
        _viewNode = viewNode;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The view node, or null if there is none with the id. */
    public ViewNode _viewNode;
}
