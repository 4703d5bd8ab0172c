package nlk.compare.textCompare;

import nlk.base.Entity;

/**
 * A match of an entity of one cmap with an entity of the other, made by a
 * text comparator, with its score (100 a full match). Equalities sort with
 * the most likely match first: the one made by the comparator with the lowest
 * sequence number, then the one with the highest score.
 */
public class EntityEquality implements Comparable {
    protected TextComparator _comparator;
    protected Entity _sourceEntity;
    protected Entity _targetEntity;
    protected int _matchScore;

    public EntityEquality(TextComparator comparator, Entity sourceEntity, Entity targetEntity,
                          int matchScore) {
        _comparator = comparator;
        _sourceEntity = sourceEntity;
        _targetEntity = targetEntity;
        _matchScore = matchScore;
    }

    public TextComparator getComparator() { return _comparator; }

    public Entity getSourceEntity() { return _sourceEntity; }

    public Entity getTargetEntity() { return _targetEntity; }

    public int getMatchScore() { return _matchScore; }

    public int compareTo(Object o) {
        // Comparing with an object that is not an EntityEquality throws ClassCastException.
        EntityEquality that = (EntityEquality)o;
        int c = seq(this).compareTo(seq(that));
        if (c != 0)
            return c;
        // The higher score comes first; the subtraction cannot overflow while scores stay in a
        // small range such as 0 to 100.
        return that._matchScore - _matchScore;
    }

    private static Integer seq(EntityEquality e) {
        // An equality without a comparator sorts after every equality that has one.
        return (e._comparator == null) ? Integer.valueOf(Integer.MAX_VALUE) : e._comparator.getCompareSequenceNum();
    }
}
