package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.ResourceReference;

//=============================================================================
/** Asks the resource manager to remove a resource; the reply is a RemoveResourceRepEvt.
 */

public class RemoveResourceEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public RemoveResourceEvt()
    {
        // Null sender; every field stays null until assigned.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public RemoveResourceEvt(Module from)
    {
        // Every field stays null. If _movedTo and _movedToPath are left null, the request is a
        // plain removal rather than the end of a move.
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
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     *  @param movedTo Where the resource was moved to, when the removal ends a move; else null.
     *  @param movedToPath Path of _movedTo; worked out by the resource manager when null.
     */
    public RemoveResourceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        String account,
        String password,
        ProgressReporter progressReporter,
        ResourceReference movedTo,
        String movedToPath
    )
    {
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        // The account and password are kept as plain strings and travel with the event to its
        // handler.
        _account = account;
        _password = password;
        _progressReporter = progressReporter;
        // A null _movedTo marks a plain removal; a non-null one marks the removal that ends a
        // move.
        _movedTo = movedTo;
        // Null is meaningful here: the resource manager then works out the path of _movedTo
        // itself, so pass null when the path is not known.
        _movedToPath = movedToPath;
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

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;

    /** Where the resource was moved to, when the removal ends a move; else null. */
    public ResourceReference _movedTo;

    /** Path of _movedTo; worked out by the resource manager when null. */
    public String _movedToPath;
}
