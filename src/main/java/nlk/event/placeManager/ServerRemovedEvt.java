package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmapSrvLoc.ServerInfo;

//=============================================================================
/** Tells the modules that a place (server) is gone.
 */

public class ServerRemovedEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ServerRemovedEvt()
    {
        // No sender is given; the service type, filter and server record stay null until
        // deserialization or the caller fills them.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ServerRemovedEvt(Module from)
    {
        // Only the sender is set; the other fields stay null for the caller to assign.
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param serviceType Type of the service discovered.
     *  @param filter Filter of the service discovery.
     *  @param serverInfo The place gone.
     */
    public ServerRemovedEvt(Module from, String serviceType, String filter, ServerInfo serverInfo)
    {
        super(from);
        _serviceType = serviceType;
        _filter = filter;
        // The record of the place gone is stored as a reference, so later changes to the object
        // are seen by the handlers.
        _serverInfo = serverInfo;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Type of the service discovered. */
    public String _serviceType;

    /** Filter of the service discovery. */
    public String _filter;

    /** The place gone. */
    public ServerInfo _serverInfo;
}
