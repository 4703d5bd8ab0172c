package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Collection;

import nlk.folderBrowser.FavoritesNode;

//=============================================================================
/** Asks the folder browser to copy favorites nodes under another favorites node.
 */

public class CopyFavoritesEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CopyFavoritesEvt()
    {
        // No sender is passed here, and _parent and _nodes stay null until set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CopyFavoritesEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param parent The favorites node under which the nodes go.
     *  @param nodes The favorites nodes concerned.
     */
    public CopyFavoritesEvt(Module from, FavoritesNode parent, Collection nodes)
    {
        super(from);
        // Parent and nodes are kept by reference. The collection is not copied, so later changes
        // to it by the caller change what the event names.
        _parent = parent;
        _nodes = nodes;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The favorites node under which the nodes go. */
    public FavoritesNode _parent;

    /** The favorites nodes concerned. */
    public Collection _nodes;
}
