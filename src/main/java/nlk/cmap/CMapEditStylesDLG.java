/*
 * Shows the style properties of a group of graphical entities as a two-column key/value table and
 * lets the user edit the values in place. setGraphicalEntities must run before the table has rows:
 * it collects the default style keys for each kind of entity present, keeps a value only where
 * every entity agrees, sorts the pairs and attaches the model. The table model, renderer and
 * editor all read and write the shared _keys and _values arrays by row index, so those arrays must
 * stay aligned pair by pair. Stored integer codes are turned into labels by getUserFriendlyText
 * and back by getIntegerValue, so the two mappings must agree. The Ok and Cancel buttons hide the
 * dialog, and bOk records whether Ok was the one pressed.
 */
package nlk.cmap;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import nlk.base.ExtColor;
import nlk.base.ExtImageIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.StyleSheet;

public class CMapEditStylesDLG extends CoreDialog implements ActionListener {

  /**
   * Builds every component at once, but the table has no rows until setGraphicalEntities attaches
   * the model.
   */
  public CMapEditStylesDLG ( CoreWnd parent, String sTitle, boolean bModal ) {
    super( parent, sTitle, bModal );

    setSize ( 200, 500 );
    initComponents ();
  }

  protected void initComponents () {
    String[] columnNames = { "Style", "Value" };
    // The model is created here but given to the table only in setGraphicalEntities, after _keys
    // and _values have been filled.
    _model = new AttribsTM( );

    _table = new JTable();
    // AbstractTableModel reports Object.class for every column, so these two registrations cover
    // every cell of both columns.
    _table.setDefaultRenderer( Object.class, new MyTableRenderer( true ) );
    _table.setDefaultEditor( Object.class, new MyEditor() );
    JScrollPane sbTable = new JScrollPane(_table);
    // pack() at the end of this method sizes the dialog from preferred sizes, so this viewport
    // size mostly decides how large the dialog opens.
    _table.setPreferredScrollableViewportSize ( new Dimension( 400, 500 ) );

    getContentPane().setLayout( new BorderLayout() );
    getContentPane().add ( sbTable );
    JPanel pnlBtns = new JPanel( new FlowLayout( FlowLayout.CENTER ) );

    JButton btnOk = new JButton("Ok");
    JButton btnCancel = new JButton("Cancel");
    JButton btnApply = new JButton("Apply");

    pnlBtns.add( btnOk );
    pnlBtns.add( btnCancel );
    pnlBtns.add( btnApply );

    // A JButton's action command defaults to its label, and actionPerformed relies on that to tell
    // the three buttons apart.
    btnOk.addActionListener( this );
    btnCancel.addActionListener( this );
    btnApply.addActionListener( this );

    getContentPane().add ( pnlBtns, BorderLayout.SOUTH );
    pack();
  }

  /**
   * Set to true only by the Ok button; Cancel and Apply leave it unchanged.
   */
  public boolean bOk = false;
  public void actionPerformed (ActionEvent ae ) {
    // Apply returns before setVisible(false), so the dialog stays open and bOk keeps its value.
    if ( ae.getActionCommand().equalsIgnoreCase( "Apply" ) ) {
      return;
    }

    if ( ae.getActionCommand().equalsIgnoreCase( "Ok" ) ) {
      bOk = true;
    }

    // Reached for Ok and Cancel. For a modal dialog, hiding it returns control from the
    // setVisible(true) call that showed it.
    setVisible( false );
  }

