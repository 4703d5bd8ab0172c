package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager for the path to a resource; the reply is a
 *  GetFolderPathToResourceRepEvt.
 */

public class GetFolderPathToResourceEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetFolderPathToResourceEvt()
    {
        // No sender is passed. Object fields stay null and _includeResourceName stays false until
        // assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetFolderPathToResourceEvt(Module from)
    {
        // Only the sender is set. The ids, account and password stay null, and
        // _includeResourceName stays false, until the caller assigns them.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceId Id of the resource.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     */
    public GetFolderPathToResourceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        String account,
        String password
    )
    {
        // _includeResourceName keeps its default of false here, so the path stops before the
        // resource. No constructor sets _progressReporter, so it stays null unless it is assigned
        // afterwards.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        _account = account;
        _password = password;
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceId Id of the resource.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param includeResourceName Whether the resource itself ends the path.
     */
    public GetFolderPathToResourceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        String account,
        String password,
        boolean includeResourceName
    )
    {
        // This overload matches the one above except that the caller chooses whether the resource
        // ends the path. _progressReporter still stays null.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        _account = account;
        _password = password;
        _includeResourceName = includeResourceName;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the resource. */
    public ObjectId _folderId;

    /** Id of the resource. */
    public ObjectId _resourceId;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Whether the resource itself ends the path. */
    public boolean _includeResourceName;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
