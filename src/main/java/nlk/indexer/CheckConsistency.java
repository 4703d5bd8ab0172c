package nlk.indexer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.LogicalOperationInfo;
import nlk.base.ObjectId;
import nlk.base.ResourceReference;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ResourceTable;
import nlk.util.GeneralUtils;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.IndexSearcher;

/**
 * <p>Checks the index against the resource table of the place: a resource of the table
 * that the index lacks is handed to the listener as added (so it gets indexed); a resource
 * of the index that the table lacks is removed from the index.</p>
 */
public class CheckConsistency
{
	public CheckConsistency(CMapServerListener listener, ResourceTable resTable, boolean isRemote)
	{
		_listener = listener;
		_resTable = resTable;
		_isRemote = isRemote;
	}

	public void checkResourceTable() throws DataAccessException
	{
		final String mn = "ICS::CheckConsistency::checkResourceTable:";
		// Without a table nothing is checked, and the count of the last check is kept.
		if (_resTable == null)
			return;
		IndexSearcher s = CMIndex.getSearcher();
		if (s == null)
			throw new DataAccessException("There is no index in " + CMIndex.getIndexDir());
		Hashtable inIndex = new Hashtable();
		IndexReader r = s.getIndexReader();
		try {
			// maxDoc counts deleted slots too, so they are skipped.
			for (int i = 0; i < r.maxDoc(); i++) {
				if (r.isDeleted(i))
					continue;
				Document d = r.document(i);
				// Keyed by origrid, so documents sharing one, such as the propositions of a map,
				// give one entry; the last one read wins.
				String rid = d.get("origrid");
				if (rid != null)
					inIndex.put(rid, d);
			}
		}
		catch (Exception e) {
			// The cause is kept in the exception.
			throw new DataAccessException("Cannot read the index " + CMIndex.getIndexDir(), e);
		}
		ObjectId serverId = PrivServer.getPrivServer().getServerId();
		int added = 0, removed = 0;
		for (Enumeration e = _resTable.getResourceIds(); e.hasMoreElements(); ) {
			ObjectId rid = (ObjectId)e.nextElement();
			// Removing each match leaves in inIndex only resources that the table lacks. The table
			// id's toString must equal the stored origrid.
			if (inIndex.remove(rid.toString()) == null) {
				ObjectId fid = _resTable.getFolderId(rid);
				Hashtable params = new Hashtable();
				// The same reference serves as source and target of the "add".
				params.put("logical.operation.info", new LogicalOperationInfo("add", "local",
					new ResourceReference(serverId, fid, rid), new ResourceReference(serverId, fid, rid)));
				_listener.resourceAdded(serverId, fid, rid, params);
				added++;
			}
		}
		for (Enumeration e = inIndex.keys(); e.hasMoreElements(); ) {
			String rid = (String)e.nextElement();
			Document d = (Document)inIndex.get(rid);
			// A document without a pid is deleted with an empty folder id.
			CMIndex.delete(serverId, new ObjectId(d.get("pid") == null ? "" : d.get("pid")), new ObjectId(rid));
			removed++;
		}
		// Only missing resources are counted; removals are only logged.
		_notInIndex = added;
		GeneralUtils.log(added + " resources were missing from the index, " + removed + " were no more in the place.", mn);
	}

	/** How many resources the last check found missing from the index. */
	public int getNumberNotInIndex() { return _notInIndex; }

	protected CMapServerListener _listener;
	protected ResourceTable _resTable;
	protected boolean _isRemote;
	protected int _notInIndex = 0;
}
