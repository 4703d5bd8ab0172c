package nlk.compare.cmapCompare;

import core.base.Core;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.compare.CompareStatistic;
import nlk.compare.TwoCmapComparison;
import nlk.compare.textCompare.EntityEquality;

public class CmapPropositionComparator extends BaseCmapComparator
{
	///////////////////////////////////////////////////////////////
	// Private Class Data Members
	///////////////////////////////////////////////////////////////
	private Hashtable _matchedPropositionEntites			= null;
	private Hashtable _reverseMatchedPropositionEntites 	= null;
	private Hashtable _matchedSrcPropToTargetPropVector 	= null;
	private int 	  _totalConnectionCount		 			= 0;
	private int 	  _matchedPropositionCount 				= 0;

	/**
	 * Helper class for propositions.  A proposition must have:
	 * concept, linking phrase, concept
	 */
	private class Proposition
	{
		public Connection _inConn      		= null;
		public Connection _outConn     		= null;

		public Node _inConnConcept 			= null;
		public Node _outConnConcept		    = null;

		public LinkingPhrase	 _lp = null;

		public Proposition(Connection outConn, LinkingPhrase lp, Connection inConn)
		{
			_outConn  			= outConn;
			_inConn   			= inConn;
			_lp					= lp;

			// The in-concept is where the incoming connection starts and the out-concept where the
			// outgoing one ends, giving the order inConcept, lp, outConcept.
			_inConnConcept 		= _inConn.getFirstNodeRef();
			_outConnConcept	    = _outConn.getSecondNodeRef();
		}

		public Vector getAllEntities()
		{
			Vector result = new Vector();
			
			result.add(_inConn);
			result.add(_outConn);

			result.add(_lp);

			result.add(_outConn.getFirstNodeRef());
			result.add(_inConn.getSecondNodeRef());

			return result;
		}
	}
	
	///////////////////////////////////////////////////////////////
	
	/**
	 * @see nlk.compare.cmapCompare.BaseCmapComparator#getCompareSequenceNum()
	 */
	public Integer getCompareSequenceNum()
	{
		return new Integer(10);
	}

	/**
	 * @see nlk.compare.BaseComparator#getComparatorName()
	 */
	public String getComparatorName()
	{
		return "Propositions";
	}

	/**
	 * @see nlk.compare.BaseComparator#getComparatorDescription()
	 */
	public String getComparatorDescription()
	{
		return "Compare full propositions only.";
	}

	/**
	 * @see nlk.compare.BaseComparator#initialize(core.base.Core)
	 */
	public void initialize(Core core)
	{
		super.initialize(core);

		// Fresh tables on each initialize. _matchedPropositionCount is only ever increased, so
		// repeated compare calls add to it.
		_matchedPropositionEntites 				= new Hashtable();
		_reverseMatchedPropositionEntites 		= new Hashtable();
	}


	/**
	 * @see nlk.compare.BaseComparator#compare(nlk.compare.TwoCmapComparison)
	 */
	public void compare(TwoCmapComparison textCompareResult)
	{
		_textCompareResult 				  	 = textCompareResult;
		_totalConnectionCount				 = _textCompareResult.getTotalConnectionCount();
		Vector unmatchedInConnections		 = new Vector();
		Vector unmatchedOutConnections		 = new Vector();
		_matchedSrcPropToTargetPropVector 	 = new Hashtable();

		// Separate the connections into 2 groups,
		// those that link out, and those that link in
		separateInOutLPConnections(textCompareResult.getAllConnectionMatches().keys(), unmatchedInConnections, unmatchedOutConnections);
		
		// Determine which propositions match, taking in account
		// concept orientation
		Vector matchedPropositions = getMatchedPropositions(unmatchedInConnections, unmatchedOutConnections);

		// Go through all of the matched connections and update the hash table
		// so that we have a mapping for these nodes
		for(int i=0; i < matchedPropositions.size(); i++)
		{
			Hashtable currentPropositionEntitesData = getPropositionEntityEqualities((Proposition) matchedPropositions.elementAt(i));
			// putAll replaces existing keys. A linking phrase, connection or concept shared by
			// several source propositions keeps only the vectors from the last one processed.
			_matchedPropositionEntites.putAll(currentPropositionEntitesData);
		}
	}

