package nlk.indexer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.IndexServerFeed;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.util.GeneralUtils;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Fieldable;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * <p>The index of the resources of the local place ("My Cmaps"): a Lucene index kept in
 * the folder "index" of the program's working directory.</p>
 * <p>init(true) (or a missing index) deletes the index and builds it again: every resource
 * of the place is indexed by a DocumentBuilder job on the pool, and the IndexListeners are
 * told of the progress. Afterwards DocumentBuilder writes the documents of the resources
 * that change (writeIndex), and IndexChangeService removes those of deleted resources
 * (delete).</p>
 * <p>A resource's documents are found by the key generateUniqueKey gives: its own id, which
 * is unique (ids are random UUIDs). A resource has one document, plus one document per
 * proposition of a concept map (those have the field "cmProp").</p>
 */
public class CMIndex
{
	/** Directory of the index. */
	public static String _indexFileName = null;
	/** Directory of the index's time stamp and the stored queries. */
	public static String _timeDir = null;
	/** Whether the propositions of maps get documents of their own. */
	public static boolean _indexProps = true;
	/** Whether documents hidden from guests are dropped from an index sent to an index server. */
	public static boolean _removeHiddenBeforeSend = true;
	/** The feed that sends the index to an index server; null when none. */
	public static IndexServerFeed _isf = null;
	/** When the index was last changed. */
	public static Date _lastUpdate = new Date(0);
	/** The pool of the indexing jobs. */
	public static ThreadPoolImpl _pool = null;
	/** The access lists of the place's folders. */
	public static MasterACL masterAcl = new MasterACL();
	/** True when the last init made a new (empty) index. */
	public static boolean reset = false;

	/** Name of the directory of the index in the working directory. */
	public static final String INDEX_DIR_NAME = "index";
	/** Name of the file of the time stamp. */
	public static final String TIME_FILE_NAME = "indextime.txt";
	/** Name of the file naming the root folder the index was made of. */
	public static final String ROOT_FILE_NAME = "indexroot.txt";

	//=========================================================================
	// Set up
	//=========================================================================

	/**
	 * Opens the index, or makes a new one and indexes every resource of the place when
	 * doReset is true or there is no index yet. The build runs in the background; the
	 * IndexListeners are told of its progress.
	 */
	public static void init(boolean doReset)
	{
		final String mn = "CMIndex::init:";
		// Serialised on the class lock. closeAll is static synchronized too, so its call below
		// reenters the same lock.
		synchronized (CMIndex.class) {
			// Writer and reader are closed first, because a reset deletes the directory they use.
			closeAll();
			findDirectories();
			boolean exists = false;
			try {
				// Any failure to open the directory counts as no index, which forces a rebuild.
				exists = IndexReader.indexExists(FSDirectory.open(new File(_indexFileName)));
			}
			catch (IOException ioe) {
				exists = false;
			}
			// An index made for another root folder (the store moved) is made again.
			String root = rootFolderPath();
			// A rebuild happens when asked for, when there is no index, or when the recorded root
			// differs. A missing root file also forces one while the root is known. With no root
			// known, the root test is skipped.
			reset = doReset || !exists || (root != null && !root.equals(readText(ROOT_FILE_NAME)));
			// The pool is made once and kept across later inits, with one or two threads.
			if (_pool == null) {
				Properties props = new Properties();
				props.setProperty("name", "Indexer");
				props.setProperty("minThreads", "1");
				props.setProperty("maxThreads", "2");
				_pool = new ThreadPoolImpl(props);
			}
			if (reset) {
				GeneralUtils.log("Making a new index in " + _indexFileName, mn);
				// The whole directory goes, so getWriter below finds no index and creates one.
				deleteDir(new File(_indexFileName));
				masterAcl.clear();
				try {
					getWriter();
					// Committing at once puts an empty index on disk, so getSearcher finds an
					// index before the first document.
					_writer.commit();
					// The root is recorded only after the new index exists.
					if (root != null)
						writeText(ROOT_FILE_NAME, root);
				}
				catch (Exception e) {
					GeneralUtils.log("Cannot make the index: " + e, mn);
					// Progress of -1 tells listeners the index could not be made. _ready stays
					// false.
					notifyProgress(-1, 0);
					return;
				}
			}
			else
				_lastUpdate = readTime();
			// Ready before the rebuild starts, so searches may see a partly built index.
			_ready = true;
		}
		// Called outside the lock; rebuild returns at once and does its work on its own thread.
		if (reset)
			rebuild();
		else
			indexingFinished();
	}

