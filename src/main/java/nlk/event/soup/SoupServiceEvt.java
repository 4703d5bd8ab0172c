package nlk.event.soup;

import core.base.Module;
import core.util.ProgressReporter;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupUser;

//=============================================================================
/** Asks the soup service of a server to apply modifications to a soup; the reply is a
 *  SoupServiceRepEvt.
 */

public class SoupServiceEvt extends ServiceRequestEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public SoupServiceEvt()
    {
        // Resolves to ServiceRequestEvt(Module) with no sender, so unlike the longer constructors
        // it fills neither SERVICE_NAME nor SERVICE_FUNCTION; getServiceName() returns null until
        // the field is set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public SoupServiceEvt(Module from)
    {
        // The service name, function and server are left null here; only the longer constructors
        // address the soup service.
        super(from);
    }

    //=========================================================================

    /** Creates the request; the modifications are added next.
     *  @param serviceRequestRepEvt Reply to send when the server is not reached; null when no reply is wanted.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param soupResId Id of the soup.
     *  @param soupUser The user making the modifications.
     *  @param cmapResId Id of the map of the user in the soup.
     *  @param progressReporter Reports the progress to the user; may be null (not sent to the server).
     */
    public SoupServiceEvt
    (
        SoupServiceRepEvt serviceRequestRepEvt,
        Module from,
        ObjectId serverId,
        ObjectId soupResId,
        SoupUser soupUser,
        ObjectId cmapResId,
        ProgressReporter progressReporter
    )
    {
        // Narrows the reply to SoupServiceRepEvt, so a reply given through this constructor is
        // always a soup reply.
        super(serviceRequestRepEvt, from, serverId, SERVICE_NAME, SERVICE_FUNCTION);
        _soupResId = soupResId;
        _soupUser = soupUser;
        _cmapResId = cmapResId;
        // Modifications start empty; callers add them with addModification or addModifications
        // before sending.
        _progressReporter = progressReporter;
    }

    //=========================================================================

    /** Creates the request for one modification.
     *  @param serviceRequestRepEvt Reply to send when the server is not reached; null when no reply is wanted.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param soupResId Id of the soup.
     *  @param soupUser The user making the modifications.
     *  @param cmapResId Id of the map of the user in the soup.
     *  @param modification See the field of the same name.
     *  @param progressReporter Reports the progress to the user; may be null (not sent to the server).
     */
    public SoupServiceEvt
    (
        SoupServiceRepEvt serviceRequestRepEvt,
        Module from,
        ObjectId serverId,
        ObjectId soupResId,
        SoupUser soupUser,
        ObjectId cmapResId,
        SoupModification modification,
        ProgressReporter progressReporter
    )
    {
        super(serviceRequestRepEvt, from, serverId, SERVICE_NAME, SERVICE_FUNCTION);
        _soupResId = soupResId;
        _soupUser = soupUser;
        _cmapResId = cmapResId;
        // The one modification becomes element 0; a null argument is stored as a null element as
        // well.
        addModification(modification);
        _progressReporter = progressReporter;
    }

    //=========================================================================

    /** Adds a modification. */
    public void addModification(SoupModification modification)
    {
        // Appends at the end; duplicates and null are kept, and the order of calls is the order in
        // the list.
        _modifications.addElement(modification);
    }

    //=========================================================================

    /** Adds modifications, in order. */
    public void addModifications(Vector modifications)
    {
        // Appends in the order the given vector iterates; a null vector throws
        // NullPointerException and leaves the list unchanged.
        _modifications.addAll(modifications);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the soup. */
    public ObjectId _soupResId;

    /** The user making the modifications. */
    public SoupUser _soupUser;

    /** Id of the map of the user in the soup. */
    public ObjectId _cmapResId;

    /** The modifications, in order. */
    public Vector _modifications = new Vector();

    /** Reports the progress to the user; may be null (not sent to the server). */
    public transient ProgressReporter _progressReporter;

    /** Name of the soup service. */
    public static final String SERVICE_NAME = "SoupService";

    /** Function of the soup service that applies modifications. */
    public static final String SERVICE_FUNCTION = "applyModifications";
}
