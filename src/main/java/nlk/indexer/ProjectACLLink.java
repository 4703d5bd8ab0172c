package nlk.indexer;

import java.io.Serializable;
import java.security.Principal;
import java.util.Vector;

import nlk.acl.NewCmapACLManager;
import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;

/**
 * <p>The link of the index to the access list of a folder (project): it tells whether
 * everyone (the guest account) may read what the folder holds. The answer is read from the
 * folder's access list when the link is made, and again on update().</p>
 */
public class ProjectACLLink implements Serializable
{
	public ProjectACLLink(ObjectId projectId)
	{
		_projectId = projectId;
		// The answer is read at once, so a new link always holds one.
		update();
	}

	/** Reads again whether the guest account may read the folder. */
	public void update()
	{
		// Asks whether the guest account has "read" on the folder.
		Vector cur = new Vector();
		cur.addElement("guest");
		cur.addElement("guest");
		Vector acl = new Vector();
		acl.addElement(cur);
		try {
			Principal p = NewCmapACLManager.checkPermission(acl, "read", _projectId);
			// A null principal means no permission.
			_everyoneCanRead = (p != null);
		}
		catch (ResioXcp rx) {
			_everyoneCanRead = false;
		}
		catch (RuntimeException re) {
			_everyoneCanRead = false;
		}
	}

	public ObjectId getProjectId() { return _projectId; }

	/** True when the guest account may read the folder. */
	public boolean everyoneCanRead() { return _everyoneCanRead; }

	protected ObjectId _projectId;
	protected boolean _everyoneCanRead;
}
