package nlk.event.listView;

import java.util.EventListener;

//=============================================================================
/** Listens to the events of a list view panel.
 */

public interface ListViewPanelListener extends EventListener
{
    //=========================================================================

    /** Called with each event of the panel. */
    void eventDispatched(ListViewPanelEvt evt);
}
