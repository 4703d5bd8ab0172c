/*
 * Builds the settings tab for hierarchical layout: a checkbox for placing the selection on top, an
 * orientation checkbox, a choice between unlimited nodes per level and a numeric cap, and fields
 * for horizontal and vertical minimum spacing. Values come in through setPanelFromParams and go
 * out through updateParamsFromPanel. The second method parses the text fields, runs validateParams
 * and then pushes the result straight back into the widgets. Leaving any of the three text fields
 * starts that same round trip on a fresh parameter object, so out-of-range entries are rewritten
 * as soon as focus moves away.
 */
package nlk.autolayout;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class HierarchicalPanel extends JPanel implements ALDlgPanel {
    protected JCheckBox _selOnTop;
    
    private JCheckBox _horizLayout;
    private JLabel _nplLabel;
    private JTextField _maxNodes;
    private JRadioButton _LPLayering_rb;
    private JRadioButton _CGLayering_rb;
    /**
     * Holds the last cap that setPanelFromParams wrote to the field, clamped to at least 1.
     */
    private int _nMaxNodes;
    private JLabel _mspLabel; 
    private JLabel _hGapL, _vGapL;
    private JTextField _hGap, _vGap;
    
    public HierarchicalPanel() {
        setLayout( new GridBagLayout() );
         
        GridBagConstraints gbc = new GridBagConstraints(); 
        GridBagConstraints gbc2 = new GridBagConstraints(); 
        
        // Any exception while building the widgets is printed and swallowed, so the constructor
        // still returns, with only the components added before the failure.
        try {
            _selOnTop = new JCheckBox( intl( "Place_selection_on_top" ) );
            _selOnTop.setIconTextGap(8);
            _selOnTop.setFont( AutolayoutDialog.DLG_FONT );
            _selOnTop.setBorder( AutolayoutDialog.NO_BORDER );
            
            // Horiz / Vert orientation
            _horizLayout = new JCheckBox(intl("Horizontal_Layout"));
            _horizLayout.setIconTextGap(8);
            _horizLayout.setFont(AutolayoutDialog.DLG_FONT);
            _horizLayout.setBorder(AutolayoutDialog.NO_BORDER);
            
            // Nodes per level group
            _nplLabel = new JLabel(intl("Nodes_per_level"));
            _nplLabel.setFont( AutolayoutDialog.DLG_FONT );
            
            _LPLayering_rb = new JRadioButton(intl("Unlimited"));
            _LPLayering_rb.setBorder(AutolayoutDialog.NO_BORDER);
            _LPLayering_rb.setFont(AutolayoutDialog.DLG_FONT);
            _LPLayering_rb.setIconTextGap(8);
            
            _CGLayering_rb = new JRadioButton(intl("No_more_than"));
            _CGLayering_rb.setBorder(AutolayoutDialog.NO_BORDER);
            _CGLayering_rb.setFont(AutolayoutDialog.DLG_FONT);
            _CGLayering_rb.setIconTextGap(8);
            
            //  -- there is no JRadioButtonPanel; have to use ButtonGroup
            ButtonGroup nplgrp = new ButtonGroup();
            nplgrp.add(_LPLayering_rb);
            nplgrp.add(_CGLayering_rb);
            
            // layout!
            gbc.anchor = gbc2.anchor = GridBagConstraints.WEST;
            
            // Vertical vs Horiz layout
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 5;
            // The selection checkbox spans all five grid columns. Columns 0-1 then hold the
            // nodes-per-level group, column 2 the separator and columns 3-4 the spacing group.
            gbc2.insets = gbc.insets = new Insets(5, 0, 11, 0);
            add(_selOnTop, gbc);
            gbc.gridy = 1;
            gbc2.insets = gbc.insets = new Insets(0, 0, 20, 0);
            add(_horizLayout, gbc);
            
            // "Nodes per level" subpanel
            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridwidth = 2;
            gbc2.insets = gbc.insets = new Insets(0, 0, 15, 0);

            add( _nplLabel, gbc );
            
            // Free layering
            gbc.gridy = 3;
            gbc2.insets = gbc.insets = new Insets(0, 0, 11, 0);
            add(_LPLayering_rb, gbc);
            
            // Constr. Graph layering
            gbc.gridy = 4;
            gbc.gridwidth = 1;
            gbc2.insets = gbc.insets = AutolayoutDialog.ZERO_INSETS;
            add( _CGLayering_rb, gbc );
            
            // Text entry box for per-node max in Constr. Graph layering
            gbc.gridx = 1;
            gbc.gridy = 4;
            gbc2.insets = gbc.insets = new Insets( 0, 6, 0, 0 );
            // This text and the spacing texts are only initial values; setPanelFromParams at the
            // end of the constructor replaces them with the defaults of a new
            // AutolayoutParameters.
            _maxNodes = new JTextField("4");
            _maxNodes.setColumns(2);
            _maxNodes.setFont( AutolayoutDialog.DLG_FONT );
            add(_maxNodes, gbc);
            // All three text fields share this listener, which discards the returned object. For
            // example, typing -3 in the cap field and tabbing away makes updateParamsFromPanel
            // parse -3 and validate it, and setPanelFromParams then shows 1, or whatever
            // validateParams set if that is higher.
            FocusListener fl = new FocusListener() {
                public void focusGained(FocusEvent evt) {}
                public void focusLost(FocusEvent evt) {
                    updateParamsFromPanel(null);
                }
            };
            _maxNodes.addFocusListener(fl);

            JSeparator jsep = new JSeparator( JSeparator.VERTICAL);
            gbc.gridx = 2;
            gbc.gridy = 2;
            // The separator spans rows 2-4 and stretches vertically between the nodes-per-level
            // group and the spacing group.
            gbc.gridheight = 3;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.NORTHEAST;
            gbc.insets = new Insets(0, 24, 0, 0);
            gbc.fill = GridBagConstraints.VERTICAL;
            add(jsep, gbc);
            
            // The listener is attached before the selection, so this first setSelected fires it
            // and disables the cap field. It watches only the unlimited button, but inside the
            // group that button changes state whichever of the two the user picks.
            _LPLayering_rb.addItemListener( new rbListener() );
            _LPLayering_rb.setSelected(true);
            
            // Min Spacing group
            _mspLabel = new JLabel(intl("Minimum_Spacing"));
            _mspLabel.setFont( AutolayoutDialog.DLG_FONT );
            _hGapL = new JLabel(intl("Horizontal"));
            _hGapL.setBorder( AutolayoutDialog.NO_BORDER );
            _hGapL.setFont( AutolayoutDialog.DLG_FONT );
            JPanel hgapPanel = new JPanel(new GridBagLayout());
            
            _vGapL = new JLabel(intl("Vertical"));
            _vGapL.setBorder( AutolayoutDialog.NO_BORDER );
            _vGapL.setFont( AutolayoutDialog.DLG_FONT );
            
            _hGap = new JTextField("25");
            _hGap.setFont( AutolayoutDialog.DLG_FONT );
            _hGap.setColumns(3);
            _hGap.addFocusListener( fl );
            _vGap = new JTextField("25");
            _vGap.setFont( AutolayoutDialog.DLG_FONT );
            _vGap.setColumns(3);
            _vGap.addFocusListener( fl );
            
            gbc.anchor = GridBagConstraints.WEST;
            gbc.gridx = 3;
            gbc.gridy = 2;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;
            gbc2.insets = gbc.insets = new Insets(0, 21, 16, 0);
            add(_mspLabel, gbc);
            
            gbc.gridwidth = 1;
            gbc.gridy = 3;
            gbc2.insets = gbc.insets = new Insets(0, 21, 10, 0);
            add( _hGapL, gbc );
            
            gbc.gridx = 4;
            gbc2.insets = gbc.insets = new Insets(0, 6, 10, 0);
            add( _hGap, gbc );
            
            gbc.gridx = 3;
            gbc.gridy = 4;
            gbc2.insets = gbc.insets = new Insets( 0, 21, 0, 0 );
            add( _vGapL, gbc );
            
            gbc.gridx = 4;
            gbc2.insets = gbc.insets = new Insets( 0, 6, 0, 0 );
            add( _vGap, gbc );
            
            setBorder( BorderFactory.createEmptyBorder( 16, 14, 20, 14 ) );
            
            setPanelFromParams( new AutolayoutParameters() );
        }
        catch( Exception ex ) {
            msg("Problem creating HierarchicalPanel object:" );
            ex.printStackTrace( );
        }
    }
    
    
    public void setPanelFromParams( AutolayoutParameters params ) {
        
        if( params == null ) return;
        
        _selOnTop.setSelected( params._selOnTop );
        _selOnTop.setEnabled( params._selOnTopEnabled );
        _horizLayout.setSelected(params._horizHierarchy);
        // Within a ButtonGroup, setSelected(false) does not clear a selected button. When
        // _lpLayering is false, it is the next line, which selects the other button, that moves
        // the selection.
        _LPLayering_rb.setSelected(params._lpLayering);
        _CGLayering_rb.setSelected(!params._lpLayering);
        // This reads the button after both have been set, so the cap field is editable only under
        // the capped option.
        _maxNodes.setEnabled(!_LPLayering_rb.isSelected());

        // Caps below 1 are shown as 1, and spacings below 0 are shown as 0. Only the display is
        // clamped; params itself is not changed.
        _nMaxNodes = Math.max( params._maxNodesPerLevel, 1 );
        _maxNodes.setText( Integer.toString( _nMaxNodes ) );
        
        _hGap.setText( Integer.toString( Math.max( params._minSpacingX, 0 ) ) );
        _vGap.setText( Integer.toString( Math.max( params._minSpacingY, 0 ) ) );
    }
    
    
    public AutolayoutParameters updateParamsFromPanel( AutolayoutParameters params ) {
        if( params == null ) params = new AutolayoutParameters();
        
        params._selOnTop = _selOnTop.isSelected();
        params._selOnTopEnabled = _selOnTop.isEnabled();
        
        params._horizHierarchy = _horizLayout.isSelected();
        params._lpLayering = _LPLayering_rb.isSelected();
        // Each field is parsed on its own. Non-numeric text prints a message and leaves that
        // parameter at its previous value, while the other fields still update.
        try {
            params._maxNodesPerLevel = Integer.parseInt( _maxNodes.getText() );
        } catch( Exception ex ) { msg( "Invalid max Nodes x level: " + _maxNodes.getText() ); }
        
        try {
            params._minSpacingX = Integer.parseInt( _hGap.getText() );
        } catch( Exception ex ) { msg( "Invalid X gap: " + _hGap.getText() ); }
        
        try {
            params._minSpacingY = Integer.parseInt( _vGap.getText() );
        } catch( Exception ex ) { msg( "Invalid Y gap: " + _vGap.getText() ); }
        
        // The validated object is written back into the widgets, so the fields show the same
        // normalized values the caller receives.
        params.validateParams();
        setPanelFromParams( params );
        return params;
    }
    
    private class rbListener implements ItemListener {
        public void itemStateChanged(ItemEvent evt) {
            _maxNodes.setEnabled(!_LPLayering_rb.isSelected());
        }
    }
    
    private static String intl( String s ) { return( AutolayoutDialog.intl( s ) ); }  
    private static void msg( String s ) { System.out.println( "   (HierarchicalPanel): " + s ); }
}