	/** Indexes every resource of the place (in the background). */
	private static void rebuild()
	{
		Thread t = new Thread("IndexRebuild") {
			public void run() {
				// The folders are walked on the rebuild thread, not the caller's.
				final Vector resources = getLocalResources(null);
				final int total = resources.size();
				// A one-element array lets the callbacks share the count. Its lock matters because
				// the jobs run on up to two pool threads.
				final int[] completed = { 0 };
				// Two matches the pool's maxThreads.
				notifyThreads(2);
				// An empty place reports (0, 0), stamps the time and finishes at once.
				if (total == 0) {
					writeTime(new Date());
					notifyProgress(0, 0);
					indexingFinished();
					return;
				}
				for (int i = 0; i < total; i++) {
					ResourceInfo ri = (ResourceInfo)resources.elementAt(i);
					_pool.addJob(new DocumentBuilder(ri.getResourceId().toString(), new Runnable() {
						public void run() {
							int c;
							synchronized (completed) {
								c = ++completed[0];
							}
							notifyProgress(c, total);
							// Only the callback that brings the count to total stamps the time and
							// finishes. For example, with 5 resources it is the fifth completion,
							// in whatever order the jobs end.
							if (c == total) {
								writeTime(new Date());
								indexingFinished();
							}
						}
					}));
				}
			}
		};
		// As a daemon, this thread does not keep the program running.
		t.setDaemon(true);
		t.start();
	}

	private static void indexingFinished()
	{
		IndexChangeService ics = IndexChangeService.getIndexChangeService();
		if (ics != null)
			ics.indexerFinished();
	}

	private static void findDirectories()
	{
		String wd = null;
		try {
			// Both a RuntimeException and a null fall back to ".cmaps" in the user's home folder.
			wd = PrivServer.getWorkingDirectory();
		}
		catch (RuntimeException re) {
			wd = null;
		}
		if (wd == null)
			wd = System.getProperty("user.home") + File.separator + ".cmaps";
		_timeDir = wd;
		_indexFileName = wd + File.separator + INDEX_DIR_NAME;
		new File(_indexFileName).mkdirs();
	}

	private static void deleteDir(File f)
	{
		// listFiles gives null for a plain file or a missing path, which is then just deleted.
		File[] files = f.listFiles();
		if (files != null)
			for (int i = 0; i < files.length; i++)
				deleteDir(files[i]);
		f.delete();
	}

	/** Marks the index as ready to be searched (or not). */
	public static void setReady(boolean ready)
	{
		// Makes sure the paths are known before the index is marked ready.
		if (ready && _indexFileName == null)
			findDirectories();
		_ready = ready;
	}

	public static boolean isReady() { return _ready; }

	/** Directory of the index. */
	public static String getIndexDir()
	{
		if (_indexFileName == null)
			findDirectories();
		return _indexFileName;
	}

	/** Directory of the index. */
	public static String getIndexFileName() { return getIndexDir(); }

	/** Whether the topological values (distances in the map) of concepts are indexed. */
	public static boolean generateTopologicalValues() { return _generateTopological; }

	/**
	 * The key of a resource's documents in the index ("rid"). Resource ids are unique,
	 * so the key is the resource id itself; queries such as "rid:" + id and
	 * "resource:" + id find it.
	 */
	public static String generateUniqueKey(String serverId, String projectId, String resourceId)
	{
		// The server and project ids are not part of the key.
		return resourceId;
	}

	//=========================================================================
	// Listeners
	//=========================================================================

	public static void addIndexListener(IndexListener l)
	{
		// A listener added twice is notified once.
		if (!_listeners.contains(l))
			_listeners.addElement(l);
	}

	public static void removeIndexListener(IndexListener l)
	{
		_listeners.removeElement(l);
	}

