/*
 * Lets the user type a new concept name into an autocomplete field, with the field's dictionary
 * fed through the suggestion methods. Pressing Enter on non-blank text trims it, clears the field
 * and passes the name to every InsertConceptListener through conceptAdded. The button's action
 * does the same. Localised texts come from a single static I18N bundle, which the constructor
 * loads before building the components that read it.
 */
package nlk.listView.gui;

import core.util.I18N;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import us.quadenia.swing.AutoCompleteTextField;

public class InsertConceptPanel extends JPanel
{
    // ///////////////////////////////////////////////////////
    // Inner classes
    // ///////////////////////////////////////////////////////
    public interface InsertConceptListener
    {
        /**
         * Receives the trimmed name, which is never empty.
         */
        public void conceptAdded(String conceptString);
    }

    // ///////////////////////////////////////////////////////
    // Public methods
    // ///////////////////////////////////////////////////////
    public InsertConceptPanel()
    {
        super();
        // Must run before initComponents, which reads labels from _i18n and would fail while it is
        // still null.
        initI18N();
        initComponents();
    }

    public void addConceptSuggestion(final String suggestion)
    {
        // A suggestion equal to exactly "????" is not added to the dictionary.
        if (suggestion.equals("????"))
        {
            return;
        }
        _concTextField.addDictionaryEntry(suggestion);
    }

    public void removeConceptSuggestion(final String suggestion)
    {
        _concTextField.removeDictionaryEntry(suggestion);
    }

    public void addListener(final InsertConceptListener listener)
    {
        // A listener added twice is stored once and notified once.
        if (!_listeners.contains(listener))
        {
            _listeners.add(listener);
        }
    }

    public void removeListener(final InsertConceptListener listener)
    {
        _listeners.remove(listener);
    }

    // ///////////////////////////////////////////////////////
    // Protected methods
    // ///////////////////////////////////////////////////////
    protected void propositionAccepted()
    {
        // Blank input only returns focus to the field and leaves its text as it was; e.g. "   "
        // stays in the field.
        final String conceptName = _concTextField.getText().trim();
        if (conceptName.equals(""))
        {
            _concTextField.requestFocus();
        }
        else
        {
            // The field is cleared before the listeners run, so it is already empty while they
            // handle the name.
            _concTextField.setText("");
            _concTextField.requestFocus();
            reportConceptCreated(conceptName);
        }
    }

    /**
     * Static and synchronized on the class, so all panels share one bundle that is loaded once.
     */
    protected synchronized static void initI18N()
    {
        if (_i18n == null)
        {
            _i18n = new I18N("nlk.listView.encodings.ListViewMod");
        }
    }

    protected void reportConceptCreated(final String conceptName)
    {
        // Listeners are called in registration order.
        for (final Enumeration e = _listeners.elements(); e.hasMoreElements();)
        {
            ((InsertConceptListener) e.nextElement())
                    .conceptAdded(conceptName);
        }
    }

    // ///////////////////////////////////////////////////////
    // Private methods
    // ///////////////////////////////////////////////////////
    private void initComponents()
    {
        setBackground(new Color(225, 231, 237));
        final KeyAdapter keyL = new KeyAdapter()
        {

            @Override
            public void keyPressed(final KeyEvent event)
            {
                // Only the Enter key reacts. The blank check here means Enter on blank text does
                // nothing at all, not even the refocus that propositionAccepted would do.
                if (event.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    if (!((JTextField) event.getSource()).getText().trim()
                            .equals(""))
                    {
                        propositionAccepted();
                    }
                }
            }
        };

        _concTextField = new AutoCompleteTextField();
        _concTextField.addKeyListener(keyL);
        // Raises the field's minimum height by 5 pixels over its default minimum, keeping the
        // default width.
        _concTextField.setMinimumSize(new Dimension((int) _concTextField
                .getMinimumSize().width, (int) _concTextField
                .getMinimumSize().height + 5));
        _addBtn = new JButton(_i18n.getString("Insert_Conc_Panel_Add_Btn"));

        _addBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                propositionAccepted();
            }
        });

        setLayout(new GridBagLayout());
        final GridBagConstraints g = new GridBagConstraints();

        /* label */
        final JLabel label = new JLabel(
                _i18n.getString("Insert_Conc_Panel_New_Conc"));
        final Font fuente = getFont();
        // The label uses the panel's font 2 points smaller.
        label.setFont(fuente.deriveFont((float) fuente.getSize() - 2));
        g.insets.left = 3;
        g.anchor = GridBagConstraints.LINE_START;
        g.fill = GridBagConstraints.NONE;
        g.weightx = 1;
        g.gridx = 0;
        g.gridy = 0;
        add(label, g);

        /* text field */
        final GridBagConstraints g2 = new GridBagConstraints();
        // Row 1 with both weights 1 and fill BOTH lets the field take all spare space, with 4
        // pixels above and 5 below.
        g2.insets = new Insets(4, 0, 5, 0);
        g2.fill = GridBagConstraints.BOTH;
        g2.anchor = GridBagConstraints.NORTHWEST;
        g2.gridy = 1;
        g2.gridx = 0;
        g2.weighty = 1;
        g2.weightx = 1;
        add(_concTextField, g2);

        /* button constraints (the button itself is not added) */
        g2.insets = new Insets(2, 2, 5, 3);
        g2.fill = GridBagConstraints.BOTH;
        g2.anchor = GridBagConstraints.EAST;
        g2.weightx = 0;
        g2.weighty = 1;
        g2.gridx = 1;
        g2.gridy = 1;
    }

    // ///////////////////////////////////////////////////////
    // Private variables
    // ///////////////////////////////////////////////////////
    private Vector _listeners = new Vector();

    /**
     * Created in initComponents; the suggestion methods and propositionAccepted need it, so they
     * must not run before the constructor finishes.
     */
    private AutoCompleteTextField _concTextField;
    private JButton _addBtn;

    /**
     * Shared by all instances and set once by initI18N.
     */
    private static I18N _i18n = null;

}
