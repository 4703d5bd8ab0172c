package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.List;

import nlk.folderBrowser.FavoritesNode;

//=============================================================================
/** Asks the folder browser to add entries to the favorites, under a favorites node.
 */

public class AddFavoritesEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AddFavoritesEvt()
    {
        // Passes no sender; the parent and entries stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public AddFavoritesEvt(Module from)
    {
        // Only the sender is set; the parent and entries stay null.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param parent The favorites node under which the nodes go.
     *  @param entries The entries to add.
     */
    public AddFavoritesEvt(Module from, FavoritesNode parent, List entries)
    {
        // This is the only constructor that sets the parent and entries.
        super(from);
        _parent = parent;
        // The raw list is kept by reference, so later changes by the caller are seen by handlers,
        // and its element type is not checked.
        _entries = entries;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The favorites node under which the nodes go. */
    public FavoritesNode _parent;

    /** The entries to add. */
    public List _entries;
}
