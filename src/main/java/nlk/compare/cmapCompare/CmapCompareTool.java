package nlk.compare.cmapCompare;

import core.base.Core;
import core.util.I18N;

import java.util.Collections;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.Entity;
import nlk.compare.TwoCmapComparison;
import nlk.compare.gui.CompareOptions;
import nlk.compare.textCompare.TextCompareTool;

/**
 * CompareTool serves as a central entity storing all the registered
 * CmapComparators.
 */
public class CmapCompareTool
{

  // data structures ----------------------------------------------------------

  /**
   * Used internally for sorting the list of registered CmapComparators.
   */
  private class CmapComparatorSorter implements Comparator
  {
    /**
     * Used only to sort the registry so comparators run in a fixed order.
     */
    public int compare( Object left, Object right)
      {
      // order based on ascending sequence number
      CmapComparator leftComp = (CmapComparator) left;
      CmapComparator rightComp = (CmapComparator) right;
      // Sequence numbers must be non-null; equal numbers compare as equal, and the relative order
      // of such comparators is not set by this comparator.
      return leftComp.getCompareSequenceNum().compareTo( rightComp.getCompareSequenceNum() );
    }
  }

  // fields -------------------------------------------------------------

  private Vector _cmapComparatorRegistry = null;
  private I18N _i18n = null;
  private CompareOptions _options = null;
  private Core _core;
  private TextCompareTool _textCompTool = null;

  // constructor ----------------------------------------------------------

  public CmapCompareTool( Core c, CompareOptions options)
  {
    _core = c;
    _cmapComparatorRegistry = new Vector();
    _options = options;
    // Comparator class names come from a resource bundle in this package's encodings subpackage.
    _i18n = new I18N( CmapCompareTool.class.getPackage().getName() + ".encodings.CmapCompareTool");

    // pipe separated list of fully qualified comparator class names
    String mapComparatorClasses = _i18n.getString( "mapComparatorClasses");
    StringTokenizer st = new StringTokenizer( mapComparatorClasses, "|");

    while (st.hasMoreTokens() )
    {
      try
      {
        String s = st.nextToken();
        // Each class needs a public no-argument constructor and must implement CmapComparator.
        CmapComparator cmapComp = (CmapComparator) Class.forName( s).newInstance();
        // only keep the comparators enabled in the options
        if( options._cmapComparatorSequenceNums.contains( cmapComp.getCompareSequenceNum() ) )
        {
          cmapComp.initialize( _core);
          _cmapComparatorRegistry.add( cmapComp);
        }
      }
      catch (Exception ex)
      {
        // A class that fails to load or instantiate is logged and skipped, and the other
        // comparators are still registered.
        ex.printStackTrace();
      }
    }

    // sort by compare sequence number
    Collections.sort( _cmapComparatorRegistry, new CmapComparatorSorter() );

    // the text comparators chosen in the options
    _textCompTool = new TextCompareTool( _core.getAppSettings().getWorkingDirectory(),
        options._textComparatorSequenceNums, null, null, options._wordMatchPct);

  }

  // business methods --------------------------------------------------------


  /**
   * Compare the cmaps with each registered comparator
   *
   * @param comparisonResult TwoCmapComparison
   * @return Vector
   */
  public Vector compare( TwoCmapComparison comparisonResult )
  {
    // compare with each type of comparator
    Vector results = new Vector();
    for( int i=0; i< _cmapComparatorRegistry.size(); i++)
    {
      CmapComparator comparator = (CmapComparator) _cmapComparatorRegistry.
          elementAt( i);
      // Each comparator styles the source map while comparing, so later comparators in sequence
      // order can overwrite the colours set by earlier ones.
      comparator.compare( comparisonResult);

      // One statistic per comparator, followed by any number of text-compare statistics, so the
      // result is not indexed per comparator.
      results.add( comparator.getStatistics() );
      results.addAll( comparator.getTextCompareStatistics());
    }
    return results;
  }

  public void markAllSourceMatches( boolean style)
  {
    // compare with each type of comparator
    for( int i=0; i< _cmapComparatorRegistry.size(); i++)
    {
      CmapComparator comparator = (CmapComparator) _cmapComparatorRegistry.
          elementAt( i);

      comparator.styleAllSourceEntities(style);
    }
  }

  public void markAllTargetMatches( boolean style)
  {
    // compare with each type of comparator
    for( int i=0; i< _cmapComparatorRegistry.size(); i++)
    {
      CmapComparator comparator = (CmapComparator) _cmapComparatorRegistry.
          elementAt( i);

      comparator.styleAllTargetEntities(style);
    }
  }

  public void markTargetMatches( Entity sourceE, boolean style)
  {
    // compare with each type of comparator
    for( int i=0; i< _cmapComparatorRegistry.size(); i++)
    {
      CmapComparator comparator = (CmapComparator) _cmapComparatorRegistry.
          elementAt( i);

      comparator.styleTargetEntities(sourceE, style);
    }
  }

  public void markTargetMatches( Vector vecSourceEntities, boolean style)
  {
    // compare with each type of comparator
    for( int i=0; i< _cmapComparatorRegistry.size(); i++)
    {
      CmapComparator comparator = (CmapComparator) _cmapComparatorRegistry.
          elementAt( i);

      Vector allSourceMatches = comparator.getAllMatchingSourceEntities();
      // A comparator is used only if its matches cover every given entity; mixing concepts and
      // links in one selection therefore matches no comparator.
      if( allSourceMatches.containsAll( vecSourceEntities))
      { // only compare if this comparator has all source entities in its registry
        comparator.styleTargetEntities(vecSourceEntities, style);
      }
    }
  }


  public void markSourceMatches(Entity targetE, boolean style)
  {
    // compare with each type of comparator
    for( int i=0; i< _cmapComparatorRegistry.size(); i++)
    {
      CmapComparator comparator = (CmapComparator) _cmapComparatorRegistry.
          elementAt( i);

      comparator.styleSourceEntities(targetE, style);
    }
  }


  public void markSourceMatches( Vector vec, boolean style)
  {
    // compare with each type of comparator
    for( int i=0; i< _cmapComparatorRegistry.size(); i++)
    {
      CmapComparator comparator = (CmapComparator) _cmapComparatorRegistry.
          elementAt( i);

      comparator.styleSourceEntities( vec, style);
    }
  }


  public Vector getCmapComparators()
  { return _cmapComparatorRegistry; }

  public Vector getTextComparators()
  { return _textCompTool.getActiveTextComparators(); }
}
