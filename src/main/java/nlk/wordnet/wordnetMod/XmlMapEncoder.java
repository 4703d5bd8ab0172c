/*
 * Serializes a concept map into an XML string that lists its concepts, linking phrases, relations
 * and, when built from a component, the selected concepts. Each node's position in the arrays from
 * getConcepts and getLinkingPhrases becomes its numeric id, and findNodeIndex maps nodes back to
 * those positions. Because of that, both arrays must be built before the relation and selection
 * sections are written. Relations are followed from each concept, either through a linking phrase
 * to its target concepts or straight to another concept. Labels are also stored in a table keyed
 * by index and type, which callers can read after encoding.
 */
package nlk.wordnet.wordnetMod;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.util.CMapComponent;

import us.quadenia.wordnet.util.parsers.CompareClientXMLParser;

public class XmlMapEncoder {
  /**	The constructor with a cmap parameter allows you to fully encode a
    *	map with no selected concepts.
    */
  public XmlMapEncoder( ConceptMap cmap ){
    // Rejecting null here makes the failure surface at construction, instead of as a null result
    // from getEncodedMap later.
    if( cmap == null )
      throw new NullPointerException("cmap");
    _cmap = cmap;
  }
  /**	The constructor with a CMapComponent object allows you to fully
    *	encode a map along with the selected concepts.
    */
  public XmlMapEncoder( CMapComponent cmc ){
    if( cmc == null )
      throw new NullPointerException("cmc");
    _cmc = cmc;
    // _cmc stays non-null on this path, and that alone enables the selectedConceptList section in
    // doEncode.
    _cmap = _cmc.getGraphicalConceptMapRef().getConceptMapRef();
  }
  /**	Returns the fully encoded map or null if something went wrong.
	*	Relations through a linking phrase carry the linking phrase id;
	*	direct concept-to-concept relations use -1 as linking phrase id.
	*/
  public String getEncodedMap(){
    // Any exception during encoding is printed and turned into a null return, so callers must
    // check for null.
    try{
      return doEncode();
    }catch(Exception e){
      System.out.println("XmlMapEncoder :: A problem ocurred  " +
        "while trying to encode: ");
      e.printStackTrace();
      return null;
    }
  }

  // Implementation
  private String doEncode(){
    _idxTypeToLabel = new Hashtable(100);
    // Concepts and linking phrases are reread on every encode.
    _concepts = null;
    _concepts = getConcepts();
    _lphrases = getLinkingPhrases();
    String mapId = _cmap.getId().toString();
    String mapTitle = _cmap.getResourceInfoRef().getResourceName();
    StringBuffer sb = new StringBuffer();
    sb.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
    sb.append( "<encodedmap version=\"3.0\">\n" );
    sb.append( "<mapID>" ).append( mapId ).append( "</mapID>\n" );
    sb.append( "<mapTitle>" ).append( escapeText( mapTitle ) ).append( "</mapTitle>\n" );
    // Encode Concepts
    sb.append( "<conceptList>\n" );
    if(_concepts != null)
    	for(int i=0;i < _concepts.length;i++)
		{
			String label = cleanLabel(_concepts[i].getLabel());
			sb.append("  <concept label=\"" + label + "\" id=\"" + i + "\"/>\n");
			Integer idx = new Integer(i);
            // The type suffix keeps the two kinds apart in one table, so concept 3 is stored under
            // "3cpt" and linking phrase 3 under "3lp".
            String key = idx.intValue() + "cpt";
            _idxTypeToLabel.put(key, label);
		}
    sb.append( "</conceptList>\n" );
    // Encode Linking Phrases
    sb.append( "<linkingPhraseList>\n" );
    if( _lphrases != null )
    	for( int i=0; i<_lphrases.length; i++ )
		{
			String label = cleanLabel(_lphrases[i].getLabel());
			sb.append("  <linkingPhrase label=\"" + label + "\" id=\"" + i + "\"/>\n");
			Integer idx = new Integer(i);
            String key = idx.intValue() + "lp";
            _idxTypeToLabel.put(key, label);
    	}
    sb.append( "</linkingPhraseList>\n" );
    // Encode Relations
    sb.append( "<relationList>\n" );
    for( int i=0; i<_concepts.length; i++ )
    {
      Concept c = _concepts[i];
      // findNodeIndex returns the first entry that is equal, so this is normally i itself.
      int fromId = findNodeIndex( c, _concepts );
      Enumeration edges = c.getOutgoingConnectionRefs();
      int toId;
      int conneId;
      while( edges.hasMoreElements() )
      {
        Connection e = (Connection)edges.nextElement();
        Node possibleLp = e.getSecondNodeRef();
        // Both ids are reset for every edge, and an lpID of -1 is what marks a direct
        // concept-to-concept relation.
        conneId = -1;
        toId = -1;
        if( possibleLp instanceof LinkingPhrase ){
          LinkingPhrase lp = (LinkingPhrase)possibleLp;
          conneId = findNodeIndex( lp, _lphrases );
          Enumeration lpEdges = lp.getOutgoingConnectionRefs();
          Connection tmpEdge;
          Node toNode;
          // Each outgoing edge of the linking phrase yields one rel sharing the same lpID. For
          // example, concept 0 linked through phrase 2 to concepts 1 and 4 gives rels (0,1,2) and
          // (0,4,2). A phrase with no outgoing edges yields no rel at all.
          while( lpEdges.hasMoreElements() ){
            tmpEdge = (Connection)lpEdges.nextElement();
            toNode = tmpEdge.getSecondNodeRef();
            toId = findNodeIndex( (Concept)toNode, _concepts );
            sb.append( "  <rel fromID=\"" ).append( fromId )
              .append( "\" toID=\""   ).append( toId   )
              .append( "\" lpID=\""   ).append( conneId)
              .append("\"/>\n" );
          }
        } else if ( possibleLp instanceof Concept ){
          toId = findNodeIndex( (Concept)possibleLp, _concepts );
          sb.append( "  <rel fromID=\"" ).append( fromId )
            .append( "\" toID=\""   ).append( toId   )
            .append( "\" lpID=\""   ).append( conneId)
            .append("\"/>\n" );
        }
      }
    }
    sb.append( "</relationList>\n" );
    // Encode used concepts (all the ones that were selected)
    // look for concepts. If the currently selected item
    // is a concept wrapper it will be added. Otherwise
    // it will be ignored
    sb.append( "<selectedConceptList>\n" );
    if( _cmc != null ){
      Enumeration usedEntitys = _cmc.getSelectedGraphicalEntitys();
      while( usedEntitys.hasMoreElements() )
      {
        Object e = usedEntitys.nextElement();
        // Only GraphicalConcept entries are written and other selected entities are skipped; an id
        // of -1 means the concept was not found in the map's concept array.
        if( e instanceof GraphicalConcept ){
          GraphicalConcept gc = (GraphicalConcept)e;
          Concept c = gc.getConceptRef();
          int id = findNodeIndex( c, _concepts );
          sb.append( "  <concept id=\"" ).append( id )
            .append("\"/>\n" );
        }
      }
    }
    sb.append( "</selectedConceptList>\n" );
    // Finishing it
    sb.append( "</encodedmap>" );

    return sb.toString();
  }