  /**
   * Fills _keys and _values from the given entities and attaches the model. Every element of vGEs
   * must be a GraphicalEntity, or the cast below throws ClassCastException.
   */
  public void setGraphicalEntities ( Vector vGEs ) {
    //------------------------------------------------
    // Check to see what kind of objects we are given
    //------------------------------------------------
    boolean bThereAreGMPs = false;
    boolean bThereAreGCs = false;
    boolean bThereAreGLPs = false;
    boolean bThereAreGCns = false;
    // _aGEs and _ss are parallel arrays: _ss[i] holds the style sheet of _aGEs[i] and may be null.
    _aGEs = new GraphicalEntity [ vGEs.size() ];
    _ss = new StyleSheet [ _aGEs.length ];
    for ( int iGE = 0; iGE < _aGEs.length; iGE++ ) {
       _aGEs[ iGE ] = (GraphicalEntity) vGEs.elementAt( iGE );
       // The tests form an else-if chain, so each entity sets at most one flag and the first
       // matching test wins. Entities that match none of the four still add their style sheet to
       // _ss.
       if ( _aGEs[ iGE ] instanceof GraphicalConceptMap )
          bThereAreGMPs = true;
       else
       if ( _aGEs[ iGE ] instanceof GraphicalConcept )
          bThereAreGCs = true;
       else
       if ( _aGEs[ iGE ] instanceof GraphicalLinkingPhrase )
          bThereAreGLPs = true;
       else
       if ( _aGEs[ iGE ] instanceof GraphicalConnection )
          bThereAreGCns = true;
       _ss[ iGE ] =_aGEs[ iGE ].getStyleSheet();
    }

    //------------------------------------------------------
    // Now that we know what kinds of objects are given add
    // default values for each style of the object
    // See the classes for detail on the default values
    //------------------------------------------------------
    StyleSheet ss = new StyleSheet ();
    // Only the keys of this merged sheet are used below; the values shown come from the entities'
    // own sheets.
    if ( bThereAreGMPs )
     GraphicalConceptMap.addDefaultStyles( ss );
    if ( bThereAreGCs )
     GraphicalConcept.addDefaultStyles( ss );
    if ( bThereAreGLPs )
     GraphicalLinkingPhrase.addDefaultStyles( ss );
    if ( bThereAreGCns )
     GraphicalConnection.addDefaultStyles( ss );

    //---------------------------------------------------------
    // Now that the Key/Value pairs are on hand
    // We know that these are only default values, go through
    // and find out which values are the same in each
    // key for all the entities that are given
    //---------------------------------------------------------
    Enumeration eStyles;
    //------------------
    // First count:
    //------------------
    int iSize = 0;
    // An Enumeration gives no size, so the keys are counted in one pass and copied in a second,
    // which assumes getKeys returns the same keys both times.
    eStyles = ss.getKeys();
    while ( eStyles.hasMoreElements() ) {
       iSize++;
       eStyles.nextElement();
    }

    //-------------------------------------------
    // Second: Create the Keys and Values Arrays
    //-------------------------------------------
    _keys = new String[ iSize ];
    // New slots start as null, and a slot stays null (shown as Undefined) unless every entity
    // agrees on the value for that key.
    _values = new Object [ iSize ];
    int iKey = 0;
    eStyles = ss.getKeys();
    while ( eStyles.hasMoreElements() ) {
       _keys[ iKey ] = (String) eStyles.nextElement();
       System.out.println( "##> Adding to the list : " + _keys[ iKey ] );
       boolean bSame = true;
       Object oValue = null;
       // The first entity's value becomes the candidate, and each later entity must match it by
       // toString. Example: two concepts whose text.color values both print the same keep the
       // first one's object; if one differs, lacks the key or has no style sheet, the result is
       // null.
       for ( int iGE = 0; iGE < _ss.length; iGE++ ) {
         if ( _ss[ iGE ] == null ) {
           oValue = null;
           break;
         }
         Object oValueGE =_ss[ iGE ].get( _keys[ iKey ] );
         if ( oValueGE == null ) {
           oValue = null;
           break;
         }
         else
         if ( oValue == null )
           oValue = oValueGE;
         else
         if ( oValue.toString().equals( oValueGE.toString() ) ) {
           continue;
         }
         else {
           oValue = null;
           break;
         }
       }
       // With an empty entity list the loop body never runs, so oValue stays null and every value
       // is left undefined.
       if ( oValue != null )
         _values[ iKey ] = oValue;
       iKey++;
    }

    // Sorting must happen before the model is attached, since the model reads the arrays directly
    // by row.
    sortKeyValues();
    // setModel rebuilds the column model from the new model, so the widths can only be set after
    // it.
    _table.setModel( _model );
    _table.getColumnModel().getColumn( 0 ).setPreferredWidth( 300 );
    _table.getColumnModel().getColumn( 1 ).setPreferredWidth( 100 );
  }

  /**
   * Insertion sort that moves each key and its value together. Example: keys b, a, c: at iNew=1, a
   * sorts before b, so b shifts right and a goes to slot 0, giving a, b, c; at iNew=2, c is not
   * before any key and stays put.
   */
  protected void sortKeyValues() {
    for ( int iNew = 1; iNew < _keys.length; iNew++ ) {
      for ( int iCurrent = 0; iCurrent < iNew; iCurrent++ ) {
        int iComp = 0;
        // The comparison depends on SysUtils.currentJavaType(): a value of 1 gives a
        // case-sensitive compareTo, any other value uses SysUtils.compareToIgnoreCase.
        if ( SysUtils.currentJavaType() == 1 )
          iComp = _keys[ iNew ].compareTo( _keys[ iCurrent ] );
        else
          iComp = SysUtils.compareToIgnoreCase( _keys[ iNew ], _keys[ iCurrent ] );

        // The test is a strict less-than, so equal keys keep their relative order.
        if ( iComp < 0 ) {
          String sKey = _keys[ iNew ];
          Object oValue = _values[ iNew ];
          // Shifts the block from iCurrent to iNew-1 one slot to the right, freeing iCurrent for
          // the saved pair.
          for ( int iShiftIndex = iNew; iShiftIndex > iCurrent; iShiftIndex-- ) {
            _keys[ iShiftIndex ] = _keys[ iShiftIndex - 1 ];
            _values[ iShiftIndex ] = _values[ iShiftIndex - 1 ];
          }
          _keys[ iCurrent ] = sKey;
          _values[ iCurrent ] = oValue;
          break;
        }
      }
    }
  }

