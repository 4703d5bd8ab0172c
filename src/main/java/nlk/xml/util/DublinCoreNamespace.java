/*
 * Qualified names of the Dublin Core elements a CXL document may use in its resource metadata, all
 * in one namespace under one prefix.
 */
package nlk.xml.util;

import javax.xml.namespace.QName;

/**
 * The Dublin Core element names used in the resource metadata of CXL documents.
 */
public class DublinCoreNamespace
{
	public static final String NAMESPACE = "http://purl.org/dc/elements/1.1/";
	/**
	 * The prefix that CXLNamespace binds and declares for this namespace when it sets up a writer.
	 */
	public static final String PREFIX = "dc";

	/**
	 * Each name carries both the namespace and the prefix, so a writer can emit it under the
	 * prefix bound above.
	 */
	public static final QName TITLE = new QName(NAMESPACE, "title", PREFIX);
	public static final QName CREATOR = new QName(NAMESPACE, "creator", PREFIX);
	public static final QName SUBJECT = new QName(NAMESPACE, "subject", PREFIX);
	public static final QName DESCRIPTION = new QName(NAMESPACE, "description", PREFIX);
	public static final QName PUBLISHER = new QName(NAMESPACE, "publisher", PREFIX);
	public static final QName CONTRIBUTOR = new QName(NAMESPACE, "contributor", PREFIX);
	public static final QName TYPE = new QName(NAMESPACE, "type", PREFIX);
	public static final QName FORMAT = new QName(NAMESPACE, "format", PREFIX);
	public static final QName IDENTIFIER = new QName(NAMESPACE, "identifier", PREFIX);
	public static final QName SOURCE = new QName(NAMESPACE, "source", PREFIX);
	public static final QName LANGUAGE = new QName(NAMESPACE, "language", PREFIX);

	private DublinCoreNamespace()
	{
	}
}
