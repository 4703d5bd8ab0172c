// Stand-in for the index server that nlk.IndexServer.ISRHClient asks (system properties indexserver.host and
// indexserver.port, default port 4446): it serves a store as nlk.resio.RemoteServer does, keeps the store's index
// with the program's IndexChangeService and CMIndex, and answers "query" and "contains" over that index held in an
// nlk.IndexServer.index.ISIndex, on loopback only.
package stubs.indexServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import edu.uwf.exception.GenericXcp;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.index.EncodedIndex;
import nlk.IndexServer.index.ISIndex;
import nlk.indexer.CMIndex;
import nlk.indexer.CMQuery;
import nlk.indexer.IndexChangeService;
import nlk.resio.PrivServer;
import nlk.resio.RemoteServer;

import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.Searcher;

/**
 * Usage: java stubs.indexServer.IndexServer STORE_DIR [INDEX_SERVER_DIR]
 * <p>STORE_DIR is a store's working directory, as nlk.resio.RemoteServer takes it; the index
 * server keeps the indexes it holds in INDEX_SERVER_DIR (default STORE_DIR/indexserver).</p>
 */
public class IndexServer
{
	public IndexServer(String storeDir, String indexServerDir) throws Exception
	{
		_store = new RemoteServer(storeDir);
		_store.start();
		PrivServer ps = _store.getPrivServer();
		if (ps.getService(IndexChangeService.SERVICE_NAME) == null && ps.addService(new IndexChangeService()))
			CMIndex.init(false);
		_key = ps.getServerId().toString().replace(':', 'a');
		_index = new ISIndex(indexServerDir);
	}

	/** Takes in the store's index when it changed since it was last taken. */
	synchronized void refresh()
	{
		File dir = new File(CMIndex.getIndexDir());
		long stamp = 0;
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			stamp = Math.max(stamp, files[i].lastModified());
		ISIndex.ISInfo info = _index.getSInfo(_key);
		if (stamp != _stamp || info.path == null) {
			Searcher before = _index.getUpdater().getCurrentSearcher();
			if (!_index.addToIndex(_key, new EncodedIndex(dir, _key)))
				return;
			_stamp = stamp;
			info.path = info.tmpDir.getReadDir() + File.separator + "cmindex.luc";
			_index.writeId(info.tmpDir.getReadDir(), _key);
			// the updater makes the new searcher, over the index where it now is, in its own thread
			_index.getUpdater().notifyIndexChanged(_key);
			for (int i = 0; i < 100; i++) {
				Searcher s = _index.getUpdater().getCurrentSearcher();
				if (s != before && ((MultiSearcher)s).getSearchables().length > 0)
					break;
				try { Thread.sleep(50); } catch (InterruptedException e) { }
			}
		}
		info.time = new Date();
		_index.writeTime(info.tmpDir.getReadDir(), info.time);
	}

	/** The answer to one ISRHClient request. */
	Serializable answer(Hashtable request)
	{
		refresh();
		String function = (String)request.get("function");
		if ("contains".equals(function))
			return _index.containsList();
		if ("query".equals(function)) {
			System.out.println("IndexServer: query " + request.get("query"));
			Searcher searcher = _index.getMS();
			if (searcher == null)
				return new Vector();
			return CMQuery.submit(searcher, (String)request.get("query"), null, CMQuery.DEFAULT_MAX_HITS, null, true);
		}
		return new GenericXcp("Unknown function " + function);
	}

	void serve(Socket s)
	{
		try {
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(s.getInputStream()));
			Serializable out = answer((Hashtable)in.readObject());
			ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(s.getOutputStream()));
			oos.writeObject(out);
			oos.flush();
		}
		catch (java.io.EOFException e) {
			// ISRHClient.init only checks that the server answers
		}
		catch (Exception e) {
			System.out.println("IndexServer: " + e);
		}
		finally {
			try { s.close(); } catch (IOException e) { }
		}
	}

	public static void main(String[] args) throws Exception
	{
		String storeDir = args[0];
		String indexServerDir = (args.length > 1) ? args[1] : new File(storeDir, "indexserver").getPath();
		int port = Integer.getInteger("indexserver.port", ISRHClient.DEFAULT_PORT).intValue();
		final IndexServer server = new IndexServer(storeDir, indexServerDir);
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("IndexServer: the index of store " + server._key + " on " + ss.getLocalSocketAddress());
		while (true) {
			final Socket s = ss.accept();
			new Thread(new Runnable() {
				public void run() {
					server.serve(s);
				}
			}, "IndexServer-client").start();
		}
	}

	private final RemoteServer _store;
	private final String _key;
	private final ISIndex _index;
	private long _stamp = -1;
}
