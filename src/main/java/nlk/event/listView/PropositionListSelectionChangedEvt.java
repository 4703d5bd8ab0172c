package nlk.event.listView;

import java.util.Vector;

//=============================================================================
/** Tells that the propositions selected in the proposition list changed.
 */

public class PropositionListSelectionChangedEvt extends ListViewPanelEvt
{
    //=========================================================================

    /** Creates the event sent by the panel source.
     *  @param source The panel that sends the event.
     */
    public PropositionListSelectionChangedEvt(Object source)
    {
        super(source);
    }

    //=========================================================================

    /** Sets the entities now selected. */
    public void setList(Vector list)
    {
        // The vector is kept by reference, not copied; a null list is accepted and getList returns
        // it as is.
        _list = list;
    }

    //=========================================================================

    /** Returns the entities now selected. */
    public Vector getList()
    {
        // _list is public too, so this returns direct assignments to the field as well as values
        // given to setList.
        return _list;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The propositions selected. */
    public Vector _list;
}
