package us.quadenia.net.ssl;

import com.boyter.mscrypto.MSCryptoFunctions;
import com.boyter.mscrypto.MSKeyMgrProvider;
import com.boyter.mscrypto.MSTrustMgrProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

/**
 * This helper builds SSL contexts from the Windows certificate stores through the mscrypto
 * providers. There is no file-based key material here.
 */
public class MSPKIHelper {
    private static MSCryptoFunctions MSF;
    
    static {
        // The providers are installed in the static initialiser, so "MSTMF", "MSKMF" and the
        // certificate store are available before any method runs.
        MSTrustMgrProvider.install();
        MSKeyMgrProvider.install();
        MSF = new MSCryptoFunctions();                
    }   
     
    /**
     * Get the certificates from the named keystore
     * @param keystoreName the name of the keystore
     * @return a collection of certificates
     * @throws GeneralSecurityException
     */
    public static Collection  getCertificates(String keystoreName)
        throws GeneralSecurityException
    {
        // Get key certificate store – Microsoft CertStore
        CertStore cstore = CertStore.getInstance(
                keystoreName,
                new CollectionCertStoreParameters(),
                "assembla");
        // A null selector returns every certificate in the store.
        return cstore.getCertificates(null);        
    }
                
    /**
     * Get the SSL context for use in MS PKI
     * @param key the key to use to match the appropriate certificate in the MS PKI keystore
     * @return the SSL context for MS
     */
    public static SSLContext getSSLContext(String key) throws IOException, GeneralSecurityException {
        // The key manager is pinned to one alias, and the trust manager uses the Windows trust
        // store.
        SSLContext ctx = SSLContext.getInstance("SSL");
        ctx.init(getKeyManagers(key), getTrustManagers(), null);
      
        return ctx;
    }
    
    /**
     * Returns an array of configured key managers for use in MS PKI. 
     * @param key the keystore key to use to determine which certificate to use
     * @return KeyManager[] - array of configured key managers
     * @throws GeneralSecurityException if no matching certificate is found
     */
    protected static KeyManager[] getKeyManagers(String key) throws IOException, GeneralSecurityException
    {
        // Find the key in the MS PKI keystore
        Hashtable certTable = getCertificateTable("My");       
        // alias remains null when no certificate matches, and that triggers the exception below.
        String alias = null;
        
        // Search for the certificate whose serial number matches the key, or take the first one for "default_cert"
        for (Iterator it = certTable.keySet().iterator(); it.hasNext();)
        {
            // Get the certificate
            String nextAlias = (String) it.next();
            X509Certificate cert = (X509Certificate)certTable.get(nextAlias);
            // Does the key match up?
            if ("default_cert".equalsIgnoreCase(key) || cert.getSerialNumber().toString().equals(key)){
                // Found it
                alias = nextAlias;
                break;
            }
        }
        
        if (alias == null) {
            throw new GeneralSecurityException("could not find certificate for key " + key);            
        }
                
        // Initialize the Microsoft key manager factory
        KeyManagerFactory factory = KeyManagerFactory.getInstance("MSKMF");
        // Null arguments let the MS provider use its own store instead of a Java KeyStore.
        factory.init(null, null);
        
        KeyManager[] managers = factory.getKeyManagers();
        
        // Only the first manager is wrapped, and it is assumed to be an X509KeyManager. The
        // wrapper forces the chosen alias for client authentication.
        return new KeyManager[] {new MyKeyManager((X509KeyManager)managers[0], alias)};

    }
    
    /**
     * Get a hashtable of certificates from the named MS PKI certificate store
     * @param storeName - name of the certificate store
     * @return A hashtable containing all the certificates in the specified keystore
     * @throws CertificateException if something goes wrong
     */
    public static Hashtable getCertificateTable(String storeName) throws CertificateException
    {
        Hashtable certTable = new Hashtable();
        
        // Get the enumeration of all the certificate aliases
        String[] aliases = MSF.MSgetAliases(storeName);

        // Create an X509 certificate factory
        CertificateFactory factory = CertificateFactory.getInstance("X.509");

        for (int i = 0; i < aliases.length; i++) {
            // Get the certificate bytes for the alias
            byte[] certBytes = MSF.MSgetCert(storeName,aliases[i]);
            // Aliases whose certificate bytes cannot be read are logged and left out, so the table
            // can be smaller than the alias list.
            if (certBytes == null) {
                System.err.println("Could not get certificate for alias " + aliases[i]);
            } else {
                // Convert them to a usable X509 certificate
                X509Certificate cert = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certBytes));            
            
                // Aliases are keys, so a repeated alias keeps only the last certificate.
                certTable.put(aliases[i], cert);
            }
        }
        
        return certTable;
    }
       
    /**
     * Returns an array of configured trust managers
     * @return TrustManager[] - array of configured trust managers
     * @throws IOException
     * @throws GeneralSecurityException
     */
    public static TrustManager[] getTrustManagers() throws IOException, GeneralSecurityException
    {
        // Set up trust store factory
        TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("MSTMF");         
        // A null KeyStore makes the provider use its own trust source.
        trustFactory.init((KeyStore) null);
        
        // Get list of trust managers
        TrustManager[] trustMgr = trustFactory.getTrustManagers();
        // Only the first trust manager is kept, and it is assumed to be an X509TrustManager.
        return new TrustManager[] {new MyTrustManager((X509TrustManager)trustMgr[0])};
    }
    
    /**
     * This wraps an X509TrustManager and passes every check to it unchanged. CertificateException
     * propagates as is.
     */
    public static class MyTrustManager implements X509TrustManager {    
        private X509TrustManager _trustManager;
        
        public MyTrustManager(X509TrustManager trustManager) {
            _trustManager = trustManager;
        }
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                _trustManager.checkClientTrusted(chain, authType);
            }
            catch (CertificateException e)
            {
                throw e;
            }
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                _trustManager.checkServerTrusted(chain, authType);
            }
            catch (CertificateException e)
            {
                throw e;
            }
        }
        public X509Certificate[] getAcceptedIssuers() {
            return _trustManager.getAcceptedIssuers();
        }        
    }
    
    
    /**
     * The client side always offers the fixed alias, whatever key types or issuers the peer asks
     * for. The server side and key lookups go to the wrapped manager.
     */
    private static class MyKeyManager implements X509KeyManager {                
        private X509KeyManager _keyManager;
        private String _alias;
        
        public MyKeyManager(X509KeyManager keyManager, String alias) {
            _keyManager = keyManager;
            _alias = alias;
        }
        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            // The same alias is returned even when its key type is not in keyTypes.
            return _alias;
        }

        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            String as = _keyManager.chooseServerAlias(keyType,issuers,socket);           
            return as;
        }

        public X509Certificate[] getCertificateChain(String alias) {
            return _keyManager.getCertificateChain(alias);
        }

        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return new String[]{_alias};
        }

        public PrivateKey getPrivateKey(String alias) {
            return _keyManager.getPrivateKey(alias);
        }

        public String[] getServerAliases(String keyType, Principal[] issuers) {
            return _keyManager.getServerAliases(keyType, issuers);
        }
        
    }
}
