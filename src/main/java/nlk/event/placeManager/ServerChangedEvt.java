package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmapSrvLoc.ServerInfo;

//=============================================================================
/** Tells the modules that the information of a place (server) changed.
 */

public class ServerChangedEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ServerChangedEvt()
    {
        // No sender is given; every field stays null until deserialization or the caller fills it.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ServerChangedEvt(Module from)
    {
        // Only the sender is set; the service type, filter and both server records stay null for
        // the caller to assign.
        super(from);
    }

    //=========================================================================

    /** Creates the event.
     *  @param from The sender of the event.
     *  @param serviceType Type of the service discovered.
     *  @param filter Filter of the service discovery.
     *  @param oldServerInfo The information before.
     *  @param newServerInfo The information now.
     */
    public ServerChangedEvt
    (
        Module from,
        String serviceType,
        String filter,
        ServerInfo oldServerInfo,
        ServerInfo newServerInfo
    )
    {
        super(from);
        _serviceType = serviceType;
        _filter = filter;
        // The records before and after are kept side by side so a handler can compare them. Both
        // are stored as references, so changes made to either object after posting are seen by the
        // handlers.
        _oldServerInfo = oldServerInfo;
        _newServerInfo = newServerInfo;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Type of the service discovered. */
    public String _serviceType;

    /** Filter of the service discovery. */
    public String _filter;

    /** The information before. */
    public ServerInfo _oldServerInfo;

    /** The information now. */
    public ServerInfo _newServerInfo;
}
