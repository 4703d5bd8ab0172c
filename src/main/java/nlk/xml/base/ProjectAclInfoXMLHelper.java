/*
 * Converts ProjectAclInfo objects to and from XML elements in one fixed namespace. Parsing walks
 * an acl-info or subfolder-acl-info element and fills a ProjectAclInfo from its children: plain
 * entries with user id, password and permission ids, LDAP entries resolved through a directory
 * lookup, nested subfolder info for levels 1 and 2 (parsed by recursion), and account manager
 * records. Serialization comes in two forms that produce the same element shape: one streams to an
 * XMLStreamWriter and the other builds an Axiom OMElement tree. Both recurse for subfolder info
 * and mark nested elements with a level attribute. The shared QName constants supply the names of
 * every element and attribute.
 */
package nlk.xml.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.AccountManagerInfo;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.ProjectAclInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.Resources;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

public class ProjectAclInfoXMLHelper {
    /**
     * Elements are written with these full QNames, but attributes are written and read by local
     * part only, so their namespace and prefix play no part in attribute names.
     */
    public static final String NAMESPACE = "http://mapserver.example/xml/map-ws";
    public static final String PREFIX = "cmap-ws";
    public static final QName PERMISSION = new QName(NAMESPACE, "permission", PREFIX);
    public static final QName ACL_ENTRY = new QName(NAMESPACE, "acl-entry", PREFIX);
    public static final QName LDAP_ACL_ENTRY = new QName(NAMESPACE, "ldap-acl-entry", PREFIX);
    public static final QName ACL_INFO = new QName(NAMESPACE, "acl-info", PREFIX);
    public static final QName SUBFOLDER_ACL_INFO = new QName(NAMESPACE, "subfolder-acl-info", PREFIX);
    public static final QName ACCOUNT_MANAGER_INFO = new QName(NAMESPACE, "account-manager-info", PREFIX);
    public static final QName USER_ID = new QName(NAMESPACE, "user-id", PREFIX);
    public static final QName PASSWORD = new QName(NAMESPACE, "password", PREFIX);
    public static final QName ID = new QName(NAMESPACE, "id", PREFIX);
    public static final QName INHERIT = new QName(NAMESPACE, "inherit", PREFIX);
    public static final QName LEVEL = new QName(NAMESPACE, "level", PREFIX);
    public static final QName NAME = new QName(NAMESPACE, "name", PREFIX);
    public static final QName EMAIL = new QName(NAMESPACE, "email", PREFIX);

    /**
     * Must run before the start tag is written. It returns true when the writer already has a
     * prefix bound for NAMESPACE. Otherwise it binds NAMESPACE as the default namespace and
     * returns false, which tells the caller to also emit the xmlns declaration right after the
     * start tag.
     */
    private static boolean defaultNamespacePrefixesAlreadySet(XMLStreamWriter writer) throws XMLStreamException {
        boolean result = true;
        if (writer.getPrefix(NAMESPACE) == null) {
            result = false;
            writer.setDefaultNamespace(NAMESPACE);
        }
        return result;
    }

    /**
     * Only valid directly after writeStartElement, while the start tag is still open for
     * attributes and namespace declarations.
     */
    private static void writeDefaultCXLNamespaces(XMLStreamWriter writer) throws XMLStreamException {
        writer.writeDefaultNamespace(NAMESPACE);
    }

    /**
     * Two names match when QName.equals holds (same namespace URI and local part; the prefix is
     * ignored). They also match when either namespace URI is null or empty and the local parts
     * agree ignoring case. For example, an unqualified ACL-INFO matches ACL_INFO, but acl-info in
     * some other non-empty namespace does not. A null on either side gives false.
     */
    private static boolean equals(QName left, QName right) {
        boolean result = false;
        if (left != null && right != null) {
            if (left.equals(right)) {
                result = true;
            } else if (left.getNamespaceURI() == null || right.getNamespaceURI() == null || left.getNamespaceURI().length() == 0 || right.getNamespaceURI().length() == 0) {
                result = left.getLocalPart().equalsIgnoreCase(right.getLocalPart());
            }
        }
        return result;
    }

    /**
     * right must not be null, because getQName is called on it without a check.
     */
    private static boolean equals(QName left, OMElement right) {
        return equals(left, right.getQName());
    }

