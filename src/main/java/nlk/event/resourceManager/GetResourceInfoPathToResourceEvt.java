package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager for the information of each folder on the path to a resource; the
 *  reply is a GetResourceInfoPathToResourceRepEvt.
 */

public class GetResourceInfoPathToResourceEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetResourceInfoPathToResourceEvt()
    {
        // No sender is given; every field stays null until deserialization or the caller sets it.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetResourceInfoPathToResourceEvt(Module from)
    {
        // Leaves every field null; the sender must fill the ids and the account fields before
        // sending.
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
    public GetResourceInfoPathToResourceEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        String account,
        String password
    )
    {
        // Unlike most requests of this package, this one has no progress reporter to pass. The
        // arguments are stored as given, with no null check.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        _account = account;
        _password = password;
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
}
