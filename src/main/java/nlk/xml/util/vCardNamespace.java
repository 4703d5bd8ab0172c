package nlk.xml.util;

import javax.xml.namespace.QName;

/**
 * The vCard names used for the people (creator, contributor, owner) in CXL resource metadata.
 */
public class vCardNamespace
{
	public static final String NAMESPACE = "http://www.w3.org/2001/vcard-rdf/3.0#";
	public static final String PREFIX = "vcard";

	/**
	 * Local names are case-sensitive: all upper case except Orgname.
	 */
	public static final QName FN = new QName(NAMESPACE, "FN", PREFIX);
	public static final QName EMAIL = new QName(NAMESPACE, "EMAIL", PREFIX);
	public static final QName ORG = new QName(NAMESPACE, "ORG", PREFIX);
	public static final QName ORG_NAME = new QName(NAMESPACE, "Orgname", PREFIX);

	private vCardNamespace()
	{
	}
}
