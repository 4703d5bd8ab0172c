/*
 * Offers the choice of applying the layout to the whole map or only to the current selection, as
 * two grouped radio buttons. setPanelFromParams and updateParamsFromPanel map that choice, and
 * whether it may be changed, to and from _applyToSelOnly and _applyToSelOnlyEnabled.
 */
package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class LayoutSelOnlyPanel extends JPanel implements ALDlgPanel {
    protected JRadioButton _selOnly;
    protected JRadioButton _allCmap;
    
    public LayoutSelOnlyPanel() {

        setLayout( new GridBagLayout() );
         
        GridBagConstraints gbc = new GridBagConstraints(); 
        
        try {
            _selOnly = new JRadioButton( intl( "apply_to_selection_only" ) );
            _selOnly.setIconTextGap(8);
            _selOnly.setFont( AutolayoutDialog.DLG_FONT );
            _selOnly.setBorder( AutolayoutDialog.NO_BORDER );

            _allCmap = new JRadioButton( intl( "apply_to_whole_cmap" ) );
            _allCmap.setIconTextGap(8);
            _allCmap.setFont( AutolayoutDialog.DLG_FONT );
            _allCmap.setBorder( AutolayoutDialog.NO_BORDER );
            
            // ensure mutex selection
            ButtonGroup applyGrp = new ButtonGroup();
            applyGrp.add(_selOnly);
            applyGrp.add(_allCmap);
            
            // layout!
            gbc.anchor = GridBagConstraints.WEST;

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.insets = new Insets( 11, 0, 11, 0 ); 
            // The whole-map option sits above the selection-only one and is selected at the end of
            // construction, so one of the two is always selected after that.
            add( _allCmap, gbc );
            
            gbc.gridy = 1;
            gbc.insets = new Insets( 0, 0, 5, 0 );
            add( _selOnly, gbc );
            
            _allCmap.setSelected( true );
        }
        catch ( Exception ex ) {
            msg( "Problem creating LayoutSelOnlyPanel object:" );
            ex.printStackTrace( );
        }
    }
    
    
    public void setPanelFromParams( AutolayoutParameters params ) {
        
        // A null argument leaves both buttons unchanged.
        if( params == null ) return;
        
        _selOnly.setSelected( params._applyToSelOnly );
        _allCmap.setSelected( !params._applyToSelOnly );
        // One flag enables or disables both buttons together, which is why updateParamsFromPanel
        // can read it back from _selOnly alone.
        _selOnly.setEnabled( params._applyToSelOnlyEnabled );
        _allCmap.setEnabled( params._applyToSelOnlyEnabled );
    }
    
    
    public AutolayoutParameters updateParamsFromPanel( AutolayoutParameters params ) {
        if( params == null ) params = new AutolayoutParameters();
        
        // Because the buttons are grouped, a false value here means the whole-map button is the
        // selected one.
        params._applyToSelOnly = _selOnly.isSelected();
        params._applyToSelOnlyEnabled = _selOnly.isEnabled();
        return params;
    }
  
    private static String intl( String s ) { return( AutolayoutDialog.intl( s ) ); }  
    private static void msg( String s ) { System.out.println( "   (LayoutSelOnlyPanel): " + s ); }
}
