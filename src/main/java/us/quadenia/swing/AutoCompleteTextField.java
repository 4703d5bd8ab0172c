package us.quadenia.swing;

import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field that completes what is typed with the first entry of its
 * dictionary that starts with it (whatever the case); the completed part is
 * selected, so typing on replaces it.
 */
public class AutoCompleteTextField extends JTextField {

    public AutoCompleteTextField() {
        super();
        ((AbstractDocument)getDocument()).setDocumentFilter(new CompletingFilter());
    }

    /** Adds a text the field may complete to (once). */
    public void addDictionaryEntry(String entry) {
        // Null, empty and duplicate entries are ignored. Entries are searched in the order added.
        if (entry != null && entry.length() > 0 && !_dictionary.contains(entry))
            _dictionary.addElement(entry);
    }

    public void removeDictionaryEntry(String entry) {
        _dictionary.removeElement(entry);
    }

    /** The first entry that starts with the prefix (whatever the case), or null. */
    protected String complete(String prefix) {
        if (prefix.length() == 0)
            return null;
        String p = prefix.toLowerCase();
        for (int i = 0; i < _dictionary.size(); i++) {
            String entry = (String)_dictionary.elementAt(i);
            // Only entries strictly longer than the prefix count, so an exact match adds nothing.
            // With "Boston" in the dictionary, "bo" gives "boston": the typed case is kept.
            if (entry.length() > prefix.length() && entry.toLowerCase().startsWith(p))
                return entry;
        }
        return null;
    }

    private class CompletingFilter extends DocumentFilter {
        public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
            throws BadLocationException {
            super.insertString(fb, offset, text, attr);
            completeAfterTyping(fb, offset + text.length());
        }

        public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
            super.replace(fb, offset, length, text, attrs);
            // Deleting text doesn't trigger completion, so backspace can undo a completion.
            if (text != null && text.length() > 0)
                completeAfterTyping(fb, offset + text.length());
        }

        private void completeAfterTyping(FilterBypass fb, final int caret) throws BadLocationException {
            // only when typing at the end of the text
            if (caret != fb.getDocument().getLength())
                return;
            String typed = fb.getDocument().getText(0, caret);
            String entry = complete(typed);
            if (entry == null)
                return;
            // Goes through the bypass, so the inserted part doesn't trigger another completion.
            fb.insertString(caret, entry.substring(typed.length()), null);
            final int end = entry.length();
            // Deferred until the document change is over. The selection is skipped if the text has
            // changed length since.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (getDocument().getLength() == end) {
                        // Mark at the end, caret at the typed end: the completion is selected, so
                        // the next key replaces it.
                        setCaretPosition(end);
                        moveCaretPosition(caret);
                    }
                }
            });
        }
    }

    protected Vector _dictionary = new Vector();
}
