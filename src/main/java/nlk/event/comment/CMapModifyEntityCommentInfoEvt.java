package nlk.event.comment;

import core.base.Module;

import nlk.event.cmap.CMapEntityEvt;

//=============================================================================
/** Asks the comment module to set the comment of a node (_ge): the text shown and the text kept
 *  hidden; the reply is a CMapEntityCommentInfoModifiedEvt.
 */

public class CMapModifyEntityCommentInfoEvt extends CMapEntityEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public CMapModifyEntityCommentInfoEvt()
    {
        // Neither constructor sets the two texts; they start null and must be set on the fields.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public CMapModifyEntityCommentInfoEvt(Module from)
    {
        // Only the sender is set; unless they are assigned, both texts are sent as null.
        super(from);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Comment shown with the node; null removes it. */
    public String _displayText;

    /** Comment kept with the node but not shown; null removes it. */
    public String _doNoDisplayText;
}
