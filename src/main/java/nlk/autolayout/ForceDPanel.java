/*
 * A Swing panel that edits the force-directed spacing parameter through a label and a three-column
 * text field, which starts out showing 25. setPanelFromParams copies _forceSpacingParam into the
 * field. updateParamsFromPanel parses the field into a parameter object and writes the value back
 * into the field.
 */
package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ForceDPanel extends JPanel implements ALDlgPanel {
    private JLabel _spLabel;
    private JTextField _spacingTf;
    protected int _spacing = 25;


public ForceDPanel() {
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

	try {
	    // Spacing parameter

	    _spLabel = new JLabel(intl("Spacing_Parameter"));
	    _spLabel.setFont(AutolayoutDialog.DLG_FONT);
            c.gridx = 0;
            c.gridy = 0;
            c.gridwidth = 1;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.WEST;
            c.insets = AutolayoutDialog.ZERO_INSETS;
            this.add(_spLabel, c);

            c.gridx = 1;
            c.insets = new Insets(0,6,0,0);
            _spacingTf = new JTextField(Integer.toString(_spacing));
            _spacingTf.setColumns(3);
            _spacingTf.setFont(AutolayoutDialog.DLG_FONT);
            this.add(_spacingTf, c);

	    FocusListener ocl = new FocusListener() {
                public void focusGained(FocusEvent event) {
                }
                public void focusLost(FocusEvent event) {
                    // With null, the parsed value goes into a throwaway object. The effect is that
                    // leaving the field rewrites its text: valid input is normalized (for example,
                    // "030" becomes "30"), and invalid input is replaced by that object's own
                    // value.
                    updateParamsFromPanel(null);
                } 
            };
            _spacingTf.addFocusListener(ocl);

	} // try
	catch(Exception e) {
	    msg("Problem creating ForceDPanel object:");
	    e.printStackTrace();
	}
    }

   public void setPanelFromParams(AutolayoutParameters aparams) {
           if(aparams == null) return;
	   _spacingTf.setText(Integer.toString(aparams._forceSpacingParam));
   }

    /**
     * gets the information from the ForceD panel and sets appropriate values in
     * the AutolayoutParameters class
     */ 
   public AutolayoutParameters updateParamsFromPanel(AutolayoutParameters aparams) {
        // A null argument gets a fresh parameter object, so callers always receive a non-null
        // result.
        if(aparams == null) aparams = new AutolayoutParameters();
	try {
	    // Text that won't parse is logged, and the parameter keeps the value it already had.
	    aparams._forceSpacingParam = Integer.parseInt(_spacingTf.getText());
	} catch(Exception e) {
	    msg("Invalid spacing parameter: " + _spacingTf.getText());
	}
	setPanelFromParams(aparams);
        return aparams;
   } 

    private static String intl(String in) { 
        return AutolayoutDialog.intl(in); 
    } 
    private static void msg(String s){
        System.out.println("   (ForceDPanel): " + s);
    }
} // class ForceDPanel
