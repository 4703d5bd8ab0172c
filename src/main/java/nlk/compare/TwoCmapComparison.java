/*
 * Compares a source concept map with a target map by passing every pair of labels through a
 * TextCompareTool and recording each comparator that accepts the pair as an EntityEquality.
 * runComparison fixes the order: the concept and linking-phrase passes fill their own tables and
 * the shared node tables, and the connection pass then reads the node tables, so it must run after
 * them. Every match is stored twice, keyed by the source entity in a forward table and by the
 * target entity in a reverse table. The static statistics methods turn a forward table into
 * CompareStatistic rows for display.
 */
package nlk.compare;

import core.base.Core;
import core.util.CoreProgressDialog;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.Node;
import nlk.compare.gui.CompareOptions;
import nlk.compare.textCompare.EntityEquality;
import nlk.compare.textCompare.TextComparator;
import nlk.compare.textCompare.TextCompareTool;
import nlk.util.CMapComponent;

/**
 * <p>
 * Title: TwoCMapComparison
 * </p>
 * <p>
 * Description: compares two cmaps
 * </p>
 */

public class TwoCmapComparison
{
   /**
    * Scores stored in each EntityEquality; the label passes always record FULL_MATCH.
    */
   public static final int FULL_MATCH = 100;
   public static final int HALF_MATCH = 50;

   private CMapComponent _sourceCMapComp = null;
   private CMapComponent _targetCMapComp = null;

   private GraphicalConceptMap _sourceMap = null;
   private GraphicalConceptMap _targetMap = null;

   private CompareOptions _options = null;

   /**
    * Each match table maps an entity to a Vector of EntityEquality; forward tables are keyed by
    * source-map entities and list the target entities they matched.
    */
   private Hashtable _conceptTextMatches = null;
   private Hashtable _linkingPhraseTextMatches = null;
   /**
    * Gathers concept and linking-phrase matches in one table, because runConnectionsCompare looks
    * up both ends of a connection here.
    */
   private Hashtable _nodeTextMatches = null;
   private Hashtable _connectionMatches = null;

   /**
    * Reverse tables mirror the forward ones, keyed by target-map entities, with the source entity
    * recorded as the match target.
    */
   private Hashtable _reverseConceptTextMatches = null;
   private Hashtable _reverseLinkingPhraseTextMatches = null;
   private Hashtable _reverseNodeTextMatches = null;
   private Hashtable _reverseConnectionMatches = null;

   /**
    * Counts source connections visited by runConnectionsCompare, including those skipped for
    * lacking node matches; it is never reset, so repeated runs accumulate.
    */
   private int _totalConnectionCount = 0;

   private TextCompareTool _textCompTool = null;

   private CoreProgressDialog _progressDlg = null;

   /**
    * @param core the core (for accessing settings)
    * @param sourceComponent
    * @param targetComponent
    * @param opts the options for the search
    * @param progDlg an optional progress dialog; pass in null to have no
    *           progress dialog
    */
   public TwoCmapComparison(Core core, CMapComponent sourceComponent,
         CMapComponent targetComponent, CompareOptions opts,
         CoreProgressDialog progDlg)
   {
      _sourceCMapComp = sourceComponent;
      _targetCMapComp = targetComponent;
      _sourceMap = _sourceCMapComp.getGraphicalConceptMapRef();
      _targetMap = _targetCMapComp.getGraphicalConceptMapRef();
      _options = opts;
      _progressDlg = progDlg;
      _conceptTextMatches = new Hashtable();
      _linkingPhraseTextMatches = new Hashtable();
      _nodeTextMatches = new Hashtable();
      _connectionMatches = new Hashtable();

      _reverseConceptTextMatches = new Hashtable();
      _reverseLinkingPhraseTextMatches = new Hashtable();
      _reverseNodeTextMatches = new Hashtable();
      _reverseConnectionMatches = new Hashtable();

      // The working directory from the core's settings is passed to the TextCompareTool, together
      // with both maps and the comparator sequence numbers and word-match percentage from the
      // options.
      String workingDirectory = core.getAppSettings().getWorkingDirectory();
      _textCompTool = new TextCompareTool(workingDirectory,
            _options._textComparatorSequenceNums, _sourceMap, _targetMap,
            _options._wordMatchPct);
   }

