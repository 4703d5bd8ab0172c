package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager for the access control information a new folder gets by default; the
 *  reply is a GetDefaultProjectAclInfoRepEvt.
 */

public class GetDefaultProjectAclInfoEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetDefaultProjectAclInfoEvt()
    {
        // No sender is passed, and every field stays null until it is assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetDefaultProjectAclInfoEvt(Module from)
    {
        // Only the sender is set. The server id, folder id, account and password stay null until
        // the caller assigns them before sending.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder the new folder goes in.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public GetDefaultProjectAclInfoEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // All arguments are stored as given, with no checks. A null progressReporter stays null.
        super(from);
        // folderId names the parent under which the new folder would go. The request carries no id
        // for the new folder itself.
        _serverId = serverId;
        _folderId = folderId;
        _account = account;
        _password = password;
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder the new folder goes in. */
    public ObjectId _folderId;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
