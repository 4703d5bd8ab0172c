package nlk.compare.cmapCompare;

import core.base.Core;

import java.util.Vector;

import nlk.base.Entity;
import nlk.compare.CompareStatistic;
import nlk.compare.TwoCmapComparison;

/**
 * Compares two cmaps at one level (propositions, connections, linking phrases
 * or concepts) from the text matches of a TwoCmapComparison, gives the
 * statistics of the matches and marks the matching entities in the two maps.
 * Comparators are listed in the CmapCompareTool bundle and run in the order
 * of their sequence numbers.
 */
public interface CmapComparator {

    /**
     * Lower numbers run first; the cmap comparators of CompareOptions use 10, 20, 30 and 40.
     */
    public Integer getCompareSequenceNum();

    public String getComparatorName();

    public String getComparatorDescription();

    public void initialize(Core c);

    /**
     * Matches are found at this comparator's level only, from the text matches in
     * comparisonResult.
     */
    public void compare(TwoCmapComparison comparisonResult);

    /** The statistic of the matches found by compare. */
    public CompareStatistic getStatistics();

    /** The statistics (CompareStatistic) of the text comparators that made the matches. */
    public Vector getTextCompareStatistics();

    /** The source entities that have a match. */
    public Vector getAllMatchingSourceEntities();

    /**
     * true marks the entities and false removes the marks.
     */
    public void styleAllSourceEntities(boolean style);

    public void styleAllTargetEntities(boolean style);

    /** Marks (or unmarks) the target entities that match the source entity e. */
    public void styleTargetEntities(Entity e, boolean style);

    public void styleTargetEntities(Vector sourceEntities, boolean style);

    /** Selects (or deselects) the source entities that match the target entity e. */
    public void styleSourceEntities(Entity e, boolean style);

    public void styleSourceEntities(Vector targetEntities, boolean style);
}