   public void runComparison()
   {
      // Connection comparison reads _nodeTextMatches, so the concept and linking-phrase passes
      // also run whenever connections are requested, and always before it.
      if (_options._compareConceptText || _options._compareConnections)
      {
         runConceptTextCompare();
      }

      if (_options._compareLPText || _options._compareConnections)
      {
         runLinkingPhrasesTextCompare();
      }

      if (_options._compareConnections)
      {
         runConnectionsCompare(false);
      }
      // Any exception recorded by the text tool during the passes is copied here after all of them
      // finish, so callers read it through getException.
      _exception = _textCompTool.getException();
   }

   private Exception _exception = null;

   public Exception getException()
   {
      return _exception;
   }

   /**
    * remove all but the earliest compare statistic for a match between any two
    * nodes
    * @param equalitiesForNode
    */
   public void removeDuplicateMatches(Vector equalitiesForNode)
   {
      EntityEquality earliestEquality = null;
      for (int i = 0; i < equalitiesForNode.size(); i++)
      {
         if (earliestEquality == null)
         {
            earliestEquality = (EntityEquality) equalitiesForNode.elementAt(i);
         } else
         {
            EntityEquality thisEquality = (EntityEquality) equalitiesForNode.elementAt(i);
            if (thisEquality.getComparator().getCompareSequenceNum().compareTo(
                  earliestEquality.getComparator().getCompareSequenceNum()) < 0)
            {
               earliestEquality = thisEquality;
            }
         }
      }
      // Removes each equality for which another entry in the list has the same target entity and a
      // smaller compare sequence number, so for each target only the lowest-sequence entries
      // remain and ties are all kept. After a removal, i is decremented so that the element
      // shifted into slot i is still checked. Example: entries with sequence numbers 2 and 1 for
      // target T leave only the entry with 1.
      for (int i = 0; i < equalitiesForNode.size(); i++)
      {
         if (hasEarlierMatch(equalitiesForNode,
               (EntityEquality) equalitiesForNode.elementAt(i)))
         {
            equalitiesForNode.remove(i);
            i--;
         }
      }
   }

