package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.util.Vector;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager for the thumbnails of resources of a folder; the reply is a
 *  GetThumbnailsRepEvt.
 */

public class GetThumbnailsEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetThumbnailsEvt()
    {
        // Passes null as the sender, and every field, including _rids, starts as null.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetThumbnailsEvt(Module from)
    {
        // Leaves every field null. The sender assigns the ids, the credentials and the resource
        // list before sending.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param rids Ids of the resources.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public GetThumbnailsEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        Vector rids,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        // The caller's own Vector is kept, not a copy, so changing it after this call changes the
        // request. It is a raw Vector, so the compiler does not check what type its elements are.
        _rids = rids;
        _account = account;
        _password = password;
        // _progressReporter may be null, and the other values are stored unchecked.
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the resource. */
    public ObjectId _folderId;

    /** Ids of the resources. */
    public Vector _rids;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
