package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/** Tells the modules that the scopes searched for places changed.
 */

public class ScopeChangedEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ScopeChangedEvt()
    {
        // Sender and both scope lists are null here.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ScopeChangedEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param oldScopeList The scopes searched before.
     *  @param scopeList The scopes searched now.
     */
    public ScopeChangedEvt(Module from, String oldScopeList, String scopeList)
    {
        // Both scope lists are plain strings stored as given, and either may be null; keeping the
        // old list lets receivers compare the scopes before and after.
        super(from);
        _oldScopeList = oldScopeList;
        _scopeList = scopeList;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The scopes searched before. */
    public String _oldScopeList;

    /** The scopes searched now. */
    public String _scopeList;
}