    // Looks up the principal through the directory using guest credentials.
    private static LDAPPrincipal getLDAPPrincipal(String userId) throws ResioXcp {
        // The lookup takes parallel vectors: a one-element list of user ids and a list of
        // credential pairs, here a single pair.
        Vector userIdVector = new Vector();
        userIdVector.add(userId);

        Vector passwordPairs = new Vector();
        Vector passwordPair = new Vector();
        passwordPair.add("guest");
        passwordPair.add("guest");
        passwordPairs.add(passwordPair);

        Vector ldapPrincipals = Resources.getLDAPPrincipals(userIdVector, passwordPairs);

        // The returned vector is scanned rather than indexed. The first non-null principal whose
        // user id equals the requested one exactly (case-sensitive) wins, and null means no match.
        LDAPPrincipal result = null;
        for (int i = 0; i < ldapPrincipals.size(); i++) {
            LDAPPrincipal p = (LDAPPrincipal) ldapPrincipals.get(i);
            if (p != null && p.getUserId().equals(userId)) {
                result = p;
                break;
            }
        }
        return result;
    }

    public static ProjectAclInfo fromXML(String xml) throws ResioXcp {
        String methodPrefix = "ProjectAclInfoXMLHelper::fromXML: ";
        ProjectAclInfo result = null;
        // Every failure from loading or converting is printed and rethrown as a ResioXcp with code
        // 64 and only the original message. This includes an IllegalArgumentException for an
        // unknown LDAP principal or a bad subfolder level, and a ResioXcp from the directory
        // lookup.
        try {
            result = fromXML(XMLHelper.loadXML(xml));
        } catch (Exception e) {
            e.printStackTrace();
            throw new ResioXcp(64, e.getMessage());
        }
        return result;
    }

    /**
     * Returns null when the element is neither acl-info nor subfolder-acl-info. Child elements of
     * any other name are ignored, and so are non-permission children inside entries.
     */
    public static ProjectAclInfo fromXML(OMElement el) throws ResioXcp {
        ProjectAclInfo result = null;
        if (equals(ACL_INFO, el) || equals(SUBFOLDER_ACL_INFO, el)) {
            result = new ProjectAclInfo();
            result.setInherit(XMLHelper.getAttributeValue(el, INHERIT, false));
            Iterator it = el.getChildElements();
            while (it.hasNext()) {
                OMElement current = (OMElement) it.next();
                // Permission ids are collected from the entry's permission children in document
                // order, and the user id and password are passed on exactly as the attribute
                // helper returns them.
                if (equals(ACL_ENTRY, current)) {
                    String userId = XMLHelper.getAttributeValue(current, USER_ID);
                    String password = XMLHelper.getAttributeValue(current, PASSWORD);
                    Vector permissions = new Vector();
                    Iterator pit = current.getChildElements();
                    while (pit.hasNext()) {
                        OMElement p = (OMElement) pit.next();
                        if (equals(PERMISSION, p)) {
                            permissions.add(XMLHelper.getAttributeValue(p, ID));
                        }
                    }
                    result.addEntry(userId, password, permissions);
                } else if (equals(LDAP_ACL_ENTRY, current)) {
                    String userId = XMLHelper.getAttributeValue(current, USER_ID);
                    Vector permissions = new Vector();
                    Iterator pit = current.getChildElements();
                    while (pit.hasNext()) {
                        OMElement p = (OMElement) pit.next();
                        if (equals(PERMISSION, p)) {
                            permissions.add(XMLHelper.getAttributeValue(p, ID));
                        }
                    }
                    LDAPPrincipal principal = getLDAPPrincipal(userId);
                    // One unresolved principal aborts the whole parse, not just this entry.
                    if (principal == null) {
                        throw new IllegalArgumentException("Unexistent LDAP principal '" + userId + "'");
                    } else {
                        result.addEntry(principal, permissions);
                    }
                } else if (equals(SUBFOLDER_ACL_INFO, current)) {
                    // The child is parsed fully, including any deeper subfolder elements, before
                    // its level is checked. A level attribute of 3, for example, reaches the else
                    // branch and throws.
                    ProjectAclInfo subACLInfo = fromXML(current);
                    int level = XMLHelper.getAttributeValue(current, LEVEL, 1);
                    if (level == 1 || level == 2) {
                        result.setDefaultProjectAclInfo(level, subACLInfo);
                    } else {
                        throw new IllegalArgumentException("For subfolders you can only specify ACL info for levels 1 and 2");
                    }
                } else if (equals(ACCOUNT_MANAGER_INFO, current)) {
                    String name = XMLHelper.getAttributeValue(current, NAME);
                    String userId = XMLHelper.getAttributeValue(current, USER_ID);
                    String email = XMLHelper.getAttributeValue(current, EMAIL);
                    // The account manager element is skipped silently when any of name, user id or
                    // email is missing.
                    if (name != null && userId != null && email != null) {
                        ExtHashtable accountManagerInfoTable = result.getAccountManagerInfoTable();
                        // The table is created only on first use and stored back each time, so
                        // several account-manager-info children accumulate in one table. A second
                        // record with the same toString key replaces the earlier value.
                        if (accountManagerInfoTable == null) {
                            accountManagerInfoTable = new ExtHashtable();
                        }
                        AccountManagerInfo accountManagerInfo = new AccountManagerInfo(name, userId, email);
                        // The table value is a one-element vector holding only the account; the
                        // name and email are carried only inside the key string.
                        ExtVector v = new ExtVector();
                        v.addElement(accountManagerInfo._account);
                        accountManagerInfoTable.put(accountManagerInfo.toString(), v);
                        result.setAccountManagerInfoTable(accountManagerInfoTable);
                    }
                }
            }
        }
        return result;
    }

