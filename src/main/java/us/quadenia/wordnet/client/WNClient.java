package us.quadenia.wordnet.client;

import java.io.IOException;
import java.util.List;
import us.quadenia.wordnet.common.ParsedWord;
import us.quadenia.wordnet.common.RelationType;
import us.quadenia.wordnet.common.Synset;
import us.quadenia.wordnet.common.WNProtocol;

/**
 * Asks a WordNet server about words, through its communication handler. Every question answers
 * null when there is no handler yet or the server can't be reached.
 */
public class WNClient {
    public WNClient() {
    }

    public WNClient(WNClientCommHandler commHandler) {
        _commHandler = commHandler;
    }

    public void setCommHandler(WNClientCommHandler commHandler) {
        _commHandler = commHandler;
    }

    /**
     * The words (and phrases) of the text that WordNet knows, in the order they appear.
     * @param text                 the text to parse
     * @param includeUnknownWords  also return the words WordNet does not know (as themselves)
     */
    public ParsedWord[] getStringWordsInText(String text, boolean includeUnknownWords) {
        List lines = ask(new String[] { WNProtocol.WORDS, String.valueOf(includeUnknownWords), text });
        if (lines == null)
            return null;
        ParsedWord[] out = new ParsedWord[lines.size()];
        for (int i = 0; i < out.length; i++) {
            String[] f = WNProtocol.split((String)lines.get(i));
            // An answer line is the known form, a tab and the original form; a line with one field
            // stands for a word whose two forms are the same.
            out[i] = new ParsedWord(f[0], f.length > 1 ? f[1] : f[0]);
        }
        return out;
    }

    /** The senses of a word, most frequent first. */
    public Synset[] getSynsets(String word) {
        return toSynsets(ask(new String[] { WNProtocol.SYNSETS, word }));
    }

    /** The senses of a word, the one sharing most words with the context text first. */
    public Synset[] getSynsetsSortedByContext(String contextText, String word) {
        return toSynsets(ask(new String[] { WNProtocol.SORTED, word, contextText }));
    }

    /** The synsets joined to the given one by the relation. */
    public Synset[] getRelated(Synset synset, RelationType relation) {
        // Only the synset's id and the relation's code travel, so a null synset or relation throws
        // NullPointerException here.
        return toSynsets(ask(new String[] { WNProtocol.RELATED, synset.getId(), relation.getCode() }));
    }

    /** The coordinate synsets: the other kinds of the synset's hypernyms. */
    public Synset[] getCoordinated(Synset synset) {
        return toSynsets(ask(new String[] { WNProtocol.COORDINATED, synset.getId() }));
    }

    /**
     * Null means either that there is no handler or that an IOException occurred. The error is
     * printed rather than thrown, so callers can't tell the two apart.
     */
    private List ask(String[] fields) {
        // Read once into a local so a concurrent setCommHandler cannot swap the handler between
        // the null check and the call.
        WNClientCommHandler handler = _commHandler;
        if (handler == null)
            return null;
        try {
            return handler.request(fields);
        } catch (IOException e) {
            System.err.println("WNClient :: " + e.getMessage());
            return null;
        }
    }

    /**
     * An empty answer gives an empty array, not null. A malformed line makes lineToSynset throw
     * IllegalArgumentException, which is not caught and reaches the caller.
     */
    private static Synset[] toSynsets(List lines) {
        if (lines == null)
            return null;
        Synset[] out = new Synset[lines.size()];
        for (int i = 0; i < out.length; i++)
            out[i] = WNProtocol.lineToSynset((String)lines.get(i));
        return out;
    }

    protected WNClientCommHandler _commHandler;
}