	/**
	 * Contruct a hashtable which maps source entities to target entities for
	 * this one proposition.  This will include the linking phrase, and both
	 * adjacent concepts.  This allows us to treat a proposition as a whole
	 * instead of individual compents.
	 *
	 * @param proposition The proposition to examine.
	 *
	 * @return A Hashtable mapping source entities to target entities which
	 * are part of this proposition.
	 */
	private Hashtable getPropositionEntityEqualities(Proposition proposition) 
	{
		Hashtable result = new Hashtable();

		Vector inEntityMatches  = (Vector) _textCompareResult.getAllConnectionMatches().get(proposition._inConn);
		Vector outEntityMatches = (Vector) _textCompareResult.getAllConnectionMatches().get(proposition._outConn);

		Vector targetInEntityVector   = getTargetEntities(inEntityMatches);
		Vector targetOutEntityVector  = getTargetEntities(outEntityMatches);

		Vector lpMatches              = (Vector) _textCompareResult.getAllLinkingPhraseMatches().get(proposition._lp);
		Vector targetLpVector         = getTargetEntities(lpMatches);

		Vector inConnConceptMatches   = (Vector) _textCompareResult.getAllConceptMatches().get(proposition._inConnConcept);
		Vector outConnConceptMatches  = (Vector) _textCompareResult.getAllConceptMatches().get(proposition._outConnConcept);

		Vector targetInConnConceptVector		  = getTargetEntities(inConnConceptMatches);
		Vector targetOutConnConceptVector	      = getTargetEntities(outConnConceptMatches);

		// Get the matched propositions based only on the connections
		Vector matchedProps = getMatchedPropositions(targetInEntityVector, targetOutEntityVector); 
		
		// Counted once per source proposition that forms at least one target proposition, however
		// many it forms.
		if (matchedProps.size() > 0) 
			_matchedPropositionCount++;
		else
			return result;

		// Update our internal hash of matched Src Props to TargetProps.  This is
		// used in displaying the data for this comparator in the ComparisonResultsPanel display.
		for (int i=0; i < matchedProps.size(); i++)
		{
			Proposition targetProposition = (Proposition) matchedProps.elementAt(i);

			Vector targetFormingEntitiesVector = (Vector) _matchedSrcPropToTargetPropVector.get(proposition);
			if (targetFormingEntitiesVector == null)
			{
				targetFormingEntitiesVector = new Vector();
				// Keyed by Proposition identity. A new instance is made per call, so each source
				// proposition gets its own entry.
				_matchedSrcPropToTargetPropVector.put(proposition, targetFormingEntitiesVector);
			}
			targetFormingEntitiesVector.add(targetProposition);

			// targetInEntityVector was built from inEntityMatches in the same order, so the index
			// of a target connection in it is the index of its EntityEquality in inEntityMatches.
			// The same pairing holds for the four calls below. indexOf takes the first occurrence.
			appendToHashtableValueVector(proposition._inConn,
										 inEntityMatches.elementAt(targetInEntityVector.indexOf(targetProposition._inConn)),
			                             result);

			appendToHashtableValueVector(proposition._outConn,
										 outEntityMatches.elementAt(targetOutEntityVector.indexOf(targetProposition._outConn)),
			                             result);

			appendToHashtableValueVector(proposition._lp,
										 lpMatches.elementAt(targetLpVector.indexOf(targetProposition._lp)),
			                             result);

			appendToHashtableValueVector(proposition._inConnConcept,
										 inConnConceptMatches.elementAt(targetInConnConceptVector.indexOf(targetProposition._inConnConcept)),
										 result);

			appendToHashtableValueVector(proposition._outConnConcept,
										 outConnConceptMatches.elementAt(targetOutConnConceptVector.indexOf(targetProposition._outConnConcept)),
										 result);
		}

		return result;
	}


