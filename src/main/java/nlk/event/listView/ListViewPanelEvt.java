package nlk.event.listView;

import java.util.EventObject;

//=============================================================================
/** Base of the events a list view panel sends to its ListViewPanelListeners; the source is the
 *  panel.
 */

public class ListViewPanelEvt extends EventObject
{
    //=========================================================================

    /** Creates the event sent by the panel source.
     *  @param source The panel that sends the event.
     */
    public ListViewPanelEvt(Object source)
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }

    //=========================================================================

    /** The panel that sent the event. */
    public nlk.listView.gui.ListViewPanel getSource()
    {
        // The cast throws ClassCastException when the source is not a ListViewPanel; the
        // constructor accepts any Object, so senders must pass the panel.
        return (nlk.listView.gui.ListViewPanel)super.getSource();
    }
}
