package nlk.event.indexer;

import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.ObjectId;

//=============================================================================
/** Tells the indexer that search results were dropped on a folder, to be added to it.
 */

public class DroppedSearchResultsEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public DroppedSearchResultsEvt()
    {
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public DroppedSearchResultsEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the event; from is the module that owns the folder view.
     *  @param from The sender of the event.
     *  @param results The search results dropped.
     *  @param serverId Server of the folder.
     *  @param folderId The folder dropped on.
     */
    public DroppedSearchResultsEvt(Module from, Vector results, ObjectId serverId, ObjectId folderId)
    {
        // The sender must be the module that owns the folder view, because getOwnerModule returns
        // the originating module. The results vector is kept by reference, not copied.
        super(from);
        _results = results;
        _serverId = serverId;
        _folderId = folderId;
    }

    //=========================================================================

    /** Returns the module the results were dropped on (the sender). */
    public Module getOwnerModule()
    {
        // There is no separate owner field; passing a module other than the folder view's owner as
        // from makes this return that other module.
        return getOriginatingModule();
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The search results dropped. */
    public Vector _results;

    /** Server of the folder. */
    public ObjectId _serverId;

    /** The folder dropped on. */
    public ObjectId _folderId;
}
