package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;

//=============================================================================
/** Asks the resource manager to create a folder; the reply is a CreateFolderRepEvt.
 */

public class CreateFolderEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CreateFolderEvt()
    {
        // No sender is given here; every field stays at its default: null, false or 0.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public CreateFolderEvt(Module from)
    {
        // The sender assigns the public fields directly after this. Until then _logicalCopyOrMove
        // is 0, which reads as a new folder.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder the new folder goes in.
     *  @param folderName Name of the new folder.
     *  @param projectDescription Description of the new folder.
     *  @param keywords Keywords of the new folder.
     *  @param creator Creator of the new folder.
     *  @param owner Owner of the new folder.
     *  @param projectAclInfo Access control information of the new folder; null for the default.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     *  @param isKnowledgeModel Whether the folder is a knowledge model.
     *  @param logicalCopyOrMove What the folder is made for: 0 a new folder, 1 the move of _srcFolderRef, 2 a copy of it.
     *  @param srcFolderRef The folder moved or copied; null for a new folder.
     *  @param srcPath Path of _srcFolderRef; worked out by the resource manager when null.
     */
    public CreateFolderEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        String folderName,
        String projectDescription,
        Vector keywords,
        String creator,
        String owner,
        ProjectAclInfo projectAclInfo,
        String account,
        String password,
        ProgressReporter progressReporter,
        boolean isKnowledgeModel,
        int logicalCopyOrMove,
        ResourceReference srcFolderRef,
        String srcPath
    )
    {
        // Several parameters share a type, so a wrong order still compiles. serverId and folderId
        // are both ObjectId, and creator/owner and account/password are all String.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _folderName = folderName;
        _projectDescription = projectDescription;
        // The caller's Vector is stored by reference, not copied, so later changes to it show
        // through this event. The raw type fixes no element type.
        _keywords = keywords;
        _creator = creator;
        _owner = owner;
        // A null here asks for the default access control.
        _projectAclInfo = projectAclInfo;
        _account = account;
        _password = password;
        _progressReporter = progressReporter;
        _isKnowledgeModel = isKnowledgeModel;
        // Nothing here checks that the value is 0, 1 or 2, or that it agrees with srcFolderRef.
        // CreateDefaultUserHomeFolderEvt passes 0, null, null for these three.
        _logicalCopyOrMove = logicalCopyOrMove;
        _srcFolderRef = srcFolderRef;
        // A null srcPath is passed on as null and is not worked out here.
        _srcPath = srcPath;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder the new folder goes in. */
    public ObjectId _folderId;

    /** Name of the new folder. */
    public String _folderName;

    /** Description of the new folder. */
    public String _projectDescription;

    /** Keywords of the new folder. */
    public Vector _keywords;

    /** Creator of the new folder. */
    public String _creator;

    /** Owner of the new folder. */
    public String _owner;

    /** Access control information of the new folder; null for the default. */
    public ProjectAclInfo _projectAclInfo;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;

    /** Whether the folder is a knowledge model. */
    public boolean _isKnowledgeModel;

    /** What the folder is made for: 0 a new folder, 1 the move of _srcFolderRef, 2 a copy of it. */
    public int _logicalCopyOrMove;

    /** The folder moved or copied; null for a new folder. */
    public ResourceReference _srcFolderRef;

    /** Path of _srcFolderRef; worked out by the resource manager when null. */
    public String _srcPath;
}
