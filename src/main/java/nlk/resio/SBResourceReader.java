/*
 * Reads a resource that a resource server holds under a token. Each operation reads directly from
 * the local PrivServer when its server id equals _serverId, and otherwise goes through
 * ResourceServiceComm to the remote server. readResource() tries an XML part first when the app
 * settings ask for it, then the serialized cmap part, and returns the first that decodes. Byte and
 * stream reads go through readResourceBytes or the inner ResourceInputStream, which buffers
 * 8192-byte chunks. Closing a token sets a shared flag, after which that stream refuses further
 * reads.
 */
package nlk.resio;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.SerializingObjectDefroster;
import nlk.exception.DefrostXcp;
import nlk.exception.resio.ResioXcp;
import nlk.util.SerializationErrorFixer;
import nlk.xml.CXLImporter;

public class SBResourceReader implements ResourceReader, Serializable {
	public SBResourceReader(String urlString, ObjectId tokenId, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo, String partName) {
		// A length of -1 means unknown; getResourceLength then asks the server on first use.
		this(urlString, tokenId, serverId, folderId, resourceInfo, partName, -1);
	}
	
	public SBResourceReader(String urlString, ObjectId tokenId, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo, String partName, long resourceLength) {
		_urlString = urlString;
		_tokenId = tokenId;
		_resourceInfo = resourceInfo;
		_partName = partName;
		_serverId = serverId;
		_folderId = folderId;
		_resourceLength = resourceLength;
	}
	
	/**
	 * offset is only the copy destination; the server is asked for up to length bytes, and null
	 * from it means end of data, reported as -1. Any failure, IOException included, reaches the
	 * caller wrapped in a ResioXcp.
	 */
	public int readResourceBytes(byte[] b, int offset, int length) throws java.io.IOException, ResioXcp {
		byte[] bytes = null;
		int len = 0;
		
		try {
			PrivServer ps = PrivServer.getPrivServer();
			ObjectId thisServer = ps.getServerId();

			if (thisServer.equals(_serverId)) {
				bytes = ps.readResourceBytes(_tokenId, length);
			} else {
				bytes = ResourceServiceComm.readResourceBytes(_serverId, _tokenId, length);
			}
			
			if (bytes == null) {
				return -1;
			} else {
				len = bytes.length;
				// The whole returned array is copied, so b must have room for bytes.length bytes
				// starting at offset.
				System.arraycopy(bytes, 0, b, offset, bytes.length);
				return len;
			}
		} catch (Throwable t) {
			throw new ResioXcp(t);
		}
	}
	
