package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

//=============================================================================
/** Asks the resource manager for the permissions the user has on a folder; the reply is a
 *  GetEffectivePermissionsRepEvt.
 */

public class GetEffectivePermissionsEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetEffectivePermissionsEvt()
    {
        // No sender is passed, and every field stays null until it is assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetEffectivePermissionsEvt(Module from)
    {
        // Only the sender is set. The ids, access control information, account and password stay
        // null until the caller assigns them.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param projectAclInfo Access control information of the folder.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public GetEffectivePermissionsEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ProjectAclInfo projectAclInfo,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // All arguments are stored as given, with no checks. A null progressReporter stays null.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        // The folder's access control information travels with the request alongside its id. The
        // two are stored independently, and nothing here checks that they match.
        _projectAclInfo = projectAclInfo;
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

    /** Access control information of the folder. */
    public ProjectAclInfo _projectAclInfo;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
