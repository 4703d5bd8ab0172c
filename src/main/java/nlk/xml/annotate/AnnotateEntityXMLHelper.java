/*
 * Converts one annotation between its in-memory AnnotateEntity form and an Axiom XML element.
 * fromXML checks the element name, reads the id, text, author and email attributes, and then
 * collects the ids of the associated-entity children. toXML does the reverse: it always writes the
 * id, writes the optional attributes only when they are set, and adds one child per associated
 * entity. Text attributes pass through XMLHelper's b64 encode and decode helpers in both
 * directions, and the two methods share no state.
 */
package nlk.xml.annotate;

import java.util.Enumeration;

import nlk.annotate.AnnotateEntity;
import nlk.base.ObjectId;
import nlk.exception.DuplicateElementXcp;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 * A helper class to encode/decode annotations to/from XML.
 */
public class
AnnotateEntityXMLHelper
{
        /**
         * Creates the in-memory representation of the XML.
         * @param xml The XML.
         * @throws nlk.exception.DuplicateElementXcp Duplicate Entity Reference failure.
         */
        static public AnnotateEntity fromXML (OMElement xml) throws DuplicateElementXcp
        {
                // Only the local part is compared, ignoring case and namespace, so an element
                // named "Annotation" in any namespace is accepted.
                if (!(CXLNamespace.ANNOTATION.getLocalPart().equalsIgnoreCase( xml.getQName().getLocalPart() ) ))
                {
                        throw new IllegalArgumentException
                                (xml.getQName() + ": Wrong element name. Expected " + CXLNamespace.ANNOTATION);
                }

                AnnotateEntity e, value = null;
                // Each lookup yields null when the attribute is absent; the null checks below then
                // leave the matching field at the entity's default.
                final String a_id = XMLHelper.getAttributeValue(xml, CXLNamespace.ID);
                 final String a_text = XMLHelper.getAttributeValue(xml, CXLNamespace.TEXT);
                final String a_author = XMLHelper.getAttributeValue(xml, CXLNamespace.AUTHOR);
                final String a_email = XMLHelper.getAttributeValue(xml, CXLNamespace.EMAIL);

                // Without an id attribute, the choice of id is left to AnnotateEntity's
                // no-argument constructor.
                if ( a_id != null )
                {
                        e = new AnnotateEntity(new ObjectId(a_id));
                }
                else
                        e = new AnnotateEntity();

                if (a_text != null) e.setAnnotationText( XMLHelper.b64decodeIfNeeded(a_text));
                   if (a_author != null) e.setAuthorText( XMLHelper.b64decodeIfNeeded(a_author));
                if (a_email != null) e.setEmailText( XMLHelper.b64decodeIfNeeded(a_email));

                java.util.Iterator itr = xml.getChildElements();
                OMElement child;
                while( itr.hasNext() )
                {
                        child = (OMElement) itr.next();
                        // Children with any other local name are skipped without error.
                        if ( !(CXLNamespace.ASSOCIATED_ENTITY.getLocalPart().equalsIgnoreCase( child.getQName().getLocalPart() ) ))
                                continue;

                        final String aec_id = XMLHelper.getAttributeValue(child, CXLNamespace.ENTITY_ID);
                        // An associated-entity child that lacks the entity-id attribute is ignored
                        // rather than rejected.
                        if (aec_id != null)
                                e.addAssociatedEntity(new ObjectId(aec_id));
                }

                value = e;
                return value;
        }

        /**
         * Serializes an annotation to XML.
         * @param aer The annotation to be serialized.
         * @return The serialized annotation.
         */
        static public OMElement toXML (AnnotateEntity aer)
        {
                OMFactory omFactory = OMAbstractFactory.getOMFactory();
                OMElement element = null;

                element = XMLHelper.createOMElement(omFactory, CXLNamespace.ANNOTATION );

                // The id attribute is written unconditionally, so aer.getId() must not be null;
                // the trailing null argument gives the attribute no namespace.
                element.addAttribute(CXLNamespace.ID.getLocalPart(),
                                                         aer.getId().toString(),
                                                         null);

                // A null field produces no attribute, which fromXML reads back as null and leaves
                // unset, so absence round-trips.
                if (aer.getAnnotationText() != null)
                                element.addAttribute(CXLNamespace.TEXT.getLocalPart(),
                                                                         XMLHelper.b64encodeIfNeeded(aer.getAnnotationText()),
                                                 null);
                if (aer.getAuthorText() != null)
                                element.addAttribute(CXLNamespace.AUTHOR.getLocalPart(),
                                                                         XMLHelper.b64encodeIfNeeded(aer.getAuthorText()),
                                                 null);
                if (aer.getEmailText() != null)
                                element.addAttribute(CXLNamespace.EMAIL.getLocalPart(),
                                                                         XMLHelper.b64encodeIfNeeded(aer.getEmailText()),
                                                 null);

                OMElement aec;
                for( Enumeration e = aer.getAssociatedEntitys(); e.hasMoreElements(); )
                {
                        aec = XMLHelper.createOMElement(omFactory, CXLNamespace.ASSOCIATED_ENTITY );
                        // Every enumerated element is cast to ObjectId, so any other element type
                        // raises ClassCastException.
                        String it = ((ObjectId) e.nextElement()).toString();
                        // Strip the graphical-entity prefix from the id.
                        if(it.startsWith("ge:"))
                        {
                                // For example, "ge:42" is written as "42"; ids without the
                                // three-character prefix are written unchanged.
                                it = it.substring(3);
                        }
                        aec.addAttribute(CXLNamespace.ENTITY_ID.getLocalPart(),
                                                         it,
                                                         null);
                        element.addChild(aec);
                }

                return(element);
        }

}
