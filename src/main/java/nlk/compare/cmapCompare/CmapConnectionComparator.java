/*
 * Highlights connection-level matches, coloring the line of each matched source connection as soon
 * as compare stores the result. The match count is measured against a total connection count taken
 * from the comparison, and connections contribute no per-text-comparator statistics. Its color
 * choice depends on the match percentage, with a separate half-match color.
 */
package nlk.compare.cmapCompare;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.compare.CompareStatistic;
import nlk.compare.TwoCmapComparison;

/**
 * The CmapConnectionComparator compares the source cmap with the target cmap by
 * matching at the connection level
 */

public class CmapConnectionComparator extends BaseCmapComparator
{
  // data structures ------------------------------------------------------

  public static final ExtColor COLOR_CONN_EXACT_MATCH = new ExtColor(51, 204, 0);

  // fields ---------------------------------------------------------------
  private int _totalConnectionCount = 0;

  // business methods -----------------------------------------------------

  public Integer getCompareSequenceNum()
  { return new Integer(20); }

  public String getComparatorName()
  { return "Connections"; }

  public String getComparatorDescription()
  { return "Compare connections only."; }

  /**
   * compare
   *
   * @param comparisonResult TwoCmapComparison
   */
  public void compare( TwoCmapComparison comparisonResult )
  {
    super.compare( comparisonResult);
    // Stored at compare time; getStatistics uses this stored count instead of querying the source
    // map, and it stays 0 until compare runs.
    _totalConnectionCount = comparisonResult.getTotalConnectionCount();
    styleAllSourceEntities( true );
  }

  /**
   * getStatistics
   *
   * @return CompareStatistic
   */
  public CompareStatistic getStatistics()
  {
    int numMatch = _textCompareResult.getAllConnectionMatches().size();
    // 4 matches of 10 connections gives 400 / 10 = 40%; a zero total reports 0 and avoids dividing
    // by zero.
    String str = "Matched " + numMatch + " of " +
                  _totalConnectionCount + " (" +
                ((_totalConnectionCount ==0) ? 0 : numMatch * 100 / _totalConnectionCount) +
                    "%) " + " connections.";

    CompareStatistic item = new CompareStatistic(this, str, this.
                                                 getAllMatchingSourceEntities());
    return item;
  }

  /**
   * An empty Vector means CmapCompareTool's addAll adds nothing for this comparator.
   */
  public Vector getTextCompareStatistics( )
  {
    // no text compare statistics for connections
    return new Vector();
  }

  public ExtColor getMatchColor( Entity e, int matchPrecentage)
  {
    // 50 gives the half-match color. 100 and any other value fall through to the connection
    // exact-match color; the base styling methods always pass 100.
    switch (matchPrecentage)
    {
      case 50 :
        return COLOR_HALF_MATCH;
      case 100 :
      default:
        return COLOR_CONN_EXACT_MATCH;

    }
  }

  public void styleAllSourceEntities(boolean style)
  {
    styleSourceEntities( _textCompareResult.getAllConnectionMatches(), style);
  }

  public void styleAllTargetEntities(boolean style)
  {
    styleTargetEntities( _textCompareResult.getAllConnectionMatches(), style);
  }

  /**
   * getAllMatchingSourceEntities
   *
   * @return Vector
   */
  public Vector getAllMatchingSourceEntities()
  {
    // Keys are the matched source connections, copied into a new Vector.
    Hashtable hash = _textCompareResult.getAllConnectionMatches();
    return new Vector(hash.keySet());
  }

  public Vector getMatchingTargetEntities( Entity e)
  { return _textCompareResult.getConnectionMatches( e); }

  public Vector getMatchingSourceEntities( Entity e)
  { return _textCompareResult.getReverseConnectionMatches( e); }

  public java.lang.String getMatchStyle(Entity e)
  {
    // Key for the line color, so marking recolors the connection line instead of a background.
    return "nlk.base.graphicalconnection.line.color";
  }

} // CmapConnectionComparator
