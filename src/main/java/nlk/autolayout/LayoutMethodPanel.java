/*
 * Holds the hierarchical and force-directed settings panels as two tabs, and the selected tab
 * records which layout method is chosen. Loading pushes one parameter object into both panels;
 * saving passes one object through both panels and then sets the method flag from the tab.
 */
package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import javax.swing.JTabbedPane;

public class LayoutMethodPanel extends JTabbedPane implements ALDlgPanel {
    protected HierarchicalPanel _hmethodPanel;
    protected ForceDPanel _fmethodPanel;

    public LayoutMethodPanel() {
        
        try {
            
            _hmethodPanel = new HierarchicalPanel( );
            _fmethodPanel = new ForceDPanel( );
            
            setFont( AutolayoutDialog.DLG_FONT );
            
            addTab( intl("Hierarchical"), _hmethodPanel );
            addTab( intl("Force_Directed"), _fmethodPanel );
        }
        catch ( Exception ex ) {
            msg("Problem creating LayoutMethodPanel object:" );
            ex.printStackTrace( );
        }
    }

    public void setPanelFromParams( AutolayoutParameters params ) {
        
        if( params == null ) return;
        
        // Tab indexes follow the addTab order: 0 is hierarchical and 1 is force-directed.
        setSelectedIndex( params._hierarchicalMethod ? 0 : 1 );
        _hmethodPanel.setPanelFromParams( params );
        _fmethodPanel.setPanelFromParams( params );
    }

    public AutolayoutParameters updateParamsFromPanel( AutolayoutParameters params ) {
        // With a null argument, the hierarchical panel creates the object that the second panel
        // then fills.
        params = _hmethodPanel.updateParamsFromPanel( params );
        params = _fmethodPanel.updateParamsFromPanel( params );
        params._hierarchicalMethod = (getSelectedIndex() == 0);
        
        return( params );
    }
    
    private static String intl( String s ) { return( AutolayoutDialog.intl( s ) ); }  
    private static void msg( String s ) { System.out.println( "   (LayoutMethodPanel): " + s ); }  
}
