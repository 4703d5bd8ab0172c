/*
 * Reads and writes a whole annotation set, stored as an annotations element holding an annotation
 * list and a parallel annotation-appearance list. fromXML parses both lists first and indexes the
 * appearances by id. It then pairs each AnnotateEntity with the appearance whose id equals its
 * own, creating a blank AnnotateGraphicalEntity when none matches, and re-ids that appearance as
 * "ge:" plus the entity id. Optionally it also links the entity to a GraphicalProject. toXML walks
 * the annotation refs and writes each entity and its appearance into the two lists through the
 * per-item helpers.
 */
package nlk.xml.annotate;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import nlk.annotate.AnnotateEntity;
import nlk.annotate.AnnotateGraphicalEntity;
import nlk.annotate.Annotations;
import nlk.base.GraphicalProject;
import nlk.base.ObjectId;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.xml.util.CXLNamespace;
import nlk.xml.util.XMLHelper;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;

/**
 * A helper class to encode/decode annotations to/from XML.
 */
public class
AnnotationsXMLHelper
{
        /**
         * Creates the in-memory representation of the XML.
         * @param xml The XML.
         * @throws nlk.exception.DuplicateElementXcp Duplicate Entity Reference failure.
         */
        static public Annotations fromXML(OMElement xml)
                        throws DuplicateElementXcp, InvalidParameterXcp
        {
                // A null project id skips the GraphicalProject linking step in the two-argument
                // overload.
                return(AnnotationsXMLHelper.fromXML(xml, null));
        }

        /**
         * Creates the in-memory representation of the XML.
         * Associates a Graphical Entity instance with the Graph.
         * @param xml The XML.
         * @throws nlk.exception.DuplicateElementXcp Duplicate Entity Reference failure.
         */
        static public Annotations fromXML(OMElement xml, ObjectId proj_id)
                        throws DuplicateElementXcp, InvalidParameterXcp
        {
                // Prints the expected and found element names to standard output on every call.
                System.out.println("AnnotationsXMLHelper::fromXML: Looking for ANNOTATIONS: " +
                                CXLNamespace.ANNOTATIONS.getNamespaceURI()
                                + " : " + CXLNamespace.ANNOTATIONS.getLocalPart());
                System.out.println("AnnotationsXMLHelper::fromXML:                   Found: " +
                                xml.getQName().getNamespaceURI()
                                + " : " + xml.getQName().getLocalPart());
                // Only the local name is checked, case-insensitively; the namespace printed above
                // is not compared.
                if (!(CXLNamespace.ANNOTATIONS.getLocalPart().equalsIgnoreCase( xml.getQName().getLocalPart() ) ))
                {
                        throw new IllegalArgumentException
                                (xml.getQName() + ": Wrong element name. Expected " + CXLNamespace.ANNOTATIONS);
                }

                OMElement child, child2;
                java.util.Iterator itr = xml.getChildElements();

                // First Create all the AnnotateEntitys and index the appearances by Id
                HashMap aer_appearances = null;
                // Both stay null when their list element is absent, which the pairing step treats
                // as having no annotations or no appearances.
                ArrayList aer_list = null;
                Annotations value = null;
                while (itr.hasNext())
                {
                        child = (OMElement) itr.next();
                        if ( CXLNamespace.ANNOTATION_LIST.getLocalPart().equalsIgnoreCase( child.getQName().getLocalPart() ) )
                        {
                            // A second annotation-list element replaces the first list, so only
                            // the last occurrence's annotations are kept.
                            aer_list = new ArrayList();
                                java.util.Iterator itg = child.getChildElements();
                                while (itg.hasNext())
                                {
                                        child2 = (OMElement) itg.next();
                                        if ( CXLNamespace.ANNOTATION.getLocalPart().equalsIgnoreCase( child2.getQName().getLocalPart() ) )
                                        {
                                                aer_list.add(AnnotateEntityXMLHelper.fromXML(child2));
                                        }
                                }
                        }
                        else if ( CXLNamespace.ANNOTATION_APPEARANCE_LIST.getLocalPart().equalsIgnoreCase( child.getQName().getLocalPart() ) )
                        {
                            // As with the annotation list, a repeated appearance list keeps only
                            // the last occurrence.
                            aer_appearances = new HashMap();
                                java.util.Iterator itg = child.getChildElements();
                                while (itg.hasNext())
                                {
                                        child2 = (OMElement) itg.next();
                                        if ( CXLNamespace.ANNOTATION_APPEARANCE.getLocalPart().equalsIgnoreCase( child2.getQName().getLocalPart() ) )
                                        {
                                                   AnnotateGraphicalEntity age = AnnotateGraphicalEntityXMLHelper.fromXML(child2);
                                                // Keyed by the appearance's parsed id, and a later
                                                // appearance with the same id overwrites an earlier
                                                // one. Pairing succeeds only when this id equals the
                                                // annotation's own id under ObjectId equality.
                                                aer_appearances.put(age.getId(), age);
                                        }
                                }
                        }
                }

                value = new Annotations();
                if (aer_list != null)
                {
                   GraphicalProject gp = null;
                    if ( proj_id != null )
                        gp = new GraphicalProject(new ObjectId("ge:" + proj_id.toString() ) );
                   AnnotateEntity   aer;
                        AnnotateGraphicalEntity age;
                        for (int i = 0; i < aer_list.size(); i++)
                        {
                                aer = (AnnotateEntity) aer_list.get(i);
                        age = null;

                                if (aer_appearances != null)
                                {
                                        age = (AnnotateGraphicalEntity) aer_appearances.get(aer.getId());
                                }
                                // An annotation with no matching appearance still gets a default
                                // one, so each parsed annotation yields exactly one ref.
                                if (age == null)
                                        age = new AnnotateGraphicalEntity();
                                // This runs after the lookup and overwrites whatever id the XML
                                // gave the appearance; for example, entity id "12" becomes
                                // "ge:12".
                                age.setIdToNewId(new ObjectId("ge:" + aer.getId().toString() ));
                                age.setEntityRef(aer);
                           if ( gp != null )
                                        aer.addGraphicalRepRef(gp, age);

                                // Refs are added in the order of the annotation list, not the
                                // appearance list.
                                value.addAnnotationRef(age);
                        }
                }
                return(value);
        }

        /**
         * Serializes annotations to XML.
         * @param aers The annotations to be serialized.
         * @return The serialized annotations.
         */
        static public OMElement toXML (Annotations aers)
        {
                OMFactory omFactory = OMAbstractFactory.getOMFactory();
                OMElement element = null;

                element = XMLHelper.createOMElement(omFactory, CXLNamespace.ANNOTATIONS );

                OMElement aer, aerList, aerAppearanceList;

                // Both lists are always added even when empty, so reading the output back gives an
                // empty annotation list rather than a null one.
                aerList = XMLHelper.createOMElement(omFactory, CXLNamespace.ANNOTATION_LIST );
                aerAppearanceList = XMLHelper.createOMElement(omFactory, CXLNamespace.ANNOTATION_APPEARANCE_LIST );

                AnnotateGraphicalEntity er;
                for  ( Enumeration e = aers.getAnnotationRefs(); e.hasMoreElements();)
                {
                        // Each ref must be an AnnotateGraphicalEntity whose entity ref is an
                        // AnnotateEntity, or the casts throw ClassCastException.
                        er = (AnnotateGraphicalEntity) e.nextElement();
                        aer = AnnotateEntityXMLHelper.toXML( (AnnotateEntity) er.getEntityRef() );
                        aerList.addChild(aer);
                        // The appearance goes at the same position as its entity, although fromXML
                        // pairs the two by id, not by position.
                        aer = AnnotateGraphicalEntityXMLHelper.toXML(er);
                        aerAppearanceList.addChild(aer);
                }
                element.addChild(aerList);
                element.addChild(aerAppearanceList);

                return(element);
        }
}
