package nlk.history;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
 * The ContextObject is specifically used to allow for an 
 * in-memory average of possible resource objects.  These 
 * will be stored in the Context where they are most likely to change. 
 */
public class ContextObject {
	
	/**
	 * Constructs an object using the name of the resource
	 * 
	 * @param   name of the resource
	 */
	public ContextObject(String name) {
		// Only the name is set here. _id and _resourceInfo stay null, so Context.forwardIn would
		// fail on getId().equals for this object.
		_name = name;
	}
	
	/**
	 * Constructs an object from the resource's ResourceInfo
	 * 
	 * @param   resourceInfo	the resourceInfo object
	 */
	public ContextObject(ResourceInfo resourceInfo) {
		// Name and id are both taken from resourceInfo, so this constructor fails if resourceInfo
		// is null.
		_name = resourceInfo.getResourceName();
		_id = resourceInfo.getResourceId();
		_resourceInfo = resourceInfo;
	}

	/**
	 * Constructs an object using the name of the resource
	 * 
	 * @param String	name of the resource
	 * @param ResourceInfo	the resourceInfo object
	 */
	public ContextObject(String name, ResourceInfo resourceInfo) {
		// The given name overrides the resource's own name. The id still comes from resourceInfo.
		_name = name;
		_id = resourceInfo.getResourceId();
		_resourceInfo = resourceInfo;
	}

	/**
	 * Constructs an object using the name of the resource
	 * 
	 * @param String	name of the resource
	 * @param ResourceInfo	the resourceInfo object
	 * @param int position	the index of the resource object in the Context
	 */
	public ContextObject(String name, ResourceInfo resourceInfo, int position) {
		_name = name;
		_id = resourceInfo.getResourceId();
		_resourceInfo = resourceInfo;
		// The position is only stored. Context keeps it in step only when it appends or inserts a
		// new entry.
		_position = position;
	}


	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public ObjectId getId() {
		return _id;
	}

	public void setId(ObjectId id) {
		_id = id;
	}

	public int getPosition() {
		return _position;
	}

	public void setPosition(int position) {
		_position = position;
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}

	/**
	 * Context.forwardIn matches entries by this id using equals, so it must be non-null there.
	 */
	protected ObjectId _id;
	protected String _name;
	protected ResourceInfo _resourceInfo;
	protected int _position;

}
