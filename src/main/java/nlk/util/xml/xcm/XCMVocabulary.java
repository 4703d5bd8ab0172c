package nlk.util.xml.xcm;

/**
 * The names of the elements and attributes of XCM, the XML form in which every storable object
 * of a map is written with its stored values.
 */
public interface XCMVocabulary
{
	/**
	 * Changing a value renames that element or attribute in the XML form.
	 */
	String CONCEPT_MAP = "conceptMap";
	String STORABLE_OBJECT = "storableObject";
	String PROPERTY = "property";

	String ID = "id";
	String SUBCLASS = "subclass";
	String NAME = "name";
	String ENCODING = "encoding";
}
