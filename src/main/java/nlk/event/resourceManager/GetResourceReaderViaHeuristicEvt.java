package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.MIMEType;
import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager for a reader of a linked resource that may have moved: the resource
 *  is looked for by id, then relative to the map that links it, then by name; the reply is a
 *  GetResourceReaderViaHeuristicRepEvt.
 */

public class GetResourceReaderViaHeuristicEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetResourceReaderViaHeuristicEvt()
    {
        // No sender is given; every field stays null until deserialization or the caller sets it.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public GetResourceReaderViaHeuristicEvt(Module from)
    {
        // Leaves every field null; the sender fills the ids, the names, the type and the account
        // fields before sending.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param relativeServerId Server of the map that links the resource.
     *  @param relativeFolderId Folder of the map that links the resource.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceId Id of the resource.
     *  @param mimeType MIME type of the resource; null if unknown.
     *  @param resourceNames Names the resource may have.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public GetResourceReaderViaHeuristicEvt
    (
        Module from,
        ObjectId relativeServerId,
        ObjectId relativeFolderId,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        String mimeType,
        String[] resourceNames,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // Neither constructor sets _partName, so it stays null, asking for the whole resource,
        // unless the sender assigns it.
        super(from);
        _relativeServerId = relativeServerId;
        _relativeFolderId = relativeFolderId;
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
        // A null type stays null, meaning unknown, instead of being wrapped in a MIMEType.
        _mimeType = (mimeType == null) ? null : new MIMEType(mimeType);
        _resourceNames = resourceNames;
        _account = account;
        _password = password;
        _progressReporter = progressReporter;
    }

    //=========================================================================

    /** Creates the request with the MIME type as most senders hold it (the link's cached type).
     *  @param mimeType MIME type of the resource; null if unknown.
     *  The other parameters are those of the constructor above.
     */
    public GetResourceReaderViaHeuristicEvt
    (
        Module from,
        ObjectId relativeServerId,
        ObjectId relativeFolderId,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId,
        MIMEType mimeType,
        String[] resourceNames,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // The cast picks the String constructor, since a bare null would match both. Passing null
        // also skips building a MIMEType that is replaced just below.
        this(from, relativeServerId, relativeFolderId, serverId, folderId, resourceId, (String) null,
             resourceNames, account, password, progressReporter);
        // Must follow the this(...) call, which left _mimeType null; a null argument here keeps
        // the type unknown.
        _mimeType = mimeType;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Server of the map that links the resource. */
    public ObjectId _relativeServerId;

    /** Folder of the map that links the resource. */
    public ObjectId _relativeFolderId;

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the resource. */
    public ObjectId _folderId;

    /** Id of the resource. */
    public ObjectId _resourceId;

    /** MIME type of the resource; null if unknown. */
    public MIMEType _mimeType;

    /** Names the resource may have. */
    public String[] _resourceNames;

    /** Name of the part to read; null for the whole resource. */
    public String _partName;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
