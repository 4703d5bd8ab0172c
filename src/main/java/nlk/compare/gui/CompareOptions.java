package nlk.compare.gui;

import java.util.Vector;

/**
 * The options of a comparison of two cmaps: which cmap comparators and which
 * text comparators run (by their sequence numbers), which kinds of entities
 * are compared by text, and the share of words that must match for a
 * keyword match.
 */
public class CompareOptions {

    /** Sequence numbers (Integer) of the cmap comparators to run (10 propositions, 20 connections, 30 linking phrases, 40 concepts). */
    public Vector _cmapComparatorSequenceNums = new Vector();

    /** Sequence numbers (Integer) of the text comparators to use (10 exact, 15 strict exact, 20 keyword, 30 synonym, 40 hypernym, 50 substring). */
    public Vector _textComparatorSequenceNums = new Vector();

    /** Compare the texts of the concepts. */
    public boolean _compareConceptText = true;

    /** Compare the texts of the linking phrases. */
    public boolean _compareLPText = true;

    /** Compare the connections (through the texts of their ends). */
    public boolean _compareConnections = true;

    /** The least percentage of words of a text found in the other for a keyword match. */
    public int _wordMatchPct = 60;
}
