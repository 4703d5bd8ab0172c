package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager to create the cloud folder of a directory user; the reply is a
 *  CreateCloudFolderRepEvt.
 */

public class CreateCloudFolderEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CreateCloudFolderEvt()
    {
        // No sender is given here; every field stays null until it is set afterwards.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public CreateCloudFolderEvt(Module from)
    {
        // The sender assigns the public fields directly after this. Until then _serverId, _userDN,
        // _account, _password and _progressReporter are null.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param userDN Distinguished name of the user.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public CreateCloudFolderEvt
    (
        Module from,
        ObjectId serverId,
        String userDN,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // The three String parameters share one type, so passing them in the wrong order still
        // compiles. The values are stored as given, with no checks.
        super(from);
        _serverId = serverId;
        _userDN = userDN;
        _account = account;
        _password = password;
        // A null reporter is kept as is, so whoever reads it must allow for null.
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Distinguished name of the user. */
    public String _userDN;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
