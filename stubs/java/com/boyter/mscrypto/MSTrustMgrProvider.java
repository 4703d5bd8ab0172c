// Stand-in for com.boyter.mscrypto (Windows CryptoAPI bridge, not available
// here): installing the trust manager provider does nothing, so trust
// managers of the Windows store ("MSTMF") are not available.
package com.boyter.mscrypto;

public class MSTrustMgrProvider
{
    public static void install()
    {
    }
}
