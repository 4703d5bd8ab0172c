package nlk.event.listView;

//=============================================================================
/** Tells that a concept was typed in the panel, to be added to the map.
 */

public class ConceptCreatedEvt extends ListViewPanelEvt
{
    //=========================================================================

    /** Creates the event sent by the panel source.
     *  @param source The panel that sends the event.
     */
    public ConceptCreatedEvt(Object source)
    {
        // _conceptText is not set here; the sender must assign it after construction, and it stays
        // null until then.
        super(source);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Text of the concept. */
    public String _conceptText;
}
