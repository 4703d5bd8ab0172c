// Stand-in for com.boyter.mscrypto (Windows CryptoAPI bridge, not available
// here): installing the key manager provider does nothing, so key managers
// of the Windows store ("MSKMF") are not available.
package com.boyter.mscrypto;

public class MSKeyMgrProvider
{
    public static void install()
    {
    }
}