	/**
	 * Helper method which takes a hashtable and adds an entry to a Vector
	 * which is stored as a value for a particular key.  Note that the value(s)
	 * stored in the vector can be anything, string, graphical, etc.
	 *
	 * @param table The table to update.
	 * @param key The key for retrieving the vector to be updated.
	 * @param value The data item to add to this vector.
	 */
	private void appendToHashtableValueVector(Object key, Object value, Hashtable table)
	{
		Vector valueVector = null;

		// Values accumulate per key and duplicates are kept.
		if(table.containsKey(key))
		{
			valueVector = (Vector) table.get(key);
			valueVector.add(value);
		}
		else
		{
			valueVector = new Vector();
			valueVector.add(value);
			table.put(key, valueVector);
		}
	}
	
	
	/**
	 * Take a list of Connections, and fill 2 vectors, the first receives
	 * all incoming edges for the linking phrase, and the second receives
	 * all outgoing edges for the linking phrase.  This will allow us
	 * to check the orientation of linked concepts.
	 *
	 * @param allConns All of the connections to be considered.
	 *
	 * @param foundInConnections A blank vector to receive all incoming edges
	 * for a linking phrase.
	 *
	 * @param foundOutConnections A blank vector to receive all outgoing edges
	 * for a linking phrase.
	 */
	private void separateInOutLPConnections(Enumeration allConns, Vector foundInConnections, Vector foundOutConnections)
	{
		while(allConns.hasMoreElements())
		{
			Connection currentConn = (Connection) allConns.nextElement();

			// We need to check the orientation of the connections since a.b.c isn't necessarily
			// the same as c.b.a.
			if(currentConn.getFirstNodeRef() instanceof LinkingPhrase)
			{
				foundOutConnections.add(currentConn);
			}
			else if(currentConn.getSecondNodeRef() instanceof LinkingPhrase)
			{
				foundInConnections.add(currentConn);
			}
		}
	}
	
	
	/**
	 * Based on the set of incoming and outgoing connections, determine
	 * the set of matching propositional units.
	 *
	 * @param inConns Connections leading into a linking phrase.
	 *
	 * @param outConns Connections leading out of a linking phrase.
	 *
	 * @return A vector of Proposition instances containing all matching
	 * propositions.  One note: in this Vector,there will be a connection 
	 * (either inngoing or outgoing) which is represented twice.  This allows
	 * us to create highly overlapping/redundant propositions with the same
	 * linking phrase.  Therefore, to get a unique set of connections, use 
	 * the element connections within each Proposition instance, not the 
	 * original inConns or outConns Vectors.
	 */
	private Vector getMatchedPropositions(Vector inConns, Vector outConns)
	{
		// Pairs every in-connection with every out-connection of the same linking phrase, compared
		// by reference. A phrase with 2 incoming and 3 outgoing connections yields 6 propositions,
		// each connection reused. Empty input gives an empty Vector.
		Vector result = new Vector();

		// Loop over all of the incoming connections
		for(int i=0; i < inConns.size(); i++)
		{
			Connection currentInConn = (Connection) inConns.elementAt(i);
			// Get the referenced linking phrase for this incoming edge
			LinkingPhrase currentLp = (LinkingPhrase) currentInConn.getSecondNodeRef();

			// For each incoming connection, check all of the outgoing connections
			for(int j=0; j < outConns.size(); j++)
			{
				Connection currentOutConn = (Connection) outConns.elementAt(j);
				// Keep it only if it leads out of the same linking phrase (lp->x)
				if(currentLp == (LinkingPhrase) currentOutConn.getFirstNodeRef() )
				{
					Proposition p = new Proposition(currentOutConn, currentLp, currentInConn);
					result.add(p);	
				}
			}	
		}

		return result;	
	}
	
	
	/**
	 * Take the list of vote matched entities and for each linking phrase,
	 * check to make sure the edges connect in the right orientation,
	 * take the two concepts from the incoming connection and check to 
	 * make sure edges exist from the outgoing connection to the appropriate
	 * concept.
	 *
	 * @param textCompareResult The comparison holding the matched entities.
	 */
	public void compare2(TwoCmapComparison textCompareResult)
	{
		_textCompareResult = textCompareResult;
		_totalConnectionCount = _textCompareResult.getTotalConnectionCount();
		Hashtable allConceptMatches = textCompareResult.getAllConceptMatches();
		Hashtable allLPMatches = textCompareResult.getAllLinkingPhraseMatches();
		Hashtable allConnMatches = textCompareResult.getAllConnectionMatches();

		// Go through each of the matched linking phrases and check to 
		// see all of its connections are present.
		Enumeration matchedLPs = allLPMatches.keys();
		while(matchedLPs.hasMoreElements())
		{
			LinkingPhrase currentLp = (LinkingPhrase) matchedLPs.nextElement();
			Enumeration lpIncomingConns = currentLp.getIncomingConnectionRefs();
			
			// For all of the incoming connections
			while(lpIncomingConns.hasMoreElements())
			{
				Connection currentIncomingConn = (Connection) lpIncomingConns.nextElement();
				
				// Check to see if we already established that this connection was a match
				if(allConnMatches.get(currentIncomingConn) == null)
					continue;
				
				Enumeration lpOutgoingConns = currentLp.getOutgoingConnectionRefs();

				// For all of the outgoing connections
				while(lpOutgoingConns.hasMoreElements())
				{
					Connection currentOutgoingConn = (Connection) lpOutgoingConns.nextElement();
	
					// Check to see if we already established that this connection was a match
					if(allConnMatches.get(currentOutgoingConn) == null)
						continue;

					// At this point, we know we have a potential proposition match,
					// we have a linking phrase with an incoming, and outgoing connection
					// to some other matched concept (which is why we know that allConnMatches.get
					// didn't return null.  BUT, what if the matches for incoming connection and
					// the outgoing connectino were not to the same linking phrase in the target
					// map?
					_matchedPropositionCount++;

					// Retrieve all of the vectors which contain the equality matches
					Vector lpMatchedEntities = (Vector) allLPMatches.get(currentLp);
					Vector inMatchedEntities = (Vector) allConnMatches.get(currentIncomingConn);
					Vector outMatchedEntities = (Vector) allConnMatches.get(currentOutgoingConn);
					Vector inMatchedConcepts = (Vector) allConceptMatches.get(currentIncomingConn.getFirstNodeRef());
					Vector outMatchedConcepts = (Vector) allConceptMatches.get(currentOutgoingConn.getSecondNodeRef());
					
					Vector fakeVector0 = new Vector();
					Vector fakeVector1 = new Vector();
					Vector fakeVector2 = new Vector();
					Vector fakeVector3 = new Vector();
					Vector fakeVector4 = new Vector();

					// Get the matched target for each matched source element
					Vector targetLpMatchedEntities = getTargetEntities(lpMatchedEntities);
					Vector targetInMatchedEntities = getTargetEntities(inMatchedEntities);
					Vector targetOutMatchedEntities = getTargetEntities(outMatchedEntities);
					Vector targetInMatchedConcepts = getTargetEntities(inMatchedConcepts);
					Vector targetOutMatchedConcepts = getTargetEntities(outMatchedConcepts);
					
					// Loop over all matched linking phrases in the target map
					for(int i=0; i < targetLpMatchedEntities.size(); i++)
					{
						LinkingPhrase processedLP = (LinkingPhrase) targetLpMatchedEntities.elementAt(i);
						Enumeration processedLpIncomingConns = processedLP.getIncomingConnectionRefs();
						
						// Loop over all of the incoming connections 
						while(processedLpIncomingConns.hasMoreElements())
						{
							Connection processedIncomingConn = (Connection) processedLpIncomingConns.nextElement();
							
							// If we found a matching incoming edge, get the concept at the
							// opposite end and check it
							if(targetInMatchedEntities.contains(processedIncomingConn))
							{
								// Our current proposition will have an incoming edges
								int interestingInConnIndex =
									targetInMatchedEntities.indexOf(processedIncomingConn);
								
								// Check the matched concepts for the in connection to make sure it
								// is also part of the matches
								if(targetInMatchedConcepts.contains(processedIncomingConn.getFirstNodeRef()))
								{
									// Store this information for later
									int interestingInConnConceptIndex = targetInMatchedConcepts.indexOf(processedIncomingConn.getFirstNodeRef());
									
									// So by this time, for the current processedLP we have an incoming connection
									// which matches the source's incoming connection, which links in from a node which
									// is also a matched node with the same connection as the source's 
									// "in connection node".  Capiche?
									// So far so good, now lets check for our outgoing node (loop over the rest of the outgoing
									// nodes and see if we can match the remaining pieces of the puzzle).
									
									Enumeration processedLpOutgoingConns = processedLP.getOutgoingConnectionRefs();
									while(processedLpOutgoingConns.hasMoreElements())
									{
										Connection processedOutgoingConn = (Connection) processedLpOutgoingConns.nextElement();
										
										// Test to check for outgoing edge
										if(targetOutMatchedEntities.contains(processedOutgoingConn))
										{
											int interestingOutConnIndex =
												targetOutMatchedEntities.indexOf(processedOutgoingConn);
											
											// Check to see that the dstination of the matching outgoing node
											// is in the matched output concepts
											if(targetOutMatchedConcepts.contains(processedOutgoingConn.getSecondNodeRef()))
											{
												int interestingOutConnConceptIndex =
													targetOutMatchedConcepts.indexOf(processedOutgoingConn.getSecondNodeRef());
												
												// By this time the processedLP has matching incoming and
												// outgoing connections and both end concepts match as well.
												fakeVector0.add(lpMatchedEntities.elementAt(i));
												
												// Store off the current incoming edge
												fakeVector1.add(inMatchedEntities.elementAt(interestingInConnIndex));
												
												// Store off the current outgoing edge
												fakeVector2.add(outMatchedEntities.elementAt(interestingOutConnIndex));
												
												// Store off the concept that matches as the in concept
												fakeVector3.add(inMatchedConcepts.elementAt(interestingInConnConceptIndex));
												
												// Store off the concept that matches as the out concept
												fakeVector4.add(outMatchedConcepts.elementAt(interestingOutConnConceptIndex));
											}
										}
									}
								}
							}
						}
					}

					// Map the proper concepts and connections to the linking phrase
					// at which the proposition is centered
					_matchedPropositionEntites.put(currentLp, fakeVector0);
					_matchedPropositionEntites.put(currentIncomingConn, fakeVector1);
					_matchedPropositionEntites.put(currentOutgoingConn, fakeVector2);
					_matchedPropositionEntites.put(currentIncomingConn.getFirstNodeRef(), fakeVector3);
					_matchedPropositionEntites.put(currentOutgoingConn.getSecondNodeRef(), fakeVector4);
				}	
			}
		}
		// Unlike compare, this styles the source entities itself.
		styleAllSourceEntities(true);
	}
	
	
	/**
	 * Helper method to get a vector of all the entities which are 
	 * contained by one of the attributes of the entityEquality
	 * object passed in as a Vector.
	 *
	 * @param entities A vector of EntityEquality objects.
	 *
	 * @return A list of all entities contains within the Vector.
	 */
	private Vector getTargetEntities(Vector entities)
	{
		Vector result = new Vector();

		// Null means the entity has no matches; the empty result keeps callers' loops and contains
		// checks working. Output order follows input order, which the index lookups depend on.
		if(entities == null) return result;
		
		for(int i=0; i < entities.size(); i++)
		{
			EntityEquality currentEqEntity = (EntityEquality) entities.elementAt(i);
			result.add(currentEqEntity.getTargetEntity());
		}

		return result;
	}
	
	
	/**
	 * @see nlk.compare.IComparator#getStatistics()
	 */
	public CompareStatistic getStatistics()
	{
		String statString;

		int totalLinkingPhraseCount = _textCompareResult.getSourceCmap().getConceptMapRef().getNumLinkingPhrases();
		// Each proposition uses two connections around one linking phrase, so one connection per
		// phrase is subtracted. Example: 3 phrases, each with one in and one out connection, give
		// 6 - 3 = 3 propositions. A phrase with one in and two outs gives 3 - 1 = 2.
		int totalPropositionCount = _totalConnectionCount - totalLinkingPhraseCount;

		statString = "Matched " +
			 	   	 _matchedPropositionCount + " of " +
					 totalPropositionCount +
					 " (" + ((totalPropositionCount==0)?0:(_matchedPropositionCount*100)/totalPropositionCount) + "%) " +
					 " propositions.";

		return new CompareStatistic(this, statString, getAllMatchingSourceEntities());
	}

