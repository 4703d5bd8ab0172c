package nlk.indexer;

import java.util.Base64;
import java.util.Vector;

import nlk.base.MIMEType;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;

/**
 * <p>A hit in an index of resources: a resource of a place, made from the stored
 * fields of the index document built by DocumentBuilder.</p>
 * <p>The server id ("sid") has its colon replaced by 'a', as DocumentBuilder stores it.
 * getRid gives the resource's own id ("origrid"); the index key ("rid") is
 * CMIndex.generateUniqueKey of server, folder and resource.</p>
 */
public class ResourceSearchResult extends SearchResult
{
	/**
	 * Makes the hit of an index document.
	 * @param doc the stored document
	 * @param score the relevance of the hit
	 */
	public ResourceSearchResult(Document doc, float score)
	{
		// Any of these fields may be absent from the document, giving null.
		super(doc.get("title"), doc.get("desc"), mimeTypeOf(doc), doc.get("server"), score);
		_doc = doc;
		_sid = doc.get("sid");
		_pid = doc.get("pid");
		_rid = doc.get("origrid");
		// Documents without "origrid" fall back to the index key "rid".
		if (_rid == null)
			_rid = doc.get("rid");
		_location = doc.get("url");
		// Kept as text because _doc is transient and is lost when the hit is serialized.
		_indexData = doc.toString();
		String[] cr = doc.getValues("conceptResource");
		if (cr != null)
			for (int i = 0; i < cr.length; i++)
				_conceptResources.addElement(cr[i]);
	}

	/**
	 * Makes a hit with no resource behind it (ids "0"), used to show a message in the
	 * place of results (no results, a connection error...). It cannot be opened.
	 */
	protected ResourceSearchResult(String name, String desc)
	{
		// No MIME type, an empty server and a score of 0, so ResultTableModel shows no server or
		// score line.
		super(name, desc, null, "", 0f);
		_sid = "0";
		_pid = "0";
		_rid = "0";
		_indexData = "";
	}

	/** A hit that only carries a message (name and description); its ids are "0". */
	public static ResourceSearchResult createErrorResult(String name, String desc)
	{
		return new ResourceSearchResult(name, desc);
	}

	private static MIMEType mimeTypeOf(Document doc)
	{
		String m = doc.get("mimeType");
		// A value without '/' is not taken as a MIME type, and the hit gets none.
		if (m == null || m.indexOf('/') < 0)
			return null;
		return new MIMEType(m);
	}

	/** Server id, with the colon replaced by 'a'. */
	public String getSid() { return _sid; }

	/** Id of the folder (project) holding the resource. */
	public String getPid() { return _pid; }

	/** Id of the resource. */
	public String getRid() { return _rid; }

	/** URL of the resource. */
	public String getLocation() { return _location; }

	/**
	 * The stored value of an index field of the hit (e.g. "owner", "parents"); null when the
	 * field is not stored. Fields with several values give them separated by blanks.
	 */
	public String getIndexedData(String key)
	{
		// After deserialization _doc is null, so every field gives null.
		if (_doc == null)
			return null;
		String[] v = _doc.getValues(key);
		if (v == null || v.length == 0)
			return null;
		if (v.length == 1)
			return v[0];
		// Values are joined by one blank: ["a", "b", "c"] gives "a b c".
		StringBuffer sb = new StringBuffer(v[0]);
		for (int i = 1; i < v.length; i++)
			sb.append(' ').append(v[i]);
		return sb.toString();
	}

	/** The thumbnail image of the resource (decoded from the index), or null. */
	public byte[] getThumbnailBytes()
	{
		String t = (_doc == null) ? null : _doc.get("thumbnail");
		if (t == null)
			return null;
		try {
			// The MIME decoder skips line breaks in the stored text. Bad Base64 gives null.
			return Base64.getMimeDecoder().decode(t);
		}
		catch (IllegalArgumentException iae) {
			return null;
		}
	}

	/** The resources linked to concepts of the map, one "conceptResource" record each. */
	public Vector getConceptResources() { return _conceptResources; }

	/** The names of the stored fields of the hit. */
	public Vector getFieldNames()
	{
		Vector v = new Vector();
		if (_doc != null)
			for (Object o : _doc.getFields())
				if (!v.contains(((Fieldable)o).name()))
					v.addElement(((Fieldable)o).name());
		return v;
	}

	/** All the indexed data of the hit, as text (shown by the search windows). */
	public String _indexData;

	/**
	 * Not serialized. Once the hit has been sent, getIndexedData, getThumbnailBytes and
	 * getFieldNames give nothing.
	 */
	protected transient Document _doc;
	protected String _sid;
	protected String _pid;
	protected String _rid;
	protected String _location;
	protected Vector _conceptResources = new Vector();
}
