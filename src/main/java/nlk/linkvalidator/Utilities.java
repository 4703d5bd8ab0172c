package nlk.linkvalidator;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;

/**
 * implenet some of the cmap graphs algoritms to work with cmaps
 */
public class Utilities {
	// ////////
	// get Hierarchy ROOT
	public static ResourceInfo findKnolegeModel(Module mod, Core core, ResourceInfo resourceInfo) {
		// Returns the first element on the path, nearest folder first, whose minor MIME type is
		// x-nlk-knowledgemodel, or null if none has it.
		Vector pathToResource = findRlinkPath(mod, core, resourceInfo.getCachedServerId(), resourceInfo.getCachedProjectId(), resourceInfo.getResourceId());

		for (int i = 0; i < pathToResource.size(); i++) {
			if (!(pathToResource.elementAt(i) instanceof ResourceInfo))
				continue;
			ResourceInfo rInfo = (ResourceInfo) (pathToResource.elementAt(i));
			if (rInfo.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel")) {
				System.out.println("Knolege model found");
				// return the knolege model
				return rInfo;
			}
		}

		return null;
	}
	
	/**
	 * Same search as above, but starting from the ids of a resource reference.
	 */
	public static ResourceInfo findKnolegeModel(Module mod, Core core, ObjectId serverId, ObjectId rrepProjectId, ObjectId rrepId) {
		Vector pathToResource = findRlinkPath(mod, core, serverId, rrepProjectId, rrepId);

		for (int i = 0; i < pathToResource.size(); i++) {
			if (!(pathToResource.elementAt(i) instanceof ResourceInfo))
				continue;
			ResourceInfo rInfo = (ResourceInfo) (pathToResource.elementAt(i));
			if (rInfo.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel")) {
				System.out.println("Knolege model found");
				// return the knolege model
				return rInfo;
			}
		}

		return null;
	}
	

	/**
	 * Asks the resource manager for the folder path as guest and blocks until the reply. Any
	 * exception, including a missing reply, gives null.
	 */
	public static Vector findRlinkPath(Module mod, Core core, ObjectId serverId, ObjectId ProjectId, ObjectId resourceRefId) {
		try {
			GetResourceInfoPathToResourceEvt evt = new GetResourceInfoPathToResourceEvt(mod, serverId, ProjectId, resourceRefId, "guest", "guest");

			EventSynchronizer sync = new EventSynchronizer(core, mod);

			sync.addEventToPost(evt);

			sync.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(-1);

			sync.go(0L, 17);

			GetResourceInfoPathToResourceRepEvt reply = (GetResourceInfoPathToResourceRepEvt) sync.getReplyEvent();

			Vector pathToResource = new Vector();
			// The last element is the resource itself, so the walk starts one before it. With a
			// path of size 4, i runs 2, 1, 0. Null entries are skipped.
			if (reply._folderPath != null) {
				/*
				 * This is the vector that contains the folders that take the
				 * system to the resource info that has the knolege model (top
				 * folder).
				 */
				// iterate from end to start, skipping the last element.
				for (int i = reply._folderPath.size() - 2; i >= 0; i--) {
					// The last element in the vector is the resource info in
					// question.
					// TODO: FIx the ResourceManager The folder path should only
					// have PlaceInfo elements and the last should be the
					// Resource info in question.
					if (reply._folderPath.elementAt(i) instanceof ResourceInfo)
						pathToResource.add((ResourceInfo) (reply._folderPath.elementAt(i)));
					else if (reply._folderPath.elementAt(i) == null) {
						// do nothing
					} else
						pathToResource.add((PlaceInfo) (reply._folderPath.elementAt(i)));
				}// end for
			}//end if not null
			
			return pathToResource;
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
		return null;
	} // end findRlinkPath
}
