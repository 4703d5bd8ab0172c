package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

//=============================================================================
/** Asks the folder browser to copy or move the resources of view nodes into a folder; the reply is
 *  a CopyViewNodesRepEvt.
 */

public class CopyViewNodesEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CopyViewNodesEvt()
    {
        // No sender is passed here, and every field keeps its default of null or false until set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CopyViewNodesEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request for the folder of a view node.
     *  @param from The sender of the event.
     *  @param nodeIds Ids of the view nodes concerned.
     *  @param parentId Id of the view node of the folder copied to; null when _parentRI is given.
     *  @param isMove Whether the resources are moved rather than copied.
     */
    public CopyViewNodesEvt(Module from, Vector nodeIds, ObjectId parentId, boolean isMove)
    {
        super(from);
        // The id vector is shared with the caller rather than copied.
        _nodeIds = nodeIds;
        // Only _parentId names the target here, and _parentRI stays null. _copyPerms stays false,
        // so this form never asks for permissions to be copied.
        _parentId = parentId;
        _isMove = isMove;
    }

    //=========================================================================

    /** Creates the request for a folder chosen by the user.
     *  @param from The sender of the event.
     *  @param nodeIds Ids of the view nodes concerned.
     *  @param parentRI Information of the folder copied to; null when _parentId is given.
     *  @param isMove Whether the resources are moved rather than copied.
     *  @param copyPerms Whether the permissions are copied with the resources.
     */
    public CopyViewNodesEvt
    (
        Module from,
        Vector nodeIds,
        ResourceInfo parentRI,
        boolean isMove,
        boolean copyPerms
    )
    {
        super(from);
        _nodeIds = nodeIds;
        // Only _parentRI names the target here, and _parentId stays null. Which of the two is set
        // tells the handler which constructor was used.
        _parentRI = parentRI;
        _isMove = isMove;
        _copyPerms = copyPerms;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Ids of the view nodes concerned. */
    public Vector _nodeIds;

    /** Id of the view node of the folder copied to; null when _parentRI is given. */
    public ObjectId _parentId;

    /** Information of the folder copied to; null when _parentId is given. */
    public ResourceInfo _parentRI;

    /** Whether the resources are moved rather than copied. */
    public boolean _isMove;

    /** Whether the permissions are copied with the resources. */
    public boolean _copyPerms;
}
