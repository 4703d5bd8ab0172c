package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager for the information of a resource; the reply is a
 *  GetResourceInfoRepEvt.
 */

public class GetResourceInfoEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetResourceInfoEvt()
    {
        // No sender is given; every field stays null until deserialization or the caller sets it.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetResourceInfoEvt(Module from)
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
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public GetResourceInfoEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // The arguments are stored as given, with no null check. A null progress reporter is
        // allowed, while the ids and account are passed on unchecked.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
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

    /** Id of the resource. */
    public ObjectId _resourceId;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