  /**
   * Entities given to setGraphicalEntities, in the order of the Vector.
   */
  protected GraphicalEntity [] _aGEs = null;
  /**
   * Style sheet of each entity, indexed like _aGEs; an entry may be null.
   */
  protected StyleSheet [] _ss = null;
	protected JTable _table = null;
  protected AttribsTM _model = null;
  /**
   * Public parallel arrays: _values[i] is the shared value of style _keys[i], or null when the
   * entities disagree. Edits made in the table are written straight into _values.
   */
  public String[] _keys;
  public Object[] _values;

  /**
   * Holds no data of its own: every call reads the outer _keys and _values, so it reflects
   * whatever those arrays hold when the table asks.
   */
  protected class AttribsTM extends AbstractTableModel   {
    public AttribsTM( ) {
      super();
    }

    public String getColumnName( int i ) {
      if ( i == 0 )
        return "Style";
      else
        return "Value";
    }

    /**
     * Returns 0 rows until setGraphicalEntities has filled _keys.
     */
    public int getRowCount() { return _keys == null ? 0 : _keys.length; }
    public int getColumnCount() { return 2; }
    /**
     * Column 0 is the style key and column 1 its value; an out-of-range cell returns null rather
     * than throwing.
     */
    public Object getValueAt( int row, int col ) {
      if ( _keys == null || _values == null )
       return null;
      if ( row >= _keys.length || col >= 2 )
        return null;
      else if ( col == 0 )
        return _keys[ row ];
      else
        return _values[ row ];
    }

    /**
     * Only the value column can be edited; style keys are read-only.
     */
    public boolean isCellEditable(int row, int col) {
      if ( _keys == null || _values == null )
       return false;
      if ( col == 1 && row < _keys.length )
        return true;
      else
        return false;
    }

    /**
     * Stores the editor's result, which may be null for Undefined, directly into the shared
     * _values array.
     */
    public void setValueAt( Object value, int row, int col) {
      if ( _keys == null || _values == null )
       return;
      if ( col == 1 && row < _keys.length  )
         _values[ row ] = value;
    }
  }

  /**
   * A single JLabel is reused to paint every cell, so each call must reset colours, border and
   * text, or settings left over from the previous cell would show.
   */
  class MyTableRenderer extends JLabel implements TableCellRenderer {
    Border unselectedBorder = null;
    Border selectedBorder = null;
    boolean isBordered = true;

    public MyTableRenderer( boolean isBordered ) {
      this.isBordered = isBordered;
      setOpaque( true );
    }

    public Component getTableCellRendererComponent(
                            JTable table, Object value,
                            boolean isSelected, boolean hasFocus,
                            int row, int column) {
      // Colour values paint the whole cell in that colour with an empty text, framed in the
      // selection or table background.
      if ( value instanceof Color ) {
        Color newColor = (Color) value;
        setBackground( newColor );
        if ( isBordered ) {
          if ( isSelected ) {
            if ( selectedBorder == null ) {
              // The matte borders are created on first use and cached, because the table's colours
              // do not change from one cell to the next.
              selectedBorder = BorderFactory.createMatteBorder(2,5,2,5,
                                        table.getSelectionBackground());
            }
            setBorder( selectedBorder );
          } else {
            if ( unselectedBorder == null ) {
              unselectedBorder = BorderFactory.createMatteBorder(2,5,2,5,
                                        table.getBackground());
            }
            setBorder( unselectedBorder );
          }
        }
        // A transparent ExtColor is labelled in white text so the user can tell it apart from a
        // solid colour.
        if ( value instanceof ExtColor ) {
          if ( ((ExtColor)value).isTransparent() ) {
            super.setForeground( Color.white );
            setValue( "Transparent" );
          }
          else
            setValue( "" );
        }
        else
          setValue( "" );
      }
      else {
        // Undefined values get white text on gray, which marks cells where the entities disagree
        // or have no value.
        if ( value == null ) {
          super.setForeground( Color.white );
          super.setBackground( Color.gray );
        }
        else if ( isSelected) {
          super.setForeground( table.getSelectionForeground() );
          super.setBackground( table.getSelectionBackground() );
        }
        else {
          super.setForeground( table.getForeground() );
          super.setBackground( table.getBackground() );
        }

        setFont(table.getFont());
        // The focus highlight is drawn only in the value column, the only column that can be
        // edited.
        if ( hasFocus && column != 0 ) {
          setBorder( UIManager.getBorder( "Table.focusCellHighlightBorder" ) );
        }
        else {
          setBorder( noFocusBorder );
        }

        // Value cells show a readable label instead of the raw stored code; key cells and nulls go
        // straight to setValue.
        if ( value != null && column != 0 ) {
          if ( value instanceof ExtImageIcon ) {
            setValue( "Click to view..." );
          }
          else {
            // The view row is used as an index into _keys, which holds because the table is given
            // no row sorter.
            String sName = _keys[ row ];
            setValue( getUserFriendlyText( sName, value ) );
          }
        }
        else {
          setValue(value);
        }
      }

      return this;
    }

