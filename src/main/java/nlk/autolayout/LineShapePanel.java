/*
 * Shows one button per line shape in keys order, each paired with a localized label, and marks the
 * chosen button with a lowered bevel while the others stay raised. The chosen index lives in
 * _lineType. Parameters store that index plus one as _lineShape, so loading subtracts one and
 * saving adds one. Button icons come from the ALDlgCaller passed in, and label text replaces any
 * missing icon. A mouse press on a button moves the choice to it.
 */
package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

public class LineShapePanel extends JPanel {
    private static final Insets ZERO_INSETS = AutolayoutDialog.ZERO_INSETS;
    
    /**
     * This order fixes each shape's button index and therefore its stored number: straights 1,
     * polylines 2, beziers 3, splines 4. Each key, and each key plus "_tip", is looked up as
     * localized text.
     */
    private static final String [] keys = {
        "straights", "polylines", "beziers", "splines"
    };
    
    protected ImageIcon[] _icons = null;
    protected String [] _tipTexts = new String[keys.length];
    protected JLabel [] _jlabels = new JLabel[keys.length];
    protected JButton[] _buttons = new JButton[keys.length];
    
    protected JButton _bstLine;
    protected JButton _bpoLine;
    protected JButton _bbeLine;
    protected JButton _bspLine;
    
    protected BevelBorder _bevelBorderRaised = new BevelBorder(
        BevelBorder.RAISED);
    protected BevelBorder _bevelBorderLowered = new BevelBorder(
        BevelBorder.LOWERED);
    
    // index into _buttons; the stored line shape is this plus one
    protected int _lineType = 1;
    
    protected ALDlgCaller _caller = null;
    
    public LineShapePanel( ALDlgCaller caller ) {
        setLayout( new GridBagLayout() );
        _caller = caller;
        // createLineShapeButtons indexes the caller's icon array from 0 to 3, so the array needs
        // at least keys.length entries. A null entry falls back to a text button.
        _icons = caller.getLineShapeIcons( );
        
        for( int i = 0; i < keys.length; i++ ) {
            _jlabels[i] = new JLabel( intl( keys[i] ) );
            _tipTexts[i] = intl( keys[i] + "_tip" );
            _jlabels[i].setFont( AutolayoutDialog.DLG_FONT );
        }
        
        // This call runs after the label loop because a button without an icon takes its text and
        // tooltip from _jlabels and _tipTexts.
        createLineShapeButtons( );
        
        JPanel sub = new JPanel( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();
        
        // Buttons fill column 0 and labels fill column 1, row by row, with a 10-pixel gap under
        // every row except the last.
        gbc.insets = new Insets( 0, 0, 10, 0 );
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        sub.add( _buttons[0], gbc );
        
        gbc.gridy++;
        sub.add( _buttons[1], gbc );
        gbc.gridy++;
        sub.add( _buttons[2], gbc );
        gbc.gridy++;
        
        gbc.insets = ZERO_INSETS;
        sub.add( _buttons[3], gbc );
                
        gbc.gridy = 0;
        gbc.gridx = 1;
        
        gbc.insets = new Insets( 0, 5, 10, 0 );
        sub.add( _jlabels[0], gbc );
        
        gbc.gridy++;
        sub.add( _jlabels[1], gbc );
        gbc.gridy++;
        sub.add( _jlabels[2], gbc );
        gbc.gridy++;
        
        gbc.insets = new Insets( 0, 5, 0, 0 );
        sub.add( _jlabels[3], gbc );
                
        gbc.gridx = 0;
        gbc.gridy = 0;
        
        gbc.insets = new Insets( 13, 6, 13, 6 );

        add( sub, gbc );
        TitledBorder lsBorder = BorderFactory.createTitledBorder( intl( "Line_Shape" ) );
        lsBorder.setTitleFont( AutolayoutDialog.DLG_FONT );
        setBorder( BorderFactory.createCompoundBorder( lsBorder, AutolayoutDialog.NO_BORDER ) );
    }
    
    public void setPanelFromParams( AutolayoutParameters params ) {
        // The old button is released before _lineType changes. With null params, the current
        // choice is simply shown pressed again.
        _buttons[ _lineType ].setSelected( false );
        _buttons[ _lineType ].setBorder( _bevelBorderRaised );
        
        if( params != null ) {
            // _lineShape must be 1 to 4 here because it becomes an array index; for example, 3
            // selects the beziers button.
            _lineType = params._lineShape - 1;
        }
            
        _buttons[ _lineType ].setSelected( true );
        _buttons[ _lineType ].setBorder( _bevelBorderLowered );
    }
    
    public AutolayoutParameters updateParamsFromPanel(  AutolayoutParameters params  ) {
        if( params == null ) params = new AutolayoutParameters();
        params._lineShape = _lineType + 1;
        return( params );
    }

    /**
     * The handler is created as a field initializer, so it exists before the constructor body runs
     * createLineShapeButtons and attaches it to every button.
     */
    protected MouseAdapter toggleHandler = new MouseAdapter(  ) {
        public void mousePressed( MouseEvent evt ) {
            JComponent o = (JComponent)evt.getSource();

            if ( o instanceof JButton ) {
                // it's one of the buttons for mutex line type
                _buttons[_lineType].setSelected( false );
                updateButton(_buttons[_lineType]);
                JButton newButton = (JButton)o;

                // The index falls back to 0 if the source is not one of the four buttons.
                _lineType = 0;

                for ( int i = 0; i < 4; i++ ) {
                    if ( _buttons[i] == newButton ) {
                        _lineType = i;
                        break;
                    }
                }
                
                _buttons[_lineType].setSelected( true );
                updateButton(_buttons[_lineType]);
            } 
        }
        private void updateButton(AbstractButton b) {
            // isEnabled here refers to the panel. While the panel is disabled, the chosen index
            // still changes but the bevels stay as they were.
            if (!isEnabled()) return;
            b.setBorder(b.isSelected() ? _bevelBorderLowered
                       : _bevelBorderRaised);

        }
    };
    
    private void createLineShapeButtons( ) {
        
        for( int i = 0; i < keys.length; i++ ) {
            
            JButton b = null;
            
            if( _icons[ i ] != null ) {
                b = new JButton( _icons[ i ] );
            }
            else {
                msg( "No icon for line shape button " + i + " (" + _tipTexts[i] + ")" );
                b = new JButton( _jlabels[i].getText() );   // get the text from the label in case of L10N
            }
            
            b.setBorder( _bevelBorderRaised );
            b.setFont( AutolayoutDialog.DLG_FONT );
            b.setMargin( AutolayoutDialog.ZERO_INSETS );
            b.setToolTipText( _tipTexts[i] );
            b.addMouseListener( toggleHandler );
            b.setSelected( false );
            
            _buttons[i] = b;
        }
    }
  
    private static String intl( String s ) { return( AutolayoutDialog.intl( s ) ); }  
    private static void msg( String s ) { System.out.println( "   (LineShapePanel): " + s ); }    
}
