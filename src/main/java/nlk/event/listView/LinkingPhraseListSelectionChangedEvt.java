package nlk.event.listView;

//=============================================================================
/** Tells that the linking phrases selected in the linking phrase list changed.
 */

public class LinkingPhraseListSelectionChangedEvt extends NodeListSelectionChangedEvt
{
    //=========================================================================

    /** Creates the event sent by the panel source.
     *  @param source The panel that sends the event.
     */
    public LinkingPhraseListSelectionChangedEvt(Object source)
    {
        // Adds no data; the class alone tells the listener that the linking phrase list changed,
        // not another list.
        super(source);
    }
}