    /**
     * Keys beginning with "nlk.base.graphical", which is 18 characters long, lose that prefix.
     * Example: "nlk.base.graphicalconcept.text.color" is shown as "concept.text.color"; null is
     * shown as "Undefined".
     */
    protected void setValue(Object value) {
      String sName;
      if ( value == null )
        sName = "Undefined";
      else
        sName = value.toString();

      if ( sName.startsWith( "nlk.base.graphical" ) )
        sName = sName.substring( 18 );
      setText( sName );
    }
  }

  /**
   * Maps a stored integer code to the label for its key, the inverse of getIntegerValue. A null
   * value gives "Undefined", and any code or key without a mapping falls back to toString().
   */
  public String getUserFriendlyText( String sKey, Object oValue ) {
    //--------------------------------------
    // Change values to Text to be user
    // friendly
    //--------------------------------------
    if ( oValue == null )
      return "Undefined";
    // For every key listed in these groups the value must be an Integer, or the cast throws
    // ClassCastException.
    if (
          sKey.equals( "nlk.base.graphicalconcept.background.bitmap.draw_mode" ) ||
          sKey.equals( "nlk.base.graphicallinkingphrase.background.bitmap.draw_mode" )
        ) {
      // Example: a draw_mode of 3 gives "Scale to Fit Node", while a code such as 9 matches no
      // case and is returned as "9".
      switch( ((Integer)oValue).intValue() ) {
        case 1: return "Not Drawn";
        case 2: return "Tile";
        case 3: return "Scale to Fit Node";
        case 4: return "Crop To Fit Node";
        case 5: return "All of it";
      }
    }
    else
    if (
          sKey.equals( "nlk.base.graphicalconcept.background.bitmap.layout" ) ||
          sKey.equals( "nlk.base.graphicalconcept.text.horizontal_alignment" ) ||
          sKey.equals( "nlk.base.graphicalconcept.text.vertical_alignment" ) ||
          sKey.equals( "nlk.base.graphicallinkingphrase.background.bitmap.layout" ) ||
          sKey.equals( "nlk.base.graphicallinkingphrase.text.horizontal_alignment" ) ||
          sKey.equals( "nlk.base.graphicallinkingphrase.text.vertical_alignment" )
        ) {
      switch( ((Integer)oValue).intValue() ) {
        case 1: return "Center";
        case 2: return "Left";
        case 3: return "Right";
        case 4: return "Top";
        case 5: return "Bottom";
      }
    }
    else
    if (
          sKey.equals( "nlk.base.graphicalconcept.line.type" ) ||
          sKey.equals( "nlk.base.graphicallinkingphrase.line.type" ) ||
          sKey.equals( "nlk.base.graphicalconnection.line.type" )
        ) {
      switch( ((Integer)oValue).intValue() ) {
        case 1: return "None";
        case 2: return "Solid";
        case 3: return "Dotted";
        case 4: return "Dashed";
        case 5: return "Dash Dot";
        case 6: return "Dash Dot Dot";
      }
    }
    else
    if (
          sKey.equals( "nlk.base.graphicalconcept.border.shape" ) ||
          sKey.equals( "nlk.base.graphicallinkingphrase.border.shape" )
        ) {
      switch( ((Integer)oValue).intValue() ) {
        case 1: return "Rectangle";
        case 2: return "Rounded";
        case 3: return "Oval";
      }
    }
    else
    if (
          sKey.equals( "nlk.base.graphicalconcept.text.drawing_mode" ) ||
          sKey.equals( "nlk.base.graphicallinkingphrase.text.drawing_mode" )
        ) {
      switch( ((Integer)oValue).intValue() ) {
        case 1: return "Over Bitmap";
        case 2: return "Under Bitmap";
        case 3: return "Invisible";
      }
    }
    else
    if (
          sKey.equals( "nlk.base.graphicalconcept.text.font.style" ) ||
          sKey.equals( "nlk.base.graphicallinkingphrase.text.font.style" )
       ) {
      // Tests the AWT style bits, where Font.BOLD is 1 and Font.ITALIC is 2. Example: 3 gives
      // "Bold + Italic" and 0 gives "Plain".
      int iStyle = ((Integer) oValue).intValue();
      String sStyle = null;
      if ( ( iStyle & Font.BOLD ) == Font.BOLD )
        sStyle = "Bold";
      if ( ( iStyle & Font.ITALIC ) == Font.ITALIC )
        if ( sStyle == null )
          sStyle = "Italic";
        else
          sStyle = sStyle + " + Italic";
      if ( sStyle == null )
        sStyle = "Plain";
      return sStyle;
    }
    else
    if (
          sKey.equals( "nlk.base.graphicalconcept.height" ) ||
          sKey.equals( "nlk.base.graphicalconcept.width" ) ||
          sKey.equals( "nlk.base.graphicallinkingphrase.height" ) ||
          sKey.equals( "nlk.base.graphicallinkingphrase.width" )
        ) {
      // Only -1 becomes "Auto"; any other size falls through and is shown as its number.
      if ( ((Integer)oValue).intValue() == -1 )
        return "Auto";
    }
    else
    if ( sKey.equals( "nlk.base.graphicalconnection.direction" ) ) {
      // Same labels as the direction combo box in the editor, so getIntegerValue can turn the
      // chosen label back into the code.
      switch( ((Integer)oValue).intValue() ) {
        case 1: return "To ArrowHead";
        case 2: return "From ArrowHead";
        case 3: return "Both ArrowHeads";
        case 4: return "No ArrowHeads";
      }
    }
    else
    if ( sKey.equals( "nlk.base.graphicalconnection.line.style" ) ) {
      switch( ((Integer)oValue).intValue() ) {
        case 1: return "Straight";
        case 2: return "3 Point";
        case 3: return "4 Point";
        case 4: return "Vector";
      }
    }
    // else Returns the object as strings as default
    return oValue.toString();
  }

