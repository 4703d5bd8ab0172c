package nlk.event.dt;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.util.CMapComponent;

//=============================================================================
/** Asks the discussion thread client to add a new discussion thread; the reply is an
 *  AddNewDTRepEvt.
 */

public class AddNewDTReqEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AddNewDTReqEvt()
    {
        // Passes no sender; every reference field stays null and both flags false.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public AddNewDTReqEvt(Module from)
    {
        // Only the sender is set; every other field must be assigned.
        super(from);
    }

    //=========================================================================

    /** Creates the request for a thread attached to a node of a map.
     *  @param from The sender of the event.
     *  @param coreWnd The window the request comes from.
     *  @param cmapComponent The map the thread is added to; null for a folder.
     *  @param gNode The node the thread is attached to; null for the selected one.
     */
    public AddNewDTReqEvt
    (
        Module from,
        CoreWnd coreWnd,
        CMapComponent cmapComponent,
        GraphicalNode gNode
    )
    {
        // Map form: the server and folder ids stay null.
        super(from);
        _coreWnd = coreWnd;
        _cmapComponent = cmapComponent;
        // A null node is allowed here, as the parameter comment says.
        _gNode = gNode;
    }

    //=========================================================================

    /** Creates the request for a thread in a folder.
     *  @param from The sender of the event.
     *  @param serverId Server of the folder the thread goes in.
     *  @param projectId Folder the thread goes in.
     */
    public AddNewDTReqEvt(Module from, ObjectId serverId, ObjectId projectId)
    {
        // Folder form: the window, map and node stay null.
        super(from);
        _serverId = serverId;
        // In both forms the name, properties, user and the two flags are not set here; the flags
        // start false.
        _projectId = projectId;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The window the request comes from. */
    public CoreWnd _coreWnd;

    /** The map the thread is added to; null for a folder. */
    public CMapComponent _cmapComponent;

    /** The node the thread is attached to; null for the selected one. */
    public GraphicalNode _gNode;

    /** Server of the folder the thread goes in. */
    public ObjectId _serverId;

    /** Folder the thread goes in. */
    public ObjectId _projectId;

    /** Name of the thread. */
    public String _dtName;

    /** Properties of the thread. */
    public DTProperties _dtProperties;

    /** The user creating the thread. */
    public DTUserAuthenticator _userInfo;

    /** Whether the thread is open to every user. */
    public boolean _bypassPermissions;

    /** Whether the thread is opened once created. */
    public boolean _openDT;
}
