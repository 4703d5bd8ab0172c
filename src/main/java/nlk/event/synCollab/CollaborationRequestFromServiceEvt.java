package nlk.event.synCollab;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.synCollab.messages.CollaborationRequestFromServiceMessage;

//=============================================================================
/** Tells the collaboration module that a collaboration service asks the user to collaborate.
 */

public class CollaborationRequestFromServiceEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CollaborationRequestFromServiceEvt()
    {
        // No sender; the ids and the request stay null, and because the fields are protected only
        // the package or a subclass can fill them afterwards.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CollaborationRequestFromServiceEvt(Module from)
    {
        // A sender but nothing else, so all three getters return null.
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param serverId Server of the service.
     *  @param collaborationServiceId Id of the collaboration service.
     *  @param requestMsg The request.
     */
    public CollaborationRequestFromServiceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId collaborationServiceId,
        CollaborationRequestFromServiceMessage requestMsg
    )
    {
        // Values are stored as given, without copying the message or checking for null.
        super(from);
        _serverId = serverId;
        _collaborationServiceId = collaborationServiceId;
        _requestMsg = requestMsg;
    }

    //=========================================================================

    /** Returns the server of the service. */
    public ObjectId getServerId()
    {
        return _serverId;
    }

    //=========================================================================

    /** Returns the id of the collaboration service. */
    public ObjectId getCollaborationServiceId()
    {
        return _collaborationServiceId;
    }

    //=========================================================================

    /** Returns the request. */
    public CollaborationRequestFromServiceMessage getRequestMsg()
    {
        // Returns the stored message itself, not a copy.
        return _requestMsg;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Server of the service. */
    protected ObjectId _serverId;

    /** Id of the collaboration service. */
    protected ObjectId _collaborationServiceId;

    /** The request. */
    protected CollaborationRequestFromServiceMessage _requestMsg;
}