  /**
   * Shared empty border that keeps unfocused cells padded the same as focused ones.
   */
  protected static final Border noFocusBorder = new EmptyBorder(1, 2, 1, 2);

  /**
   * One editor serves every value cell, switching between a colour button, a combo box and a
   * number field depending on the row's style key. getCellEditorValue turns what the chosen
   * component shows back into the value stored in _values.
   */
  protected class MyEditor extends DefaultCellEditor {
    Object currentValue = null;
    /**
     * setText does nothing, so the button shows only its background colour even though a text is
     * set on it later.
     */
    final JButton colorBtn = new JButton( "" ) {
      public void setText(String s) {} // override for blank text
    };
    /**
     * Starts at 0 with room for 5 columns; its content is replaced each time a cell is edited.
     */
    final WholeNumberField textField = new WholeNumberField( 0, 5 );
    final JComboBox comboBox = new JComboBox();
    int iMode = 0;

    public MyEditor() {
      // DefaultCellEditor needs a component to construct; editorComponent is cleared here and
      // reassigned for each cell in getTableCellEditorComponent.
      super(new JCheckBox());
      editorComponent = null;
      // A single click starts editing, so a click on a colour cell brings up the button at once.
      setClickCountToStart(1);

      colorBtn.setBackground(Color.white);
      colorBtn.setBorderPainted(false);
      colorBtn.setMargin(new Insets(0, 0, 0, 0));

      final JColorChooser colorChooser = new JColorChooser();

      // Runs only when the chooser's OK is pressed; cancelling leaves currentValue as it was, so
      // the cell keeps its old colour.
      ActionListener okListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          System.out.println( "New Color = " + colorChooser.getColor() );
          currentValue = new ExtColor( colorChooser.getColor() );
          System.out.println( "New ExtColor = " + currentValue );
        }
      };
      // The chooser dialog is modal, so setVisible(true) below blocks until the user closes it.
      final JDialog dialog = JColorChooser.createDialog( colorBtn,
                                                   "Pick a Color",
                                                   true,
                                                   colorChooser,
                                                   okListener,
                                                   null );

      // The cell value must be a Color for these casts to work; getTableCellEditorComponent makes
      // it black when the value was null.
      colorBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          colorBtn.setBackground( (Color) currentValue );
          colorChooser.setColor( (Color) currentValue );
          dialog.setVisible( true );