  protected Concept[] getConcepts(){
    if( _concepts != null )
      return _concepts;

    ConceptMap cmap = _cmap;
    Concept[] concepts = new Concept[cmap.getNumConcepts()];
    Enumeration cIds = cmap.getConceptRefs();
    int i=0;
    while( cIds.hasMoreElements() ){
      concepts[i++] = (Concept)cIds.nextElement();
    }
    return concepts;
  }
  /**
   * The search is linear and uses equals, returning -1 when no entry matches. Because it is called
   * per edge, encoding relations costs edges times nodes comparisons.
   */
  protected int findNodeIndex( Node n, Node[] nodes )
  {
    Node tmpN;
    int index=-1;
    for( int i=0; i<nodes.length; i++ ){
      tmpN = nodes[i];
      if( tmpN.equals(n) ){
        index = i;
        break;
      }
    }
    return index;
  }
  protected String cleanLabel(String str){
    return CompareClientXMLParser.removePunctuation(str);
  }
  /**
   * Only the map title passes through here; for example "A&B<C" becomes "A&amp;B&lt;C". Quotes are
   * left unchanged, and null is returned as null.
   */
  private static String escapeText(String s){
    if( s == null )
      return s;
    StringBuffer b = new StringBuffer(s.length());
    for( int i=0; i<s.length(); i++ ){
      char ch = s.charAt(i);
      if( ch == '&' ) b.append("&amp;");
      else if( ch == '<' ) b.append("&lt;");
      else if( ch == '>' ) b.append("&gt;");
      else b.append(ch);
    }
    return b.toString();
  }
  /**
   * Unlike getConcepts there is no cached array, so each call rebuilds the array from the map.
   */
  protected LinkingPhrase[] getLinkingPhrases(){
    ConceptMap cmap = _cmap;
    LinkingPhrase[] linkingPhrases =
      new LinkingPhrase[cmap.getNumLinkingPhrases()];
    Enumeration lphrasesIds = cmap.getLinkingPhraseRefs();
    int i=0;
    while( lphrasesIds.hasMoreElements() ){
      linkingPhrases[i++] = (LinkingPhrase)lphrasesIds.nextElement();
    }
    return linkingPhrases;
  }
  public static final String INVALID_CHARS  = "\r\t\n<>.,:";
  private Concept[]   _concepts = null;
  private LinkingPhrase[] _lphrases = null;
  /**
   * The table is null until the first encode and is replaced with a new one on every encode, so it
   * always reflects the most recent call.
   */
  public  Hashtable _idxTypeToLabel = null;
  private ConceptMap _cmap = null;
  private CMapComponent _cmc = null;
}
