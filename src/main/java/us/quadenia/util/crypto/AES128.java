package us.quadenia.util.crypto;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the AES-128 encrypted, hex encoded account values that open-file requests carry. The
 * 128 bit key is shared with the servers that make such requests; it is set (as 32 hex digits)
 * in the system property KEY_PROPERTY. Without it nothing can be decrypted.
 */
public class AES128 {

	/** The system property that holds the key, as 32 hex digits. */
	public static final String KEY_PROPERTY = "us.quadenia.aes128.key";

	/** The clear text (UTF-8) of a hex string of AES/ECB/PKCS5Padding cipher text. */
	public static String decryptHexString(String hex) throws Exception {
		String key = System.getProperty(KEY_PROPERTY);
		// The key is read and checked on every call, so a property set later still takes effect;
		// surrounding spaces are ignored.
		if (key == null || key.trim().length() != 32)
			throw new GeneralSecurityException("no AES-128 key set (" + KEY_PROPERTY + ")");
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Thirty-two characters that are not all hex digits fail here with
		// IllegalArgumentException rather than GeneralSecurityException.
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fromHex(key.trim()), "AES"));
		// Cipher text that is not a whole number of 16 byte blocks makes doFinal throw
		// IllegalBlockSizeException.
		return new String(c.doFinal(fromHex(hex)), "UTF-8");
	}

	/** The bytes of a hex string (two digits a byte). */
	static byte[] fromHex(String hex) {
		// Example: "0aFf" gives {0x0a, (byte) 0xff}; either letter case is accepted, and "" gives
		// an empty array.
		if (hex == null || hex.length() % 2 != 0)
			throw new IllegalArgumentException("not a hex string of whole bytes: " + hex);
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("not a hex string: " + hex);
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}
}
