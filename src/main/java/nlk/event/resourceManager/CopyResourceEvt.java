package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;

//=============================================================================
/** Asks the resource manager to copy a resource, possibly to another server; the reply is a
 *  CopyResourceRepEvt.
 */

public class CopyResourceEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CopyResourceEvt()
    {
        // No sender. Ids, accounts, passwords, paths and the resource are null and both flags
        // false, so an unfilled request neither overwrites nor counts as a move.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public CopyResourceEvt(Module from)
    {
        // Only the sender is set; the caller assigns the fields before posting, and any it leaves
        // out keep those defaults.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param srcServerId Server of the resource copied.
     *  @param srcFolderId Folder of the resource copied.
     *  @param srcResourceId Id of the resource copied.
     *  @param srcAccount Account on the source server.
     *  @param srcPassword Password on the source server.
     *  @param dstServerId Server copied to.
     *  @param dstFolderId Folder copied to.
     *  @param dstResourceInfo Information the copy is saved under.
     *  @param dstAccount Account on the destination server.
     *  @param dstPassword Password on the destination server.
     *  @param overwrite Whether an existing resource of the same name is overwritten.
     *  @param logicalMove Whether the copy is the first half of a move (recorded as a move).
     *  @param srcPath Path of the source resource; worked out by the resource manager when null.
     *  @param dstPath Path of the destination folder; worked out by the resource manager when null.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public CopyResourceEvt
    (
        Module from,
        ObjectId srcServerId,
        ObjectId srcFolderId,
        ObjectId srcResourceId,
        String srcAccount,
        String srcPassword,
        ObjectId dstServerId,
        ObjectId dstFolderId,
        ResourceInfo dstResourceInfo,
        String dstAccount,
        String dstPassword,
        boolean overwrite,
        boolean logicalMove,
        String srcPath,
        String dstPath,
        ProgressReporter progressReporter
    )
    {
        // This form takes no resource, so _dstResource stays null and the copy is not supplied by
        // the sender.
        super(from);
        _srcServerId = srcServerId;
        _srcFolderId = srcFolderId;
        _srcResourceId = srcResourceId;
        // Each side carries its own account and password because the source and destination can be
        // different servers.
        _srcAccount = srcAccount;
        _srcPassword = srcPassword;
        _dstServerId = dstServerId;
        _dstFolderId = dstFolderId;
        _dstResourceInfo = dstResourceInfo;
        _dstAccount = dstAccount;
        _dstPassword = dstPassword;
        _overwrite = overwrite;
        _logicalMove = logicalMove;
        // A null path leaves the resource manager to work it out from the ids; a non-null one is
        // stored as given and is not checked against them.
        _srcPath = srcPath;
        _dstPath = dstPath;
        _progressReporter = progressReporter;
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param srcServerId Server of the resource copied.
     *  @param srcFolderId Folder of the resource copied.
     *  @param srcResourceId Id of the resource copied.
     *  @param srcAccount Account on the source server.
     *  @param srcPassword Password on the source server.
     *  @param dstServerId Server copied to.
     *  @param dstFolderId Folder copied to.
     *  @param dstResourceInfo Information the copy is saved under.
     *  @param dstResource The resource to save as the copy, when the sender already holds it; else null.
     *  @param dstAccount Account on the destination server.
     *  @param dstPassword Password on the destination server.
     *  @param overwrite Whether an existing resource of the same name is overwritten.
     *  @param logicalMove Whether the copy is the first half of a move (recorded as a move).
     *  @param srcPath Path of the source resource; worked out by the resource manager when null.
     *  @param dstPath Path of the destination folder; worked out by the resource manager when null.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public CopyResourceEvt
    (
        Module from,
        ObjectId srcServerId,
        ObjectId srcFolderId,
        ObjectId srcResourceId,
        String srcAccount,
        String srcPassword,
        ObjectId dstServerId,
        ObjectId dstFolderId,
        ResourceInfo dstResourceInfo,
        Resource dstResource,
        String dstAccount,
        String dstPassword,
        boolean overwrite,
        boolean logicalMove,
        String srcPath,
        String dstPath,
        ProgressReporter progressReporter
    )
    {
        // Same as the form above plus the resource itself; passing null here gives the other
        // form's result.
        super(from);
        _srcServerId = srcServerId;
        _srcFolderId = srcFolderId;
        _srcResourceId = srcResourceId;
        _srcAccount = srcAccount;
        _srcPassword = srcPassword;
        _dstServerId = dstServerId;
        _dstFolderId = dstFolderId;
        _dstResourceInfo = dstResourceInfo;
        // Stored as a reference, so changes the sender makes to the resource after posting reach
        // the handler of the copy.
        _dstResource = dstResource;
        _dstAccount = dstAccount;
        _dstPassword = dstPassword;
        _overwrite = overwrite;
        // With both flags false, an existing resource of the same name is not overwritten and the
        // copy is not recorded as a move.
        _logicalMove = logicalMove;
        _srcPath = srcPath;
        _dstPath = dstPath;
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Server of the resource copied. */
    public ObjectId _srcServerId;

    /** Folder of the resource copied. */
    public ObjectId _srcFolderId;

    /** Id of the resource copied. */
    public ObjectId _srcResourceId;

    /** Account on the source server. */
    public String _srcAccount;

    /** Password on the source server. */
    public String _srcPassword;

    /** Server copied to. */
    public ObjectId _dstServerId;

    /** Folder copied to. */
    public ObjectId _dstFolderId;

    /** Information the copy is saved under. */
    public ResourceInfo _dstResourceInfo;

    /** The resource to save as the copy, when the sender already holds it; else null. */
    public Resource _dstResource;

    /** Account on the destination server. */
    public String _dstAccount;

    /** Password on the destination server. */
    public String _dstPassword;

    /** Whether an existing resource of the same name is overwritten. */
    public boolean _overwrite;

    /** Whether the copy is the first half of a move (recorded as a move). */
    public boolean _logicalMove;

    /** Path of the source resource; worked out by the resource manager when null. */
    public String _srcPath;

    /** Path of the destination folder; worked out by the resource manager when null. */
    public String _dstPath;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
