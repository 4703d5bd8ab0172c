package nlk.base;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes (one part of) a resource being stored.
 */
public interface ResourceWriter
{
	/** the stream the part is written to */
	public OutputStream getOutputStream( ) throws IOException;
	/** ends the writing */
	public void closeResource( ) throws IOException;
	/**
	 * The description of the resource being written.
	 */
	public ResourceInfo getResourceInfo( );
}
