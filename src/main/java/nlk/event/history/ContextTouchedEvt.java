package nlk.event.history;

import java.io.Serializable;

//=============================================================================
/** Sent by a history Context to its ContextListeners when it changes: the kind of change, the
 *  positions and objects now current and last, and whether there is nothing to go forward to.
 */

public class ContextTouchedEvt implements Serializable
{
    //=========================================================================

    /** Creates the event.
     *  @param type Kind of change.
     *  @param now Position of the current object.
     *  @param then Position of the last object.
     *  @param current The current object.
     *  @param last The last object.
     *  @param noForward Whether there is nothing to go forward to.
     */
    public ContextTouchedEvt
    (
        int type,
        int now,
        int then,
        Object current,
        Object last,
        boolean noForward
    )
    {
        // All six values are kept as passed with no range check, so _now and _then may be any int
        // and _current or _last may be null. Serializing the event also serializes those two
        // objects, so they must be Serializable.
        _type = type;
        _now = now;
        _then = then;
        _current = current;
        _last = last;
        _noForward = noForward;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Kind of change. */
    public int _type;

    /** Position of the current object. */
    public int _now;

    /** Position of the last object. */
    public int _then;

    /** The current object. */
    public Object _current;

    /** The last object. */
    public Object _last;

    /** Whether there is nothing to go forward to. */
    public boolean _noForward;
}