	/**
	 * @see nlk.compare.cmapCompare.BaseCmapComparator#getTextCompareStatistics()
	 */
	public Vector getTextCompareStatistics()
	{
		Vector result = new Vector();
		
		// Display the matching nodes
		Enumeration enu = _matchedSrcPropToTargetPropVector.keys();

		while(enu.hasMoreElements())
		{
			Proposition currentSrcProposition = (Proposition) enu.nextElement();

			// The typical display for a matched proposition would be as follows
			// srcConcept1 srcLP srcConcept2 = trgProp1, trgProp2, trgProp3
			///////////////////////////////////////////////////////////////
			String srcPropString = "     " + currentSrcProposition._inConnConcept.getLabel() + " "    +
			                                 currentSrcProposition._lp.getLabel()          + " "    +
									         currentSrcProposition._outConnConcept.getLabel();
			// Labels may span lines; control characters become spaces so each statistic stays on
			// one line.
			srcPropString = srcPropString.replaceAll("[\n\r\t]", " ");

			// Retrieve the list of target propositions that a given source proposition matches
			Vector targetPropsVector = (Vector) _matchedSrcPropToTargetPropVector.get(currentSrcProposition);

			// If there are valid matches, print them
			for(int j=0; j < targetPropsVector.size();j++)
			{
				if(j==0)
				{
					srcPropString += " = ";
				}
				else
				{
					srcPropString += ", ";
				}

				Proposition currentTargetProposition = (Proposition) targetPropsVector.elementAt(j);

				String targetPropString  = currentTargetProposition._inConnConcept.getLabel()  + " " +
										   currentTargetProposition._lp.getLabel()           + " " +
										   currentTargetProposition._outConnConcept.getLabel();

				targetPropString = targetPropString.replaceAll("[\n\r\t]", " ");

				srcPropString += targetPropString;
			}

			Vector involvedEntitiesVector = new Vector();
			involvedEntitiesVector.add(currentSrcProposition._outConnConcept);
			involvedEntitiesVector.add(currentSrcProposition._lp);
			involvedEntitiesVector.add(currentSrcProposition._inConnConcept);
			involvedEntitiesVector.add(currentSrcProposition._inConn);
			involvedEntitiesVector.add(currentSrcProposition._outConn);

			CompareStatistic textStatistic = new CompareStatistic(this, srcPropString, involvedEntitiesVector);
			result.add(textStatistic);
		}

		// Sorted by CompareStatistic's natural ordering rather than hashtable order, which is
		// unspecified.
		Collections.sort(result);
		return result;
	}