	/**
	 * Copies the resource to a file in chunks of up to 512 KB until readResourceBytes reports -1.
	 * The finally block releases the token whether or not the copy succeeded.
	 */
	public void readResource(String newFileName) throws java.io.IOException, ResioXcp {
		if (newFileName == null) throw new NullPointerException("filename");

		try {
			FileOutputStream fos = new FileOutputStream(newFileName);
			int bufsize = (1024 * 512);  // 512-K bytes
			byte[] bytes = new byte[bufsize];
			int max = bytes.length;
			int size = 0;
			
			while ((size = readResourceBytes(bytes, 0, max)) >= 0) {
				fos.write(bytes, 0, size);
			}

			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof ResioXcp) {
				throw (ResioXcp)e;
			} else if (e instanceof IOException) {
				throw (IOException)e;
			}
		} finally {
			//release the token.
			closeResource();
		}
	}	

	public URL getURLToResource() throws java.net.MalformedURLException {
		return new URL(_urlString);
	}

	/** implement ResourceReader interface */ 
	public void setResourceInfoRef(ResourceInfo res) {
		_resourceInfo = res;
	}

	/** implement ResourceReader interface */ 
	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setURLString(String newURL) {
		if (newURL == null) throw new NullPointerException("urlString");
		_urlString = newURL;
	}

	/**
	 * The length is fetched only while it is negative and then cached. If the lookup throws, the
	 * error is printed, -1 is returned, and the next call tries again.
	 */
	public long getResourceLength() throws ResioXcp {
		if (_resourceLength < 0) {
			try {
				PrivServer ps = PrivServer.getPrivServer();
				ObjectId thisServer = ps.getServerId();

				if (thisServer.equals(_serverId)) {
					_resourceLength = ps.getResourceLength(_tokenId);
				} else {
					_resourceLength = ResourceServiceComm.getResourceLength(_serverId, _tokenId);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return _resourceLength;
	}

	public void closeResource() {
		closeResource(_tokenId);
	}
	
	/**
	 * The closed flag is set before the release call, so ResourceInputStream refuses reads even if
	 * the release fails. Release errors are printed, not thrown. The flag is set for any token
	 * passed in, including the secondary tokens that readResource closes.
	 */
	public void closeResource(ObjectId token) {
		String logPrefix = "SBR::closeResource: ";
		if(_resourceAlreadyClosed) {
		}
		_resourceAlreadyClosed = true;	
		try {
			PrivServer ps = PrivServer.getPrivServer();
			ObjectId thisServer = ps.getServerId();

			if (thisServer.equals(_serverId)) {
				ps.releaseResourceToken(token);
			} else {
				ResourceServiceComm.releaseResourceToken(_serverId, token);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}      
	}

	/**
	 * Returns the token of the secondary reader stored under whichPart. It returns null when there
	 * is no secondary table or no entry for that part.
	 */
	private ObjectId getSecondaryToken(String whichPart) {
		String logPrefix = "SBR::getSecondaryToken: ";
		Hashtable ht = null;
		ResourceReader secondaryResourceReader = null;
		ObjectId secondaryToken = null;

		if ((ht = getSecondaryResourceReaders()) == null) {
			System.out.println(logPrefix + "Didn't find a ResourceReader specifically for " + whichPart);
			return null;
		}
		
		System.out.println(logPrefix + "here are the secondary resource readers.");
		for (Enumeration e = ht.keys(); e.hasMoreElements(); ) {
			System.out.println(logPrefix + e.nextElement());
		}
		
		if ((secondaryResourceReader = (ResourceReader)ht.get(whichPart)) == null) {
			System.out.println(logPrefix + "Didn't find a ResourceReader specifically for " + whichPart);
			return null;
		}

		secondaryToken = secondaryResourceReader.getTokenId();
		
		return secondaryToken;
	}

	/**
	 * Builds a flat vector of alternating token and part-name entries. For example, with "both"
	 * and an xmltext reader present it yields [xmlToken, "xmltext", _tokenId, "cmap"]. A missing
	 * setting counts as "serialized".
	 */
	private Vector getTokensAndPartnames() {
		String logPrefix = "SBR::getTokensAndPartnames: ";
		Vector v = new Vector();
		String cmapRepresentation = (String)(PrivServer.getAppSettings()).get("cmap.representation");
		if(cmapRepresentation == null) {
			cmapRepresentation = "serialized";
			debugPrintln(logPrefix + "cmapRepresentation == null; changing it to " + cmapRepresentation);
		} else
			debugPrintln(logPrefix + "cmapRepresentation == " + cmapRepresentation);

		// IF XML
		if(cmapRepresentation.equalsIgnoreCase("xml")||
			cmapRepresentation.equalsIgnoreCase("both")) {
			ObjectId xmlToken = getSecondaryToken("xmltext");
			if(xmlToken != null) { 
				// The xmltext part might not be found, in which case
				// these parts are not added.
				v.addElement(xmlToken);
				v.addElement("xmltext");
			}
		}
		// IF NOT XML (or as a fallback from XML)
		v.addElement(_tokenId);
		v.addElement("cmap");
		if (v.size() > 0) {
			debugPrintln(logPrefix + "The tokens are: ");
			for(int i = 0; i < v.size(); i+=2)
				debugPrintln(v.elementAt(i) + ":" + v.elementAt(i+1));
		} else {
			System.out.println(logPrefix + "There are no tokens!");
			Thread.dumpStack();
		}
		return v;
	}	

	/**
		Tries each token/part pair in turn and returns the first resource that can be read.
	*/
	public Resource readResource() throws java.io.IOException, ResioXcp {
		String logPrefix = "SBR::readResource(): ";

		byte[] bytes = null;
		Resource res = null;
		PrivServer ps = PrivServer.getPrivServer();
		ResioXcp ex = null;
		ObjectId token = null;
		Vector tokens = getTokensAndPartnames();
		String partname = null;
		String summary = null;
		
		// Pairs are tried in order, stepping by two. A success returns at once; a failure records
		// the error and moves on to the next pair.
		for(int i = 0; i < tokens.size(); i+=2) {
			token = (ObjectId)tokens.elementAt(i);
			partname = (String)tokens.elementAt(i+1);
			debugPrintln(logPrefix + "Attempting to read the " + partname + " part.");
			bytes = null;
			
			try {
				summary = null;
				long time1 = System.currentTimeMillis();
				if (ps.getServerId().equals(_serverId)) {
					bytes = ps.readResourceBytes(token);
				} else {
					bytes = ResourceServiceComm.readResourceBytes(_serverId, token);
				}

				debugPrintln(logPrefix + "Successfully read the " + bytes.length + " bytes of the " + partname + " part.");
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

				if(partname.equalsIgnoreCase("cmap")) {
					// Deserialize the cmap part.
					SerializingObjectDefroster ofroster = new SerializingObjectDefroster(bais);
					try {
					    res = (Resource)ofroster.loadObject();
					} catch (DefrostXcp x) {
					    // If the serialized data fails with an InvalidClassException cause, the
					    // same bytes are decoded again through SerializationErrorFixer. Any other
					    // DefrostXcp leaves res null, and the null check below turns that into a
					    // failure for this part.
					    if (x.getCause() instanceof java.io.InvalidClassException) {
						System.out.println("IMAGEICON SVUID FIX: SBResourceReader 1");
						bais = new ByteArrayInputStream(bytes);
						ofroster = new SerializingObjectDefroster(new SerializationErrorFixer(bais));
						res = (Resource)ofroster.loadObject();
					    }
					}
					debugPrintln(logPrefix + "Successfully deserialized the " + partname + " part.");
				} else if(partname.equalsIgnoreCase("xmltext")) {
					// Decode the XML part into a cmap.
					res = CXLImporter.getDecodedMap(bais);
					debugPrintln(logPrefix + "Successfully resolved the " + partname + " part into a cmap.");
				}
				
				if (res == null) {
					throw new NullPointerException("The resource appears to be null.");
				} else {
					long time2 = System.currentTimeMillis();
					long timeDelta = (time2 - time1);
					summary = "READ: " + partname + ": " + timeDelta + ": " + bytes.length + ": " + _resourceInfo.getResourceName();
					debugPrintln(logPrefix + summary);
					res.setResourceInfoRef(_resourceInfo);
					
					//return the resource.
					debugPrintln(logPrefix + "Returning res " + res + ", having gotten the cmap via its " + partname + " part.");
					// The later pairs will not be read, so their tokens are released here. The
					// current token is released by the finally block, which also runs on return.
					for (int j = i + 2; j < tokens.size(); j += 2) {
						closeResource((ObjectId)tokens.elementAt(j));
					}
					return res;
				}
			} catch (Throwable t) {// includes IOException
				System.out.println(logPrefix + "Failed to read the bytes of the resource "
					+ _resourceInfo.getResourceName()
					+ " with URL " + _urlString + " throwable == " + t);
					t.printStackTrace();
				// Only the most recent failure is kept.
				ex = new ResioXcp(38, t);//must be thrown after the loop.
			} finally {
				try {
					// Each attempted token is released whether its read succeeded or failed.
					closeResource(token);
				} catch (Throwable t) {}
			}
		}
		
		// This is reached only after every pair failed. Because the cmap pair is always present,
		// at least one failure has been recorded.
		throw ex;
	}

	/**
	 * Deserializes with a plain ObjectInputStream over a streaming ResourceInputStream. Closing
	 * the ObjectInputStream closes that stream, which releases the token and sets the flag, so the
	 * finally block releases only when the read failed before that point. Every failure becomes
	 * ResioXcp code 38 with the resource name.
	 */
	public Object readObject() throws java.io.IOException, ResioXcp {
		String logPrefix = "SBResourceReader::readObject: ";
		Object obj = null;
		try {
			InputStream is = getInputStream();
			ObjectInputStream ois = new ObjectInputStream(is);
			obj = ois.readObject();
			ois.close();
		} catch (Throwable t) {
            if (t instanceof java.io.InvalidClassException) {
				System.out.println("IMAGEICON SVUID FIX: SBResourceReader 1 !!! I DO NEED TO ADD THE FIX HERE!!!");
            }
			t.printStackTrace();
			throw new ResioXcp(38, _resourceInfo.getResourceName());
		} finally {
			if(!_resourceAlreadyClosed)
				closeResource();            
		}
		return obj;
	}

	public InputStream getInputStream() throws java.io.IOException, ResioXcp {
		String logPrefix = "SBResourceReader::getInputStream: ";
		// Each call returns a stream with its own empty buffer. All such streams share the same
		// token and the same closed flag.
		return new ResourceInputStream();
	}

	/**
		implement the ResourceReader interfaces.
	*/
	public void putSecondaryResourceReaders(Hashtable h) {
		put("secondary.Resource.Readers", h);
	}

	public Hashtable getSecondaryResourceReaders() {
		return (Hashtable)get("secondary.Resource.Readers");
	}

	/**
	 * Values must be Serializable so the table can be serialized along with the reader. Hashtable
	 * throws NullPointerException on a null key or value.
	 */
	public Object put(Object key, java.io.Serializable value) {
		return _hashtable.put(key, value);
	}

	public Object get(Object key) {
		return _hashtable.get(key);
	}

	public ObjectId getTokenId() {
		return _tokenId;
	}

	private void debugPrintln(String s) {
		if(_debug)
			System.out.println(s);
	}

	/**
	 * Serves single bytes from a local buffer and refills it from the server only when the buffer
	 * is used up.
	 */
	private class ResourceInputStream extends InputStream {
		//use a local buffer to minimize resource-server roundtrips.
		byte[] _buf;

		//count of bytes in this buffer.
		int _count;

		//current position in this buffer.
		int _pos;

		/**
		 * Refills when no unread bytes remain. The local path opens the server's stream for the
		 * token and fills up to 8192 bytes. The remote path asks for up to 8192 bytes and treats
		 * null as end of data. For example, a 3000-byte remote reply sets _count to 3000, and the
		 * next 3000 calls need no round trip.
		 */
		public synchronized int read() throws IOException {
            if(_resourceAlreadyClosed)
				throw new IOException("resource already closed");
			
			//if we need to do a round-trip, do it.
			if ((_count - _pos) <= 0) {
				_pos = 0;
				_count = 0;
				
				try {
					PrivServer ps = PrivServer.getPrivServer();
					if (ps.getServerId().equals(_serverId)) {
						if (_buf == null) {
							_buf = new byte [8192];
						}
						
						InputStream bufferedInputStream = ps.getInputStream(_tokenId);
						int size = 0;
						
						// A read of zero or fewer bytes ends the fill early, so a short final
						// chunk leaves _count below the buffer length.
						while (_count < _buf.length) {
							size = bufferedInputStream.read(_buf, _count, _buf.length-_count);
							
							if (size <= 0) {
								break;
							}
							
							_count += size;
						}
					} else {
						_buf = ResourceServiceComm.readResourceBytes(_serverId, _tokenId, 8192);
						if (_buf == null) {
							return -1;
						}
						
						_count = _buf.length;
					}
				} catch (Exception e) {
					IOException ioe = new IOException();
					ioe.initCause(e);
					throw ioe;
				}
			}
			
			// The refill produced no bytes, so the stream is at its end.
			if ((_count - _pos) <= 0) {
				return -1;
			}
			
			// Masking keeps the value in 0..255, so a data byte of 0xFF is not mistaken for the -1
			// end marker.
			return (_buf[_pos++] & 0xFF);
		}

		/**
		 * Reports only the bytes already buffered, not what remains on the server.
		 */
		public int available() throws IOException {
            if(_resourceAlreadyClosed)
				throw new IOException("resource already closed");
			
			return _count - _pos;
		}

		public void close() throws IOException {
			closeResource();
		}
	}

	/**
		Members
	*/

	private long _resourceLength = -1;
	private ResourceInfo _resourceInfo;
	private String _partName;
	private String _urlString;
	/**
	 * Holds named serializable properties, such as the table of secondary readers.
	 */
	private Hashtable _hashtable = new Hashtable();
	/**
	 * Token that identifies the resource on its server. closeResource() releases it.
	 */
	public ObjectId _tokenId;
	/**
	 * Compared with the local PrivServer id to choose between a local read and a
	 * ResourceServiceComm call.
	 */
	private ObjectId _serverId;
	@SuppressWarnings("unused")
	private ObjectId _folderId;
	//used by the ResourceInputStream to enforce the constraint
	//that that no reads are allowed on a stream once the stream is closed.
    private boolean _resourceAlreadyClosed = false;
	/**
	 * When false, debugPrintln prints nothing.
	 */
	private boolean _debug = false;
	static final private long serialVersionUID = 2762890250387031379L;
}
