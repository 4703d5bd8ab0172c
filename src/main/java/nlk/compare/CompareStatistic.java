/*
 * Holds one line of comparison output: its display string, the object that produced it and the
 * source entities it covers; instances sort by their string.
 */
package nlk.compare;

import java.util.Vector;

/**
 * 
 * <p>
 * Title: CompareStatistic
 * </p>
 * <p>
 * Description: stores the result of computed comparison statistics
 * </p>
 */
public class CompareStatistic implements Comparable
{
   private Object _statisticProvider = null;
   private String _statisticString = null;
   private Vector _srcCmapEntities = null;
   
   public CompareStatistic(Object statProvider, String statString, Vector srcEntities)
   {
      _statisticProvider = statProvider;
      _statisticString = statString;
      _srcCmapEntities = srcEntities;
   }
   
   public Object get_statisticProvider()
   {
      return _statisticProvider;
   }
   public String get_statisticString()
   {
      return _statisticString;
   }
   
   public Vector get_srcCmapEntities()
   {
      return _srcCmapEntities;
   }
   
   
   /**
    * Orders lexically by _statisticString, so sorted rows read alphabetically; a
    * non-CompareStatistic argument compares as equal, and a null string on this side throws
    * NullPointerException.
    */
   public int compareTo(Object that)
   {
      if(that instanceof CompareStatistic)
      {
         CompareStatistic objThat = (CompareStatistic) that;
         return _statisticString.compareTo(objThat._statisticString);
      }
      return 0;
   }

}
