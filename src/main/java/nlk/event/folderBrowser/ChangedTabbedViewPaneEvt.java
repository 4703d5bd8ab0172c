package nlk.event.folderBrowser;

import core.event.WndEvt;

//=============================================================================
/** Window event telling that another tab of a folder browser window (_coreWnd) was chosen.
 */

public class ChangedTabbedViewPaneEvt extends WndEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ChangedTabbedViewPaneEvt()
    {
    }
}