    /**
     * The root is written as acl-info at level 0, which produces no level attribute.
     */
    public static void toXML(XMLStreamWriter writer, ProjectAclInfo input) throws XMLStreamException {
        toXML(writer, ACL_INFO, input, 0);
    }

    private static void toXML(XMLStreamWriter writer, QName elementName, ProjectAclInfo input, int level) throws XMLStreamException {
        // The outer call binds the namespace, so nested subfolder calls that still see that
        // binding skip a second xmlns declaration.
        boolean defaultCXLNamespacesAlreadySet = defaultNamespacePrefixesAlreadySet(writer);
        writer.writeStartElement(elementName.getNamespaceURI(), elementName.getLocalPart());
        if (!defaultCXLNamespacesAlreadySet) {
            writeDefaultCXLNamespaces(writer);
        }
        writer.writeAttribute(INHERIT.getLocalPart(), Boolean.toString(input.getInherit()));
        if (level > 0) {
            writer.writeAttribute(LEVEL.getLocalPart(), Integer.toString(level));
        }

        // A permissions key is either a String user id (written with its password) or an
        // LDAPPrincipal (written by user id alone). Keys of any other type are skipped. Hashtable
        // enumeration order is unspecified, so entry order in the output need not match the order
        // in which entries were added.
        Hashtable permissions = input.getPermissions();
        Enumeration permissionKeys = permissions.keys();
        while (permissionKeys.hasMoreElements()) {
            Object key = permissionKeys.nextElement();
            if (key instanceof String) {
                String userId = (String) key;
                writer.writeStartElement(ACL_ENTRY.getNamespaceURI(), ACL_ENTRY.getLocalPart());
                writer.writeAttribute(USER_ID.getLocalPart(), userId);
                writer.writeAttribute(PASSWORD.getLocalPart(), input.getPasswordForEntry(userId));

                Vector p = (Vector) permissions.get(key);
                for (int i = 0; i < p.size(); i++) {
                    writer.writeEmptyElement(PERMISSION.getNamespaceURI(), PERMISSION.getLocalPart());
                    writer.writeAttribute(ID.getLocalPart(), (String) p.get(i));
                    // The empty text closes the pending empty permission tag after its id
                    // attribute; it adds no text content.
                    writer.writeCharacters("");
                }
                writer.writeEndElement();
            } else if (key instanceof LDAPPrincipal) {
                String userId = ((LDAPPrincipal) key).getUserId();
                writer.writeStartElement(LDAP_ACL_ENTRY.getNamespaceURI(), LDAP_ACL_ENTRY.getLocalPart());
                writer.writeAttribute(USER_ID.getLocalPart(), userId);

                Vector p = (Vector) permissions.get(key);
                for (int i = 0; i < p.size(); i++) {
                    writer.writeEmptyElement(PERMISSION.getNamespaceURI(), PERMISSION.getLocalPart());
                    writer.writeAttribute(ID.getLocalPart(), (String) p.get(i));
                    writer.writeCharacters("");
                }
                writer.writeEndElement();
            }
        }

        // Subfolder info for levels 1 and 2 is written after all entries, by recursive calls that
        // open and close their own elements inside this still-open one.
        ProjectAclInfo sub = input.getDefaultProjectAclInfo(1);
        if (sub != null) {
            toXML(writer, SUBFOLDER_ACL_INFO, sub, 1);
        }
        sub = input.getDefaultProjectAclInfo(2);
        if (sub != null) {
            toXML(writer, SUBFOLDER_ACL_INFO, sub, 2);
        }

        // Only the String keys are used. Each key is handed to the AccountManagerInfo constructor,
        // whose name, account and email fields become the three attributes; the table's values are
        // never read here.
        ExtHashtable accountManagerInfoTable = input.getAccountManagerInfoTable();
        if (accountManagerInfoTable != null) {
            Enumeration enumeration = accountManagerInfoTable.keys();
            while (enumeration.hasMoreElements()) {
                Object o = enumeration.nextElement();
                if (o instanceof String) {
                    AccountManagerInfo accountManagerInfo = new AccountManagerInfo((String) o);
                    writer.writeEmptyElement(ACCOUNT_MANAGER_INFO.getNamespaceURI(), ACCOUNT_MANAGER_INFO.getLocalPart());
                    writer.writeAttribute(NAME.getLocalPart(), accountManagerInfo._name);
                    writer.writeAttribute(USER_ID.getLocalPart(), accountManagerInfo._account);
                    writer.writeAttribute(EMAIL.getLocalPart(), accountManagerInfo._email);
                    writer.writeCharacters("");
                }
            }
        }

        // Closes the element this call opened. Because each nested call closes its own element
        // first, the output stays balanced.
        writer.writeEndElement();
    }

