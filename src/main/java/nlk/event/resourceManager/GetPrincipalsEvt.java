package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.acl.directory.SearchFilter;
import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager for the directory users a filter selects; the reply is a
 *  GetPrincipalsRepEvt.
 */

public class GetPrincipalsEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetPrincipalsEvt()
    {
        // Passes a null sender; all five request fields stay null.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetPrincipalsEvt(Module from)
    {
        // All five request fields stay null here. Because they are public, the sender must assign
        // them directly before sending.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param searchFilter Selects the users.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public GetPrincipalsEvt
    (
        Module from,
        ObjectId serverId,
        SearchFilter searchFilter,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        super(from);
        _serverId = serverId;
        _searchFilter = searchFilter;
        _account = account;
        _password = password;
        // References are stored as given, including the filter. Only _progressReporter is
        // documented as allowed to be null.
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Selects the users. */
    public SearchFilter _searchFilter;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
