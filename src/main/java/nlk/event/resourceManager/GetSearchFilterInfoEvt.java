package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager how the directory of a server can be searched; the reply is a
 *  GetSearchFilterInfoRepEvt.
 */

public class GetSearchFilterInfoEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetSearchFilterInfoEvt()
    {
        // Passes null as the sender, and _serverId keeps its Java default of null until it is
        // assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetSearchFilterInfoEvt(Module from)
    {
        // Leaves _serverId null, so the sender has to assign it before the request is sent.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     */
    public GetSearchFilterInfoEvt(Module from, ObjectId serverId)
    {
        super(from);
        // The id is stored as given, without any check, so a null id stays null.
        _serverId = serverId;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;
}
