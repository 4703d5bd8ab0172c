package nlk.xml.util;

import javax.xml.namespace.QName;

/**
 * The Dublin Core terms used in the resource metadata of CXL documents.
 */
public class DublinCoreTermsNamespace
{
	/**
	 * Bound and declared on CXL documents by CXLNamespace next to the dc prefix.
	 */
	public static final String NAMESPACE = "http://purl.org/dc/terms/";
	public static final String PREFIX = "dcterms";

	public static final QName CREATED = new QName(NAMESPACE, "created", PREFIX);
	public static final QName MODIFIED = new QName(NAMESPACE, "modified", PREFIX);
	public static final QName EXTENT = new QName(NAMESPACE, "extent", PREFIX);
	public static final QName RIGHTS_HOLDER = new QName(NAMESPACE, "rightsHolder", PREFIX);

	private DublinCoreTermsNamespace()
	{
	}
}
