/*
 * Turns a map's soup part into a soup-client element and back. Reading first collects the
 * location, soup info, user and published claims from the child elements. It then builds the
 * SoupClient in one constructor call, sets the two connection flags and clears its modified state.
 * Writing emits the same attributes and one child for each piece that is present. Text values pass
 * through XMLHelper's Base64 check both ways: through attr when written and through text when
 * read.
 */
package nlk.xml.soup;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.exception.InvalidParameterXcp;
import nlk.soup.client.SoupClient;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 * Methods to create the XML representation of a map's soup part (its membership in a soup) and
 * vice versa:
 * <pre>
 * &lt;soup-client cmap-id history-index connected user-disconnected&gt;
 *   &lt;soup-location server-id folder-id soup-id/&gt;
 *   &lt;soup-info allow-anonymous allow-unpublish/&gt;
 *   &lt;soup-user userid username account/&gt;
 *   &lt;published-claim from link to/&gt; ...
 * &lt;/soup-client&gt;
 * </pre>
 * The soup's filter stays with the soup service and the user's password is not written: the
 * user gives it again when the map connects to the soup.
 */
public class SoupClientXMLHelper
{
	private SoupClientXMLHelper()
	{
	}

	/**
	 * Creates the soup part the XML describes.
	 * @throws InvalidParameterXcp if a published claim is not a proposition
	 */
	public static SoupClient fromXML(OMElement xml) throws InvalidParameterXcp
	{
		if (!CXLNamespace.SOUP_CLIENT.getLocalPart().equals(xml.getQName().getLocalPart()))
			throw new IllegalArgumentException(xml.getQName() + ": Wrong element name. Expected " + CXLNamespace.SOUP_CLIENT);
		SoupLocationInfo location = null;
		SoupInfo info = null;
		SoupUser user = null;
		Vector claims = new Vector();
		// Children are matched by local name. A repeated location, info or user element replaces
		// the earlier one, every published-claim is kept in order, and other names are skipped.
		for (Iterator it = xml.getChildElements(); it.hasNext();) {
			OMElement e = (OMElement)it.next();
			String n = e.getQName().getLocalPart();
			if (n.equals(CXLNamespace.SOUP_LOCATION.getLocalPart()))
				location = new SoupLocationInfo(id(e, "server-id"), id(e, "folder-id"), id(e, "soup-id"));
			else if (n.equals(CXLNamespace.SOUP_INFO.getLocalPart()))
				info = new SoupInfo(null, Boolean.valueOf(e.getAttributeValue(qn("allow-anonymous"))).booleanValue(),
					Boolean.valueOf(e.getAttributeValue(qn("allow-unpublish"))).booleanValue());
			else if (n.equals(CXLNamespace.SOUP_USER.getLocalPart()))
				user = new SoupUser(new SoupUserPublicInfo(text(e, "userid"), text(e, "username"), text(e, "account")), null);
			else if (n.equals(CXLNamespace.PUBLISHED_CLAIM.getLocalPart()))
				claims.add(new SoupProposition(text(e, "from"), text(e, "link"), text(e, "to")));
		}
		String index = xml.getAttributeValue(qn("history-index"));
		// A missing history-index counts as 0. Text that is not an integer after trimming makes
		// parseInt throw NumberFormatException, which is not wrapped in InvalidParameterXcp.
		SoupClient sc = new SoupClient(id(xml, "cmap-id"), location, info, user, claims,
			index == null ? 0 : Integer.parseInt(index.trim()));
		// The defaults differ. Connected is true unless the attribute is exactly "false", while
		// user-disconnected is false unless it is exactly "true". So a bare soup-client element
		// reads as connected and not disconnected by the user.
		sc.setConnectedToSoup(!"false".equals(xml.getAttributeValue(qn("connected"))));
		sc.setUserDisconnectedFromSoup("true".equals(xml.getAttributeValue(qn("user-disconnected"))));
		// Called last, after both setters, so the part returned starts unmodified.
		sc.clearModified();
		return sc;
	}

	/**
	 * Creates the XML of the soup part.
	 */
	public static OMElement toXML(SoupClient sc)
	{
		OMFactory fac = OMAbstractFactory.getOMFactory();
		OMElement xml = XMLHelper.createOMElement(fac, CXLNamespace.SOUP_CLIENT);
		attr(xml, "cmap-id", sc.getCmapResId());
		attr(xml, "history-index", Integer.toString(sc.getSoupModificationHistoryIndex()));
		attr(xml, "connected", Boolean.toString(sc.isConnectedToSoup()));
		attr(xml, "user-disconnected", Boolean.toString(sc.didUserDisconnectFromSoup()));
		SoupLocationInfo loc = sc.getSoupLocationInfo();
		if (loc != null) {
			OMElement e = XMLHelper.createOMElement(fac, CXLNamespace.SOUP_LOCATION);
			attr(e, "server-id", loc.getServerId());
			attr(e, "folder-id", loc.getFolderId());
			attr(e, "soup-id", loc.getSoupResId());
			xml.addChild(e);
		}
		SoupInfo info = sc.getSoupInfo();
		if (info != null) {
			OMElement e = XMLHelper.createOMElement(fac, CXLNamespace.SOUP_INFO);
			attr(e, "allow-anonymous", Boolean.toString(info.allowAnonymousUserParticipation()));
			attr(e, "allow-unpublish", Boolean.toString(info.allowUsersToUnpublishClaims()));
			xml.addChild(e);
		}
		SoupUser user = sc.getSoupUser();
		// The user element is written only when the public info exists, since only that info is
		// stored.
		if (user != null && user.getPublicInfo() != null) {
			OMElement e = XMLHelper.createOMElement(fac, CXLNamespace.SOUP_USER);
			SoupUserPublicInfo pi = user.getPublicInfo();
			attr(e, "userid", pi.getUserid());
			attr(e, "username", pi.getUsername());
			attr(e, "account", pi.getAccount());
			xml.addChild(e);
		}
		for (Enumeration en = sc.getPublishedUserClaims().elements(); en.hasMoreElements();) {
			Vector labels = ((SoupProposition)en.nextElement()).getNodeLabels();
			// A claim needs at least three labels. With more, only the first, second and last are
			// written: labels a, b, c, d give from=a, link=b, to=d.
			if (labels.size() < 3)
				continue;
			OMElement e = XMLHelper.createOMElement(fac, CXLNamespace.PUBLISHED_CLAIM);
			attr(e, "from", labels.elementAt(0));
			attr(e, "link", labels.elementAt(1));
			attr(e, "to", labels.elementAt(labels.size() - 1));
			xml.addChild(e);
		}
		return xml;
	}

	/**
	 * The name has no namespace, which matches the attributes that attr adds with a null
	 * namespace.
	 */
	private static javax.xml.namespace.QName qn(String name)
	{
		return new javax.xml.namespace.QName(name);
	}

	private static ObjectId id(OMElement e, String name)
	{
		String s = e.getAttributeValue(qn(name));
		return s == null ? null : new ObjectId(s);
	}

	private static String text(OMElement e, String name)
	{
		return XMLHelper.b64decodeIfNeeded(e.getAttributeValue(qn(name)));
	}

	/**
	 * Null values are left out. Any other value goes through toString, so ids, numbers and
	 * booleans get the same Base64 check as texts.
	 */
	private static void attr(OMElement e, String name, Object value)
	{
		if (value != null)
			e.addAttribute(name, XMLHelper.b64encodeIfNeeded(value.toString()), null);
	}
}
