package nlk.indexer;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.store.FSDirectory;

/**
 * Prints what an index holds: for each resource, its name, type and the fields stored
 * (a frame of data per resource).
 */
public class DataGen
{
	public DataGen(String indexDir)
	{
		_indexDir = indexDir;
	}

	/** Prints a frame of each document of the index to the console. */
	public void dumpFramer()
	{
		IndexReader r = null;
		try {
			// Opened read-only, so the dump does not take the index's write lock.
			r = IndexReader.open(FSDirectory.open(new File(_indexDir)), true);
			System.out.println("Index " + _indexDir + ": " + r.numDocs() + " documents");
			// maxDoc includes deleted slots, which numDocs above does not count.
			for (int i = 0; i < r.maxDoc(); i++) {
				if (r.isDeleted(i))
					continue;
				Document d = r.document(i);
				System.out.println("[" + d.get("title") + "] " + d.get("mimeType")
					+ (d.get("cmProp") != null ? " (proposition)" : ""));
				List fields = d.getFields();
				for (Iterator it = fields.iterator(); it.hasNext(); ) {
					Fieldable f = (Fieldable)it.next();
					// Thumbnails are left out. stringValue is null for binary fields.
					if (!f.name().equals("thumbnail"))
						System.out.println("    " + f.name() + ": " + f.stringValue());
				}
			}
		}
		catch (IOException ioe) {
			System.out.println("Cannot read the index " + _indexDir + ": " + ioe);
		}
		finally {
			// The reader is closed even after a read error; an error while closing is ignored.
			try {
				if (r != null)
					r.close();
			}
			catch (IOException ioe) {
			}
		}
	}

	protected String _indexDir;
}