   /**
    * Targets are compared by identity (==), and sequence numbers with compareTo; an entry never
    * counts against itself because its own number is not less than itself.
    */
   private static boolean hasEarlierMatch(Vector equalities, EntityEquality equality)
   {
      for (int j = 0; j < equalities.size(); j++)
      {
         EntityEquality other = (EntityEquality) equalities.elementAt(j);
         if (other.getTargetEntity() == equality.getTargetEntity()
               && other.getComparator().getCompareSequenceNum().compareTo(
                     equality.getComparator().getCompareSequenceNum()) < 0)
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Tries every source concept against every target concept, so the work grows with the product
    * of the two counts. The abort flag is checked only between source concepts, so a cancel first
    * finishes the current source concept's comparisons against all targets.
    */
   public void runConceptTextCompare()
   {
      Enumeration sourceNodes = _sourceMap.getConceptMapRef().getConceptRefs();

      while (sourceNodes.hasMoreElements()
            && (_progressDlg == null || _progressDlg.checkAbort() == false))
      {
         Node sourceNode = (Node) sourceNodes.nextElement();
         String sourceNodeLabel = sourceNode.getLabel();

         Enumeration targetNodes = _targetMap.getConceptMapRef()
               .getConceptRefs();
         while (targetNodes.hasMoreElements())
         {
            Node targetNode = (Node) targetNodes.nextElement();
            String targetNodeLabel = targetNode.getLabel();

            // the text comparators that matched the two labels
            Vector matchingComparators = _textCompTool.compare(sourceNodeLabel,
                  targetNodeLabel);

            // Each comparator that accepts the pair adds one FULL_MATCH entry to each of four
            // tables; a pair accepted by three comparators yields three entries per table, and
            // running this pass again adds duplicates.
            if (matchingComparators != null && matchingComparators.size() > 0)
            {
               for (int i = 0; i < matchingComparators.size(); i++)
               {
                  TextComparator textCompare = (TextComparator) matchingComparators.elementAt(i);
                  recordMatch(sourceNode, targetNode, textCompare,
                        _conceptTextMatches, FULL_MATCH);
                  recordMatch(targetNode, sourceNode, textCompare,
                        _reverseConceptTextMatches, FULL_MATCH);
                  recordMatch(sourceNode, targetNode, textCompare, _nodeTextMatches,
                        FULL_MATCH);
                  recordMatch(targetNode, sourceNode, textCompare,
                        _reverseNodeTextMatches, FULL_MATCH);
               }
            }
         }
      }
   }

   /**
    * Appends a new EntityEquality to the Vector stored under sourceEntity, creating and storing
    * that Vector on first use. Entries are never merged, so the same pair can appear once per
    * comparator. Hashtable rejects null keys, so a null sourceEntity throws NullPointerException.
    */
   public void recordMatch(Entity sourceEntity, Entity targetEntity,
         TextComparator textComparator, Hashtable fromConnTextMatches,
         int matchScore)
   {
      EntityEquality thisMatch = new EntityEquality(textComparator,
            sourceEntity, targetEntity, matchScore);
      Vector matches = null;
      matches = (Vector) fromConnTextMatches.get(sourceEntity);
      if (matches == null)
      {
         matches = new Vector();
         matches.add(thisMatch);
         fromConnTextMatches.put(sourceEntity, matches);
      } else
      {
         matches.add(thisMatch);
      }
   }

   /**
    * Uses the same pairwise scheme as runConceptTextCompare, over linking phrases; its matches go
    * into the same node tables that concepts use.
    */
   public void runLinkingPhrasesTextCompare()
   {
      Enumeration sourceLPs = _sourceMap.getConceptMapRef()
            .getLinkingPhraseRefs();

      while (sourceLPs.hasMoreElements()
            && (_progressDlg == null || _progressDlg.checkAbort() == false))
      {
         Node sourceLP = (Node) sourceLPs.nextElement();
         String sourceLPLabel = sourceLP.getLabel();
         Enumeration targetLPs = _targetMap.getConceptMapRef()
               .getLinkingPhraseRefs();
         while (targetLPs.hasMoreElements())
         {
            Node targetLP = (Node) targetLPs.nextElement();
            String targetLPLabel = targetLP.getLabel();

            Vector matchingComparators = _textCompTool.compare(sourceLPLabel,
                  targetLPLabel);

            if (matchingComparators != null && matchingComparators.size() > 0)
            {
               for (int i = 0; i < matchingComparators.size(); i++)
               {
                  TextComparator textCompare = (TextComparator) matchingComparators.elementAt(i);

                  recordMatch(sourceLP, targetLP, textCompare,
                        _linkingPhraseTextMatches, FULL_MATCH);
                  recordMatch(targetLP, sourceLP, textCompare,
                        _reverseLinkingPhraseTextMatches, FULL_MATCH);
                  recordMatch(sourceLP, targetLP, textCompare, _nodeTextMatches,
                        FULL_MATCH);
                  recordMatch(targetLP, sourceLP, textCompare,
                        _reverseNodeTextMatches, FULL_MATCH);
               }
            }
         }
      }
   }

   /**
    * A target connection counts as matching only when the source's first node matched the target's
    * first node and the source's second node matched the target's second node, so direction
    * matters. Source A to B matches target B to A only if A had matched B and B had matched A.
    */
   public void runConnectionsCompare(boolean comparePartialMatches)
   {
      Enumeration sourceConn = _sourceMap.getConceptMapRef()
            .getConnectionRefs();
      // Declared outside the loops, so it keeps the last comparator found; when both ends match,
      // the comparator from the second node's match is the one recorded.
      TextComparator textComparatorUsed = null;

      while (sourceConn.hasMoreElements()
            && (_progressDlg == null || _progressDlg.checkAbort() == false))
      {
         _totalConnectionCount++;
         Connection sourceConnection = (Connection) sourceConn.nextElement();
         Node firstNode = sourceConnection.getFirstNodeRef();
         Node secondNode = sourceConnection.getSecondNodeRef();

         // get matching target nodes for the 2 source nodes, then if both match
         // target nodes...

         Vector firstNodeMatches = (Vector) _nodeTextMatches.get(firstNode);
         Vector secondNodeMatches = (Vector) _nodeTextMatches.get(secondNode);
         // Skipping here avoids scanning the target connections when neither end can match; a
         // source with only one matched end still scans, but it cannot produce a record.
         if ((firstNodeMatches == null || firstNodeMatches.size() == 0)
               && (secondNodeMatches == null || secondNodeMatches.size() == 0))
         {
            // neither source node has a match, so continue without checking
            // if connection matches
            continue;
         }

         // at least one source node has matches, so try to find matches

         Enumeration targetConn = _targetMap.getConceptMapRef()
               .getConnectionRefs();
         // for each connection in the target map, check which nodes of the
         // source connection it matches
         while (targetConn.hasMoreElements())
         {
            boolean targetFirstNodeMatch = false;
            boolean targetSecondNodeMatch = false;

            Connection targetConnection = (Connection) targetConn.nextElement();
            Node targetFirstNode = targetConnection.getFirstNodeRef();
            Node targetSecondNode = targetConnection.getSecondNodeRef();

            // Node matches are compared by identity with the target connection's endpoints; every
            // entry is scanned, so a later matching entry overrides textComparatorUsed.
            if (firstNodeMatches != null)
            {
               for (int i = 0; i < firstNodeMatches.size(); i++)
               {
                  EntityEquality entityEq = (EntityEquality) firstNodeMatches.elementAt(i);
                  Entity firstMatchedEntity = entityEq.getTargetEntity();
                  if (firstMatchedEntity == targetFirstNode)
                  {
                     targetFirstNodeMatch = true;
                     textComparatorUsed = entityEq.getComparator();
                  }
               }
            }
            if (secondNodeMatches != null)
            {
               for (int i = 0; i < secondNodeMatches.size(); i++)
               {
                  EntityEquality secondEntityEquality = (EntityEquality) secondNodeMatches.elementAt(i);
                  Entity secondMatchedEntity = secondEntityEquality.getTargetEntity();
                  if (secondMatchedEntity == targetSecondNode)
                  {
                     targetSecondNodeMatch = true;
                     textComparatorUsed = secondEntityEquality.getComparator();
                  }
               }
            }

            // if we got a match on each node, then count the connection as a
            // match

            if (targetFirstNodeMatch && targetSecondNodeMatch)
            {
               int matchQuality = FULL_MATCH;
               if (targetFirstNodeMatch && targetSecondNodeMatch)
               {
                  matchQuality = FULL_MATCH;
               } else
               {
                  matchQuality = HALF_MATCH;
               }
               // The match is stored forward under the source connection and in reverse under the
               // target connection, with the same quality.
               recordMatch(sourceConnection, targetConnection,
                     textComparatorUsed, _connectionMatches, matchQuality);

               recordMatch(targetConnection, sourceConnection,
                     textComparatorUsed, _reverseConnectionMatches,
                     matchQuality);
            }
         }
      }
   }

   public CMapComponent getSourceCMapComponent()
   {
      return _sourceCMapComp;
   }

   public CMapComponent getTargetCMapComponent()
   {
      return _targetCMapComp;
   }

   public GraphicalConceptMap getSourceCmap()
   {
      return _sourceMap;
   }

   public GraphicalConceptMap getTargetCmap()
   {
      return _targetMap;
   }

   /**
    * These getters return the live tables, so a caller that sorts or edits their Vectors, as
    * getSrcEntitiesMatchedByComparator does, changes this object's results.
    */
   public Hashtable getAllConceptMatches()
   {
      return _conceptTextMatches;
   }

   public Hashtable getAllLinkingPhraseMatches()
   {
      return _linkingPhraseTextMatches;
   }

   public Hashtable getAllConnectionMatches()
   {
      return _connectionMatches;
   }

   /**
    * Stays zero if connections were not compared.
    */
   public int getTotalConnectionCount()
   {
      return _totalConnectionCount;
   }

   /**
    * Delegates to the TextCompareTool built in the constructor.
    */
   public Vector getActiveTextComparators()
   {
      return _textCompTool.getActiveTextComparators();
   }

   /**
    * @param nodeFeatureMatches Hashtable in which the key is the basis of
    *           comparison (such as a Node or Connection) and the value is a
    *           vector of EntityEquality matches keyed by that basis of
    *           comparison
    * @param textComparator
    * @return all source entities whose first match after sorting was made by
    *         the given text comparator
    */
   public static Vector getSrcEntitiesMatchedByComparator(
         Hashtable nodeFeatureMatches, TextComparator textComparator)
   {
      // Each match Vector is sorted in place by EntityEquality's natural order, so the table stays
      // reordered afterwards; element 0 is then the top-ranked match. Entities with empty Vectors
      // are skipped.
      Vector cmapNodesMatchedUsingThisComparator = new Vector();
      Enumeration nodes = nodeFeatureMatches.keys();
      while (nodes.hasMoreElements())
      {
         Entity node = (Entity) nodes.nextElement();
         Vector nodeMatches = (Vector) nodeFeatureMatches.get(node);
         if (nodeMatches.size() > 0)
         {
            Collections.sort(nodeMatches);
            // get the most likely match for this node and see if it is using the
            // desired text comparator
            EntityEquality entityEquality = (EntityEquality) nodeMatches.elementAt(0);
            TextComparator matchedComp = entityEquality.getComparator();
            // Comparators are matched by identity; an entity is credited only if its top-ranked
            // match came from this exact comparator object, so within one table each entity is
            // credited to at most one comparator.
            if (matchedComp == textComparator)
            {
               cmapNodesMatchedUsingThisComparator.add(node);
            }
         }
      }
      return cmapNodesMatchedUsingThisComparator;
   }

   /**
    * @param  nodeFeatureMatches Hashtable in which the key is the basis of
    *           comparison (such as a Node or Connection) and the value is a
    *           vector of EntityEquality matches keyed by that basis of
    *           comparison
    * @param textComparators
    * @return a Vector of CompareStatistic objects describing statistics
    */
   public static Vector getTextCompareStatistics(Hashtable nodeFeatureMatches,
         Vector textComparators)
   {
      // For each comparator credited with at least one entity, adds a summary row followed by one
      // row per credited node, with the node rows sorted among themselves; comparators credited
      // with nothing add no rows.
      Vector statisticsList = new Vector();
      int totalNodesWithFeatures = nodeFeatureMatches.size();

      for (int i = 0; i < textComparators.size(); i++)
      {
         TextComparator textComp = (TextComparator) textComparators.elementAt(i);
         Vector nodesMatchedUsingThisComparator = getSrcEntitiesMatchedByComparator(
               nodeFeatureMatches, textComp);

         if (nodesMatchedUsingThisComparator.size() > 0)
         {
            // Five leading spaces mark a summary row; for example, three entities credited to a
            // comparator named X give "     3 using X".
            String compStatString = "     "
                  + String.valueOf(nodesMatchedUsingThisComparator.size())
                  + " using " + textComp.getComparatorName();
            CompareStatistic compStat = new CompareStatistic(textComp,
                  compStatString, nodesMatchedUsingThisComparator);
            statisticsList.add(compStat);
            Vector nodeStats = new Vector(
                  nodesMatchedUsingThisComparator.size());
            // The loop stops at the first entity that is not a Node, so a table whose keys are not
            // Nodes gets only summary rows, and a non-Node partway through ends that comparator's
            // node rows there.
            for (int j = 0; j < nodesMatchedUsingThisComparator.size()
                  && (nodesMatchedUsingThisComparator.elementAt(j) instanceof Node); j++)
            {
               Node node = (Node) nodesMatchedUsingThisComparator.elementAt(j);
               // Newlines, carriage returns and tabs in labels become spaces so that each row
               // stays on one line; ten spaces indent it under its summary row.
               String nodeStatisticString = "          "
                     + node.getLabel().replaceAll("[\n\r\t]", " ") + " = ";
               Vector nodeToCmapNodeMatches = (Vector) nodeFeatureMatches.get(node);

               boolean firstOne = true;
               for (int k = 0; k < nodeToCmapNodeMatches.size(); k++)
               {
                  EntityEquality entityEquality = (EntityEquality) nodeToCmapNodeMatches.elementAt(k);
                  TextComparator eqMatcherMethod = entityEquality.getComparator();
                  // Here comparators are matched by name rather than identity, so targets from
                  // every match by an equally named comparator are listed, joined by commas; node
                  // Cat matched to targets Cat and cat gives "Cat = Cat, cat" after the
                  // indentation.
                  if (eqMatcherMethod.getComparatorName().equals(textComp.getComparatorName()) == true)
                  {
                     // A target entity that is not a Node throws ClassCastException here.
                     Node targetNode = (Node) entityEquality.getTargetEntity();
                     if (firstOne == false)
                     {
                        nodeStatisticString = nodeStatisticString + ", ";
                     }
                     nodeStatisticString = nodeStatisticString
                           + targetNode.getLabel().replaceAll("[\n\r\t]", " ");
                     firstOne = false;
                  } // end if this matcher method matches the one for this
                    // outside loop
               } // end looping through the matches for this node

               Vector justThisNode = new Vector();
               justThisNode.add(node);
               CompareStatistic nodeStat = new CompareStatistic(textComp,
                     nodeStatisticString, justThisNode);
               nodeStats.add(nodeStat);
            } // end looping through matched nodes
            // add the node stats sorted
            Collections.sort(nodeStats);
            statisticsList.addAll(nodeStats);
         } // end if more than 0 nodes matched
      } // end looping through text compare methods
      return statisticsList;
   }

   /**
    * @param cmapEntity
    * @return the vector of matches, which could be null, of the specified node
    */
   public Vector getTextMatches(Entity cmapEntity)
   {
      // Returns null rather than an empty Vector for an entity with no recorded match; the Vector
      // covers concept and linking-phrase matches alike.
      return (Vector) _nodeTextMatches.get(cmapEntity);
   }

   /**
    * @param cmapEntity
    * @return the vector of matches, which could be null, of the specified node
    */
   public Vector getReverseTextMatches(Entity cmapEntity)
   {
      return (Vector) _reverseNodeTextMatches.get(cmapEntity);
   }

   public Vector getConnectionMatches(Entity connection)
   {
      // Null when the source connection matched nothing or connections were not compared.
      return (Vector) _connectionMatches.get(connection);
   }

   public Vector getReverseConnectionMatches(Entity connection)
   {
      return (Vector) _reverseConnectionMatches.get(connection);
   }
   
   public Vector getConceptMatches(Entity concept)
   {
      return (Vector) _conceptTextMatches.get(concept);
   }

   public Vector getReverseConceptMatches(Entity reverseConcept)
   {
      return (Vector) _reverseConceptTextMatches.get(reverseConcept);
   }
   
   public Vector getLinkingPhraseMatches(Entity lp)
   {
      return (Vector) _linkingPhraseTextMatches.get(lp);
   }

   public Vector getReverseLinkingPhraseMatches(Entity reverseLp)
   {
      return (Vector) _reverseLinkingPhraseTextMatches.get(reverseLp);
   }

}
