package nlk.indexer;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;

/**
 * <p>Counts what an index holds: documents, resources, propositions, documents hidden
 * from guests, and resources by MIME type. Statistics of several indexes add up
 * (add).</p>
 */
public class IndexStatistics
{
	/** @param indexDir directory of the index (or a name, for a sum of statistics) */
	public IndexStatistics(String indexDir)
	{
		_indexDir = indexDir;
	}

	/**
	 * Reads the index and counts.
	 * @param removeHidden true to leave out the documents hidden from guests
	 */
	public void gatherStatistics(boolean removeHidden) throws IndexCorruptEvt
	{
		// Counts add to those already held, so counting the same index twice doubles them.
		IndexReader r = null;
		try {
			// Opened read-only. The reader is closed in finally whether counting succeeds or not.
			r = IndexReader.open(FSDirectory.open(new File(_indexDir)), true);
			// maxDoc includes deleted slots, so deleted documents are skipped.
			for (int i = 0; i < r.maxDoc(); i++) {
				if (r.isDeleted(i))
					continue;
				Document d = r.document(i);
				boolean hidden = "hidden".equals(d.get("readStatus"));
				// Hidden documents always count in _hidden, even when removeHidden leaves them out
				// of the other counts.
				if (hidden) {
					_hidden++;
					if (removeHidden)
						continue;
				}
				_documents++;
				// A document with "cmProp", or with "field1" but no "concepts", is a proposition.
				// Every other document counts as a resource.
				if (d.getFieldable("cmProp") != null || (d.get("field1") != null && d.get("concepts") == null))
					_propositions++;
				else {
					_resources++;
					String m = d.get("mimeType");
					// Resources with no MIME type are counted under "unknown".
					if (m == null)
						m = "unknown";
					Integer n = (Integer)_byType.get(m);
					_byType.put(m, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
				}
			}
		}
		catch (IOException ioe) {
			// Any read error, including a missing directory, is reported as a corrupt index.
			throw new IndexCorruptEvt(_indexDir, ioe);
		}
		finally {
			// A failure to close is ignored, so it cannot replace the counts or the first error.
			try {
				if (r != null)
					r.close();
			}
			catch (IOException ioe) {
			}
		}
	}

	/** Adds the counts of other statistics to these. */
	public void add(IndexStatistics other)
	{
		_documents += other._documents;
		_resources += other._resources;
		_propositions += other._propositions;
		_hidden += other._hidden;
		// Types are summed by name: 3 "text/html" here and 2 there give 5. Types found only in
		// other are copied.
		for (Enumeration e = other._byType.keys(); e.hasMoreElements(); ) {
			Object k = e.nextElement();
			Integer a = (Integer)_byType.get(k);
			int b = ((Integer)other._byType.get(k)).intValue();
			_byType.put(k, Integer.valueOf(a == null ? b : a.intValue() + b));
		}
	}

	/** The counts, a line each, with the resources by type. */
	public String report()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Index ").append(_indexDir).append("\n");
		sb.append("  documents: ").append(_documents).append("\n");
		sb.append("  resources: ").append(_resources).append("\n");
		sb.append("  propositions: ").append(_propositions).append("\n");
		sb.append("  hidden from guests: ").append(_hidden).append("\n");
		// Types are listed in Hashtable order, not sorted.
		for (Enumeration e = _byType.keys(); e.hasMoreElements(); ) {
			Object k = e.nextElement();
			sb.append("  ").append(k).append(": ").append(_byType.get(k)).append("\n");
		}
		return sb.toString();
	}

	/** The counts on one line. */
	public String shortReport()
	{
		return _resources + " resources, " + _propositions + " propositions, " + _hidden + " hidden";
	}

	public int getDocuments() { return _documents; }

	public int getResources() { return _resources; }

	public int getPropositions() { return _propositions; }

	public int getHidden() { return _hidden; }

	protected String _indexDir;
	protected int _documents = 0;
	protected int _resources = 0;
	protected int _propositions = 0;
	protected int _hidden = 0;
	protected Hashtable _byType = new Hashtable();
}
