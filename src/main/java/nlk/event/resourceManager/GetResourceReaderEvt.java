package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager for a reader of a resource (or of one part of it); the reply is a
 *  GetResourceReaderRepEvt.
 */

public class GetResourceReaderEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetResourceReaderEvt()
    {
        // No sender is given; every field stays null until deserialization or the caller sets it.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetResourceReaderEvt(Module from)
    {
        // Leaves every field null, the part name included, which by the field's rule means the
        // whole resource unless the sender sets it.
        super(from);
    }

    //=========================================================================

    /** Creates the request for the principal part of the resource (a map's "cmap" part, the file
     *  of any other resource).
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceId Id of the resource.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public GetResourceReaderEvt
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
        // The arguments are stored as given, with no null check; only the part name is chosen here
        // rather than passed in.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        // Set to an empty name rather than left null: by the rule of _partName, null asks for the
        // whole resource, while this constructor asks for the principal part.
        _partName = "";
        _account = account;
        _password = password;
        _progressReporter = progressReporter;
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceId Id of the resource.
     *  @param partName Name of the part to read; null for the whole resource.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public GetResourceReaderEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        String partName,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // A null part name asks for the whole resource; every argument is stored as given.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        _partName = partName;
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

    /** Name of the part to read; null for the whole resource. */
    public String _partName;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
