package nlk.event.basic;

import core.base.Module;
import core.event.ModuleEvt;

//=============================================================================
/**	Event used to notify components that the directory user's information
 *  has changed, carrying the user's email address and whether it changed.
 */

public class DirectoryUserInfoChangedEvt extends ModuleEvt
{
    //=========================================================================

    /**	Constructor creates the basic event stuff. 
     */
    public DirectoryUserInfoChangedEvt ()
    {
        // Used for deserialization. _email stays null and _emailChanged stays false.
        super(null);
	}

    //=========================================================================

    /**	Constructor creates the basic event stuff given the sending module.
     *  @param	from The sender of the event.
     *  @param	email The user's email address.
     *  @param	changed Whether the email address was changed.
     */
    public DirectoryUserInfoChangedEvt
    (
        Module from,
        String email,
        boolean changed
    )
    {
        super(from);
        // _email may be set even when changed is false; check _emailChanged before acting on it.
        _email = email;
        _emailChanged = changed;
	}

    //=========================================================================

    /** Email address that the user profile has changed to.
     */
	public String _email;

	/** Was the email part of the profile changed?
	 */
    public boolean _emailChanged;
}
