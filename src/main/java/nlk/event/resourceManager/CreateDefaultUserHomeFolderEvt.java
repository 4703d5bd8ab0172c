package nlk.event.resourceManager;

import core.base.Module;
import core.util.ProgressReporter;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

//=============================================================================
/** Asks the resource manager to create the home folder of a user in the server's home folders
 *  directory; the reply is a CreateDefaultUserHomeFolderRepEvt. The resource manager serves it as
 *  a CreateFolderEvt.
 */

public class CreateDefaultUserHomeFolderEvt extends CreateFolderEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CreateDefaultUserHomeFolderEvt()
    {
        // This resolves to CreateFolderEvt(Module), so every inherited field stays at its default
        // as well.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public CreateDefaultUserHomeFolderEvt(Module from)
    {
        // _credential stays null and _overrideExisting stays false until the sender sets them.
        super(from);
    }

    //=========================================================================

    /** Creates the request; folderId is the home folders directory.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Folder of the resource copied.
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
     *  @param credential Credential (e-mail address) of the user whose home folder this is.
     *  @param overrideExisting Whether an existing home folder of the user is replaced.
     */
    public CreateDefaultUserHomeFolderEvt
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
        String credential,
        boolean overrideExisting
    )
    {
        // The values 0, null and null make CreateFolderEvt treat this as a new folder. A home
        // folder is therefore never built as a move or copy of another folder.
        super(from, serverId, folderId, folderName, projectDescription, keywords, creator, owner,
              projectAclInfo, account, password, progressReporter, isKnowledgeModel, 0, null, null);
        _credential = credential;
        // No constructor sets _sentByHandleCreateDefaultUserHomeFolderEvt, so it always starts
        // false.
        _overrideExisting = overrideExisting;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Credential (e-mail address) of the user whose home folder this is. */
    public String _credential;

    /** Whether an existing home folder of the user is replaced. */
    public boolean _overrideExisting;

    /** Set while the resource manager serves this event as a CreateFolderEvt. */
    public boolean _sentByHandleCreateDefaultUserHomeFolderEvt;
}
