package nlk.util;

import nlk.base.ExtDate;
import nlk.base.ObjectId;

/**
 * The thumbnail picture of a stored resource as the resource manager hands it out: the resource's
 * id, the picture's bytes (null when there is none), its status and when it was last modified.
 */
public class Thumbnail implements java.io.Serializable {

	private ObjectId _resourceId;

	/**
	 * The array is stored and returned as is, so a caller's later changes show through.
	 */
	private byte[] _bytes;

	/**
	 * Any object can be stored, but it must be Serializable for the Thumbnail to serialize.
	 */
	private Object _status;

	private ExtDate _lastModified;

	public Thumbnail() {
	}

	public ObjectId getResourceId() {
		return _resourceId;
	}

	public void setResourceId(ObjectId resourceId) {
		_resourceId = resourceId;
	}

	public byte[] getBytes() {
		return _bytes;
	}

	public void setBytes(byte[] bytes) {
		_bytes = bytes;
	}

	public Object getStatus() {
		return _status;
	}

	public void setStatus(Object status) {
		_status = status;
	}

	public ExtDate getLastModified() {
		return _lastModified;
	}

	public void setLastModified(ExtDate lastModified) {
		_lastModified = lastModified;
	}
}
