package nlk.event.folderBrowser;

import core.event.WndEvt;

import nlk.folderBrowser.ViewNode;

//=============================================================================
/** Window event of a folder browser window (_coreWnd) asking to rename the resource or folder of a
 *  view node.
 */

public class ChangeViewNodeLabelEvt extends WndEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ChangeViewNodeLabelEvt()
    {
    }

    //=========================================================================

    /** Creates the request.
     *  @param viewNode The node renamed.
     *  @param newLabel The new name.
     */
    public ChangeViewNodeLabelEvt(ViewNode viewNode, String newLabel)
    {
        // Unlike the module events, no sender is passed. Node and label are stored as given, with
        // no check for a null node or an empty or null label.
        _viewNode = viewNode;
        _newLabel = newLabel;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The node renamed. */
    public ViewNode _viewNode;

    /** The new name. */
    public String _newLabel;
}