          // Runs after the modal chooser closes, so the table then reads currentValue through
          // getCellEditorValue and stores it with setValueAt.
          fireEditingStopped();  // Make the renderer reappear.
        }
      });

      //------------------------------------------------------
      // Create other Components that will be used later on
      //------------------------------------------------------
      comboBox.setEditable(false);

      // Picking a combo item or pressing Enter in the number field ends the edit immediately.
      ActionListener listener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          fireEditingStopped();  // Make the renderer reappear.
        }
      };
      textField.addActionListener( listener );
      comboBox.addActionListener( listener );
    }

    protected void fireEditingStopped() {
      super.fireEditingStopped();
    }

    /**
     * For the combo, font names are returned as strings and every other label goes through
     * getIntegerValue. Example: "Dashed" becomes 4 and "Undefined" becomes null.
     */
    public Object getCellEditorValue() {
      if ( editorComponent == comboBox ) {
        String sKey = (String) comboBox.getSelectedItem();
        if ( _bcbFonts && !sKey.equals( "Undefined" ) )
          return sKey;
        else
          return getIntegerValue( (String) comboBox.getSelectedItem() );
      }
      // The value -1 is read back as null, so a cell that started undefined and is left unchanged
      // stays undefined; a parse failure gives 0.
      if ( editorComponent == textField ) {
        int iVal = textField.getValue();
        if ( iVal == -1 )
          return null;
        else
          return new Integer( iVal );
      }
      else
        return currentValue;
    }

    protected boolean _bcbFonts = false;
    /**
     * Chooses and prepares the component for the row's style key; keys not in any list get the
     * number field.
     */
    public Component getTableCellEditorComponent(JTable table, Object value,
                          boolean isSelected, int row, int column) {
      // Reset on each call so that only font-name rows return raw strings from getCellEditorValue.
      _bcbFonts = false;
      String sName = _keys[ row ];
      // Colour keys for concepts, linking phrases and connections all share the colour button.
      if ( sName.equals( "nlk.base.graphicalconcept.background.color" ) ||
           sName.equals( "nlk.base.graphicalconcept.line.color" ) ||
           sName.equals( "nlk.base.graphicalconcept.border.shadow.color" ) ||
           sName.equals( "nlk.base.graphicalconcept.text.color" ) ||

           sName.equals( "nlk.base.graphicallinkingphrase.background.color" ) ||
           sName.equals( "nlk.base.graphicallinkingphrase.line.color" ) ||
           sName.equals( "nlk.base.graphicallinkingphrase.border.shadow.color" ) ||
           sName.equals( "nlk.base.graphicallinkingphrase.text.color" ) ||

           sName.equals( "nlk.base.graphicalconnection.line.color" )
          ) {
        // An undefined colour starts the chooser on black.
        if ( value != null ) {
          currentValue = value;
        }
        else {
          currentValue = Color.black;
        }
        editorComponent = colorBtn;
        ((JButton) editorComponent).setText( currentValue.toString() );
      }
      else
      if (
          sName.equals( "nlk.base.graphicalconcept.background.bitmap.draw_mode" ) ||
          sName.equals( "nlk.base.graphicallinkingphrase.background.bitmap.draw_mode" )
        ) {
        // The single combo box is shared by all rows, so its items are rebuilt for each cell that
        // is edited.
        comboBox.removeAllItems( );
        comboBox.addItem( "Undefined" );
        comboBox.addItem( "All of it" );
        comboBox.addItem( "Crop To Fit Node" );
        comboBox.addItem( "Not Drawn" );
        comboBox.addItem( "Scale to Fit Node" );
        comboBox.addItem( "Tile" );
        if ( value == null )
          comboBox.setSelectedItem( "Undefined" );
        else
          comboBox.setSelectedItem( value );
        editorComponent = comboBox;

      }
      else
      if (
          sName.equals( "nlk.base.graphicalconcept.background.bitmap.layout" ) ||
          sName.equals( "nlk.base.graphicalconcept.text.horizontal_alignment" ) ||
          sName.equals( "nlk.base.graphicallinkingphrase.background.bitmap.layout" ) ||
          sName.equals( "nlk.base.graphicallinkingphrase.text.horizontal_alignment" )
        ) {
        comboBox.removeAllItems( );
        comboBox.addItem( "Undefined" );
        comboBox.addItem( "Left" );
        comboBox.addItem( "Center" );
        comboBox.addItem( "Right" );
        if ( value == null )
          comboBox.setSelectedItem( "Undefined" );
        else
          comboBox.setSelectedItem( value );
        editorComponent = comboBox;
      }
      else
      if (
          sName.equals( "nlk.base.graphicalconcept.text.vertical_alignment" ) ||
          sName.equals( "nlk.base.graphicallinkingphrase.text.vertical_alignment" )
        ) {
        comboBox.removeAllItems( );
        comboBox.addItem( "Undefined" );
        comboBox.addItem( "Top" );
        comboBox.addItem( "Center" );
        comboBox.addItem( "Bottom" );
        if ( value == null )
          comboBox.setSelectedItem( "Undefined" );
        else
          comboBox.setSelectedItem( value );
        editorComponent = comboBox;
      }
      else
      if (
          sName.equals( "nlk.base.graphicalconcept.line.type" ) ||
          sName.equals( "nlk.base.graphicallinkingphrase.line.type" ) ||
          sName.equals( "nlk.base.graphicalconnection.line.type" )
        ) {
        comboBox.removeAllItems( );
        comboBox.addItem( "Undefined" );
        comboBox.addItem( "Dash Dot" );
        comboBox.addItem( "Dash Dot Dot" );
        comboBox.addItem( "Dashed" );
        comboBox.addItem( "Dotted" );
        comboBox.addItem( "None" );
        comboBox.addItem( "Solid" );
        if ( value == null )
          comboBox.setSelectedItem( "Undefined" );
        else
          comboBox.setSelectedItem( value );
        editorComponent = comboBox;
      }
      else
      if (
          sName.equals( "nlk.base.graphicalconcept.border.shape" ) ||
          sName.equals( "nlk.base.graphicallinkingphrase.border.shape" )
        ) {
        comboBox.removeAllItems( );
        comboBox.addItem( "Undefined" );
        comboBox.addItem( "Oval" );
        comboBox.addItem( "Rounded" );
        comboBox.addItem( "Rectangle" );
        if ( value == null )
          comboBox.setSelectedItem( "Undefined" );
        else
          comboBox.setSelectedItem( value );
        editorComponent = comboBox;
      }
      else
      if (
          sName.equals( "nlk.base.graphicalconcept.text.drawing_mode" ) ||
          sName.equals( "nlk.base.graphicallinkingphrase.text.drawing_mode" )
        ) {
        comboBox.removeAllItems( );
        comboBox.addItem( "Undefined" );
        comboBox.addItem( "Invisible" );
        comboBox.addItem( "Over Bitmap" );
        comboBox.addItem( "Under Bitmap" );
        if ( value == null )
          comboBox.setSelectedItem( "Undefined" );
        else
          comboBox.setSelectedItem( value );
        editorComponent = comboBox;
      }
      else
      if (
          sName.equals( "nlk.base.graphicalconcept.text.font.style" ) ||
          sName.equals( "nlk.base.graphicallinkingphrase.text.font.style" )
       ) {
        comboBox.removeAllItems( );
        comboBox.addItem( "Undefined" );
        comboBox.addItem( "Plain" );
        comboBox.addItem( "Bold" );
        comboBox.addItem( "Italic" );
        comboBox.addItem( "Bold + Italic" );
        if ( value == null )
          comboBox.setSelectedItem( "Undefined" );
        else
          comboBox.setSelectedItem( value );
        editorComponent = comboBox;
      }
      else
      if (
          sName.equals( "nlk.base.graphicalconcept.text.font.name" ) ||
          sName.equals( "nlk.base.graphicallinkingphrase.text.font.name" )
       ) {
        _bcbFonts = true;
        comboBox.removeAllItems( );
        comboBox.addItem( "Undefined" );
        // Starts from the toolkit font list and uses the graphics environment's family names when
        // that call succeeds, keeping the toolkit list if it throws.
        String[] salFonts =  Toolkit.getDefaultToolkit().getFontList();
        try {

          salFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().
                     getAvailableFontFamilyNames();
        }
        catch( Exception e ) {
          // keep the toolkit font list
        }

        int iSelected = 0;
        for ( int iFont = 0; iFont < salFonts.length; iFont++ ) {
          comboBox.addItem(  salFonts[ iFont ] );
        }

        if ( value == null )
          comboBox.setSelectedItem( "Undefined" );
        else
          comboBox.setSelectedItem( value );
        editorComponent = comboBox;
      }
      else
      if (
          sName.equals( "nlk.base.graphicalconnection.direction" )
         ) {
        comboBox.removeAllItems( );
        comboBox.addItem( "Undefined" );
        comboBox.addItem( "To ArrowHead" );
        comboBox.addItem( "From ArrowHead" );
        comboBox.addItem( "Both ArrowHeads" );
        comboBox.addItem( "No ArrowHeads" );
        if ( value == null )
          comboBox.setSelectedItem( "Undefined" );
        else
          comboBox.setSelectedItem( value );
        editorComponent = comboBox;
      }
      else
      if (
          sName.equals( "nlk.base.graphicalconnection.line.style" )
         ) {
        comboBox.removeAllItems( );
        comboBox.addItem( "Undefined" );
        comboBox.addItem( "3 Point" );
        comboBox.addItem( "4 Point" );
        comboBox.addItem( "Straight" );
        comboBox.addItem( "Vector" );
        if ( value == null )
          comboBox.setSelectedItem( "Undefined" );
        else
          comboBox.setSelectedItem( value );
        editorComponent = comboBox;
      }
      else
      {
        // Any key not matched above is edited as a whole number. A non-Integer or null value shows
        // as -1, which getCellEditorValue turns back into null.
        editorComponent = textField;
        if ( value instanceof Integer ) {
          textField.setValue( ((Integer)value).intValue() );
        }
        else
          textField.setValue( -1 );
      }
      // Stored values are integer codes, so they are turned into the matching label before
      // selection. Example: a line.type of 4 selects "Dashed"; a font name passes through toString
      // unchanged.
      if ( editorComponent == comboBox && value != null )
        comboBox.setSelectedItem( getUserFriendlyText( sName, value ) );
      return editorComponent;
    }
  }

  /**
   * Each label is unique across all groups, so one flat table can hold every mapping; any label
   * not listed gives null. Example: "Scale to Fit Node" gives 3, which getUserFriendlyText turns
   * back into the same label for a draw_mode key.
   */
  public Integer getIntegerValue( String sValue ) {
    if ( sValue.equals( "Undefined" ) )
      return null;
    else
    if ( sValue.equals( "All of it" ) )
      return new Integer ( 5 );
    else
    if ( sValue.equals( "Crop To Fit Node" ) )
      return new Integer ( 4 );
    else
    if ( sValue.equals( "Not Drawn" ) )
      return new Integer ( 1 );
    else
    if ( sValue.equals( "Scale to Fit Node" ) )
      return new Integer ( 3 );
    else
    if ( sValue.equals( "Tile" ) )
      return new Integer ( 2 );
    else
    if ( sValue.equals( "Bottom" ) )
      return new Integer ( 5 );
    else
    if ( sValue.equals( "Center" ) )
      return new Integer ( 1 );
    else
    if ( sValue.equals( "Left" ) )
      return new Integer ( 2 );
    else
    if ( sValue.equals( "Right" ) )
      return new Integer ( 3 );
    else
    if ( sValue.equals( "Top" ) )
      return new Integer ( 4 );
    else
    if ( sValue.equals( "Dash Dot" ) )
      return new Integer ( 5 );
    else
    if ( sValue.equals( "Dash Dot Dot" ) )
      return new Integer ( 6 );
    else
    if ( sValue.equals( "Dashed" ) )
      return new Integer ( 4 );
    else
    if ( sValue.equals( "Dotted" ) )
      return new Integer ( 3 );
    else
    if ( sValue.equals( "None" ) )
      return new Integer ( 1 );
    else
    if ( sValue.equals( "Solid" ) )
      return new Integer ( 2 );
    else
    if ( sValue.equals( "Oval" ) )
      return new Integer ( 3 );
    else
    if ( sValue.equals( "Rounded" ) )
      return new Integer ( 2 );
    else
    if ( sValue.equals( "Rectangle" ) )
      return new Integer ( 1 );
    else
    if ( sValue.equals( "Invisible" ) )
      return new Integer ( 3 );
    else
    if ( sValue.equals( "Over Bitmap" ) )
      return new Integer ( 1 );
    else
    if ( sValue.equals( "Under Bitmap" ) )
      return new Integer ( 2 );
    else
    if ( sValue.equals( "Auto" ) )
      return new Integer ( -1 );
    else
    if ( sValue.equals( "To ArrowHead" ) )
      return new Integer ( 1 );
    else
    if ( sValue.equals( "From ArrowHead" ) )
      return new Integer ( 2 );
    else
    if ( sValue.equals( "Both ArrowHeads" ) )
      return new Integer ( 3 );
    else
    if ( sValue.equals( "No ArrowHeads" ) )
      return new Integer ( 4 );
    else
    if ( sValue.equals( "3 Point" ) )
      return new Integer ( 2 );
    else
    if ( sValue.equals( "4 Point" ) )
      return new Integer ( 3 );
    else
    if ( sValue.equals( "Straight" ) )
      return new Integer ( 1 );
    else
    if ( sValue.equals( "Vector" ) )
      return new Integer ( 4 );
    else
    if ( sValue.equals( "Plain" ) )
      return new Integer ( Font.PLAIN );
    else
    if ( sValue.equals( "Bold" ) )
      return new Integer ( Font.BOLD );
    else
    if ( sValue.equals( "Italic" ) )
      return new Integer ( Font.ITALIC );
    else
    if ( sValue.equals( "Bold + Italic" ) )
      return new Integer ( Font.ITALIC | Font.BOLD );
    else
      return null;
  }

    /**
     * Text field that accepts only digits from typing and reads its content as an int.
     */
    public class WholeNumberField extends JTextField {
        private Toolkit toolkit;
        private NumberFormat integerFormatter;
        private boolean settingValue;

        public WholeNumberField(int value, int columns) {
            super(columns);
            toolkit = Toolkit.getDefaultToolkit();
            // A fixed US locale keeps number formatting and parsing the same on every platform;
            // integer-only parsing ignores anything after the whole part.
            integerFormatter = NumberFormat.getNumberInstance(Locale.US);
            integerFormatter.setParseIntegerOnly(true);
            setValue(value);
        }

        /**
         * Returns 0 and beeps when the text cannot be parsed, for example when the field is empty.
         */
        public int getValue() {
            int retVal = 0;
            try {
                retVal = integerFormatter.parse(getText()).intValue();
            } catch (ParseException e) {
                // e.g. an empty field
                toolkit.beep();
            }
            return retVal;
        }

        /**
         * settingValue is true only during this setText, which lets the document accept a minus
         * sign here, as in -1, though the user cannot type one.
         */
        public void setValue(int value) {
            settingValue = true;
            setText(integerFormatter.format(value));
            settingValue = false;
        }

        /**
         * Installs the filtering document so every insertion, typed or pasted, goes through
         * insertString below.
         */
        protected Document createDefaultModel() {
            return new WholeNumberDocument();
        }

        protected class WholeNumberDocument extends PlainDocument {

            /**
             * Copies the allowed characters into result, keeping j as their count, and drops the
             * rest with a beep. Example: typing "1a2" inserts "12".
             */
            public void insertString(int offs, String str, AttributeSet a)
                    throws BadLocationException {

                char[] source = str.toCharArray();
                char[] result = new char[source.length];
                int j = 0;

                for (int i = 0; i < result.length; i++) {
                    if (Character.isDigit(source[i]) || (settingValue && source[i] == '-'))
                        result[j++] = source[i];
                    else {
                        toolkit.beep();
                        System.err.println("insertString: " + source[i]);
                    }
                }
                // Only the first j characters of result were filled, so exactly those are
                // inserted.
                super.insertString(offs, new String(result, 0, j), a);
            }

        }
    }
}
