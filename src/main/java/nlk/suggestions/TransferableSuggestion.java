package nlk.suggestions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * The data of a suggestion being dragged: the Suggestion itself, this
 * TransferableSuggestion, or the text of the suggestion.
 */
public class TransferableSuggestion implements Transferable
{
    /** Flavor of the dragged Suggestion itself (same JVM). */
    public static final DataFlavor _suggestionFlavor =
        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Suggestion.class.getName(), "Suggestion");

    /** Flavor of the TransferableSuggestion that carries it. */
    public static final DataFlavor _transferableSuggestionFlavor =
        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + TransferableSuggestion.class.getName(), "TransferableSuggestion");

    /**
     * The most specific flavor comes first; plain text comes last.
     */
    private static final DataFlavor[] FLAVORS = { _suggestionFlavor, _transferableSuggestionFlavor, DataFlavor.stringFlavor };

    /**
     * @param suggestion The suggestion dragged.
     */
    public TransferableSuggestion(Suggestion suggestion)
    {
        // The JVM-local flavors hand this object over only within the same JVM. Another
        // application gets only the text.
        _suggestion = suggestion;
    }

    public Suggestion getSuggestion()
    {
        return _suggestion;
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        // A copy, so a caller can't change the shared array that isDataFlavorSupported checks.
        return FLAVORS.clone();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        for (int i = 0; i < FLAVORS.length; i++)
            if (FLAVORS[i].equals(flavor))
                return true;
        return false;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
    {
        if (_suggestionFlavor.equals(flavor))
            return _suggestion;
        if (_transferableSuggestionFlavor.equals(flavor))
            return this;
        if (DataFlavor.stringFlavor.equals(flavor))
            return _suggestion.getSuggestionText();
        throw new UnsupportedFlavorException(flavor);
    }

    /** The suggestion dragged. */
    protected Suggestion _suggestion;
}