    public static OMElement toXML(ProjectAclInfo input) {
        return toXML(ACL_INFO, input, 0);
    }

    /**
     * Builds the same shape as the streaming version, but as a detached Axiom tree from a factory
     * fetched on each call, and with no explicit namespace handling here.
     */
    private static OMElement toXML(QName elementName, ProjectAclInfo input, int level) {
        OMFactory factory = OMAbstractFactory.getOMFactory();
        OMElement result = XMLHelper.createOMElement(factory, elementName);
        // Attributes are added with a null namespace, so they stay unqualified, matching how
        // fromXML reads them.
        result.addAttribute(INHERIT.getLocalPart(), Boolean.toString(input.getInherit()), null);
        if (level > 0) {
            result.addAttribute(LEVEL.getLocalPart(), Integer.toString(level), null);
        }

        Hashtable permissions = input.getPermissions();
        Enumeration permissionKeys = permissions.keys();
        while (permissionKeys.hasMoreElements()) {
            Object key = permissionKeys.nextElement();
            // String keys become acl-entry elements with a password and LDAPPrincipal keys become
            // ldap-acl-entry elements without one. Each permission id becomes its own child
            // element.
            if (key instanceof String) {
                String userId = (String) key;
                OMElement entryElement = XMLHelper.createOMElement(factory, ACL_ENTRY);
                entryElement.addAttribute(USER_ID.getLocalPart(), userId, null);
                entryElement.addAttribute(PASSWORD.getLocalPart(), input.getPasswordForEntry(userId), null);

                Vector p = (Vector) permissions.get(key);
                for (int i = 0; i < p.size(); i++) {
                    OMElement permissionElement = XMLHelper.createOMElement(factory, PERMISSION);
                    permissionElement.addAttribute(ID.getLocalPart(), (String) p.get(i), null);
                    entryElement.addChild(permissionElement);
                }

                result.addChild(entryElement);
            } else if (key instanceof LDAPPrincipal) {
                String userId = ((LDAPPrincipal) key).getUserId();
                OMElement entryElement = XMLHelper.createOMElement(factory, LDAP_ACL_ENTRY);
                entryElement.addAttribute(USER_ID.getLocalPart(), userId, null);

                Vector p = (Vector) permissions.get(key);
                for (int i = 0; i < p.size(); i++) {
                    OMElement permissionElement = XMLHelper.createOMElement(factory, PERMISSION);
                    permissionElement.addAttribute(ID.getLocalPart(), (String) p.get(i), null);
                    entryElement.addChild(permissionElement);
                }

                result.addChild(entryElement);
            }
        }

        // Level 1 is attached before level 2, so their order in the tree is fixed even though
        // entry order is not.
        ProjectAclInfo sub = input.getDefaultProjectAclInfo(1);
        if (sub != null) {
            OMElement subACL = toXML(SUBFOLDER_ACL_INFO, sub, 1);
            if (subACL != null) {
                result.addChild(subACL);
            }
        }
        sub = input.getDefaultProjectAclInfo(2);
        if (sub != null) {
            OMElement subACL = toXML(SUBFOLDER_ACL_INFO, sub, 2);
            if (subACL != null) {
                result.addChild(subACL);
            }
        }

        // Account manager records are rebuilt from the table keys as in the streaming version, and
        // each becomes an empty element with three attributes.
        ExtHashtable accountManagerInfoTable = input.getAccountManagerInfoTable();
        if (accountManagerInfoTable != null) {
            Enumeration enumeration = accountManagerInfoTable.keys();
            while (enumeration.hasMoreElements()) {
                Object o = enumeration.nextElement();
                if (o instanceof String) {
                    AccountManagerInfo accountManagerInfo = new AccountManagerInfo((String) o);
                    OMElement subAccountInfo = XMLHelper.createOMElement(factory, ACCOUNT_MANAGER_INFO);
                    subAccountInfo.addAttribute(NAME.getLocalPart(), accountManagerInfo._name, null);
                    subAccountInfo.addAttribute(USER_ID.getLocalPart(), accountManagerInfo._account, null);
                    subAccountInfo.addAttribute(EMAIL.getLocalPart(), accountManagerInfo._email, null);
                    result.addChild(subAccountInfo);
                }
            }
        }

        return result;
    }
}
