package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

/**
 * A panel of the autolayout dialog: it shows some of the parameters and
 * writes them back.
 */
public interface ALDlgPanel {

    /** Shows the values of params (null leaves the panel as it is). */
    public void setPanelFromParams(AutolayoutParameters params);

    /** Writes the panel's values into params (a new one when null) and returns it. */
    public AutolayoutParameters updateParamsFromPanel(AutolayoutParameters params);
}
