package nlk.IndexServer.index;

import java.io.File;
import java.io.IOException;

import nlk.indexer.IndexChangeDocument;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Similarity;
import org.apache.lucene.store.FSDirectory;

/**
 * <p>Applies the changes a place sends (IndexChangeDocument) to the copy of its index an
 * index server holds (an index that cannot be opened takes no change): an added document replaces the documents of the same key, a delete
 * removes them. closeIndex() commits.</p>
 */
public class ChangeIndex
{
	public ChangeIndex(String path, Analyzer analyzer, Similarity similarity)
	{
		try {
			FSDirectory dir = FSDirectory.open(new File(path));
			if (IndexWriter.isLocked(dir))
				IndexWriter.unlock(dir);
			_writer = new IndexWriter(dir, analyzer, !IndexReader.indexExists(dir), IndexWriter.MaxFieldLength.UNLIMITED);
			_writer.setSimilarity(similarity);
		}
		catch (IOException ioe) {
			System.out.println("ChangeIndex: cannot open the index " + path + ": " + ioe);
			_writer = null;
		}
	}

	/** Applies one change ("macl" changes are not the index's: they are left to the caller). */
	public void handleIndexChangeDocument(IndexChangeDocument change)
	{
		if (_writer == null)
			return;
		try {
			apply(change);
		}
		catch (IOException ioe) {
			System.out.println("ChangeIndex: cannot apply a change: " + ioe);
		}
	}

	private void apply(IndexChangeDocument change) throws IOException
	{
		String op = change.getOperation();
		if (IndexChangeDocument.ADD.equals(op)) {
			Document d = change.getDocument();
			if (d == null)
				return;
			if (d.get("rid") != null && d.getFieldable("cmProp") == null)
				_writer.updateDocument(new Term("rid", d.get("rid")), d);
			else
				_writer.addDocument(d);
		}
		else if (IndexChangeDocument.DELETE.equals(op) && change.getKey() != null)
			_writer.deleteDocuments(new Term("rid", change.getKey()));
	}

	/** Commits the changes and closes the index. */
	public void closeIndex()
	{
		try {
			if (_writer != null)
				_writer.close();
		}
		catch (IOException ioe) {
			System.out.println("ChangeIndex: cannot close the index: " + ioe);
		}
		_writer = null;
	}

	protected IndexWriter _writer;
}
