package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.AccountManagerInfo;
import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager to have the passwords of the accounts of a folder e-mailed to their
 *  users; the reply is a RequestPasswordsViaEmailRepEvt.
 */

public class RequestPasswordsViaEmailEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public RequestPasswordsViaEmailEvt()
    {
        // Null sender; every field stays null until assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public RequestPasswordsViaEmailEvt(Module from)
    {
        // Every field stays null, including _acctMgrInfo, until the sender fills it in.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param acctMgrInfo The account manager of the folder.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public RequestPasswordsViaEmailEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        AccountManagerInfo acctMgrInfo,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // The reporter may be null; every other argument is stored exactly as given.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        // The account manager info is stored by reference, not copied.
        _acctMgrInfo = acctMgrInfo;
        // These credentials are for the server. They are not those of the accounts whose passwords
        // are mailed.
        _account = account;
        _password = password;
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the resource. */
    public ObjectId _folderId;

    /** The account manager of the folder. */
    public AccountManagerInfo _acctMgrInfo;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
