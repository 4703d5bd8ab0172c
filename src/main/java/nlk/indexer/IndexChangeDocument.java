package nlk.indexer;

import java.io.Serializable;

import org.apache.lucene.document.Document;

/**
 * <p>A change of a place's index sent to an index server: "add" a document, "delete" the
 * documents of a resource (by its key), or "macl" (new access lists of the place's
 * folders).</p>
 */
public class IndexChangeDocument implements Serializable
{
	public static final String ADD = "add";
	public static final String DELETE = "delete";
	public static final String MACL = "macl";

	/** An added document. */
	public IndexChangeDocument(Document doc)
	{
		_operation = ADD;
		_document = doc;
		// The key is the "rid" field, the key a DELETE names. A null document gives a null key.
		_key = (doc == null) ? null : doc.get("rid");
	}

	/** The documents of a resource removed. */
	public IndexChangeDocument(String key)
	{
		// Only the key is set; the document and the access lists stay null.
		_operation = DELETE;
		_key = key;
	}

	/** New access lists. */
	public IndexChangeDocument(MasterACL macl)
	{
		// Document and key stay null.
		_operation = MACL;
		_macl = macl;
	}

	public String getOperation() { return _operation; }

	public Document getDocument() { return _document; }

	public String getKey() { return _key; }

	public MasterACL getMACL() { return _macl; }

	protected String _operation;
	protected Document _document;
	protected String _key;
	protected MasterACL _macl;
}
