package nlk.util.xml.xtm;

/**
 * The subjects that tell, in a topic map, which topics are concepts and which are linking
 * phrases, and in which direction a member of an association is connected to its phrase.
 */
public interface XTMConceptMapSubjectIndicators
{
	String CMAP_SUBJECT_BASE = "http://cmap.coginst.uwf.edu/";
	/**
	 * Each is the base plus a fragment; the marshaller writes them as topic types and member
	 * roles.
	 */
	String CONCEPT_INDICATOR = CMAP_SUBJECT_BASE + "#concept";
	String LINKING_PHRASE_INDICATOR = CMAP_SUBJECT_BASE + "#linkingPhrase";
	String INCOMING_INDICATOR = CMAP_SUBJECT_BASE + "#incoming";
	String OUTGOING_INDICATOR = CMAP_SUBJECT_BASE + "#outgoing";
}
