package nlk.compare.textCompare;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.GraphicalConceptMap;
import nlk.wordnet.comm.WNCommSupplier;

import us.quadenia.wordnet.common.RelationType;
import us.quadenia.wordnet.common.Synset;

/**
 * Compares the texts of the entities of two cmaps with the text comparators
 * chosen by their sequence numbers:
 * <pre>
 * 10 exact          the same words, whatever the case and spacing
 * 15 strict exact   the very same text
 * 20 keyword        enough of the words that carry meaning are the same
 *                   (at least the word match percentage of the larger set)
 * 30 synonym        through the WordNet server
 * 40 hypernym       through the WordNet server
 * 50 substring      one text holds the other, whatever the case
 * </pre>
 * The synonym and hypernym comparators ask the WordNet server (through
 * WNCommSupplier's WNClient); without it they match nothing and the problem
 * is kept for getException.
 */
public class TextCompareTool {

    public static final int EXACT = 10;
    public static final int STRICT_EXACT = 15;
    public static final int KEYWORD = 20;
    public static final int SYNONYM = 30;
    public static final int HYPERNYM = 40;
    public static final int SUBSTRING = 50;

    protected String _workingDirectory;
    protected GraphicalConceptMap _sourceMap;
    protected GraphicalConceptMap _targetMap;
    protected int _wordMatchPct;
    /** The text comparators in use, in the order of their sequence numbers. */
    protected Vector _activeComparators = new Vector();
    protected Exception _exception = null;

    /**
     * @param workingDirectory the working directory of the program
     * @param comparatorSequenceNums the sequence numbers (Integer) of the comparators to use
     * @param wordMatchPct the least percentage of matching words of a keyword match
     */
    public TextCompareTool(String workingDirectory, Vector comparatorSequenceNums,
                           GraphicalConceptMap sourceMap, GraphicalConceptMap targetMap,
                           int wordMatchPct) {
        _workingDirectory = workingDirectory;
        _sourceMap = sourceMap;
        _targetMap = targetMap;
        // Clamped to 0..100, so 150 acts as 100. At 0, any two texts that both have keywords
        // match.
        _wordMatchPct = Math.max(0, Math.min(100, wordMatchPct));
        // The comparators run in the order of this array, whatever the order of
        // comparatorSequenceNums. Numbers not in it are ignored, and a null vector leaves no
        // comparator active.
        int[] all = { EXACT, STRICT_EXACT, KEYWORD, SYNONYM, HYPERNYM, SUBSTRING };
        for (int i = 0; i < all.length; i++) {
            if (comparatorSequenceNums != null && comparatorSequenceNums.contains(Integer.valueOf(all[i])))
                _activeComparators.addElement(create(all[i]));
        }
    }

    /** The text comparators in use (TextComparator). */
    public Vector getActiveTextComparators() {
        return _activeComparators;
    }

    /** The first problem met while comparing (e.g. no WordNet server), or null. */
    public Exception getException() {
        return _exception;
    }

    /**
     * The text comparators (in sequence order) by which the two texts match;
     * empty when they don't.
     */
    public Vector compare(String source, String target) {
        Vector matching = new Vector();
        if (source == null || target == null)
            return matching;
        // Every active comparator is tried. One that throws counts as no match and the rest still
        // run.
        for (int i = 0; i < _activeComparators.size(); i++) {
            TextComparator tc = (TextComparator)_activeComparators.elementAt(i);
            try {
                if (tc.matches(source, target))
                    matching.addElement(tc);
            } catch (Exception e) {
                // Only the first problem is kept. Later ones are dropped.
                if (_exception == null)
                    _exception = e;
            }
        }
        return matching;
    }

