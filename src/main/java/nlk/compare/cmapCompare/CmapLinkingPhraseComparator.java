/*
 * Highlights matches between linking phrases, setting the background color of each matched source
 * phrase as soon as compare stores the result. It reports how many of the source map's linking
 * phrases matched, and it derives per-text-comparator figures from the same match table. Forward
 * and reverse lookups for single entities come from the comparison's linking-phrase tables.
 */
package nlk.compare.cmapCompare;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.compare.CompareStatistic;
import nlk.compare.TwoCmapComparison;

/**
 * The CmapLinkingPhraseComparator compares the source cmap with the target cmap by
 * matching at the meaningful linking phrase level
 */

public class CmapLinkingPhraseComparator extends BaseCmapComparator
{
  // business methods -----------------------------------------------------

  public Integer getCompareSequenceNum()
  { return new Integer(30); }

  public String getComparatorName()
  { return "Linking Phrases"; }

  public String getComparatorDescription()
  { return "Compare linking phrases only."; }

  /**
   * compare
   *
   * @param comparisonResult TwoCmapComparison
   */
  public void compare( TwoCmapComparison comparisonResult )
  {
    super.compare( comparisonResult);
    // Marking is part of compare, so source phrases are colored without a separate call.
    styleAllSourceEntities( true );
  }

  /**
   * getStatistics
   *
   * @return CompareStatistic
   */
  public CompareStatistic getStatistics()
  {
    int totalNumLinkingPhrases = _textCompareResult.getSourceCmap().
        getConceptMapRef().getNumLinkingPhrases();
    // Counts matched phrases as keys in the match table, one per source phrase.
    int numMatch = _textCompareResult.getAllLinkingPhraseMatches().size();

    // 2 matches of 6 phrases gives 200 / 6 = 33%; a map with no linking phrases reports 0 rather
    // than dividing by zero.
    String str = "Matched " + numMatch + " of " +
        totalNumLinkingPhrases + " (" +
        ((totalNumLinkingPhrases==0) ? 0 : numMatch * 100 / totalNumLinkingPhrases) +
        "%) " + " linking phrases.";

    CompareStatistic item = new CompareStatistic(this, str, this.
                                                 getAllMatchingSourceEntities());

    return item;
  }

  /**
   * Text compare statistics for the linking phrase matches
   *
   * @return Vector
   */
  public Vector getTextCompareStatistics( )
  {
    Hashtable linkingPhraseMatches = _textCompareResult.getAllLinkingPhraseMatches();
    Vector textComparators =  _textCompareResult.getActiveTextComparators();

    // Uses the comparison's active text comparators, so the statistics follow the comparators
    // chosen there.
    return TwoCmapComparison.getTextCompareStatistics( linkingPhraseMatches,
                                                        textComparators);
  }

  public void styleAllSourceEntities( boolean style )
  { styleSourceEntities( _textCompareResult.getAllLinkingPhraseMatches(), style ); }

  public void styleAllTargetEntities( boolean style )
  { styleTargetEntities( _textCompareResult.getAllLinkingPhraseMatches(), style ); }

  /**
   * The key set is copied into a new Vector.
   */
  public Vector getAllMatchingSourceEntities()
  { return new Vector( _textCompareResult.getAllLinkingPhraseMatches().keySet() ); }

  public Vector getMatchingTargetEntities( Entity e)
  { return _textCompareResult.getLinkingPhraseMatches( e); }

  public Vector getMatchingSourceEntities( Entity e)
  { return _textCompareResult.getReverseLinkingPhraseMatches( e); }

  /**
   * The same color as concept matches, whatever percentage is passed.
   */
  public ExtColor getMatchColor( Entity e, int match)
  { return COLOR_EXACT_MATCH; }

  /**
   * Style sheet key for the phrase background that markMatch writes and unmarkMatch removes or
   * restores.
   */
  public String getMatchStyle( Entity e)
  { return "nlk.base.graphicallinkingphrase.background.color"; }


} // CmapLinkingPhraseComparator
