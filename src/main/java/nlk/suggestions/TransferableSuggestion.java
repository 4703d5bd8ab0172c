// skeleton: evother; owner completes it
package nlk.suggestions;

import java.awt.datatransfer.DataFlavor;

/**
 * The data of a suggestion being dragged: the flavors under which a dragged suggestion is offered.
 */
public class TransferableSuggestion
{
    /** Flavor of the dragged Suggestion itself (same JVM). */
    public static final DataFlavor _suggestionFlavor =
        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + Suggestion.class.getName(), "Suggestion");

    /** Flavor of the TransferableSuggestion that carries it. */
    public static final DataFlavor _transferableSuggestionFlavor =
        new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + TransferableSuggestion.class.getName(), "TransferableSuggestion");
}
