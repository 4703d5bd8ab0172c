/*
 * Runs a dictionary and thesaurus frame that turns typed text into lookups and hands chosen words
 * back to an editing client. Text from the look-up field, the Enter key or lookForLabel goes
 * through processStringText, which asks the WordnetDisplaySupplier for matching words and moves
 * them to the top of the history list. Selecting a history entry loads its senses into the
 * definitions list, selecting a sense loads related words, and selecting a related word copies it
 * into the replace field, which the Replace and Add buttons pass to the WordnetEditionListener.
 * announceWnServerOnline and announceWnServerOffline set the online flag that gates both showing
 * the window and every lookup. The constructor must load the localized strings before building
 * components, since labels and list titles read those static fields when they are created.
 */
package nlk.wordnet.wordnetWindow;

import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import nlk.util.GeneralUtils;
import nlk.wordnet.util.StyledList;
import nlk.wordnet.util.StyledListSelectionEvent;
import nlk.wordnet.util.StyledListSelectionListener;

import us.quadenia.swing.SafeJFrame;
import us.quadenia.wordnet.client.WNCommListener;

/**
 * Inner listener classes reach the window through _windowObject and the protected component
 * fields, so all UI state lives in this one frame instance.
 */
public class WordnetWindow extends SafeJFrame implements WNCommListener
   {

      protected static final Font LABEL_FONT                  = GeneralUtils.FONT_TAHOMA_9;
      protected static final Font GENERAL_FONT                = GeneralUtils.FONT_TAHOMA_11;
      /**
       * Bold form of GENERAL_FONT, keeping its family name and point size.
       */
      protected static final Font INNER_TITLE_FONT            = new Font(WordnetWindow.GENERAL_FONT.getName(), Font.BOLD, WordnetWindow.GENERAL_FONT.getSize());
      /**
       * The localized texts below are static but not final: they stay null until initializeI18N
       * fills them, and every window shares the same values.
       */
      protected static       String WORD_TO_DEFINE_BOTTOM_LABEL_TEXT;
      protected static       String WORD_HISTORY_TITLE;
      protected static       String WORD_HISTORY_BOTTOM_MESSAGE;
      protected static       String POSSIBLE_DEFINITIONS_TITLE;
      protected static       String RELATED_WORDS_TITLE;
      protected static       String RELATED_WORDS_BOTTOM_MESSAGE;
      protected static       String SELECTED_CONCEPT_WORDS_SIDE_LABEL_TEXT;
      protected static       String SELECTED_CONCEPT_WORDS_BOTTOM_LABEL_TEXT;
      protected static       String REPLACE_WITH_WORD_SIDE_LABEL_TEXT;
      protected static       String WORD_DOES_NOT_EXIST_MESSAGE;
      protected static       String EMPTY_WORD_MESSAGE;
      protected static       String LOOK_UP_BUTTON_TEXT;
      protected static       String LOOK_UP_RELATED_BUTTON_TEXT;
      protected static       String REPLACE_BUTTON_TEXT;
      protected static       String ADD_BUTTON_TEXT;
      protected static       String CLOSE_BUTTON_TEXT;
      
      /**
       * Sizes in pixels; GENERAL_TEXT_HEIGHT also serves as a width unit, multiplied by 2 and 9
       * for internal padding in the layout code.
       */
      protected static final int GENERAL_TEXT_HEIGHT = 20;
      protected static final int GENERAL_TITLE_HEIGHT = 20;
      protected static final int GENERAL_LIST_WIDTH = 180;
      protected static final int GENERAL_LIST_HEIGHT = 120;
      protected static final int PLAIN_WORD_WIDTH = 180;
      
      /**
       * Spacing for insets and layout gaps: 2 for tight text padding, 11 between neighbouring
       * controls, 13 around the whole form.
       */
      protected static final int GENERAL_SMALL_MARGIN = 2;
      protected static final int GENERAL_OBJECT_MARGIN = 11;
      protected static final int FINAL_WINDOW_MARGIN = 13;
      
      protected static final int INTER_COLUMN_MARGIN = 10;
      protected static final int INTER_FIELD_HORIZONTAL_MARGIN = 20;
      protected static final int INTER_FIELD_VERTICAL_MARGIN = 10;

      protected static final int WORD_TO_DEFINE_WIDTH = 180;
      protected static final int SELECTED_CONCEPT_WORDS_WIDTH = 180;
      protected static final int REPLACE_WITH_WORD_WIDTH = 180;
      protected static final int NAVIGATION_BUTTON_SIZE = 92;

      /**
       * The window's size after construction, and also the smallest size ResizeComponentListener
       * allows.
       */
      protected static final int WINDOW_HEIGHT = 400;
      protected static final int WINDOW_WIDTH = 700;

      /**
       * Created in the constructor with this window passed in, and queried for words, senses and
       * related words.
       */
      protected WordnetDisplaySupplier _wnSupplier = null;
      /**
       * Starts false, so showWindow refuses to show the window and processStringText does nothing
       * until announceWnServerOnline sets it.
       */
      protected boolean                _wnServerOnLine = false;
      /**
       * Set to this in the constructor so the inner listener classes can call the window's private
       * helpers through it.
       */
      protected WordnetWindow          _windowObject = null;

      /**
       * Receives replace and add requests plus connection notices; when null at construction, the
       * rest of the window is left unbuilt.
       */
      protected WordnetEditionListener _wnEditionListener = null;

      /**
       * Lookup input, followed by the three linked lists that each feed the next: history, senses,
       * related words.
       */
      protected JTextField _wordToDefineTF = null;
      protected StyledList _wordHistorySList = null;
      protected StyledList _definitionsSList = null;
      protected StyledList _relatedWordsSList = null;
      /**
       * Holds the original texts of the latest lookForLabel or updateSelectedConceptWords results;
       * enabled together with the Replace button only while it has items.
       */
      protected JComboBox _selectedConceptWordsJCombo = null;
      protected JTextField _replaceWithWordTF = null;

      protected JButton _lookUpButton = null;
      protected JButton _lookUpRelatedWordButton = null;
      protected JButton _replaceButton = null;
      protected JButton _addButton = null;
      protected JButton _closeButton = null;

      /**
       * Frame title passed to the superclass; it is a fixed string and is not loaded through I18N.
       */
      public static final String WN_WINDOW_NAME = "Dictionary and Thesaurus";
      
      /**
       * Shared by all instances and replaced on each initializeI18N call.
       */
      protected static I18N _i18n;
      

      /**
       * Everything past the title depends on a non-null listener: with null, no supplier, strings,
       * icon or components are set up and isShowable stays false. projectIcon must be non-null
       * whenever the listener is, because its image is read directly.
       */
      public WordnetWindow(WordnetEditionListener theListener, ImageIcon projectIcon)
         {
            super(WN_WINDOW_NAME);

            if (theListener != null)
               {
                  _wnEditionListener = theListener;
                  _wnServerOnLine = false;
                  _wnSupplier = new WordnetDisplaySupplier(this);

                  // Must precede createInterfaceObjects, because labels, buttons and list titles
                  // copy the static strings when constructed and would otherwise get null.
                  initializeI18N();

                  _windowObject = this;

                  setIconImage(projectIcon.getImage());

                        // Components are created before listeners are attached, since
                        // createInterfaceObjectListeners registers on the fields this call fills.
                        createInterfaceObjects();
                        createInterfaceObjectListeners();
               }
         }

      /**
       * Reports only the online flag, so the window counts as showable exactly while the server is
       * announced online.
       */
      public boolean isShowable()
         {
            return(_wnServerOnLine);
         }

      /**
       * Loads every label and message from the I18N source named here into the static fields;
       * components built earlier keep the texts they already copied.
       */
      public static void initializeI18N()
         {
            _i18n = new I18N("nlk.wordnet.encodings.WordnetWindow");

            WORD_TO_DEFINE_BOTTOM_LABEL_TEXT = _i18n.getString("WORD_TO_DEFINE_BOTTOM_LABEL_TEXT");
            WORD_HISTORY_TITLE = _i18n.getString("WORD_HISTORY_TITLE");
            WORD_HISTORY_BOTTOM_MESSAGE = _i18n.getString("WORD_HISTORY_BOTTOM_MESSAGE");
            POSSIBLE_DEFINITIONS_TITLE = _i18n.getString("POSSIBLE_DEFINITIONS_TITLE");
            RELATED_WORDS_TITLE = _i18n.getString("RELATED_WORDS_TITLE");
            RELATED_WORDS_BOTTOM_MESSAGE = _i18n.getString("RELATED_WORDS_BOTTOM_MESSAGE");
            SELECTED_CONCEPT_WORDS_SIDE_LABEL_TEXT = _i18n.getString("SELECTED_CONCEPT_WORDS_SIDE_LABEL_TEXT");
            SELECTED_CONCEPT_WORDS_BOTTOM_LABEL_TEXT = _i18n.getString("SELECTED_CONCEPT_WORDS_BOTTOM_LABEL_TEXT");
            REPLACE_WITH_WORD_SIDE_LABEL_TEXT = _i18n.getString("REPLACE_WITH_WORD_SIDE_LABEL_TEXT");
            WORD_DOES_NOT_EXIST_MESSAGE = _i18n.getString("WORD_DOES_NOT_EXIST_MESSAGE");
            EMPTY_WORD_MESSAGE = _i18n.getString("EMPTY_WORD_MESSAGE");
            LOOK_UP_BUTTON_TEXT = _i18n.getString("LOOK_UP_BUTTON_TEXT");
            LOOK_UP_RELATED_BUTTON_TEXT = _i18n.getString("LOOK_UP_RELATED_BUTTON_TEXT");
            REPLACE_BUTTON_TEXT = _i18n.getString("REPLACE_BUTTON_TEXT");
            ADD_BUTTON_TEXT = _i18n.getString("ADD_BUTTON_TEXT");
            CLOSE_BUTTON_TEXT = _i18n.getString("CLOSE_BUTTON_TEXT");
         }
         
      /**
       * Does nothing while offline. With isNewWord, the history selection is cleared with -1 and
       * the definitions and related lists are emptied first, so the window opens without the last
       * word's results; with false, the previous state is shown as it was left.
       */
      public void showWindow(boolean isNewWord)
         {
            if(isShowable())
               {
                  if(isNewWord)
                     {
                        _wordHistorySList.setSelectedIndex(-1, true);
                        _definitionsSList.removeAllElements();
                        _relatedWordsSList.removeAllElements();
                     }
                  setVisible(true);
               }
         }

      public void hideWindow()
         {
            setVisible(false);
         }
         
      /**
       * Looks up theLabel as the look-up field does and refills the concept combo with the
       * original text of each result; a null result (offline, blank text or no match) empties and
       * disables the combo.
       */
      public void lookForLabel(String theLabel)
         {
            WordnetDisplayObject[] possibleObjects = processStringText(theLabel);
            setSelectedConceptWords(possibleObjects);
         }

      /**
       * Same steps as lookForLabel: processStringText, then setSelectedConceptWords on its result.
       */
      public void updateSelectedConceptWords(String theNewStringText)
         {
            WordnetDisplayObject[] possibleObjects = processStringText(theNewStringText);
            setSelectedConceptWords(possibleObjects);
         }

      public void announceWnServerOnline(final String message)
         {
            // the supplier calls from its own threads; the window is changed on the event thread
            if(!SwingUtilities.isEventDispatchThread())
               {
                  SwingUtilities.invokeLater(new Runnable()
                     {
                        public void run()
                           {
                              announceWnServerOnline(message);
                           }
                     });
                  return;
               }
            // The online flag is only set when an edition listener exists, so a window built with
            // a null listener never becomes showable.
            if(_wnEditionListener != null)
               {
                  // Set before the listener is notified, so a listener that reacts by calling
                  // showWindow finds the window showable.
                  _wnServerOnLine = true;
                  _wnEditionListener.announceConnectionRestored(message);
               }
         }

      /**
       * Drops all server-backed state: history keeps only plain String entries, every other field
       * and list is emptied, and the window is hidden if open. The listener learns through the
       * boolean argument whether the window had been visible.
       */
      public void announceWnServerOffline(final String message)
         {
            if(!SwingUtilities.isEventDispatchThread())
               {
                  SwingUtilities.invokeLater(new Runnable()
                     {
                        public void run()
                           {
                              announceWnServerOffline(message);
                           }
                     });
                  return;
               }
            int currentIndex = 0;
            Object tempObject = null;

            // Cleared first, so processStringText, if reached from a list listener during the
            // clearing below, does nothing.
            _wnServerOnLine = false;

            // keep only the history entries that do not depend on the server
            currentIndex = 0;
            // The index advances only when an entry is kept, because removeElementAt shifts later
            // entries down. Example: history [A, "b", C] with A and C display objects wrapping
            // non-String objects: index 0 removes A, leaving ["b", C]; index 0 keeps "b" and moves
            // to 1; C is removed; the list ends as ["b"].
            while(currentIndex < _wordHistorySList.getItemCount())
               {
                  // Every history element is cast to WordnetDisplayObject; only the object it
                  // wraps decides whether the entry survives.
                  tempObject = ((WordnetDisplayObject)_wordHistorySList.getElementAt(currentIndex)).getWordnetObject();
                  if(!(tempObject instanceof String))
                     _wordHistorySList.removeElementAt(currentIndex);
                  else
                     currentIndex++;
               }

            // Clears input and results so nothing left on screen came from the lost connection.
            _wordToDefineTF.setText("");
            _definitionsSList.removeAllElements();
            _relatedWordsSList.removeAllElements();
            _selectedConceptWordsJCombo.removeAllItems();
            _replaceWithWordTF.setText("");

            // Visibility is read before hiding, so the flag sent to the listener tells whether the
            // user had the window open.
            if(isVisible())
               {
                  setVisible(false);
                  _wnEditionListener.announceConnectionLost(message, true);
               }
            else
               {
                  _wnEditionListener.announceConnectionLost(message, false);
               }
         }

      /**
       * Builds the form as nested panels: the look-up row (field, hint label below, button to the
       * east), the three-column lists panel, the concept and replace row, and the button row,
       * stacked as rows 0 to 3 of centerPanel, which sits inside mainFormPanel with a
       * FINAL_WINDOW_MARGIN border on every side.
       */
      private void createInterfaceObjects()
         {
            JPanel centerPanel = null, listsPanel = null, buttonsPanel = null, mainFormPanel = null,
                   lookUpPanel = null, selectedConceptPanel = null;
            JLabel wordToDefineBottomLabel = null, conceptSideLabel = null, conceptBottomLabel = null,
                   replaceFormSideLabel = null;
            GridBagLayout mainGridBag = null, topGridBag = null, middleGridBag = null, contentGridBag = null,
                          buttonsGridBag = null;
            GridBagConstraints mainGridBagConstraints = null, topGridBagConstraints = null,
                               middleGridBagConstraints = null, contentGridBagConstraints = null,
                               defaultGridBagConstraints = null, buttonsGridBagConstraints = null;

            // Kept hidden while components are added and laid out.
            setVisible(false);

            _wordToDefineTF = new JTextField();
            _wordToDefineTF.setFont(WordnetWindow.GENERAL_FONT);
            _wordToDefineTF.setMargin(new Insets(0, WordnetWindow.GENERAL_SMALL_MARGIN, 0, 0));

            // History has no bottom message; the numeric and boolean arguments differ per list and
            // are passed to StyledList as they stand.
            _wordHistorySList = new StyledList(WordnetWindow.WORD_HISTORY_TITLE, null, 2, false);
            _wordHistorySList.setFont(WordnetWindow.GENERAL_FONT);
            _definitionsSList = new StyledList(WordnetWindow.POSSIBLE_DEFINITIONS_TITLE, null, 3, true);
            _definitionsSList.setFont(WordnetWindow.GENERAL_FONT);
            _relatedWordsSList = new StyledList(WordnetWindow.RELATED_WORDS_TITLE, WordnetWindow.RELATED_WORDS_BOTTOM_MESSAGE,
                                                                1, false);
            _relatedWordsSList.setFont(WordnetWindow.GENERAL_FONT);

            _selectedConceptWordsJCombo = new JComboBox();
            _selectedConceptWordsJCombo.setFont(WordnetWindow.GENERAL_FONT);
            _selectedConceptWordsJCombo.setPreferredSize(new Dimension(WordnetWindow.SELECTED_CONCEPT_WORDS_WIDTH,
                                                                        WordnetWindow.GENERAL_TEXT_HEIGHT));
            // Starts disabled, like the Replace button, until setSelectedConceptWords puts items
            // in it.
            _selectedConceptWordsJCombo.setEnabled(false);

            _replaceWithWordTF = new JTextField();
            _replaceWithWordTF.setFont(WordnetWindow.GENERAL_FONT);
            _replaceWithWordTF.setMargin(new Insets(WordnetWindow.GENERAL_SMALL_MARGIN, WordnetWindow.GENERAL_SMALL_MARGIN,
                                                      WordnetWindow.GENERAL_SMALL_MARGIN, 0));

            wordToDefineBottomLabel = new JLabel(WordnetWindow.WORD_TO_DEFINE_BOTTOM_LABEL_TEXT);
            wordToDefineBottomLabel.setHorizontalAlignment(SwingConstants.LEFT);
            wordToDefineBottomLabel.setVerticalAlignment(SwingConstants.TOP);
            wordToDefineBottomLabel.setFont(WordnetWindow.LABEL_FONT);

            conceptSideLabel = new JLabel(WordnetWindow.SELECTED_CONCEPT_WORDS_SIDE_LABEL_TEXT);
            conceptSideLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            conceptSideLabel.setVerticalAlignment(SwingConstants.TOP);
            conceptSideLabel.setFont(WordnetWindow.GENERAL_FONT);

            conceptBottomLabel = new JLabel(WordnetWindow.SELECTED_CONCEPT_WORDS_BOTTOM_LABEL_TEXT);
            conceptBottomLabel.setHorizontalAlignment(SwingConstants.LEFT);
            conceptBottomLabel.setVerticalAlignment(SwingConstants.TOP);
            conceptBottomLabel.setFont(WordnetWindow.LABEL_FONT);

            replaceFormSideLabel = new JLabel(WordnetWindow.REPLACE_WITH_WORD_SIDE_LABEL_TEXT);
            replaceFormSideLabel.setHorizontalAlignment(SwingConstants.LEFT);
            replaceFormSideLabel.setVerticalAlignment(SwingConstants.TOP);
            replaceFormSideLabel.setFont(WordnetWindow.GENERAL_FONT);


            _lookUpButton = new JButton(WordnetWindow.LOOK_UP_BUTTON_TEXT);
            _lookUpButton.setFont(WordnetWindow.GENERAL_FONT);
            _lookUpRelatedWordButton = new JButton(WordnetWindow.LOOK_UP_RELATED_BUTTON_TEXT);
            _lookUpRelatedWordButton.setFont(WordnetWindow.GENERAL_FONT);
            _replaceButton  = new JButton(WordnetWindow.REPLACE_BUTTON_TEXT);
            _replaceButton.setFont(WordnetWindow.GENERAL_FONT);
            _replaceButton.setEnabled(false);
            _addButton = new JButton(WordnetWindow.ADD_BUTTON_TEXT);
            _addButton.setFont(WordnetWindow.GENERAL_FONT);
            _closeButton = new JButton(WordnetWindow.CLOSE_BUTTON_TEXT);
            _closeButton.setFont(WordnetWindow.GENERAL_FONT);

            // Gaps of 11 pixels between the field and the button, and 2 pixels above the hint
            // label.
            lookUpPanel = new JPanel(new BorderLayout(WordnetWindow.GENERAL_OBJECT_MARGIN, WordnetWindow.GENERAL_SMALL_MARGIN));
            lookUpPanel.add(_wordToDefineTF, BorderLayout.CENTER);
            lookUpPanel.add(wordToDefineBottomLabel, BorderLayout.SOUTH);
            lookUpPanel.add(_lookUpButton, BorderLayout.EAST);

            // Fresh constraints whose default insets restore each shared constraints object after
            // a component gets special insets. Reusing one object for several components works
            // because GridBagLayout.setConstraints keeps its own copy.
            defaultGridBagConstraints = new GridBagConstraints();

            listsPanel = new JPanel();
            topGridBag = new GridBagLayout();
            topGridBagConstraints = new GridBagConstraints();
            listsPanel.setLayout(topGridBag);
            topGridBagConstraints.gridx = 0;
            topGridBagConstraints.gridy = 0;
            // Column 0 does not grow sideways (weightx 0) but stretches vertically; ipadx 137 and
            // ipady 120 add internal padding to its preferred size.
            topGridBagConstraints.weightx = 0.0;
                  topGridBagConstraints.weighty = 1.0;
            topGridBagConstraints.fill = GridBagConstraints.VERTICAL;
                  topGridBagConstraints.ipadx = 137;
                  topGridBagConstraints.ipady = WordnetWindow.GENERAL_LIST_HEIGHT;
            topGridBag.setConstraints(_wordHistorySList, topGridBagConstraints);
            listsPanel.add(_wordHistorySList);

            topGridBagConstraints.gridx = 1;
            topGridBagConstraints.gridy = 0;
            // Column 1 takes all extra width. ipadx 137 and ipady 120 are not reset from column 0,
            // so the definitions list gets the same padding, plus 10-pixel insets on both sides
            // separating it from its neighbours.
            topGridBagConstraints.weightx = 1.0;
                  topGridBagConstraints.weighty = 1.0;
            topGridBagConstraints.fill = GridBagConstraints.BOTH;
            topGridBagConstraints.insets = new Insets(0, WordnetWindow.INTER_COLUMN_MARGIN, 0,
                                                                  WordnetWindow.INTER_COLUMN_MARGIN);
            topGridBag.setConstraints(_definitionsSList, topGridBagConstraints);
            // Restored right after setConstraints so the related-words column gets no side insets.
            topGridBagConstraints.insets = defaultGridBagConstraints.insets;
            listsPanel.add(_definitionsSList);

            topGridBagConstraints.gridx = 2;
            topGridBagConstraints.gridy = 0;
            topGridBagConstraints.weightx = 0.0;
                  topGridBagConstraints.weighty = 1.0;
            topGridBagConstraints.fill = GridBagConstraints.VERTICAL;
                  // Related-words padding is ipadx 20 * 2 = 40 and ipady 120, again without
                  // horizontal growth.
                  topGridBagConstraints.ipadx = WordnetWindow.GENERAL_TEXT_HEIGHT * 2;
                  topGridBagConstraints.ipady = WordnetWindow.GENERAL_LIST_HEIGHT;
            topGridBag.setConstraints(_relatedWordsSList, topGridBagConstraints);
            listsPanel.add(_relatedWordsSList);


            selectedConceptPanel = new JPanel();
            middleGridBag = new GridBagLayout();
            middleGridBagConstraints = new GridBagConstraints();
            selectedConceptPanel.setLayout(middleGridBag);
            middleGridBagConstraints.gridx = 0;
            middleGridBagConstraints.gridy = 0;
            middleGridBagConstraints.anchor = GridBagConstraints.WEST;
            middleGridBagConstraints.fill = GridBagConstraints.NONE;
            // The side label gets an 11-pixel right gap before the combo; insets are reset once it
            // is registered.
            middleGridBagConstraints.insets = new Insets(0, 0, 0, WordnetWindow.GENERAL_OBJECT_MARGIN);
            middleGridBag.setConstraints(conceptSideLabel, middleGridBagConstraints);
            middleGridBagConstraints.insets = defaultGridBagConstraints.insets;
            selectedConceptPanel.add(conceptSideLabel);

            middleGridBagConstraints.gridx = 1;
            middleGridBagConstraints.gridy = 0;
            middleGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            middleGridBagConstraints.fill = GridBagConstraints.NONE;
                  // Combo padding ipadx 20 * 9 = 180 comes on top of the 180-pixel preferred width
                  // set earlier, with a 2-pixel bottom gap and a 20-pixel right gap before the
                  // replace label.
                  middleGridBagConstraints.ipadx = WordnetWindow.GENERAL_TEXT_HEIGHT * 9;
            middleGridBagConstraints.insets = new Insets(0, 0, WordnetWindow.GENERAL_SMALL_MARGIN,
                                                                WordnetWindow.GENERAL_TEXT_HEIGHT);
            middleGridBag.setConstraints(_selectedConceptWordsJCombo, middleGridBagConstraints);
            middleGridBagConstraints.insets = defaultGridBagConstraints.insets;
                  // Reset so the hint label placed under the combo at row 1 gets no padding.
                  middleGridBagConstraints.ipadx = 0;
            selectedConceptPanel.add(_selectedConceptWordsJCombo);

            middleGridBagConstraints.gridx = 1;
            middleGridBagConstraints.gridy = 1;
            middleGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            middleGridBagConstraints.fill = GridBagConstraints.NONE;
            middleGridBag.setConstraints(conceptBottomLabel, middleGridBagConstraints);
            selectedConceptPanel.add(conceptBottomLabel);


            middleGridBagConstraints.gridx = 2;
            middleGridBagConstraints.gridy = 0;
            middleGridBagConstraints.anchor = GridBagConstraints.WEST;
            middleGridBagConstraints.fill = GridBagConstraints.NONE;
            middleGridBagConstraints.insets = new Insets(0, 0, 0, WordnetWindow.GENERAL_OBJECT_MARGIN);
            middleGridBag.setConstraints(replaceFormSideLabel, middleGridBagConstraints);
            middleGridBagConstraints.insets = defaultGridBagConstraints.insets;
            selectedConceptPanel.add(replaceFormSideLabel);

            middleGridBagConstraints.gridx = 3;
            middleGridBagConstraints.gridy = 0;
            middleGridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            middleGridBagConstraints.fill = GridBagConstraints.NONE;
                  // The replace field gets the same 180-pixel internal padding as the combo; both
                  // paddings are zeroed afterwards.
                  middleGridBagConstraints.ipadx = WordnetWindow.GENERAL_TEXT_HEIGHT * 9;
            middleGridBagConstraints.insets = new Insets(0, 0, WordnetWindow.GENERAL_SMALL_MARGIN,
                                                                0);
            middleGridBag.setConstraints(_replaceWithWordTF, middleGridBagConstraints);
            middleGridBagConstraints.insets = defaultGridBagConstraints.insets;
                  middleGridBagConstraints.ipadx = 0;
                  middleGridBagConstraints.ipady = 0;
            selectedConceptPanel.add(_replaceWithWordTF);


            buttonsPanel = new JPanel();
            buttonsGridBag = new GridBagLayout();
            buttonsGridBagConstraints = new GridBagConstraints();
            buttonsPanel.setLayout(buttonsGridBag);
            buttonsGridBagConstraints.gridx = 0;
            buttonsGridBagConstraints.gridy = 0;
            buttonsGridBagConstraints.anchor = GridBagConstraints.WEST;
            buttonsGridBagConstraints.fill = GridBagConstraints.NONE;
            // Every button but Close gets an 11-pixel right gap; all four sit in row 0, anchored
            // left.
            buttonsGridBagConstraints.insets = new Insets(0, 0, 0, WordnetWindow.GENERAL_OBJECT_MARGIN);
            buttonsGridBag.setConstraints(_lookUpRelatedWordButton, buttonsGridBagConstraints);
            buttonsGridBagConstraints.insets = defaultGridBagConstraints.insets;
            buttonsPanel.add(_lookUpRelatedWordButton);

            buttonsGridBagConstraints.gridx = 1;
            buttonsGridBagConstraints.gridy = 0;
            buttonsGridBagConstraints.anchor = GridBagConstraints.WEST;
            buttonsGridBagConstraints.fill = GridBagConstraints.NONE;
            buttonsGridBagConstraints.insets = new Insets(0, 0, 0, WordnetWindow.GENERAL_OBJECT_MARGIN);
            buttonsGridBag.setConstraints(_replaceButton, buttonsGridBagConstraints);
            buttonsGridBagConstraints.insets = defaultGridBagConstraints.insets;
            buttonsPanel.add(_replaceButton);

            buttonsGridBagConstraints.gridx = 2;
            buttonsGridBagConstraints.gridy = 0;
            buttonsGridBagConstraints.anchor = GridBagConstraints.WEST;
            buttonsGridBagConstraints.fill = GridBagConstraints.NONE;
            buttonsGridBagConstraints.insets = new Insets(0, 0, 0, WordnetWindow.GENERAL_OBJECT_MARGIN);
            buttonsGridBag.setConstraints(_addButton, buttonsGridBagConstraints);
            buttonsGridBagConstraints.insets = defaultGridBagConstraints.insets;
            buttonsPanel.add(_addButton);

            buttonsGridBagConstraints.gridx = 3;
            buttonsGridBagConstraints.gridy = 0;
            buttonsGridBagConstraints.anchor = GridBagConstraints.WEST;
            buttonsGridBagConstraints.fill = GridBagConstraints.NONE;
                  buttonsGridBagConstraints.insets = new Insets(0, 0, 0, 0);
            buttonsGridBag.setConstraints(_closeButton, buttonsGridBagConstraints);
            buttonsGridBagConstraints.insets = defaultGridBagConstraints.insets;
                  buttonsGridBagConstraints.ipadx = 0;
            buttonsPanel.add(_closeButton);


            centerPanel = new JPanel();
            mainGridBag = new GridBagLayout();
            mainGridBagConstraints = new GridBagConstraints();
            centerPanel.setLayout(mainGridBag);
            mainGridBagConstraints.gridx = 0;
            mainGridBagConstraints.gridy = 0;
            mainGridBagConstraints.anchor = GridBagConstraints.WEST;
                  // Row 0 keeps its preferred height and gains ipadx 180 of extra width, with a
                  // 10-pixel gap below.
                  mainGridBagConstraints.weightx = 0.0;
                  mainGridBagConstraints.weighty = 0.0;
            mainGridBagConstraints.fill = GridBagConstraints.NONE;
                  mainGridBagConstraints.ipadx = WordnetWindow.PLAIN_WORD_WIDTH;
            mainGridBagConstraints.insets = new Insets(0, 0, WordnetWindow.INTER_FIELD_VERTICAL_MARGIN, 0);
            mainGridBag.setConstraints(lookUpPanel, mainGridBagConstraints);
            mainGridBagConstraints.insets = defaultGridBagConstraints.insets;
                  mainGridBagConstraints.ipadx = 0;
            centerPanel.add(lookUpPanel);

            mainGridBagConstraints.gridx = 0;
            mainGridBagConstraints.gridy = 1;
            mainGridBagConstraints.anchor = GridBagConstraints.WEST;
                  // The lists panel is the only row with non-zero weights, so it absorbs all extra
                  // space when the window grows.
                  mainGridBagConstraints.weightx = 1.0;
                  mainGridBagConstraints.weighty = 1.0;
            mainGridBagConstraints.fill = GridBagConstraints.BOTH;
            mainGridBagConstraints.insets = new Insets(0, 0, WordnetWindow.INTER_FIELD_VERTICAL_MARGIN, 0);
            mainGridBag.setConstraints(listsPanel, mainGridBagConstraints);
            mainGridBagConstraints.insets = defaultGridBagConstraints.insets;
            centerPanel.add(listsPanel);

            mainGridBagConstraints.gridx = 0;
            mainGridBagConstraints.gridy = 2;
            mainGridBagConstraints.anchor = GridBagConstraints.WEST;
                  mainGridBagConstraints.weightx = 0.0;
                  mainGridBagConstraints.weighty = 0.0;
            mainGridBagConstraints.fill = GridBagConstraints.NONE;
            mainGridBagConstraints.insets = new Insets(0, 0, WordnetWindow.INTER_FIELD_VERTICAL_MARGIN, 0);
            mainGridBag.setConstraints(selectedConceptPanel, mainGridBagConstraints);
            mainGridBagConstraints.insets = defaultGridBagConstraints.insets;
            centerPanel.add(selectedConceptPanel);

            mainGridBagConstraints.gridx = 0;
            mainGridBagConstraints.gridy = 3;
            // The button row is right-aligned and spaced from the row above by a 10-pixel top
            // inset instead of a bottom one.
            mainGridBagConstraints.anchor = GridBagConstraints.EAST;
                  mainGridBagConstraints.weightx = 0.0;
                  mainGridBagConstraints.weighty = 0.0;
            mainGridBagConstraints.fill = GridBagConstraints.NONE;
                  mainGridBagConstraints.insets = new Insets(WordnetWindow.INTER_FIELD_VERTICAL_MARGIN, 0, 0, 0);
            mainGridBag.setConstraints(buttonsPanel, mainGridBagConstraints);
            mainGridBagConstraints.insets = defaultGridBagConstraints.insets;
            centerPanel.add(buttonsPanel);



            contentGridBag = new GridBagLayout();
            contentGridBagConstraints = new GridBagConstraints();
            mainFormPanel = new JPanel(contentGridBag);
            // The single cell fills the frame, leaving 13 pixels on each side.
            contentGridBagConstraints.weightx = 1.0;
            contentGridBagConstraints.weighty = 1.0;
            contentGridBagConstraints.fill = GridBagConstraints.BOTH;
            contentGridBagConstraints.insets = new Insets(WordnetWindow.FINAL_WINDOW_MARGIN,
                                                                       WordnetWindow.FINAL_WINDOW_MARGIN,
                                                                       WordnetWindow.FINAL_WINDOW_MARGIN,
                                                                       WordnetWindow.FINAL_WINDOW_MARGIN);
            contentGridBag.setConstraints(centerPanel, contentGridBagConstraints);
            mainFormPanel.add(centerPanel);

            setContentPane(mainFormPanel);
            setLocation(300, 300);
            // pack lays out the components at their preferred sizes; setSize then replaces the
            // packed size with 700 by 400.
            pack();

            setSize(WordnetWindow.WINDOW_WIDTH, WordnetWindow.WINDOW_HEIGHT);

            // Enforces WINDOW_WIDTH by WINDOW_HEIGHT as a floor on later resizes.
            addComponentListener(new ResizeComponentListener());
         }

      /**
       * Ties each control to its handler; must run after createInterfaceObjects, since every field
       * used here is null before it.
       */
      private void createInterfaceObjectListeners()
         {
            _wordToDefineTF.addActionListener(new WordToDefineActionListener());
            _wordHistorySList.addStyledListSelectionListener(new WordHistoryListSelectionListener());
            _definitionsSList.addStyledListSelectionListener(new DefinitionsListSelectionListener());
            _relatedWordsSList.addStyledListSelectionListener(new RelatedWordsListSelectionListener());
            // The combo's handler has an empty body, so changing its selection triggers nothing.
            _selectedConceptWordsJCombo.addActionListener(new SelectedConceptWordsListener());
            _lookUpButton.addActionListener(new LookUpListener());
            _lookUpRelatedWordButton.addActionListener(new LookUpRelatedWordListener());
            _replaceButton.addActionListener(new ReplaceListener());
            _addButton.addActionListener(new AddListener());
            _closeButton.addActionListener(new CloseListener());
         }

      /**
       * Central lookup shared by the field, the Look Up button, String history entries and
       * lookForLabel. Returns null when offline, for null or blank text, or when the supplier
       * finds nothing; otherwise the supplier's array. Blank text shows EMPTY_WORD_MESSAGE and no
       * match shows WORD_DOES_NOT_EXIST_MESSAGE in the definitions list, each time also clearing
       * related words and the history selection.
       */
      public WordnetDisplayObject[] processStringText(String theStringText)
         {
            WordnetDisplayObject[] possibleWords = null;
            int numberOfElements = 0, position = -1;

            // Null text is ignored without any message being shown.
            if(isShowable() && theStringText != null)
               {
                  // Trimmed, so text made only of spaces counts as empty.
                  String lookedUpText = theStringText.trim();
                  if(!lookedUpText.equals(""))
                     {
                        possibleWords = _wnSupplier.getWords(lookedUpText);
                        if(possibleWords != null && possibleWords.length > 0)
                           {
                              int subCounter = 0;

                              // numberOfElements only serves as a found flag: 1 after a non-empty
                              // result, 0 otherwise.
                              numberOfElements = 1;
                              // Matching history entries are removed first so each result can be
                              // reinserted at the top. Example: history [x, y], results [y, z]: y
                              // is removed giving [x]; y is inserted at 0 giving [y, x]; z at 1
                              // giving [y, z, x]; index 0, which is y, is then selected.
                              for(subCounter = 0; subCounter < possibleWords.length; subCounter++)
                                 {
                                    position = _wordHistorySList.getIndexOf(possibleWords[subCounter]);
                                    if(position >= 0)
                                       _wordHistorySList.removeElementAt(position);
                                 }

                              // The index check skips a result that appears twice in the array, so
                              // it is inserted once; later results still use their array position
                              // as insert index.
                              for(subCounter = 0; subCounter < possibleWords.length; subCounter++)
                                 if(_wordHistorySList.getIndexOf(possibleWords[subCounter]) < 0)
                                    _wordHistorySList.addElement(possibleWords[subCounter], subCounter, false);
                              // Selects the newest entry, which is the first result.
                              if(_wordHistorySList.getItemCount() > 0)
                                 _wordHistorySList.setSelectedIndex(0, true);
                           }

                        if(numberOfElements == 0)
                           {
                              _definitionsSList.removeAllElements();
                              _definitionsSList.addElement(WordnetWindow.WORD_DOES_NOT_EXIST_MESSAGE);
                              _relatedWordsSList.removeAllElements();
                              _wordHistorySList.setSelectedIndex(-1);
                           }
                     }
                  else
                     {
                        _definitionsSList.removeAllElements();
                        _definitionsSList.addElement(WordnetWindow.EMPTY_WORD_MESSAGE);
                        _relatedWordsSList.removeAllElements();
                        _wordHistorySList.setSelectedIndex(-1);
                     }
               }
            return(possibleWords);
         }

      /**
       * Does nothing without a related-word selection. The supplier turns the selected related
       * word into a history entry, which is placed at the top without the removal of equal entries
       * that processStringText performs, and then selected.
       */
      private void relatedWordLookUpAction()
         {
            WordnetDisplayObject sensedWN = null;

            if(!_relatedWordsSList.isSelectionEmpty())
               {
                  sensedWN = ((WordnetDisplayObject)(_relatedWordsSList.getSelectedValue()));
                  _wordHistorySList.addElement(_wnSupplier.getWNDisplayObjectForWord(sensedWN), 0, false);
                  _wordHistorySList.setSelectedIndex(0, true);
               }
         }

      /**
       * Rebuilds the combo from each label's original text; null just empties it. Enabled state
       * changes only on transitions: a disabled combo that gains items turns on together with
       * Replace, an enabled one left empty turns both off. Example: disabled combo, three labels,
       * so combo and Replace are enabled; later null, so both are disabled.
       */
      private void setSelectedConceptWords(WordnetDisplayObject[] possibleLabels)
         {
            int counter = 0;

            _selectedConceptWordsJCombo.removeAllItems();
            if(possibleLabels != null)
               for(counter = 0; counter < possibleLabels.length; counter++)
                  _selectedConceptWordsJCombo.addItem(possibleLabels[counter].getOriginalText());

            if(_selectedConceptWordsJCombo.getItemCount() > 0 && !_selectedConceptWordsJCombo.isEnabled())
               {
                  _selectedConceptWordsJCombo.setEnabled(true);
                  _replaceButton.setEnabled(true);
               }
            else if(_selectedConceptWordsJCombo.getItemCount() == 0 && _selectedConceptWordsJCombo.isEnabled())
               {
                  _selectedConceptWordsJCombo.setEnabled(false);
                  _replaceButton.setEnabled(false);
               }
         }

      /**
       * Linear search with an empty loop body: counter stops at the first item equal to the text
       * or at the item count. Example: items ["cat", "dog"]: "dog" stops at 1, which is selected;
       * "bird" reaches 2, equal to the count, so the selection is cleared with -1. textToLookFor
       * must not be null.
       */
      private void setSelectionInConceptWordList(String textToLookFor)
         {
            int counter = 0, maxCounter = _selectedConceptWordsJCombo.getItemCount();

            for(counter = 0; counter < maxCounter
                                     && !textToLookFor.equals(_selectedConceptWordsJCombo.getItemAt(counter));
                                                                                        counter++);
            _selectedConceptWordsJCombo.setSelectedIndex(counter < maxCounter ? counter : -1);
         }



      /**
       * Runs on Enter in the look-up field; the returned array is dropped, so the concept combo is
       * not refilled.
       */
      private class WordToDefineActionListener implements ActionListener
         {
            public WordToDefineActionListener()
               {
                  super();
               }

            public void actionPerformed(ActionEvent actionEvent)
               {
                  JTextField wordToDefineJTF = null;

                  wordToDefineJTF = (JTextField)actionEvent.getSource();
                  _windowObject.processStringText(wordToDefineJTF.getText());
               }
         }

      /**
       * Needs non-empty replace text and a combo selection; the selected original text and the
       * replacement go to the edition listener, otherwise a diagnostic line is printed. The text
       * is not trimmed, so spaces alone pass the check.
       */
      private class ReplaceListener implements ActionListener
         {
            public ReplaceListener()
               {
                  super();
               }

            public void actionPerformed(ActionEvent actionEvent)
               {
                  if(!_replaceWithWordTF.getText().equals("")
                                                      && _selectedConceptWordsJCombo.getSelectedItem() != null)
                     {
                        _wnEditionListener.replaceString(((String) _selectedConceptWordsJCombo.getSelectedItem()),
                                                         _replaceWithWordTF.getText());
                     }
                  else
                     System.out.println("++++++++++  WORDNETWINDOW: replace TF is empty or selection is empty in ReplaceListener ++++++++ +++++++++ ++++++++++");
               }
         }

      /**
       * Sends the replace field's text, unless empty, to the edition listener as a new concept;
       * the concept combo plays no part.
       */
      private class AddListener implements ActionListener
         {
            public AddListener()
               {
                  super();
               }

            public void actionPerformed(ActionEvent actionEvent)
               {
                  if(!_replaceWithWordTF.getText().equals(""))
                     _wnEditionListener.addStringAsNewConcept(_replaceWithWordTF.getText());
                  else
                     System.out.println("++++++++++  WORDNETWINDOW: replace TF is empty in AddListener ++++++++ +++++++++ ++++++++++");
               }
         }

      /**
       * Same lookup as pressing Enter in the field, reading the field directly.
       */
      private class LookUpListener implements ActionListener
         {
            public LookUpListener()
               {
                  super();
               }

            public void actionPerformed(ActionEvent actionEvent)
               {
                  _windowObject.processStringText(_wordToDefineTF.getText());
               }
         }

      private class LookUpRelatedWordListener implements ActionListener
         {
            public LookUpRelatedWordListener()
               {
                  super();
               }

            public void actionPerformed(ActionEvent actionEvent)
               {
                  _windowObject.relatedWordLookUpAction();
               }
         }

      /**
       * Only hides the frame; lists and fields keep their content, so showWindow(false) brings the
       * same view back.
       */
      private class CloseListener implements ActionListener
         {
            public CloseListener()
               {
                  super();
               }

            public void actionPerformed(ActionEvent actionEvent)
               {
                  _windowObject.setVisible(false);
               }
         }

      /**
       * History entries are either plain Strings, which are looked up again, or display objects,
       * whose senses fill the definitions list. Either way both text fields then show the entry's
       * text and focus returns to the history list.
       */
      private class WordHistoryListSelectionListener implements StyledListSelectionListener
         {
            public WordHistoryListSelectionListener()
               {
                  super();
               }

            public void valueChanged(StyledListSelectionEvent styledListSelectionEvent)
               {
                  StyledList list = null;
                  Object selectedValue = null;

                  list = (StyledList)styledListSelectionEvent.getSource();
                  selectedValue = list.getSelectedValue();
                  if(selectedValue != null)
                     {
                        if(selectedValue instanceof String)
                           {
                              String sensingText = (String)selectedValue;
                              _windowObject.processStringText(sensingText);
                           }
                        else
                           {
                              // Senses depend on the edition listener's encoded active CMap name,
                              // passed on as it stands.
                              String activeCodeMapName = _wnEditionListener.getEncodedActiveCMap();
                              WordnetDisplayObject[] senseList = _wnSupplier.getSenseList(
                                                                 (WordnetDisplayObject)selectedValue,
                                                                 activeCodeMapName);

                              int counter = 0;

                              _definitionsSList.removeAllElements();

                              if(senseList != null)
                                 {
                                    // Each sense is added with its object section; the first one
                                    // is then selected and brought into view.
                                    for(counter = 0; counter < senseList.length; counter++)
                                       {
                                          _definitionsSList.addElement(senseList[counter],
                                                                       senseList[counter].getObjectSection(), true);
                                       }
                                    _definitionsSList.setSelectedIndex(0, false);
                                    _definitionsSList.ensureIndexIsVisible(0);
                                 }
                              else
                                 _relatedWordsSList.removeAllElements();
                              // Keeps the concept combo in step by selecting the item that matches
                              // this entry's original text, or none.
                              _windowObject.setSelectionInConceptWordList(
                                                         ((WordnetDisplayObject)selectedValue).getOriginalText());
                           }
                        // Runs for both kinds of entry, after the lookup or sense load above.
                        _wordToDefineTF.setText(selectedValue.toString());
                        _replaceWithWordTF.setText(selectedValue.toString());
                        _wordHistorySList.requestFocus();
                     }
               }
         }

      /**
       * Turns the selected sense into the related-words list, or clears that list when nothing is
       * selected.
       */
      private class DefinitionsListSelectionListener implements StyledListSelectionListener
         {
            public DefinitionsListSelectionListener()
               {
                  super();
               }

            public void valueChanged(StyledListSelectionEvent styledListSelectionEvent)
               {
                  StyledList list = null;
                  Object selectedVal = null;

                  list = (StyledList)styledListSelectionEvent.getSource();
                  if(!list.isSelectionEmpty())
                     {
                        selectedVal = list.getSelectedValue();
                        WordnetDisplayObject[] relatedList = null;
                        WordnetDisplayObject currentWN = null;
                        int counter = 0;

                        _relatedWordsSList.removeAllElements();
                        relatedList = _wnSupplier.getRelatedWordList((WordnetDisplayObject)selectedVal);

                        if(relatedList != null)
                           {
                              for(counter = 0; counter < relatedList.length; counter++)
                                 {
                                    // An entry already in the list is skipped, so a word reached
                                    // through several links appears once.
                                    currentWN = relatedList[counter];
                                    if(_relatedWordsSList.getIndexOf(currentWN) < 0)
                                       _relatedWordsSList.addElement(relatedList[counter],
                                                                             relatedList[counter].getObjectSection(), false);
                                 }
                              if(_relatedWordsSList.getItemCount() > 0)
                                 _relatedWordsSList.ensureIndexIsVisible(0);
                           }
                        else
                           {
                              // No related list resets the whole chain: history selection, senses
                              // and related words.
                              _wordHistorySList.setSelectedIndex(-1, false);
                              _definitionsSList.removeAllElements();
                              _relatedWordsSList.removeAllElements();
                           }
                     }
                  else
                     {
                        _relatedWordsSList.removeAllElements();
                     }
               }
         }

      private class RelatedWordsListSelectionListener implements StyledListSelectionListener
         {
            public RelatedWordsListSelectionListener()
               {
                  super();
               }

            /**
             * Look Up Related and Add are enabled only while the list has items and one is
             * selected, and are re-evaluated on every selection event.
             */
            public void valueChanged(StyledListSelectionEvent styledListSelectionEvent)
               {
                  boolean isButtonActive = false;

                  isButtonActive = _relatedWordsSList.getItemCount() > 0
                                                        && !_relatedWordsSList.isSelectionEmpty();

                  _lookUpRelatedWordButton.setEnabled(isButtonActive);
                  _addButton.setEnabled(isButtonActive);

                  // A double click runs the related-word lookup. A single click copies the
                  // selection into the replace field. If the selection is empty here,
                  // nothing is copied.
                  if(styledListSelectionEvent.getDoubleClicked())
                     _windowObject.relatedWordLookUpAction();
                  else if(!_relatedWordsSList.isSelectionEmpty())
                     {
                        _replaceWithWordTF.setText(_relatedWordsSList.getSelectedValue().toString());
                        // Brings the first sense back into view after the copy.
                        _definitionsSList.ensureIndexIsVisible(0);
                     }
               }
         }

      private class SelectedConceptWordsListener implements ActionListener
         {
            public SelectedConceptWordsListener()
               {
                  super();
               }

            public void actionPerformed(ActionEvent actionEvent)
               {
               }

         }

      // keeps the window from being resized below its minimum size
      private class ResizeComponentListener implements ComponentListener
         {
            public ResizeComponentListener()
               {
                  super();
               }

            public void componentHidden(ComponentEvent componentEvent)
               {
               }

            public void componentMoved(ComponentEvent componentEvent)
               {
               }

            /**
             * Each dimension is clamped on its own. Example: dragged to 650 by 500, the window is
             * set to 700 by 500; at 800 by 450 nothing changes, though setSize is still called.
             */
            public void componentResized(ComponentEvent componentEvent)
               {
                  Component component = componentEvent.getComponent();
                  Dimension newSize = null;

                  // Only the window's own resize events are clamped.
                  if(component == _windowObject)
                     {
                        // getSize returns a new Dimension, so editing it does not change the
                        // window until setSize is called.
                        newSize = _windowObject.getSize();

                        if(newSize.width < WordnetWindow.WINDOW_WIDTH)
                           newSize.width = WordnetWindow.WINDOW_WIDTH;
                        if(newSize.height < WordnetWindow.WINDOW_HEIGHT)
                           newSize.height = WordnetWindow.WINDOW_HEIGHT;

                        _windowObject.setSize(newSize);
                     }
               }

            public void componentShown(ComponentEvent componentEvent)
               {
               }
         }


   }
