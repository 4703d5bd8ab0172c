package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the resource manager to create a directory user; the reply is a CreateDirectoryUserRepEvt.
 */

public class CreateDirectoryUserEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CreateDirectoryUserEvt()
    {
        // No sender is given here; every field stays null until it is set afterwards.
        super(null);
    }

    //=========================================================================

    /** Creates the request given the sending module; the sender fills the fields.
     *  @param from The sender of the event.
     */
    public CreateDirectoryUserEvt(Module from)
    {
        // The sender assigns the public fields directly after this. Until then they are all null.
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param firstName Common name of the user.
     *  @param lastName Surname of the user.
     *  @param organization Organization field of the user's entry.
     *  @param email E-mail address of the user.
     *  @param userPassword Password of the new user.
     *  @param account Account used on the server.
     *  @param password Password of the account.
     *  @param progressReporter Reports the progress of the request to the user; may be null.
     */
    public CreateDirectoryUserEvt
    (
        Module from,
        ObjectId serverId,
        String firstName,
        String lastName,
        String organization,
        String email,
        String userPassword,
        String account,
        String password,
        ProgressReporter progressReporter
    )
    {
        // Seven String parameters come in a row, so a wrong order still compiles. _userPassword
        // belongs to the new user, while _account and _password are those used for the request on
        // the server. Swapping them would not be caught.
        super(from);
        _serverId = serverId;
        _firstName = firstName;
        _lastName = lastName;
        _organization = organization;
        _email = email;
        _userPassword = userPassword;
        _account = account;
        _password = password;
        // A null reporter is kept as is.
        _progressReporter = progressReporter;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Common name of the user. */
    public String _firstName;

    /** Surname of the user. */
    public String _lastName;

    /** Organization field of the user's entry. */
    public String _organization;

    /** E-mail address of the user. */
    public String _email;

    /** Password of the new user. */
    public String _userPassword;

    /** Account used on the server. */
    public String _account;

    /** Password of the account. */
    public String _password;

    /** Reports the progress of the request to the user; may be null. */
    public ProgressReporter _progressReporter;
}
