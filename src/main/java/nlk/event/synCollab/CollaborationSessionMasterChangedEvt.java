package nlk.event.synCollab;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

//=============================================================================
/** Tells the modules that another client now leads the collaboration session on a map.
 */

public class CollaborationSessionMasterChangedEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CollaborationSessionMasterChangedEvt()
    {
        // No sender: an instance made this way serves to register handlers or as a shell filled on
        // deserialization, and both ids stay null until then.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CollaborationSessionMasterChangedEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param cmapResId Id of the map.
     *  @param sessionMasterId Id of the client now leading the session.
     */
    public CollaborationSessionMasterChangedEvt
    (
        Module from,
        ObjectId cmapResId,
        ObjectId sessionMasterId
    )
    {
        // Both ids are stored as given, with no null check, so handlers should allow for null ids
        // here as well as after the no-argument constructors.
        super(from);
        _cmapResId = cmapResId;
        _sessionMasterId = sessionMasterId;
    }

    //=========================================================================

    /** Returns the id of the map. */
    public ObjectId getCmapResId()
    {
        // Null when the event was built without ids.
        return _cmapResId;
    }

    //=========================================================================

    /** Returns the id of the client now leading the session. */
    public ObjectId getSessionMasterId()
    {
        return _sessionMasterId;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the map. */
    protected ObjectId _cmapResId;

    /** Id of the client now leading the session. */
    protected ObjectId _sessionMasterId;
}
