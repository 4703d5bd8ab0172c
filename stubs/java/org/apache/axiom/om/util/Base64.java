// Stand-in for org.apache.axiom.om.util.Base64 of older Apache Axiom releases (gone from axiom
// 1.2.14, the version in the build): Base64 encoding and decoding through axiom 1.2.14's
// Base64Utils.
package org.apache.axiom.om.util;

import org.apache.axiom.util.base64.Base64Utils;

public class Base64
{
	private Base64()
	{
	}

	/** returns the Base64 text of the bytes */
	public static String encode(byte[] data)
	{
		return Base64Utils.encode(data);
	}

	/** returns the bytes of the Base64 text */
	public static byte[] decode(String data)
	{
		return Base64Utils.decode(data);
	}
}
