/*
 * Builds a small entry form with three auto-complete fields laid out left to right as concept,
 * linking phrase and concept, plus an add button. Pressing the button, or Enter in a non-empty
 * field, runs propositionAccepted, which either moves focus to the first blank field or clears the
 * form and passes the trimmed texts to every registered listener. Callers keep the suggestion
 * lists in step through the add and remove suggestion methods; concept entries go to both concept
 * fields, phrase entries only to the middle one. All localized strings come from one shared I18N
 * instance that initI18N creates lazily.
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

/**
 *  A panel with three text fields, for entering in a new proposition.
 *  If all the fields are not complete while the "add" button is pressed,
 *  the first field not completed will receive input focus.
 */
public class InsertPropositionPanel extends JPanel {

  /**
   * initI18N must run before initComponents, because building the labels and the button reads the
   * shared _i18n.
   */
  public InsertPropositionPanel() {
    super();
    initI18N();
    initComponents();
  }

  /**
   *  Add a concept to the auto-complete suggestions.
   */
  public void addConceptSuggestion(String conceptString) {
    // The literal "????" is never offered as a suggestion; any other string, including an empty
    // one, is added to both concept fields.
    if (conceptString.equals("????"))
      return;

    _concA.addDictionaryEntry(conceptString);
    _concB.addDictionaryEntry(conceptString);
  }

  /**
   *  Remove a concept from the auto-complete suggestions.
   */
  public void removeConceptSuggestion(String conceptString) {
    // Removal has no "????" check, so the string is passed to both fields exactly as given.
    _concA.removeDictionaryEntry(conceptString);
    _concB.removeDictionaryEntry(conceptString);
  }

  /**
   *  Add a linking phrase to the auto-complete suggestions.
   */
  public void addLinkingPhraseSuggestion(String lpString) {
    // Same "????" filter as for concepts, applied only to the middle field.
    if (lpString.equals("????"))
      return;

    _lp.addDictionaryEntry(lpString);
  }

  /**
   *  Remove a linking phrase from the auto-complete suggestions.
   */
  public void removeLinkingPhraseSuggestion(String lpString) {
    _lp.removeDictionaryEntry(lpString);
  }

  //==========================================================================
  //==ALISTENER===============================================================
  //==========================================================================

  /**
   *  Allows other UI components to be alerted when propositions are added.
   */
  public interface InsertPropositionListener {
    /**
     * Receives the three trimmed, non-empty texts in screen order: left concept, phrase, right
     * concept.
     */
    void propositionAdded(String conceptA, String linkingPhrase,
                          String conceptB);
  }

  public void addListener(InsertPropositionListener l) {
    // A listener equal to one already registered is ignored, so each one is notified at most once
    // per proposition.
    if (!_listeners.contains(l))
      _listeners.add(l);
  }

  public void removeListener(InsertPropositionListener l) {
    _listeners.remove(l);
  }

  //==========================================================================
  //==OOP=====================================================================
  //==========================================================================
  protected void propositionAccepted() {
    String a = _concA.getText().trim();
    String b = _concB.getText().trim();
    String lp = _lp.getText().trim();

    // Fields are checked in screen order, left, middle, right, and trimming makes a field of only
    // spaces count as blank; e.g. with the phrase and the right concept both blank, focus goes to
    // the phrase field and nothing is reported.
    if (a.equals(""))
      _concA.requestFocus();

    else if (lp.equals(""))
      _lp.requestFocus();

    else if (b.equals(""))
      _concB.requestFocus();

    else {
      // The form is reset and focus returned to the left field before any listener runs, so a
      // listener sees an empty form.
      _concA.setText("");
      _concB.setText("");
      _lp.setText("");
      _concA.requestFocus();

      reportPropositionCreated(a, lp, b);
    }
  }

  /**
   * Static and synchronized so that every panel shares one I18N, built by whichever constructor
   * runs first.
   */
  protected static synchronized void initI18N() {
    if (_i18n == null)
      _i18n = new I18N("nlk.listView.encodings.ListViewMod");
  }

  protected void reportPropositionCreated(String conceptA,
      String linkingPhrase, String conceptB) {
    // Listeners are called in registration order on the calling thread; an exception thrown by one
    // stops the loop, so later listeners are not called.
    Enumeration e = _listeners.elements();
    while (e.hasMoreElements())
      ((InsertPropositionListener)e.nextElement()).
      propositionAdded(conceptA, linkingPhrase, conceptB);
  }

