package nlk.annotate;

import core.base.Core;
import core.base.Module;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.PartReader;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceReader;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.util.DeleteResourcePart;

/**
 * Keeps the annotations of maps: it stores them with a map, as its "Annotations" part
 * (an Annotations object), and puts them back on the map when it is read. On a map, an annotation
 * is a transient entity (never stored with the map itself) shown by its note, its graphical
 * representation in the map's view.
 */
public class AnnotateMod implements Module, PartWriter, PartReader
{
	/** the name of the part annotations are stored in */
	public static final String ANNOTATIONS_PART = "Annotations";
	/** the MIME type of that part */
	public static final String ANNOTATIONS_PART_MIMETYPE = "x-annotations/x-storable";

	protected Core _core;
	/** the maps whose stored annotations part could not be read */
	protected Map _unreadParts = Collections.synchronizedMap(new WeakHashMap());

	public void initialize(Core core) throws Exception
	{
		_core = core;
	}

	public String getName()
	{
		return "Annotate Module";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return "This module stores the annotations of Cmaps with them and shows them on the Cmaps.";
	}

	public void registerDSTypes() throws Exception {}
	public void registerPopupTypes() throws Exception {}
	public void addMenus() throws Exception {}
	public void addEvtHandlers() throws Exception {}
	public void addDSInstances() throws Exception {}

	/**
	 * Registers as writer and reader of the annotations part of stored maps.
	 */
	public void getFromCore() throws Exception
	{
		// Registers as a writer for stored maps. A failed post is only printed, and the reader
		// registration below is still tried.
		PartWriterRegistrationEvt pw = new PartWriterRegistrationEvt(this, "x-cmap/x-storable",
			"annotationsPartWriter", this, 0);
		try { _core.postModuleEvt(pw); } catch (Exception e) { e.printStackTrace(); }
		Vector parts = new Vector(1);
		parts.add(ANNOTATIONS_PART);
		PartReaderRegistrationEvt pr = new PartReaderRegistrationEvt(this, "x-cmap/x-storable",
			"annotationsPartReader", this, parts, 0);
		try { _core.postModuleEvt(pr); } catch (Exception e) { e.printStackTrace(); }
	}

	public void initCompleted() {}
	public boolean okToTerminate() { return true; }
	public void preliminaryCleanup() throws Exception {}
	public void finalCleanup() {}

	/**
	 * Returns the annotations shown on the map: the notes of its annotations in its view.
	 */
	public static Annotations getAnnotations(ConceptMap cm)
	{
		Annotations anns = new Annotations();
		GraphicalEntity gcm = cm.getSelectedGraphicalRepRef();
		for (Enumeration e = cm.getTransientEntityRefs(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (!(o instanceof AnnotateEntity))
				continue;
			AnnotateEntity ae = (AnnotateEntity)o;
			GraphicalEntity ge = null;
			try {
				// When the map has a selected view, this takes the note from that view. If looking
				// it up fails, the annotation's own selected representation is used instead.
				ge = (gcm != null) ? ae.getGraphicalRepRef(gcm.getId()) : ae.getSelectedGraphicalRepRef();
			} catch (Exception x) {
				ge = ae.getSelectedGraphicalRepRef();
			}
			// If there is no note, or the note is of another kind, a new note is made for the
			// annotation, so every annotation on the map is returned.
			AnnotateGraphicalEntity age = (ge instanceof AnnotateGraphicalEntity) ? (AnnotateGraphicalEntity)ge
				: new AnnotateGraphicalEntity(ae);
			// putAnnotations finds the annotation again through this reference.
			age.setEntityRef(ae);
			anns.addAnnotationRef(age);
		}
		return anns;
	}

	/**
	 * Puts the annotations on the map: each annotation becomes a transient entity of the map,
	 * shown by its note in the map's view.
	 */
	public static void putAnnotations(ConceptMap cm, Annotations anns)
	{
		GraphicalEntity ge = cm.getSelectedGraphicalRepRef();
		// If the map has no GraphicalConceptMap selected, the annotations are still added as
		// entities, but no note is placed in a view.
		GraphicalConceptMap gcm = (ge instanceof GraphicalConceptMap) ? (GraphicalConceptMap)ge : null;
		for (Enumeration e = anns.getAnnotationRefs(); e.hasMoreElements();) {
			AnnotateGraphicalEntity age = (AnnotateGraphicalEntity)e.nextElement();
			// Notes whose reference is not an AnnotateEntity are skipped and never reach the map.
			if (!(age.getEntityRef() instanceof AnnotateEntity))
				continue;
			AnnotateEntity ae = (AnnotateEntity)age.getEntityRef();
			cm.addTransientEntityRef(ae);
			if (gcm != null) {
				age.setGraphicalContainerRef(gcm);
				try {
					// A failure is only printed. The annotation stays on the map without this
					// note.
					ae.replaceGraphicalRep(gcm, age);
				} catch (Exception x) {
					x.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reads the annotations part of a map just read and puts its annotations on the map.
	 */
	public void readData(Object rsrc, Hashtable parts)
	{
		if (!(rsrc instanceof ConceptMap) || parts == null)
			return;
		ResourceReader rr = (ResourceReader)parts.get(ANNOTATIONS_PART);
		// If the map has no stored part, nothing is put on it and it is not marked unread.
		if (rr == null)
			return;
		try {
			Object o = rr.readObject();
			if (o instanceof Annotations) {
				putAnnotations((ConceptMap)rsrc, (Annotations)o);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached when reading throws or gives something other than Annotations. The mark
		// stops getData from deleting the stored part.
		_unreadParts.put(rsrc, Boolean.TRUE);
	}

	/**
	 * Returns the annotations part to store with the map (the Annotations as its data); a map without annotations has its stored part deleted, unless that part could not be read (then null, keeping it). Null for other resources.
	 */
	public Vector getData(Object rsrc, Hashtable env)
	{
		if (!(rsrc instanceof ConceptMap))
			return null;
		Annotations anns = getAnnotations((ConceptMap)rsrc);
		Vector v = new Vector(1);
		if (anns.size() == 0) {
			if (_unreadParts.containsKey(rsrc))
				return null;
			v.add(new PartWriterData(ANNOTATIONS_PART, ANNOTATIONS_PART_MIMETYPE, new DeleteResourcePart()));
		} else
			v.add(new PartWriterData(ANNOTATIONS_PART, ANNOTATIONS_PART_MIMETYPE, anns));
		return v;
	}
}
