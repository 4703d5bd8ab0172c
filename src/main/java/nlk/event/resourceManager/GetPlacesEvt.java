package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

//=============================================================================
/** Asks the resource manager for the places known; the reply is a GetPlacesRepEvt.
 */

public class GetPlacesEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetPlacesEvt()
    {
        // Passes a null sender; the account, password and reporter all stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetPlacesEvt(Module from)
    {
        // Account, password and reporter stay null here. As public fields, they can be assigned
        // directly after construction.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public GetPlacesEvt
    (
        Module from,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        super(from);
        _account = account;
        _password = password;
        // References are stored as given. A null _progressReporter is allowed.
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