    protected TextComparator create(int seq) {
        switch (seq) {
        case EXACT:
            return new TextComparator(EXACT, "Exact") {
                public boolean matches(String s, String t) {
                    String a = normalize(s);
                    // Texts that are blank after normalizing never match, so two empty labels are
                    // not an exact match.
                    return a.length() > 0 && a.equals(normalize(t));
                }
            };
        case STRICT_EXACT:
            return new TextComparator(STRICT_EXACT, "Strict Exact") {
                public boolean matches(String s, String t) {
                    // Case and spacing count here: "Cat " and "Cat" do not match.
                    return s.length() > 0 && s.equals(t);
                }
            };
        case KEYWORD:
            return new TextComparator(KEYWORD, "Keyword") {
                public boolean matches(String s, String t) {
                    Set a = keywords(s);
                    Set b = keywords(t);
                    if (a.isEmpty() || b.isEmpty())
                        return false;
                    Set common = new HashSet(a);
                    common.retainAll(b);
                    // Same as common / larger set >= pct / 100, without division. With sets of 4
                    // and 3 words, 2 in common and 50%: 200 >= 200 matches. At 60%: 200 >= 240
                    // fails.
                    return common.size() * 100 >= _wordMatchPct * Math.max(a.size(), b.size());
                }
            };
        case SUBSTRING:
            return new TextComparator(SUBSTRING, "Substring") {
                public boolean matches(String s, String t) {
                    String a = normalize(s);
                    String b = normalize(t);
                    if (a.length() == 0 || b.length() == 0)
                        return false;
                    // Whole strings are searched, not words, so "scar" holds "car".
                    return a.indexOf(b) >= 0 || b.indexOf(a) >= 0;
                }
            };
        case SYNONYM:
        case HYPERNYM:
        default:
            // Synonym and hypernym share this class. The sequence number picks the test.
            return new TextComparator(seq, seq == SYNONYM ? "Synonym" : "Hypernym") {
                public boolean matches(String s, String t) throws Exception {
                    String a = normalize(s);
                    String b = normalize(t);
                    // Equal texts are left to the exact comparators and cost no server call.
                    if (a.length() == 0 || b.length() == 0 || a.equals(b))
                        return false;
                    Set sa = synsets(a);
                    Set sb = synsets(b);
                    // A null set means the server could not be asked. The exception reaches
                    // compare, which keeps it for getException.
                    if (sa == null || sb == null)
                        throw new Exception("The WordNet server is not available: no "
                                            + getComparatorName().toLowerCase(Locale.ENGLISH) + " matches");
                    if (getCompareSequenceNum().intValue() == SYNONYM)
                        return !Collections.disjoint(sa, sb);
                    // Either way round, but only one level up: a direct hypernym of one text's
                    // senses must be a sense of the other.
                    return !Collections.disjoint(hypernyms(sa), sb) || !Collections.disjoint(hypernyms(sb), sa);
                }
            };
        }
    }

    /** The senses of the text, from the WordNet server; null when it can't be asked. */
    protected static Set synsets(String text) {
        Synset[] syns = WNCommSupplier.getInstance().getClient().getSynsets(text);
        // A null answer stays null so the caller can tell "no server" from "no senses".
        return (syns == null) ? null : new HashSet(Arrays.asList(syns));
    }

    /** The synsets of which the given ones are kinds. */
    protected static Set hypernyms(Set synsets) {
        Set out = new HashSet();
        for (Iterator i = synsets.iterator(); i.hasNext(); ) {
            Synset[] h = WNCommSupplier.getInstance().getClient().getRelated((Synset)i.next(), RelationType.HYPERNYM);
            // A sense without hypernyms adds nothing.
            if (h != null)
                out.addAll(Arrays.asList(h));
        }
        return out;
    }

    /** The text in lower case, with its words one space apart. */
    protected static String normalize(String s) {
        StringBuffer sb = new StringBuffer();
        // Splits on space, tab, newline, carriage return and form feed, so "  Big\tDog " becomes
        // "big dog".
        StringTokenizer st = new StringTokenizer(s.toLowerCase());
        while (st.hasMoreTokens()) {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(st.nextToken());
        }
        return sb.toString();
    }

    /** The words of the text that carry meaning, in lower case. */
    protected static Set keywords(String s) {
        Set words = new HashSet();
        StringBuffer w = new StringBuffer();
        // The trailing space flushes the last word.
        String text = s.toLowerCase() + " ";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                w.append(c);
            } else if (w.length() > 0) {
                String word = w.toString();
                // One-character words and stop words are dropped. Anything but letters and digits
                // splits, so "A cat and 3 e-mails" gives {cat, mails}.
                if (word.length() > 1 && !STOP_WORDS.contains(word))
                    words.add(word);
                w.setLength(0);
            }
        }
        return words;
    }

    /** Words that carry no meaning of their own. */
    protected static final Set STOP_WORDS = new HashSet(java.util.Arrays.asList(new String[] {
        "a", "an", "the", "of", "to", "in", "on", "at", "by", "for", "with", "from", "and", "or",
        "but", "is", "are", "was", "were", "be", "been", "being", "it", "its", "as", "that", "this",
        "these", "those", "which", "who", "whom", "into", "than", "then", "so", "such", "can",
        "has", "have", "had", "do", "does", "did", "not", "no", "there", "their", "they", "them"
    }));
}
