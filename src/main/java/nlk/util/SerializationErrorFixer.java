package nlk.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;

/**
 *  Helper class used to fix Serialization errors
 *
 */

public class SerializationErrorFixer extends InputStream {
	/** Array used to identify the location to begin replacing bytes from */
	public int[] oldbytes = { 106, 97, 118, 97, 120, 46, 115, 119, 105, 110, 103, 46, 73, 109, 97, 103, 101, 73, 99, 111, 110, 7, 100, 59, 102, 185, 45, 131, 50 };
	/** Array with which to replace the bytes in oldbytes */
	public int[] newbytes = { 106, 97, 118, 97, 120, 46, 115, 119, 105, 110, 103, 46, 73, 109, 97, 103, 101, 73, 99, 111, 110, 242, 166, 53, 110, 222, 12, 14, 50 };
	
	/** Caches read bytes after the begining there may be bytes to replace */
	protected int[] bytesRead = new int[oldbytes.length - 1];
	
	/** Current byte for reading an array of integers in a circular fashion */
	protected int  iCurrentByteRead = 0;
	
	/** Number of bytes in bytesRead. Depends on how long into the array the last match was */
	protected int iBytesRead = 0;
	
	/** Underlying InputStream to retrieve the given bytes from */
	protected InputStream _is = null;
	
	/**
	 * Constuctor--needs an InputStream
	 * @param is InputStream input
	 * @throws InvalidParameterException
	 */
	public SerializationErrorFixer(InputStream is) throws InvalidParameterException {
		// Stream wrapper that replaces one fixed byte sequence (oldbytes) with another of the same
		// length (newbytes) while reading.
		if (is == null)
			throw new InvalidParameterException("is = null");
		_is = is;
	}
	
	/**
	 * Reads the byte array starting from where the cache special byte array left off
	 */
	protected int getNextByte() throws IOException {
		// Bytes already read ahead come out of the circular buffer before any new byte is taken
		// from the wrapped stream.
		int out = -1;		
		if (iBytesRead > 0) {
			out = bytesRead[iCurrentByteRead];
			iBytesRead--;
			iCurrentByteRead++;
			if (iCurrentByteRead >= bytesRead.length )
				iCurrentByteRead = 0;
		} else {
			out = _is.read();
		}
		
		return(out);
	}
	
	/**
	 * Test to see if the first element matches one of the bytes in old bytes
	 * Reads a little further to test to see if there is a match
	 * @throws IOException
	 */
	public int read() throws IOException {
		// get the next byte
		int curr = getNextByte();
		
		// Check to see if curr matches the first byte
		if (curr == oldbytes[0]) {
			// We are waiting for possible reading of bytes. Will we exceed the available bytes?
			if (iBytesRead + _is.available() >= oldbytes.length - 1) {
				// read in the rest of old bytes len - 1
				while (iBytesRead < bytesRead.length) {
					// A read of -1 at end of stream is stored like a byte, does not match, and is
					// returned later as end of stream.
					bytesRead[(iCurrentByteRead + iBytesRead) % bytesRead.length] = _is.read();
					iBytesRead++;
				}
				
				boolean same = true;
				int k;
				// check to see if bytesRead == oldbytes from 1 to end
				for (k = 0; k < bytesRead.length; k++) {
					if (oldbytes[k + 1] != bytesRead[(k + iCurrentByteRead) % bytesRead.length]) {
						same = false;
						break;
					}
				}
				
				// If we have a match then return the first replacement byte and replace the bytes appropriately
				if (same) {
					curr = newbytes[0];
					// After a match the buffer holds the rest of the replacement starting at index
					// 0, so the next 28 reads return it in order.
					System.arraycopy(newbytes,1,bytesRead,0,bytesRead.length);
					// reset iCurrentByteRead && iBytesRead
					iCurrentByteRead = 0;
					iBytesRead = bytesRead.length;
				}
			}
		}
		
		return(curr);
	}
	
	/**
	 * Returns the value from the inputstream
	 */
	public int available() throws IOException {
		return _is.available();
	}
	
	/**
	 * Closes the inputstream
	 */
	public void close() throws IOException {
		 _is.close();
	}
	
	/**
	 * Returns false
	 */
	public boolean markSupported()
	{
		// The read-ahead buffer means mark and reset could not be supported by passing them
		// through.
		return false;
	}
	
	/**
	 * Times deserializing a test file with and without the byte replacement.
	 */
	public static void main(String[] args)	{
        
        // Read in the contents of image.jpg and compare to old style and new style of reading images
        byte [] imageBytes = null;
        byte [] b = new byte[1];
        java.io.File in = new java.io.File("Testing/image.jpg");
        java.io.FileInputStream iStream = null;
        java.io.ByteArrayOutputStream baos = null;
        int len = 0;
        
        Object obj = null;
        
        long et = 0;
        int numReads = 1;
        
        try {
            // Old way of doing it , read in byte by byte and convert to Byte array
            
            iStream = new java.io.FileInputStream(in);
            baos = new java.io.ByteArrayOutputStream();
            while (iStream.read(b) != -1) {
            	len++;
            	baos.write(b);
            }
            
            imageBytes = baos.toByteArray();            
            
        } catch(Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
        System.out.println("ImageByte Array len = "+ imageBytes.length + " but should be : "+len);
        
        in = new java.io.File("Testing/OldImageIcon.cmap");
        
        for (int rep = 0; rep < numReads; rep++) {
			try {
				FileInputStream fis = new FileInputStream(in);
				SerializationErrorFixer sef = new SerializationErrorFixer(fis);
				java.io.ObjectInputStream ois = new java.io.ObjectInputStream(sef);
				
				long time = System.currentTimeMillis();
				ois.readObject();
				time = System.currentTimeMillis() - time;
				
				et+=time;
				
				ois.close();
			
			} catch (Throwable e) { 
				e.printStackTrace();
			}
		}
		System.out.printf("It took %dms to read in the map with the fixing code, %f average.\n",et,(double)et/numReads);
	
		// now try it with the regular object input stream
		et = 0;
		for (int rep = 0; rep < numReads; rep++) {
			try {
				FileInputStream fis = new FileInputStream(in);
				java.io.ObjectInputStream ois = new java.io.ObjectInputStream(fis);
				
				long time = System.currentTimeMillis();
				ois.readObject();
				
				time = System.currentTimeMillis() - time;
				et +=time;
				
				ois.close();
			}catch ( java.io.InvalidClassException e) {
				System.out.println("There was an invalid Class Exception : " + e.getLocalizedMessage());
				
				e.printStackTrace();
			
			} catch (Throwable e) { 
				e.printStackTrace();
			}
		}
		System.out.printf("It took %dms to read in the map without the fixing code, %f average.\n",et,(double)et/numReads);
	}
}
