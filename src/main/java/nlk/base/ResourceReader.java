package nlk.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import nlk.exception.resio.ResioXcp;

/**
 * Reads a stored resource (or one part of it): as a Resource object, an
 * object, a stream or bytes; it carries the resource's description, the
 * token of the access granted and readers of the resource's other parts.
 */
public interface ResourceReader
{
	/** reads the resource as an object of the model (e.g. a ConceptMap) */
	public Resource readResource( ) throws IOException, ResioXcp;
	/** reads the resource into the named file */
	public void readResource( String newFileName ) throws IOException, ResioXcp;
	/** reads the resource as a (serialized) object */
	public Object readObject( ) throws IOException, ResioXcp;
	/** reads up to length bytes into b at offset; returns the count read, -1 at the end */
	public int readResourceBytes( byte[] b, int offset, int length ) throws IOException, ResioXcp;
	/**
	 * Returns the resource's content as a stream.
	 */
	public InputStream getInputStream( ) throws IOException, ResioXcp;
	public long getResourceLength( ) throws ResioXcp;
	/** ends the reading, releasing the access token */
	public void closeResource( );

	public ResourceInfo getResourceInfo( );
	public URL getURLToResource( ) throws MalformedURLException;
	/**
	 * The token of the access granted for this reading; closeResource releases it.
	 */
	public ObjectId getTokenId( );

	/** the readers of the other parts of the resource (part name to reader) */
	public Hashtable getSecondaryResourceReaders( );
	/**
	 * Sets the part-name-to-reader table that getSecondaryResourceReaders returns.
	 */
	public void putSecondaryResourceReaders( Hashtable h );

	/** values carried with the reader */
	public Object put( Object key, Serializable value );
	/**
	 * Returns the value that put stored under the key.
	 */
	public Object get( Object key );
}
