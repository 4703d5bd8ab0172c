package nlk.event.listView;

//=============================================================================
/** Tells that the concepts selected in the concept list changed.
 */

public class ConceptListSelectionChangedEvt extends NodeListSelectionChangedEvt
{
    //=========================================================================

    /** Creates the event sent by the panel source.
     *  @param source The panel that sends the event.
     */
    public ConceptListSelectionChangedEvt(Object source)
    {
        // Adds no data; the class alone tells the listener which list changed, with the selection
        // in the inherited list.
        super(source);
    }
}
