package nlk.event.comment;

import core.base.Module;

import nlk.event.cmap.CMapEntityModifiedEvt;

//=============================================================================
/** Tells that the comment of a node (_ge) changed; _undoEvents holds the
 *  CMapModifyEntityCommentInfoEvt that undoes it and _xcp the error met, if any.
 */

public class CMapEntityCommentInfoModifiedEvt extends CMapEntityModifiedEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CMapEntityCommentInfoModifiedEvt()
    {
        // This event adds no fields; what it carries is held by the base event.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CMapEntityCommentInfoModifiedEvt(Module from)
    {
        // Sets only the sender; nothing else is filled in here.
        super(from);
    }
}