	/**
	 * @see nlk.compare.BaseComparator#getMatchColor()
	 */
	public ExtColor getMatchColor(Entity entity, int index)
	{
		///////////////////////////////////////////////////////////////
		// Since the connections can represent either concepts or
		// linking phrases, we have to distinguish their color by
		// type which is why we override this method to give 
		// them a different color
		///////////////////////////////////////////////////////////////
		if(entity instanceof Connection)
			return CmapConnectionComparator.COLOR_CONN_EXACT_MATCH;

		return BaseCmapComparator.COLOR_EXACT_MATCH;
	}

	public void styleAllSourceEntities(boolean linkToTextInstances)
	{
		styleSourceEntities(_matchedPropositionEntites, linkToTextInstances);
	}

	public void styleAllTargetEntities(boolean linkToTextInstances)
	{
		styleTargetEntities(_matchedPropositionEntites, linkToTextInstances);
	}

	public Vector getMatchingTargetEntities(Entity entity)
	{
		return (Vector) _matchedPropositionEntites.get(entity);
	}

	public Vector getMatchingSourceEntities(Entity entity)
	{
		return (Vector) _reverseMatchedPropositionEntites.get(entity);
	}

	public Vector getAllMatchingSourceEntities()
	{
		// A new Vector over the current keys, so changes by callers do not alter the table.
		return new Vector( _matchedPropositionEntites.keySet() );
	}

	public String getMatchStyle(Entity entity)
	{	
		// Returns the style property to set for each entity kind, and null for any other kind.
		if(entity instanceof Concept)
			return 	"nlk.base.graphicalconcept.background.color";
		
		if(entity instanceof LinkingPhrase)
			return 	"nlk.base.graphicallinkingphrase.background.color";
			
		if(entity instanceof Connection)
			return 	"nlk.base.graphicalconnection.line.color";
			
		return null;
	}
}
