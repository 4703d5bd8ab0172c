package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * What the autolayout dialog asks of the module that opened it: trying a
 * layout, restoring the original one, accepting the new one, and the frame,
 * icons and navigation view the dialog shows.
 */
public interface ALDlgCaller {

    /** Lays out the map with the given parameters (a trial the user can still cancel). */
    public void TryNewLayout(AutolayoutParameters aparams);

    /** Puts back the layout the map had when the dialog opened. */
    public void RestoreOrigLayout();

    /** Keeps the layout last tried. */
    public void okayed();

    /** The frame the dialog belongs to. */
    public JFrame getParentFrame();

    /** The icons of the four line shapes (an entry may be null). */
    public ImageIcon[] getLineShapeIcons();

    /** The navigation view of the map, a component (null if none). */
    public Object getNavTool();
}
