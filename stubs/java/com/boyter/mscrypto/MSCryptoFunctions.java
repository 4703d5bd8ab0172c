// Stand-in for com.boyter.mscrypto (a bridge to the Windows CryptoAPI certificate
// stores, which can't be had here): it sees empty certificate stores, so a
// Windows store certificate (PKIParams._msCert) is never found.
package com.boyter.mscrypto;

public class MSCryptoFunctions
{
    /** The aliases of the certificates in the named Windows store: none here. */
    public String[] MSgetAliases(String storeName)
    {
        return new String[0];
    }

    /** The encoded certificate of the alias in the named store: none here. */
    public byte[] MSgetCert(String storeName, String alias)
    {
        return null;
    }
}
