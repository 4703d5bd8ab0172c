package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager to move a resource; the reply is a MoveResourceRepEvt.
 */

public class MoveResourceEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public MoveResourceEvt()
    {
        // Passes null as the sender. Every reference field starts as null and _overwrite starts as
        // false.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public MoveResourceEvt(Module from)
    {
        // Leaves the ids and credentials null and _overwrite false, so the move will not overwrite
        // unless the field is set.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param srcServerId Server of the resource moved.
     *  @param srcFolderId Folder of the resource moved.
     *  @param srcResourceId Id of the resource moved.
     *  @param srcAccount Account on the source server.
     *  @param srcPassword Password on the source server.
     *  @param dstFolderId Folder moved to.
     *  @param dstAccount Account on the destination server.
     *  @param dstPassword Password on the destination server.
     *  @param overwrite Whether an existing resource of the same name is overwritten.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public MoveResourceEvt
    (
        Module from,
        ObjectId srcServerId,
        ObjectId srcFolderId,
        ObjectId srcResourceId,
        String srcAccount,
        String srcPassword,
        ObjectId dstFolderId,
        String dstAccount,
        String dstPassword,
        boolean overwrite,
        ProgressReporter progressReporter
    )
    {
        // Several ObjectId and String parameters share a type, so swapped source and destination
        // arguments still compile. Check the argument order against the parameter list.
        super(from);
        _srcServerId = srcServerId;
        _srcFolderId = srcFolderId;
        _srcResourceId = srcResourceId;
        _srcAccount = srcAccount;
        _srcPassword = srcPassword;
        // The destination account and password belong to the server that holds dstFolderId, not to
        // the source server.
        _dstFolderId = dstFolderId;
        _dstAccount = dstAccount;
        _dstPassword = dstPassword;
        // A true value replaces an existing resource of the same name in dstFolderId.
        _overwrite = overwrite;
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Server of the resource moved. */
    public ObjectId _srcServerId;

    /** Folder of the resource moved. */
    public ObjectId _srcFolderId;

    /** Id of the resource moved. */
    public ObjectId _srcResourceId;

    /** Account on the source server. */
    public String _srcAccount;

    /** Password on the source server. */
    public String _srcPassword;

    /** Folder moved to. */
    public ObjectId _dstFolderId;

    /** Account on the destination server. */
    public String _dstAccount;

    /** Password on the destination server. */
    public String _dstPassword;

    /** Whether an existing resource of the same name is overwritten. */
    public boolean _overwrite;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
