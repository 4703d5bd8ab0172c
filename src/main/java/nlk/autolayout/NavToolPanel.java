package nlk.autolayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Shows the navigation view of the map in the autolayout dialog, so the
 * user sees the whole map as layouts are tried.
 */
public class NavToolPanel extends JPanel {
    protected ALDlgCaller _caller;
    protected Component _view;

    public NavToolPanel(ALDlgCaller caller) {
        super(new BorderLayout());
        _caller = caller;
        Object view = caller.getNavTool();
        // If the caller has no navigation view, or it is not a Component, the panel shows only its
        // titled border.
        if (view instanceof Component) {
            _view = (Component)view;
            add(_view, BorderLayout.CENTER);
        }
        // Asks for 160 by 140 whatever the size of the view.
        setPreferredSize(new Dimension(160, 140));
        TitledBorder border = BorderFactory.createTitledBorder(intl("Preview"));
        border.setTitleFont(AutolayoutDialog.DLG_FONT);
        setBorder(border);
    }

    private static String intl(String s) { return AutolayoutDialog.intl(s); }
}
