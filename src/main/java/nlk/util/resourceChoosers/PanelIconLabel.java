/*
 * Lays out an array of IconLabel buttons in a single horizontal row of a JPanel using
 * GridBagLayout. The row has an empty border around it and equal insets around each button.
 * Spacing lives in fields that start at zero and can be changed with the two inset setters. The
 * layout, border and constraints are built only when getPanel runs, so that is when those values
 * take effect.
 */
package nlk.util.resourceChoosers;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class PanelIconLabel {

    private IconLabel[] _BLarray;

    private JPanel _panel;

    private int _topP, _leftP, _bottomP, _rightP; // spacing between border and buttons
    private int _topG, _leftG, _bottomG, _rightG; // spacing between buttons (grid)

    public PanelIconLabel(IconLabel[] b) {
        _BLarray = b;
        _panel = new JPanel();

        setDefaults();
    }

    public void getPanelButtons() {
        _panel.setLayout(new GridBagLayout());
        _panel.setBorder(new EmptyBorder(new Insets(_topP, _leftP, _bottomP, _rightP)));
        GridBagConstraints gridC = new GridBagConstraints();
        // Every button shares this one constraints object, and GridBagLayout keeps its own copy on
        // add, so only gridx needs changing per button.
        gridC.insets = new Insets(_topG, _leftG, _bottomG, _rightG);

        for (int i=0;i<_BLarray.length;i++) {
            int x = i;
            // Button i goes in column i of row 0, so array order becomes left-to-right order.
            gridC.gridx = x;
            gridC.gridy = 0;
            _panel.add(_BLarray[i].getButton(),gridC);
        }
        // Positions a second row; nothing is added to it
        for (int i=0;i<_BLarray.length;i++) {
            gridC.gridx = i;
            gridC.gridy = 1;
        }

    }

    public JPanel getPanel() {
        getPanelButtons(); // fills the panel before handing it out
        return _panel;
    }

    public void setDefaults() {
        _topP = 0;
        _leftP = 0;
        _bottomP = 0;
        _rightP = 0;

        _topG = 0;
        _leftG = 0;
        _bottomG = 0;
        _rightG = 0;
    }

    /**
     * These values are read only when getPanel rebuilds the layout, so set them before calling it.
     */
    public void setPanelInsets(int top, int left, int bottom, int right){
        _topP = top;
        _leftP = left;
        _bottomP = bottom;
        _rightP = right;
    }

    public void setGridInsets(int top, int left, int bottom, int right){
        _topG = top;
        _leftG = left;
        _bottomG = bottom;
        _rightG = right;
    }
}
