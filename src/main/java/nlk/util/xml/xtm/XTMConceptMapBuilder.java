/*
 * Builds a ConceptMap from XTM parser callbacks: topics become concepts or linking phrases,
 * associations become linking phrases, and association members become connections between a
 * concept and that phrase. A stack of open element names tells each callback where it is, so a
 * reference is read differently inside instanceOf, member, roleSpec or occurrence. All nodes are
 * created on demand through one ID-to-node map, so a node referenced before its topic appears is
 * shared with that topic. Per-topic, per-association and per-member fields are set at start
 * callbacks and cleared at end callbacks. Phrase labels that cannot be resolved yet are deferred
 * to endTopicMap.
 */
package nlk.util.xml.xtm;

import edu.uwf.utils.Stack;
import edu.uwf.xtm.XTMException;
import edu.uwf.xtm.XTMHandler;
import edu.uwf.xtm.XTMVocabulary;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.xml.ResourceHandler;

//////////////////////////////////////////////////////////////////////////
//
// Current Known Limitations:
// - only builds ConceptMap
// - doesn't handle 'variant' or, for that matter, 'scope'
// - does not handle <mergeMap>
//
public class XTMConceptMapBuilder implements XTMHandler,
                                             XTMVocabulary,
                                             XTMConceptMapSubjectIndicators {

  /**
   * Names of the currently open elements, innermost on top; exitContext requires each end callback
   * to match the top.
   */
  private Stack stack = new Stack();
  /**
   * Keys are topic IDs, association IDs and subject identifiers; each key maps to one Concept or
   * LinkingPhrase.
   */
  private Map idToNode = new HashMap();
  /**
   * Association ID to the topic whose label its phrase should take once the whole map is read.
   */
  private Map assocIDToTopicID = new HashMap();

  private String topicID;
  private String assocID;
  /**
   * Only increases, so generated association IDs never repeat within one builder.
   */
  private int counter = 0; // for generating missing association IDs

  private String baseName;
  private String nodeType;
  private String connType;

  protected ResourceHandler rh;
  private ConceptMap map;

  public ResourceHandler getResourceHandler ()
   { return(rh); }

  public void setResourceHandler (ResourceHandler h)
   { this.rh = h; }

  private void enterContext (String type)
   {
     System.out.println("start element: " + type);
     stack.push(type);
   }

  private void exitContext (String type) throws XTMException
   {
     String s;

     try {
       // An end callback with nothing open is reported as an XTMException rather than an unchecked
       // exception.
       s = (String)stack.pop();
     } catch(EmptyStackException e) {
       throw(new XTMException(e));
     }

     if(!s.equals(type))
      throw(new XTMException("xtm elements mismatched"));

     System.out.println("end element: " + type);
   }

  private boolean inContext (String type) throws XTMException
   {
     String s;
     try {
       // Asking for context with no element open also throws, so these callbacks must arrive
       // inside topicMap.
       s = (String)stack.peek();
     } catch(EmptyStackException e) {
       throw(new XTMException(e));
     }

     return(s.equals(type));
   }

  public ConceptMap getConceptMap () throws XTMException
   {
     if(map == null)
      throw(new XTMException("no concept map"));

     return(map);
   }

  private Node currentNode () throws XTMException
   {
     // nodeType is null or one of the two values set in subjectIndicatorRef, so anything but the
     // linking-phrase type yields a concept.
     return(nodeType != null && !nodeType.equals("http://cmap.coginst.uwf.edu/#concept") ? createLinkingPhrase(topicID) : createConcept(topicID));
   }

  private Concept createConcept (String id) throws XTMException
   {
     Concept aneto;

     try {
       // If the ID already belongs to a LinkingPhrase, the cast fails and is rethrown as an
       // XTMException.
       if(idToNode.containsKey(id))
        aneto = (Concept)idToNode.get(id);
       else {
         aneto = new Concept(map);
         map.addConceptRef(aneto);
         idToNode.put(id, aneto);
       }
     } catch(Exception e) {
       throw(new XTMException("can't create concept (" + id + "): " + e));
     }

     return(aneto);
   }

  private LinkingPhrase createLinkingPhrase (String id) throws XTMException
   {
     LinkingPhrase aneto;

     try {
       if(idToNode.containsKey(id))
        aneto = (LinkingPhrase)idToNode.get(id);
       else {
         aneto = new LinkingPhrase(map);
         map.addLinkingPhraseRef(aneto);
         idToNode.put(id, aneto);
       }
     } catch(Exception e) {
       throw(new XTMException("can't create linking phrase (" + id + "): " + e));
     }

     return(aneto);
   }

  private Connection createConnection (Node from, Node to) throws XTMException
   {
     Connection aneto;

     try {
       // The connection is registered on both end nodes and on the map, so all three see it.
       aneto = new Connection(from, to, map);
       from.addOutgoingConnectionRef(aneto);
       to.addIncomingConnectionRef(aneto);
       map.addConnectionRef(aneto);
     } catch(Exception e) {
       throw(new XTMException("can't create connection (" + from + ", " + to + "): " + e.toString()));
     }

     return(aneto);
   }

  private String makeID (String uri)
   { // makes URI internal if necessary
     try {
       new URL(uri);
     } catch(MalformedURLException e) {
       uri = "#" + uri;
     }

     return(uri);
   }

  public void topicRef (String referenceString, String subjectIdentifier) throws XTMException
   {
     if(inContext("instanceOf")) {
       // Pops instanceOf temporarily so the parent element can be checked, then pushes it back so
       // endInstanceOf still matches.
       String s = (String)stack.pop();

       if(inContext("association")) {
         if(idToNode.containsKey(subjectIdentifier)) {
           Node aneto = (Node)idToNode.get(subjectIdentifier);

           // A known concept as the association's type lends its label to the phrase; a known
           // linking phrase instead becomes the phrase this association's members connect to.
           if(aneto instanceof Concept)
            createLinkingPhrase(assocID).setLabel(aneto.getLabel());
           else
            assocID = subjectIdentifier;
         } else { // association awaits linking phrase
           // The type topic is not known yet, so a placeholder concept is made and the label copy
           // is left to endTopicMap.
           createLinkingPhrase(assocID);
           createConcept(subjectIdentifier); // create the subject matter
           assocIDToTopicID.put(assocID, subjectIdentifier);
         }
       }

       stack.push(s);
     } else if(inContext("member")) {
       // connType is set only if the member's roleSpec came before this reference; otherwise the
       // default applies.
       LinkingPhrase phrase = createLinkingPhrase(assocID);
       Concept concept = createConcept(subjectIdentifier);

       // Example: roleSpec "#incoming" gives concept to phrase, "#outgoing" gives phrase to
       // concept, and no roleSpec gives both connections.
       if(connType == null) { // default connects both ways
         createConnection(concept, phrase);
         createConnection(phrase, concept);
       } else if(connType.equals("http://cmap.coginst.uwf.edu/#incoming"))
        createConnection(concept, phrase);
       else if(connType.equals("http://cmap.coginst.uwf.edu/#outgoing"))
        createConnection(phrase, concept);
     }
   }

  public void subjectIndicatorRef (String referenceString, String subjectIdentifier) throws XTMException
   {
     if(inContext("instanceOf")) {
       String s = (String)stack.pop();

       if(inContext("topic")) {
         // Any type other than the linking-phrase indicator is stored as the concept indicator.
         if(!(nodeType = subjectIdentifier).equals("http://cmap.coginst.uwf.edu/#linkingPhrase"))
          nodeType = "http://cmap.coginst.uwf.edu/#concept";
       }

       stack.push(s);
     } else if(inContext("roleSpec")) {
       // Other role types are ignored, leaving connType null and the member connected both ways.
       if(subjectIdentifier.equals("http://cmap.coginst.uwf.edu/#incoming") || subjectIdentifier.equals("http://cmap.coginst.uwf.edu/#outgoing"))
        connType = subjectIdentifier;
     }
   }

  public void startScope (String scope) throws XTMException
   {} // not handled

  public void endScope () throws XTMException
   {} // not handled

  public void startInstanceOf (String id) throws XTMException
   { enterContext("instanceOf"); }

  public void endInstanceOf () throws XTMException
   { exitContext("instanceOf"); }

  public void startTopicMap (String id, String base) throws XTMException
   {
     enterContext("topicMap");
     // A fresh map per topicMap; it must exist before any node or connection is made.
     map = new ConceptMap();
   }

  public void endTopicMap () throws XTMException
   {
     // Runs after all topics are read, so every deferred phrase gets the label its topic's base
     // name gave, if any.
     for(Iterator entries = assocIDToTopicID.entrySet().iterator();entries.hasNext();) {
       Map.Entry e = (Map.Entry)entries.next();
       LinkingPhrase phrase = createLinkingPhrase((String)e.getKey());
       Concept concept = createConcept((String)e.getValue());

       if(concept != null)
        phrase.setLabel(concept.getLabel());
     }

     exitContext("topicMap");
   }

  public void startTopic (String uri) throws XTMException
   {
     // The context is pushed before the ID check, so a missing ID still leaves "topic" on the
     // stack.
     enterContext("topic");
     if(uri == null)
      throw(new XTMException("<topic> requires ID attribute"));
     else
      topicID = makeID(uri);
   }

  public void endTopic () throws XTMException
   {
     // Cleared so the next topic starts untyped and takes its own first base name.
     topicID = null;
     nodeType = null;
     baseName = null;
     exitContext("topic");
   }

  public void startSubjectIdentity (String locator) throws XTMException
   { enterContext("subjectIdentity"); }

  public void endSubjectIdentity () throws XTMException
   { exitContext("subjectIdentity"); }

  public void startBaseName (String scope) throws XTMException
   { enterContext("baseName"); }

  public void endBaseName () throws XTMException
   { exitContext("baseName"); }

  public void baseNameString (String referenceString, String input) throws XTMException
   {
     // The node is fetched from the type known so far, so an instanceOf that comes after the base
     // name does not affect which node gets the label.
     if(baseName == null) {
       // only the first base name labels the node
       currentNode().setLabel(baseName = input);
     }
   }

  public void startVariant (String scope) throws XTMException
   {} // not handled

  public void endVariant () throws XTMException
   {} // not handled

  public void startVariantName (String resourceRefString) throws XTMException
   {} // not handled

  public void endVariantName () throws XTMException
   {} // not handled

  public void startParameters (String resources) throws XTMException
   {} // not handled

  public void endParameters () throws XTMException
   {} // not handled

  public void startAssociation (String id) throws XTMException
   {
     enterContext("association");

     // Unnamed associations get an ID built from the map's string form and the counter, e.g.
     // "<map>_1", then "<map>_2".
     this.assocID = id;
     if(this.assocID == null) {
       this.assocID = map + "_" + (++counter);
     }
   }

  public void endAssociation () throws XTMException
   {
     // Cleared so members outside an association have no phrase to attach to.
     assocID = null;
     exitContext("association");
   }

  public void startMember (String roles) throws XTMException
   {
     enterContext("member");
   }

  public void endMember () throws XTMException
   {
     // Reset so the next member's direction depends only on its own roleSpec.
     connType = null;
     exitContext("member");
   }

  public void startRoleSpec (String type) throws XTMException
   { enterContext("roleSpec"); }

  public void endRoleSpec () throws XTMException
   { exitContext("roleSpec"); }

  public void startOccurrence (String type) throws XTMException
   { enterContext("occurrence"); }

  public void endOccurrence () throws XTMException
   { exitContext("occurrence"); }

  public void resourceRef (String referenceString, String input) throws XTMException
   {
     // Without a resource handler, occurrences are skipped entirely.
     if(inContext("occurrence") && rh != null) {
       Node node = currentNode();
       ResourceGroup group;

       Enumeration enm = node.getResourceGroupRefs();
       // Each link from a node's occurrences goes into the node's first resource group, so a node
       // gets at most one group from here.
       if(enm.hasMoreElements()) // reuse the node's first resource group
        group = (ResourceGroup)enm.nextElement();
       else {
         group = new ResourceGroup();
         try {
           node.addResourceGroupRef(group);
         } catch(DuplicateElementXcp xcp) {
           throw(new XTMException(xcp));
         }
       }

       try {
         // A malformed URL or a failing handler lands in the catch below; the reference is only
         // logged.
         URL url = new URL(input);
         ResourceLink link = rh.resource(url);

         try {
           group.addResourceLinkRef(link);
         } catch(DuplicateElementXcp xcp) {
           throw(new XTMException(xcp));
         }
       } catch(Exception e) {
         System.out.println("no resource link for " + input);

         // The group is removed when it holds no links, whether it was just created or reused, so
         // the failed reference leaves no empty group.
         if(!group.getResourceLinkRefs().hasMoreElements()) {
           try {
             node.removeResourceGroup(group.getId());
           } catch(ItemNotFoundXcp xcp) {
             throw(new XTMException(xcp));
           }
         }
       }
     }
   }

  public void resourceData (String referenceString, String input) throws XTMException
   {} // not handled

  public void startMergeMap (String locator, String radius) throws XTMException
   {} // not handled

  public void endMergeMap () throws XTMException
   {} // not handled
}
