package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.cmapSrvLoc.ServerInfo;

//=============================================================================
/** Asks the resource manager for the information of a place (server); the reply is a
 *  GetPlaceInfoRepEvt.
 */

public class GetPlaceInfoEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetPlaceInfoEvt()
    {
        // Passes a null sender; all four request fields stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetPlaceInfoEvt(Module from)
    {
        // All four request fields stay null here. Because they are public, the sender must assign
        // them directly before sending.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverInfo The server (place) concerned.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public GetPlaceInfoEvt
    (
        Module from,
        ServerInfo serverInfo,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        super(from);
        _serverInfo = serverInfo;
        _account = account;
        _password = password;
        // References are stored as given. Only _progressReporter is documented as allowed to be
        // null.
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The server (place) concerned. */
    public ServerInfo _serverInfo;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
