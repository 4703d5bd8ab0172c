/*
 * Highlights concept-level matches between the two maps. Once compare stores the comparison
 * result, every matched source concept immediately gets its background color set. It reports how
 * many of the source map's concepts found a match. Matches come from the comparison's concept
 * table, which is keyed by source entity, with forward and reverse lookups for single entities.
 */
package nlk.compare.cmapCompare;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.compare.CompareStatistic;
import nlk.compare.TwoCmapComparison;

/**
 * The CmapConceptComparator compares the source cmap with the target cmap by
 * matching at the concept level
 */

public class CmapConceptComparator extends BaseCmapComparator
{
  // business methods -----------------------------------------------------

  public Integer getCompareSequenceNum()
  { return new Integer(40); }

  public String getComparatorName()
  { return "Concepts"; }

  public String getComparatorDescription()
  { return "Compare concepts only."; }

  /**
   * compare
   *
   * @param comparisonResult TwoCmapComparison
   */
  public void compare( TwoCmapComparison comparisonResult )
  {
    super.compare( comparisonResult);
    // Styling is part of compare, so matches appear on the source map without a separate call.
    styleAllSourceEntities( true );
  }

  /**
   * getStatistics
   *
   * @return CompareStatistic
   */
  public CompareStatistic getStatistics()
  {
    int totalNumConcepts = _textCompareResult.getSourceCmap().
        getConceptMapRef().getNumConcepts();
    // Matched concepts are counted as keys in the match table, one per source concept, not one per
    // matching pair.
    int numMatch = _textCompareResult.getAllConceptMatches().size();

    // Integer division truncates: 3 matches of 7 concepts gives 300 / 7 = 42%. A map with no
    // concepts reports 0 instead of dividing by zero.
    String str = "Matched " + numMatch + " of " +
        totalNumConcepts + " (" +
        ((totalNumConcepts == 0) ? 0 : numMatch * 100 / totalNumConcepts) + "%) " +
        " concepts.";

    CompareStatistic item = new CompareStatistic(this, str, this.
                                                 getAllMatchingSourceEntities());
    return item;
  }

  /**
   * Text compare statistics for the concept matches
   *
   * @return Vector
   */
  public Vector getTextCompareStatistics( )
  {
    Hashtable conceptMatches = _textCompareResult.getAllConceptMatches();
    Vector textComparators =  _textCompareResult.getActiveTextComparators();

    // Per-text-comparator figures are built from the same concept table the styling uses.
    return TwoCmapComparison.getTextCompareStatistics( conceptMatches,
                                                        textComparators);
  }

  /**
   * styleAllSourceEntities
   *
   * @param style boolean
   */
  public void styleAllSourceEntities(boolean style)
  {
    styleSourceEntities( _textCompareResult.getAllConceptMatches(), style);
  }

  public void styleAllTargetEntities(boolean style)
  {
      styleTargetEntities( _textCompareResult.getAllConceptMatches(), style);
  }

  /**
   * getAllMatchingSourceEntities
   *
   * @return Vector
   */
  public Vector getAllMatchingSourceEntities()
  {
    Hashtable hash = _textCompareResult.getAllConceptMatches();
    // Copies the keys into a new Vector; CmapCompareTool checks this list before styling targets
    // for a set of sources.
    return new Vector(hash.keySet());
  }

  public Vector getMatchingTargetEntities( Entity sourceEntities)
  { return _textCompareResult.getConceptMatches( sourceEntities); }

  public Vector getMatchingSourceEntities( Entity targetE)
  { return _textCompareResult.getReverseConceptMatches( targetE); }

  /**
   * Every concept match gets the same color whatever percentage is passed.
   */
  public ExtColor getMatchColor( Entity e, int match)
  { return COLOR_EXACT_MATCH; }

  public String getMatchStyle( Entity e)
  { return "nlk.base.graphicalconcept.background.color"; }

} // CmapConceptComparator
