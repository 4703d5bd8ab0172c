package us.quadenia.net.ssl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.LDAPCertStoreParameters;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;
import javax.naming.spi.NamingManager;
import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class AuthenticatedSocketFactory extends SSLSocketFactory
{
   private SSLSocketFactory _factory;

   /**
   * Constructor for the default security parameters.
   * @param ssl_prop = properties for SSL
   * @exception IOException
   * @exception GeneralSecurityException
   */
   public AuthenticatedSocketFactory(PKIParams ssl_prop)
      throws IOException, GeneralSecurityException
   {
      // This unpacks the PKIParams fields in the order the private constructor expects. _msCert
      // comes first and picks the certificate source.
      this(ssl_prop._msCert, ssl_prop._privateCert, ssl_prop._privateCertPassword, ssl_prop._caCert, ssl_prop._ldapHost, ssl_prop._ldapPort, ssl_prop._ldapMode);
   }

   /**
   * Constructor without LDAP support.
   * @param privateCert - PKCS12 file with the private certificate
   * @param privateCertPassword - password for the private certificate
   * @param caCert - file with the CA certificates
   * @exception IOException
   * @exception GeneralSecurityException
   */
   public AuthenticatedSocketFactory(String privateCert, String privateCertPassword, String caCert)
      throws IOException, GeneralSecurityException
   {
      // A null ldapHost turns off LDAP, so the port and mode passed here are never read.
      this(privateCert, privateCertPassword, caCert, null, 0, null);
   }

   /**
   * Constructor to enable LDAP and CRL support.
   * @param privateCert - PKCS12 file with the private certificate
   * @param privateCertPassword - password for the private certificate
   * @param caCert - file with the CA certificates
   * @param ldapHost - host of the LDAP server, or null to disable LDAP
   * @param ldapPort - port of the LDAP server
   * @param ldapMode - LDAP mode
   * @exception IOException
   * @exception GeneralSecurityException
   */
   public AuthenticatedSocketFactory(String privateCert, String privateCertPassword, String caCert, 
                                     String ldapHost, int ldapPort, String ldapMode)
      throws IOException, GeneralSecurityException
   {
      // A null msCert forces the file-based key and trust setup.
      this(null, privateCert, privateCertPassword, caCert, ldapHost, ldapPort, ldapMode);
   }

   /**
   * Constructor to enable LDAP and CRL support.
   * @param msCert - a string to use to search the microsoft keystore
   * @param privateCert - PKCS12 file with the private certificate
   * @param privateCertPassword - password for the private certificate
   * @param caCert - file with the CA certificates
   * @param ldapHost - host of the LDAP server, or null to disable LDAP
   * @param ldapPort - port of the LDAP server
   * @param ldapMode - LDAP mode
   * @exception IOException
   * @exception GeneralSecurityException
   */
   private AuthenticatedSocketFactory(String msCert, String privateCert, String privateCertPassword, String caCert, 
                                      String ldapHost, int ldapPort, String ldapMode)
      throws IOException, GeneralSecurityException
   {
      // A non-null msCert takes the Windows certificate store path through MSPKIHelper, and the
      // file, password and LDAP arguments are then ignored. With msCert null, the PKCS12 file and
      // CA file are used instead.
      SSLContext ctx =
              (msCert == null ? getSSLContext(privateCert, privateCertPassword, caCert, 
                                              ldapHost, ldapPort, ldapMode) :
                 MSPKIHelper.getSSLContext(msCert));
      // Every createSocket overload delegates to this factory, so it must be set before the
      // constructor returns.
      _factory = ctx.getSocketFactory();
   }       

   public static SocketFactory getDefault()
   {
      return null;
   }

   public Socket createSocket()
      throws IOException
   {
      return _factory.createSocket();
   }

   public Socket createSocket(
      Socket s,
      String host,
      int port,
      boolean autoClose)
      throws IOException
   {
      return _factory.createSocket(s, host, port, autoClose);
   }    

   public Socket createSocket(
      InetAddress host,
      int port)
      throws IOException
   {
      return _factory.createSocket(host, port);
   }

   public Socket createSocket(
      InetAddress address,
      int port,
      InetAddress localAddress,
      int localPort)
      throws IOException
   {
      return _factory.createSocket(address, port, localAddress, localPort);
   }
    
   public Socket createSocket(
      String host,
      int port)
      throws IOException
   {
      return _factory.createSocket(host, port);
   }
    
   public Socket createSocket(
      String host,
      int port,
      InetAddress localHost,
      int localPort)
      throws IOException
   {
      return _factory.createSocket(host, port, localHost, localPort);
   }
    
   public String[] getDefaultCipherSuites()
   {
      // This returns the default suites from the wrapped factory.
      return _factory.getDefaultCipherSuites();
   }
    
   public String[] getSupportedCipherSuites()
   {
      return _factory.getSupportedCipherSuites();
   }

   /**
    * Returns configured SSLContext.
    * @return SSLContext - configured SSLContext
    * @throws IOException
    * @throws GeneralSecurityException
    */
   protected static SSLContext getSSLContext(String privateCert, String privateCertPassword, 
                                             String caCert, String ldapHost, int ldapPort, String ldapMode)
      throws IOException, GeneralSecurityException
   {
      // Get SSL context
      SSLContext ctx = SSLContext.getInstance("SSL");

      // Create key and trust manager
      ctx.init(getKeyManagers(new File(privateCert), privateCertPassword), 
               getTrustManagers(privateCert, privateCertPassword, caCert, null, ldapHost, ldapPort, ldapMode), null);
      return ctx;
   }

   /**
    * Returns an array of configured key managers
    * @param keyFile - PKCS12 key file
    * @param password - password for the key file
    * @return KeyManager[] - array of configured key managers
    */
   protected static KeyManager[] getKeyManagers(File keyFile, String password)
      throws IOException, GeneralSecurityException
   {
      // The key manager factory is initialised with the same password that unlocks the PKCS12
      // store. This assumes the private key entry uses the store password.
      KeyManagerFactory keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      FileInputStream fis = new FileInputStream(keyFile);
      try
      {
         KeyStore ks = KeyStore.getInstance("PKCS12");
         char[] passwordChars = null;
         
         // A null password is passed through as a null char array and is not converted to an empty
         // one.
         if (password != null)
            passwordChars = password.toCharArray();

         // The store is loaded before keyFactory.init, because the factory reads its entries from
         // the loaded store.
         ks.load(fis, passwordChars);
         keyFactory.init(ks, passwordChars);
      }
      finally
      {
         // The stream is closed on every path, including when load or init throws. fis is never
         // null here, because the constructor above either returns a stream or throws.
         if (fis != null)
            fis.close();
      }
        
      return keyFactory.getKeyManagers();
   }

   /**
    * Returns an array of configured trust managers
    * @return TrustManager[] - array of configured trust managers
    * @throws IOException
    * @throws GeneralSecurityException
    */
   public static TrustManager[] getTrustManagers(String privateCert, String privateCertPassword, String caCert,
                                                 String caCertPassword, 
                                                 String ldapHost, int ldapPort, String ldapMode)
      throws IOException, GeneralSecurityException
   {
      // Set up trust store factory
      TrustManagerFactory trustFactory =
         TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
 
      // Create key store
      FileInputStream cis = new FileInputStream(caCert);
      // The trust store uses the platform default type. It is filled only from the CA file, so it
      // never holds system root certificates.
      KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
      try
      {
         // The CA file may hold several certificates, whether PEM or DER. All of them become trust
         // anchors.
         Collection col = CertificateFactory.getInstance("X509").generateCertificates(cis);
         // Add the certificates to the trust store, the first one as "root"
         char[] passwordChars = null;

         if (caCertPassword != null)
            passwordChars = caCertPassword.toCharArray();

         // Loading with a null stream creates an empty store that is then filled in memory.
         ks.load(null, passwordChars);
         Iterator iter = col.iterator();
         String alias;
         // The first certificate in the file gets the alias "root". Later ones are named from
         // string concatenation, so i = 0 gives "level01" and i = 1 gives "level11". Each alias
         // stays distinct, so no entry overwrites another.
         alias = "root";
        
         try
         {
            for (int i = 0; iter.hasNext(); i++)
            {
               X509Certificate cert = (X509Certificate) iter.next();
               // An expired or not-yet-valid CA certificate aborts the whole setup instead of
               // being skipped.
               cert.checkValidity();
               ks.setCertificateEntry(alias, cert);
               alias = "level" + i + 1;
            }
         }
         catch (Exception e)
         {
            // Any failure while adding CA certificates, including a bad cast or an expired
            // certificate, surfaces as CACertificateXcp. The original error is kept as its cause.
            CACertificateXcp xcp = new CACertificateXcp();
            xcp.initCause(e);
            throw xcp;
         }        
      }
      finally
      {
         if (cis != null)
            cis.close();
      }
      // LDAP mode swaps plain keystore trust for PKIX validation. That validation fetches
      // certificates and revocation data from the LDAP server.
      if (ldapHost != null)
      {
         // The JNDI context factory must be in place before provider URLs are added to it, because
         // the next lines use the static _sslInitialContextFactory.
         checkInitialContextFactory(privateCert, privateCertPassword, caCert, ldapMode);
         // If an old factory is already installed,
         // remove all its contents so there is no conflict when adding
         // the new factory. 
         _sslInitialContextFactory.removeAll();
         // Add the LDAP URL to the factory
         _sslInitialContextFactory.addProviderURL("ldap://" + ldapHost + ":" + ldapPort);

         // The empty X509CertSelector places no constraint on the target certificate. Path
         // building is limited only by the trust anchors in ks.
         PKIXBuilderParameters params =
            new PKIXBuilderParameters(ks, new X509CertSelector());
         params.addCertStore(
            CertStore.getInstance(
               "LDAP",
               new LDAPCertStoreParameters(ldapHost, ldapPort)));
         // With revocation on, each chain is checked against revocation lists, which here come
         // from the LDAP cert store.
         params.setRevocationEnabled(true);

         // Set the CertPath trust manager parameters to enable
         // LDAP support.

         try
         {
            // Loaded reflectively
            Class clazz = Class.forName("javax.net.ssl.CertPathTrustManagerParameters");

            // This takes the first public constructor of the parameters class, which accepts the
            // PKIX parameters.
            Constructor con = clazz.getConstructors()[0];

            ManagerFactoryParameters ctmp = (ManagerFactoryParameters) con.newInstance(params);

            // If this reflective init fails, the exception is printed and trustFactory is left
            // uninitialised. getTrustManagers below then throws IllegalStateException.
            trustFactory.init(ctmp);
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
      }
      else
         trustFactory.init(ks);

      // Get list of trust managers
      TrustManager[] trustMgr = trustFactory.getTrustManagers();

      // Attempt to validate the user specified private certificate with 
      // the CA certificate, if we have an X509TrustManager impl
      for (int i = 0; i < trustMgr.length; ++i)
      {
         // Only the first X509TrustManager checks the local certificate, and the check runs once.
         if (trustMgr[i] instanceof X509TrustManager)
         {
            // This fails setup early when the local certificate does not chain to the configured
            // CAs, instead of failing at handshake time.
            validatePrivateCert(privateCert, privateCertPassword, (X509TrustManager)trustMgr[i]);
            break;
         }
      }
      return trustMgr;
   }
  
   private static void validatePrivateCert(String privateCert, 
                                           String privateCertPassword,
                                           X509TrustManager trustMgr)
      throws IOException, GeneralSecurityException
   {
      char[] serverPassword;
      
      // The private certificate file is read a second time, separately from getKeyManagers, to get
      // its chain for the trust check.
      KeyStore serverKS = KeyStore.getInstance("PKCS12");
      FileInputStream xis = null;

      xis = new FileInputStream(privateCert);
      try
      {
         serverPassword = null;

         if (privateCertPassword != null)
            serverPassword = privateCertPassword.toCharArray();

         serverKS.load(xis, serverPassword);
      }
      finally
      {
         if (xis != null)
            xis.close();
      }
      
      // Enumerate through the certificates and get the 1st one
      Enumeration keyEnum = serverKS.aliases();
      // Only the first alias is checked. A store with no aliases skips validation without
      // reporting an error.
      if (keyEnum.hasMoreElements())
      {
         // Get the certificate chain
         Certificate[] chain = serverKS.getCertificateChain((String) keyEnum.nextElement());

         // Convert chain to X509Certificates
         X509Certificate[] x509Chain = new X509Certificate[chain.length];
         for (int i = 0; i < chain.length; i++)
         {
            // This cast throws ClassCastException if the chain holds a non-X.509 certificate.
            x509Chain[i] = (X509Certificate) chain[i];
         }

         // Validate private certificate against CA cert
         trustMgr.checkClientTrusted(x509Chain, "RSA");
      }
   }

   /**
    * The method is synchronized because it replaces the shared static factory, and the JVM-wide
    * builder can be installed only once.
    */
   private static synchronized void checkInitialContextFactory(String privateCert, 
                                                               String privateCertPassword, 
                                                               String caCert, 
                                                               String ldapMode)
      throws GeneralSecurityException, IOException
   {
      // If this is the first time the factory will be installed,
      // set a flag, and install it later in a try/catch block.
      boolean needToInstallFactory = _sslInitialContextFactory == null;
      // A new SSLInitialContextFactory is built on every call. The builder installed below returns
      // whatever instance is current, so later LDAP contexts use the newest settings.
      try
      {
         // Create a delegating factory to allow multiple SSL contexts
         _sslInitialContextFactory = new SSLInitialContextFactory(privateCert, privateCertPassword,
                                                                  caCert, ldapMode);
         // Install the builder only once
         if (needToInstallFactory)
         {
            if (_debug)
               System.out.println("Installing the SSL InitialContextFactory.");
            // NamingManager accepts a builder only once per JVM, so this call is guarded by the
            // first-time flag.
            NamingManager.setInitialContextFactoryBuilder(new MyInitialContextFactoryBuilder());
         }
      }
      catch (NamingException ne)
      {
         // The NamingException is rethrown as a GeneralSecurityException so callers handle only
         // the declared exception types.
         Exception xcp = new GeneralSecurityException("Cannot set the InitialContextFactoryBuilder implementation to support LDAP over SSL.");
         xcp.initCause(ne);
         throw (GeneralSecurityException) xcp;
      }

   }

   

   /**
    * This is shared by all instances and read by MyInitialContextFactoryBuilder. It stays null
    * until an LDAP host is configured.
    */
   private static SSLInitialContextFactory _sslInitialContextFactory = null;

   private static boolean _debug = false;

   /**
    * 
    * Create an InitialContextFactory to delegate to the custom SSL factory to
    * support SSL over LDAP.
    *
    */
   private static class MyInitialContextFactoryBuilder implements InitialContextFactoryBuilder
   {
      public MyInitialContextFactoryBuilder()
      {
         super();
      }
      /**
       * The environment is ignored, so every JNDI initial context in the JVM goes to the current
       * SSL factory.
       */
      public InitialContextFactory createInitialContextFactory(Hashtable environment)
      {
         return _sslInitialContextFactory;
      }
   }

   public static void main(String[] args)
   {
      try
      {
         new AuthenticatedSocketFactory("c:\\develop\\clientCert.p12", "abcd", "c:\\develop\\cacert.pem");
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
   }
}
