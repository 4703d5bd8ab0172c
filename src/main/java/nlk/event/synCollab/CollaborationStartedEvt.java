package nlk.event.synCollab;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

//=============================================================================
/** Tells the modules that a collaboration session on a map started.
 */

public class CollaborationStartedEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CollaborationStartedEvt()
    {
        // No sender: used to register handlers or filled on deserialization; the map and session
        // master ids stay null here.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CollaborationStartedEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param mapId Id of the map.
     *  @param sessionMasterId Id of the client leading the session.
     */
    public CollaborationStartedEvt(Module from, ObjectId mapId, ObjectId sessionMasterId)
    {
        // The ids are stored as given, with no null check; handlers should allow for null ids.
        super(from);
        _mapId = mapId;
        _sessionMasterId = sessionMasterId;
    }

    //=========================================================================

    /** Returns the id of the map. */
    public ObjectId getMapId()
    {
        return _mapId;
    }

    //=========================================================================

    /** Returns the id of the client leading the session. */
    public ObjectId getSessionMasterId()
    {
        // Null when the event was built without ids.
        return _sessionMasterId;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the map. */
    protected ObjectId _mapId;

    /** Id of the client leading the session. */
    protected ObjectId _sessionMasterId;
}
