package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager to make a folder the home folder of a user; the reply is a
 *  SetUserHomeFolderRepEvt.
 */

public class SetUserHomeFolderEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SetUserHomeFolderEvt()
    {
        // No sender is given. All references stay null and _overrideExisting stays false until
        // set.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public SetUserHomeFolderEvt(Module from)
    {
        // Fields are filled directly by the sender. _overrideExisting starts false, so an existing
        // home folder is not replaced unless the sender sets it.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param credential Credential (e-mail address) of the user whose home folder this is.
     *  @param overrideExisting Whether an existing home folder of the user is replaced.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public SetUserHomeFolderEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        String credential,
        boolean overrideExisting,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // The arguments are stored as given, with no check. The folder id names the folder that
        // becomes the home folder of the user named by credential.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _credential = credential;
        // Being a primitive, this flag has no unset state. The shorter constructors leave it
        // false.
        _overrideExisting = overrideExisting;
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

    /** Credential (e-mail address) of the user whose home folder this is. */
    public String _credential;

    /** Whether an existing home folder of the user is replaced. */
    public boolean _overrideExisting;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
