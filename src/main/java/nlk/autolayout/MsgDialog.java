/*
 * Builds a small, centered message window with up to four lines of text, optionally followed by an
 * animated progress image and an OK button. Every constructor funnels into setInfo. setInfo lays
 * everything out in one column, packs the window, fixes its size and centers it on the screen. It
 * also makes both the OK button and the window's close box just hide the dialog.
 */
package nlk.autolayout;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import us.quadenia.swing.SafeJDialog;

public class MsgDialog extends SafeJDialog {
    public MsgDialog( String title, String msg, boolean modal ) {
        // With a single message, a modal dialog gets an OK button and a modeless one shows the
        // progress image instead.
        setInfo( title, msg, null, null, null, modal, modal, !modal );
    }
    
    public MsgDialog( String title, String msg1, String msg2, boolean modal ) {
        setInfo( title, msg1, msg2, null, null, modal, modal, false );
    }
    
    public MsgDialog( String title, String msg1, String msg2, String msg3, String msg4, boolean modal ) {
        setInfo( title, msg1, msg2, msg3, msg4, modal, modal, false );
    }
   
    public MsgDialog( String title, String msg1, String msg2, boolean hasOKButton, boolean modal, boolean hasCandyBar ) {
        setInfo( title, msg1, msg2, null, null, hasOKButton, modal, hasCandyBar );
    }
    
    public void setInfo( String title, String msg1, String msg2, String msg3, String msg4, boolean hasOKButton, boolean modal, boolean hasCandyBar ) {
        // The listeners created below hide the dialog through this reference.
        _thisDlg = this;
        
        setResizable( true ); // will set to false later
        setTitle( title );

        GridBagConstraints gbc = new GridBagConstraints();
        _panel = new JPanel( new GridBagLayout() );
        
        // instantiate the statics
        if (spinner == null)
          try { 
            spinner = new ImageIcon(getClass().getResource("candybar.gif"));
          }
          catch ( Exception e ) {
            spinner=null ;
          }
        
        _candybar = new JLabel( spinner );
        _candybar.setBorder( BorderFactory.createEtchedBorder() );
        
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0.5;
        gbc.weighty = 0.5;
        
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(11, 31, 0, 31);
        
        _label2 = _label3 = _label4 = null;
        
        // Without a first message, the label shows the title plus a fixed suffix, and pack() sizes
        // the width from that text.
        if( msg1 == null ) {
            _label1 = new JLabel( title + "W@W@W@W@" );
            _panel.add( _label1, gbc );
        }
        else {
            _label1 = new JLabel( msg1 );
            _panel.add( _label1, gbc );
        }
        
        // Each message that is present adds a row with a smaller top gap; an absent message leaves
        // no empty row.
        if( msg2 != null ) {
            _label2 = new JLabel( msg2 );
            gbc.insets = new Insets( 5, 31, 0, 31 );
            gbc.gridy++;
            _panel.add( _label2, gbc ); 
        }
        
        if( msg3 != null ) {
            _label3 = new JLabel( msg3 );
            gbc.insets = new Insets( 5, 31, 0, 31 );
            gbc.gridy++;
            _panel.add( _label3, gbc ); 
        }
        
        if( msg4 != null ) {
            _label4 = new JLabel( msg4 );
            gbc.insets = new Insets( 5, 31, 0, 31 );
            gbc.gridy++;
            _panel.add( _label4, gbc );
        }
        
        if (hasCandyBar) {
            gbc.insets = new Insets(11, 21, 11, 21);
            gbc.gridy++;
            _panel.add( _candybar, gbc );
        }
        
        if (hasOKButton) {
            _bok = new JButton( "Ok" );
            // NONE keeps the button at its natural size instead of stretching it across the column
            // like the rows above.
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(11, 31, 11, 31);
            gbc.gridy++;
            _panel.add(_bok, gbc);

            _bok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    _thisDlg.setVisible(false);
                }
            });  
        } else {
            _bok = null;
        }
        
        setModal(modal);

        _panel.setDoubleBuffered(true);

        setContentPane(_panel);

        pack();

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize(); 
        Dimension winSize = getSize();
        
        if( msg1 == null ) {
             // no message: keep the packed width, collapse the height
             setSize( winSize.width, 0 );
         }
         
        setResizable( false );
        
        // Centering uses the size captured right after pack(), before any height collapse. It is
        // clamped at 0, so a window larger than the screen starts at the top-left corner.
        int x = (screenSize.width - winSize.width)/2;
        int y = (screenSize.height - winSize.height)/2;
         
        if (x < 0) x = 0;
        if (y < 0) y = 0;
        
        setLocation( x, y );
        
        addWindowListener( new WindowAdapter() {
            public void windowClosing( WindowEvent evt ) {
                _thisDlg.setVisible( false );
            }
        });
    }
    
    /**
     * This icon is shared across all instances and loaded lazily in setInfo.
     */
    static ImageIcon spinner = null;
    JPanel _panel;
    JLabel _label1, _label2, _label3, _label4, _candybar;
    JButton _bok;
    MsgDialog _thisDlg;
}
