package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager to make the home folder of a user a plain folder; the reply is an
 *  UnsetUserHomeFolderRepEvt.
 */

public class UnsetUserHomeFolderEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public UnsetUserHomeFolderEvt()
    {
        // No sender is given. Every field stays null until the sender assigns it.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public UnsetUserHomeFolderEvt(Module from)
    {
        // The sender fills the fields directly. Nothing is checked here.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param credential Credential (e-mail address) of the user whose home folder this is.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public UnsetUserHomeFolderEvt
    (
        Module from,
        ObjectId serverId,
        String credential,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // Unlike SetUserHomeFolderEvt, no folder id is carried. The folder is named only through
        // the user's credential on the server.
        super(from);
        _serverId = serverId;
        _credential = credential;
        _account = account;
        _password = password;
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Credential (e-mail address) of the user whose home folder this is. */
    public String _credential;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
