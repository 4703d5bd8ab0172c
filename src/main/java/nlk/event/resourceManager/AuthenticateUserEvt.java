package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager to authenticate a user on a server; the reply is an
 *  AuthenticateUserRepEvt.
 */

public class AuthenticateUserEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AuthenticateUserEvt()
    {
        // No sender; the id, account, password and progress reporter are null and both
        // account-check flags are false until deserialization or the caller fills them.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public AuthenticateUserEvt(Module from)
    {
        // Only the sender is set. With both flags false, a request the caller does not complete
        // tries no cached accounts.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     *  @param checkCachedAccounts Whether the accounts cached in the profile are tried.
     *  @param checkOnlyMatchingAccounts Whether only the cached accounts matching the account are tried.
     */
    public AuthenticateUserEvt
    (
        Module from,
        ObjectId serverId,
        String account,
        String password,
        ProgressReporter progressReporter,
        boolean checkCachedAccounts,
        boolean checkOnlyMatchingAccounts
    )
    {
        super(from);
        _serverId = serverId;
        _account = account;
        _password = password;
        _progressReporter = progressReporter;
        // The two flags are stored independently; nothing here ties the second to the first.
        _checkCachedAccounts = checkCachedAccounts;
        _checkOnlyMatchingAccounts = checkOnlyMatchingAccounts;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;

    /** Whether the accounts cached in the profile are tried. */
    public boolean _checkCachedAccounts;

    /** Whether only the cached accounts matching the account are tried. */
    public boolean _checkOnlyMatchingAccounts;
}
