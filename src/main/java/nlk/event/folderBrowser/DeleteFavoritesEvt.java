package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Collection;

//=============================================================================
/** Asks the folder browser to remove favorites nodes.
 */

public class DeleteFavoritesEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public DeleteFavoritesEvt()
    {
        // No sender is passed here, and _nodes stays null until set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public DeleteFavoritesEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param nodes The favorites nodes concerned.
     */
    public DeleteFavoritesEvt(Module from, Collection nodes)
    {
        super(from);
        // The collection is kept by reference, not copied. A null or empty collection is not
        // checked here.
        _nodes = nodes;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The favorites nodes concerned. */
    public Collection _nodes;
}