  //==========================================================================
  //==GUI=====================================================================
  //==========================================================================
  private void initComponents() {
    setBackground(new Color(225, 231, 237));
    KeyAdapter k = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Enter only submits when the field it was pressed in is non-empty; the cast holds because
        // this adapter is attached only to the three text fields.
        if (e.getKeyCode() == e.VK_ENTER) {
          if (!((JTextField)e.getSource()).getText().trim().equals("")) {
            propositionAccepted();
          }
        }
      }
    };

    _concA = new AutoCompleteTextField();
    _concA.addKeyListener(k);
    _concB = new AutoCompleteTextField();
    _concB.addKeyListener(k);
    _lp = new AutoCompleteTextField();
    _lp.addKeyListener(k);

    // Each field is made five pixels taller than its default minimum so it keeps some height when
    // the panel is squeezed.
    _concA.setMinimumSize(new Dimension(_concA.getMinimumSize().width,
                                        _concA.getMinimumSize().height + 5));
    _concB.setMinimumSize(new Dimension(_concB.getMinimumSize().width,
                                        _concB.getMinimumSize().height + 5));
    _lp.setMinimumSize(new Dimension(_lp.getMinimumSize().width,
                                     _lp.getMinimumSize().height + 5));

    _addBtn = new JButton(_i18n.getString("Insert_Prop_Panel_Add_Btn"));
    _addBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        propositionAccepted();
      }
    });

    setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
    JLabel lblNewProp =
      new JLabel(_i18n.getString("Insert_Prop_Panel_New_Prop"));
    Font font = getFont();
    Font newFont = font.deriveFont(font.getSize() - 2.0f);
    lblNewProp.setFont(newFont);

    // Row 0 holds the caption, spanning all three columns and aligned to the line start.
    gbc.insets.left = 3;
    gbc.anchor = gbc.LINE_START;
    gbc.fill = gbc.NONE;
    gbc.gridwidth = 3;
    gbc.weightx = 1.0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    add(lblNewProp, gbc);

    // Row 1 holds the three fields; equal weightx of 0.3 shares spare width evenly, and weighty
    // 1.0 lets this row take spare height.
    GridBagConstraints g = new GridBagConstraints();
    g.insets = new Insets(4, 0, 5, 0);
    g.fill = g.BOTH;
    g.gridy = 1;
    g.gridx = 0;
    g.weighty = 1.0;
    g.weightx = 0.3;
    g.insets.left = 2;

    add(_concA, g);
    g.gridx++;
    add(_lp, g);

    // Only the right field gets the one-pixel right inset, because g is reused and this change is
    // made after the first two adds.
    g.insets.right = 1;
    g.gridx++;
    add(_concB, g);

    JLabel lblExOne = new JLabel(_i18n.getString("Insert_Prop_Panel_Ex_lbl_1"));
    JLabel lblExTwo = new JLabel(_i18n.getString("Insert_Prop_Panel_Ex_lbl_2"));
    JLabel lblExThree =
      new JLabel(_i18n.getString("Insert_Prop_Panel_Ex_lbl_3"));
    lblExOne.setFont(newFont);
    lblExTwo.setFont(newFont);
    lblExThree.setFont(newFont);

    g.insets = new Insets(0, 5, 0, 0);
    g.fill = g.HORIZONTAL;
    g.anchor = g.EAST;
    g.weightx = 0.3;
    g.weighty = 0.0;
    g.gridwidth = 3;
    g.gridx = 0;
    ++g.gridy;

    // These settings replace the ones above before anything is added, so the button lands in row
    // 3, spanning the three columns and anchored to the right edge.
    g.insets = new Insets(2, 0, 5, 2);
    g.fill = g.NONE;
    g.anchor = g.EAST;
    g.weightx = 1.0;
    g.weighty = 0.0;
    g.gridwidth = 3;
    g.gridx = 0;
    ++g.gridy;
    add(_addBtn, g);
  }

  private Vector _listeners = new Vector();
  private static I18N _i18n = null;
  private AutoCompleteTextField _concA;
  private AutoCompleteTextField _lp;
  private AutoCompleteTextField _concB;
  private JButton _addBtn;
}
