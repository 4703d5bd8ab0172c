package nlk.compare.textCompare;

/**
 * One way of telling whether two texts (labels of entities) match. Text
 * comparators are tried in the order of their sequence numbers; the lower
 * the number, the closer the match.
 */
public abstract class TextComparator {
    protected Integer _sequenceNum;
    protected String _name;

    protected TextComparator(int sequenceNum, String name) {
        // Boxed once, so every call to getCompareSequenceNum returns the same Integer.
        _sequenceNum = Integer.valueOf(sequenceNum);
        _name = name;
    }

    public Integer getCompareSequenceNum() { return _sequenceNum; }

    public String getComparatorName() { return _name; }

    /** True when the two texts match this way. */
    public abstract boolean matches(String source, String target) throws Exception;

    public String toString() { return _name; }
}
