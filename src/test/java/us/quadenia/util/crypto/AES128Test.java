/*
 * Checks AES128.decryptHexString both ways: text encrypted with the key under AES/ECB/PKCS5Padding
 * and hex-encoded comes back unchanged once the key property is set, and without that property a
 * GeneralSecurityException is thrown.
 */
package us.quadenia.util.crypto;

import static org.junit.Assert.assertEquals;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.After;
import org.junit.Test;

/** The account values of open-file requests, decrypted with the shared key. */
public class AES128Test
{
	private static final String KEY = "000102030405060708090a0b0c0d0e0f";

	@After
	public void clearKey()
	{
		// The property is cleared after each test, so a key set by one test cannot reach the
		// no-key test.
		System.clearProperty(AES128.KEY_PROPERTY);
	}

	@Test
	public void aValueEncryptedWithTheKeyIsDecrypted() throws Exception
	{
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES128.fromHex(KEY), "AES"));
		StringBuilder hex = new StringBuilder();
		// Each ciphertext byte becomes two lower-case hex digits, the form decryptHexString is
		// given.
		for (byte b : c.doFinal("guest-account".getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		System.setProperty(AES128.KEY_PROPERTY, KEY);
		assertEquals("guest-account", AES128.decryptHexString(hex.toString()));
	}

	@Test(expected = GeneralSecurityException.class)
	public void withoutAKeyNothingIsDecrypted() throws Exception
	{
		AES128.decryptHexString("00112233445566778899aabbccddeeff");
	}
}
