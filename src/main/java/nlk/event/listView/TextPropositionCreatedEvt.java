package nlk.event.listView;

//=============================================================================
/** Tells that a proposition was typed in the panel, to be added to the map.
 */

public class TextPropositionCreatedEvt extends ListViewPanelEvt
{
    //=========================================================================

    /** Creates the event sent by the panel source.
     *  @param source The panel that sends the event.
     */
    public TextPropositionCreatedEvt(Object source)
    {
        // None of the three texts is set here; the sender fills them in after construction, and
        // any left unset stays null.
        super(source);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Text of the origin concept. */
    public String _originConceptText;

    /** Text of the linking phrase. */
    public String _linkingPhraseText;

    /** Text of the target concept. */
    public String _targetConceptText;
}