	private static void notifyProgress(int completed, int total)
	{
		// The listeners are copied, so a listener may add or remove listeners while being
		// notified. One that throws does not stop the rest.
		Object[] ls = _listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			try {
				((IndexListener)ls[i]).updateProgress(completed, total);
			}
			catch (RuntimeException re) {
				re.printStackTrace();
			}
		}
	}

	private static void notifyThreads(int n)
	{
		Object[] ls = _listeners.toArray();
		for (int i = 0; i < ls.length; i++)
			((IndexListener)ls[i]).setNumberOfIndexThreads(n);
	}

	//=========================================================================
	// Writing
	//=========================================================================

	private static IndexWriter getWriter() throws IOException
	{
		if (_writer == null) {
			Directory dir = FSDirectory.open(new File(getIndexDir()));
			// Any write lock on the directory is removed before the writer opens.
			if (IndexWriter.isLocked(dir))
				IndexWriter.unlock(dir);
			// Create mode is used only when no index exists; otherwise the writer adds to the
			// existing index.
			_writer = new IndexWriter(dir, new CMapAnalyzer(), !IndexReader.indexExists(dir),
				IndexWriter.MaxFieldLength.UNLIMITED);
			_writer.setSimilarity(new CMapSimilarity());
		}
		return _writer;
	}

	/**
	 * Takes the lock of writing and gives the writer of the index. finishWrite commits and
	 * gives the lock back.
	 */
	public static IndexWriter getIndexWriterAndWriteLock() throws DataAccessException
	{
		// The lock is taken before the writer is opened. If opening fails it is released here, so
		// the caller must not call finishWrite then. After a success, the caller must call
		// finishWrite exactly once.
		_writeLock.lock();
		try {
			return getWriter();
		}
		catch (IOException ioe) {
			_writeLock.unlock();
			throw new DataAccessException("Cannot open the index " + _indexFileName, ioe);
		}
	}

	/** Commits what was written and gives the lock of writing back. */
	public static void finishWrite()
	{
		try {
			if (_writer != null)
				_writer.commit();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			// A thread that does not hold the lock can call this without an
			// IllegalMonitorStateException.
			if (_writeLock.isHeldByCurrentThread())
				_writeLock.unlock();
		}
	}

	/**
	 * Writes the document of a resource, replacing the one the index held for it (a
	 * proposition document is added beside the others).
	 */
	public static void writeIndex(Document document)
	{
		// A single proposition document is added as it is; earlier proposition documents of its
		// resource stay.
		if (document != null && document.getFieldable("cmProp") != null) {
			try {
				IndexWriter w = getIndexWriterAndWriteLock();
				try {
					w.addDocument(document);
				}
				finally {
					finishWrite();
				}
				// The time is updated only when the write did not throw.
				_lastUpdate = new Date();
			}
			catch (Exception e) {
				GeneralUtils.log("Cannot write to the index: " + e, "CMIndex::writeIndex:");
				e.printStackTrace();
			}
			return;
		}
		Vector v = new Vector();
		v.addElement(document);
		writeIndex(v);
	}

	/**
	 * Writes documents. A resource's document replaces the one the index held for it. The
	 * first proposition document of a resource in the batch replaces its earlier proposition
	 * documents.
	 */
	public static void writeIndex(Vector documents)
	{
		if (documents == null || documents.size() == 0)
			return;
		try {
			IndexWriter w = getIndexWriterAndWriteLock();
			try {
				// Per batch, only the first proposition document of a resource deletes that
				// resource's older proposition documents. For example, R's document followed by
				// three proposition documents of R: R's old document and old propositions go, and
				// all four new documents stay.
				Vector propKeysDone = new Vector();
				for (int i = 0; i < documents.size(); i++) {
					Document doc = (Document)documents.elementAt(i);
					String key = doc.get("rid");
					boolean isProp = doc.getFieldable("cmProp") != null;
					// A document without "rid" is added without deleting anything, so writing it
					// again adds a second copy.
					if (key != null) {
						BooleanQuery q = new BooleanQuery();
						q.add(new TermQuery(new Term("rid", key)), BooleanClause.Occur.MUST);
						if (isProp) {
							if (!propKeysDone.contains(key)) {
								propKeysDone.addElement(key);
								// Proposition documents are matched by the term cmProp:x.
								q.add(new TermQuery(new Term("cmProp", "x")), BooleanClause.Occur.MUST);
								w.deleteDocuments(q);
							}
						}
						else {
							// MUST_NOT keeps the proposition documents when the resource's own
							// document is replaced.
							q.add(new TermQuery(new Term("cmProp", "x")), BooleanClause.Occur.MUST_NOT);
							w.deleteDocuments(q);
						}
					}
					// Deleting before adding keeps the new document out of its own delete query.
					w.addDocument(doc);
				}
			}
			finally {
				finishWrite();
			}
			_lastUpdate = new Date();
		}
		catch (Exception e) {
			GeneralUtils.log("Cannot write to the index: " + e, "CMIndex::writeIndex:");
			e.printStackTrace();
		}
	}

	/** Removes the documents that hold the term (e.g. all those under a folder: "parents"). */
	public static void delete(Term term)
	{
		try {
			IndexWriter w = getIndexWriterAndWriteLock();
			try {
				w.deleteDocuments(term);
			}
			finally {
				finishWrite();
			}
			_lastUpdate = new Date();
		}
		catch (Exception e) {
			GeneralUtils.log("Cannot delete from the index: " + e, "CMIndex::delete:");
		}
	}

	/** Removes the documents of a resource. */
	public static void delete(ObjectId serverId, ObjectId projectId, ObjectId resourceId)
	{
		delete(serverId, projectId, resourceId, false);
	}

	/**
	 * Removes the documents of a resource; of a folder, with everything under it when
	 * withContents is true.
	 */
	public static void delete(ObjectId serverId, ObjectId projectId, ObjectId resourceId, boolean withContents)
	{
		String sid = (serverId == null) ? "" : serverId.toString().replace(':', 'a');
		String pid = (projectId == null) ? "" : projectId.toString();
		// resourceId must not be null.
		delete(new Term("rid", generateUniqueKey(sid, pid, resourceId.toString())));
		// Every document that lists the folder among its "parents" is removed.
		if (withContents)
			delete(new Term("parents", resourceId.toString()));
	}

	//=========================================================================
	// Reading
	//=========================================================================

	/**
	 * A searcher of the index as last committed; null when there is no index. Searchers
	 * given out stay usable: a new one is made when the index changed.
	 */
	public static synchronized IndexSearcher getSearcher()
	{
		try {
			Directory dir = FSDirectory.open(new File(getIndexDir()));
			// There is no searcher until an index exists.
			if (!IndexReader.indexExists(dir))
				return null;
			if (_reader == null)
				_reader = IndexReader.open(dir, true);
			else if (!_reader.isCurrent()) {
				IndexReader r = _reader.reopen();
				if (r != _reader)
					_reader = r;
			}
			IndexSearcher s = new IndexSearcher(_reader);
			s.setSimilarity(new CMapSimilarity());
			return s;
		}
		catch (IOException ioe) {
			GeneralUtils.log("Cannot read the index: " + ioe, "CMIndex::getSearcher:");
			return null;
		}
	}

	/**
	 * The resources of the place under a folder (the root folder when folderId is null),
	 * folders included, found by walking the folders.
	 */
	public static Vector getLocalResources(ObjectId folderId)
	{
		Vector result = new Vector();
		PrivServer ps = PrivServer.getPrivServer();
		if (ps == null)
			return result;
		try {
			if (folderId == null)
				folderId = ps.getRootFolderId();
			collect(ps, folderId, result, new Vector());
		}
		catch (ResioXcp rx) {
			GeneralUtils.log("Cannot list the resources: " + rx, "CMIndex::getLocalResources:");
		}
		return result;
	}

	private static void collect(PrivServer ps, ObjectId folderId, Vector result, Vector seen)
	{
		// seen holds the folder ids already walked, so a folder reached twice is listed once and
		// cycles end.
		if (seen.contains(folderId.toString()))
			return;
		seen.addElement(folderId.toString());
		Vector toc;
		try {
			toc = ps.getFolderTOC(folderId);
		}
		catch (ResioXcp rx) {
			// A folder that cannot be read is skipped; the rest of the walk goes on.
			return;
		}
		for (Enumeration e = toc.elements(); e.hasMoreElements(); ) {
			ResourceInfo ri = (ResourceInfo)e.nextElement();
			// Each entry is added before its contents, so a folder comes ahead of what it holds.
			result.addElement(ri);
			// Only entries with the major type "x-nlk-project" are walked into.
			if (ri.getResourceMIMETypeRef() != null
					&& ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
				collect(ps, ri.getResourceId(), result, seen);
		}
	}

	/** Prints every document of the index (its stored fields). */
	public static void dumpIndex()
	{
		IndexSearcher s = getSearcher();
		if (s == null) {
			System.out.println("There is no index in " + _indexFileName);
			return;
		}
		IndexReader r = s.getIndexReader();
		System.out.println("Index " + _indexFileName + ": " + r.numDocs() + " documents");
		// maxDoc counts deleted slots too, and those are skipped.
		for (int i = 0; i < r.maxDoc(); i++) {
			if (r.isDeleted(i))
				continue;
			try {
				Document d = r.document(i);
				StringBuffer sb = new StringBuffer("  " + i + ":");
				List fields = d.getFields();
				for (int j = 0; j < fields.size(); j++) {
					Fieldable f = (Fieldable)fields.get(j);
					// The thumbnail field is left out of the printout.
					if (!f.name().equals("thumbnail"))
						sb.append(" ").append(f.name()).append("=").append(f.stringValue());
				}
				System.out.println(sb);
			}
			catch (IOException ioe) {
				System.out.println("  " + i + ": unreadable " + ioe);
			}
		}
	}

	//=========================================================================
	// Time stamp
	//=========================================================================

	/** Stores the time the index was last changed. */
	public static void writeTime(Date date)
	{
		// The time in memory changes even when the file cannot be written.
		_lastUpdate = date;
		if (_timeDir == null)
			findDirectories();
		try {
			BufferedWriter w = new BufferedWriter(new FileWriter(new File(_timeDir, TIME_FILE_NAME)));
			// Milliseconds since the epoch as decimal text, the form readTime parses.
			w.write(Long.toString(date.getTime()));
			w.newLine();
			w.close();
		}
		catch (IOException ioe) {
			GeneralUtils.log("Cannot write the index time: " + ioe, "CMIndex::writeTime:");
		}
	}

	private static Date readTime()
	{
		try {
			// A missing file gives null, and that failure is also caught, so a missing or bad
			// stamp gives Date(0).
			return new Date(Long.parseLong(readText(TIME_FILE_NAME).trim()));
		}
		catch (Exception e) {
			return new Date(0);
		}
	}

	/** The first line of a file of the index's directory of time, or null. */
	private static String readText(String name)
	{
		try {
			BufferedReader r = new BufferedReader(new FileReader(new File(_timeDir, name)));
			try {
				// Only the first line is read.
				return r.readLine();
			}
			finally {
				r.close();
			}
		}
		catch (IOException ioe) {
			return null;
		}
	}

	private static void writeText(String name, String text)
	{
		try {
			BufferedWriter w = new BufferedWriter(new FileWriter(new File(_timeDir, name)));
			w.write(text);
			w.newLine();
			w.close();
		}
		catch (IOException ioe) {
			GeneralUtils.log("Cannot write " + name + ": " + ioe, "CMIndex::writeText:");
		}
	}

	private static String rootFolderPath()
	{
		PrivServer ps = PrivServer.getPrivServer();
		try {
			return (ps == null) ? null : ps.getRootFolderPath();
		}
		catch (RuntimeException re) {
			return null;
		}
	}

	//=========================================================================
	// Index servers
	//=========================================================================

	/** The client of the index server the places are searched through. */
	public static synchronized ISRHClient getISClient()
	{
		if (_isClient == null)
			_isClient = new ISRHClient();
		return _isClient;
	}

	/** The client of the index server this place's index is sent to. */
	public static ISRHClient getISForServer()
	{
		// The same client serves both searching and sending.
		return getISClient();
	}

	/** Closes the index (at exit, and before it is made again). */
	public static synchronized void closeAll()
	{
		// The index reports not ready as soon as closing starts.
		_ready = false;
		// Waiting for the write lock means no write is in progress while the writer closes.
		_writeLock.lock();
		try {
			if (_writer != null)
				_writer.close();
		}
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		finally {
			// The writer is dropped even when close fails, so the next getWriter opens a new one.
			_writer = null;
			_writeLock.unlock();
		}
		try {
			if (_reader != null)
				_reader.close();
		}
		catch (IOException ioe) {
		}
		// The next getSearcher opens a fresh reader.
		_reader = null;
	}

	private static IndexWriter _writer = null;
	private static IndexReader _reader = null;
	private static final ReentrantLock _writeLock = new ReentrantLock();
	private static boolean _ready = false;
	private static boolean _generateTopological = false;
	private static ISRHClient _isClient = null;
	private static Vector _listeners = new Vector();
}
