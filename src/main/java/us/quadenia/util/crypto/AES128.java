// skeleton: views; owner completes it
package us.quadenia.util.crypto;

/**
 * Decrypts the AES-128 encrypted, hex encoded account values that open-file requests carry.
 */
public class AES128 {

	/** The clear text of a hex string; the key is the program's own and is not known here. */
	public static String decryptHexString(String hex) throws Exception {
		throw new UnsupportedOperationException("AES128.decryptHexString");
	}
}
