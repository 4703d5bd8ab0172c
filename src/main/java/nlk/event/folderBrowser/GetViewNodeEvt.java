package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the folder browser for a view node given its id; the reply is a GetViewNodeRepEvt.
 */

public class GetViewNodeEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetViewNodeEvt()
    {
        // No sender is passed here, and _viewNodeId stays null until set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public GetViewNodeEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param viewNodeId Id of the view node.
     */
    public GetViewNodeEvt(Module from, ObjectId viewNodeId)
    {
        super(from);
        // The id is not checked here. An id with no view node is answered by a reply whose
        // _viewNode is null.
        _viewNodeId = viewNodeId;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the view node. */
    public ObjectId _viewNodeId;
}
