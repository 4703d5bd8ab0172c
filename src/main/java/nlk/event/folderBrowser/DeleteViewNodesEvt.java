package nlk.event.folderBrowser;

import core.event.WndEvt;

import java.util.Vector;

//=============================================================================
/** Window event of a folder browser window (_coreWnd) asking to delete the resources of view
 *  nodes.
 */

public class DeleteViewNodesEvt extends WndEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public DeleteViewNodesEvt()
    {
    }

    //=========================================================================

    /** Creates the request.
     *  @param nodeIds Ids of the view nodes concerned.
     */
    public DeleteViewNodesEvt(Vector nodeIds)
    {
        // No sender is passed, unlike the module events. The id vector is shared with the caller
        // rather than copied, and is not checked for null or emptiness.
        _nodeIds = nodeIds;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Ids of the view nodes concerned. */
    public Vector _nodeIds;
}
