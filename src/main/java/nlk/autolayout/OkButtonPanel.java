package nlk.autolayout;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The buttons of the autolayout dialog: Generate (try a layout), OK (keep
 * it) and Cancel (restore the original). OK is enabled once a layout has
 * been generated.
 */
public class OkButtonPanel extends JPanel {
    protected JButton _bgenNewL;
    protected JButton _bok;
    protected JButton _bcancel;

    public OkButtonPanel() {
        // Buttons are aligned right, with 8 pixels between them and no vertical gap.
        super(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        _bgenNewL = new JButton(intl("Generate"));
        _bok = new JButton(intl("OK"));
        _bcancel = new JButton(intl("Cancel"));
        _bgenNewL.setFont(AutolayoutDialog.DLG_FONT);
        _bok.setFont(AutolayoutDialog.DLG_FONT);
        _bcancel.setFont(AutolayoutDialog.DLG_FONT);
        // Nothing has been generated yet.
        _bok.setEnabled(false);
        // The order of adding is the order left to right: Generate, OK, Cancel.
        add(_bgenNewL);
        add(_bok);
        add(_bcancel);
    }

    private static String intl(String s) { return AutolayoutDialog.intl(s); }
}
