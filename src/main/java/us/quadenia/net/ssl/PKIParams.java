package us.quadenia.net.ssl;

import edu.uwf.utils.AppSettings;

import java.io.Serializable;

/**
 * The parameters of a PKI (certificate) connection: the private certificate
 * (a PKCS12 file) and its password, the file of CA certificates, or the name
 * of a certificate of the Windows certificate store, and the LDAP server used
 * to check revocations.
 */
public class PKIParams implements Serializable, Cloneable
{
    /** The settings key under which the parameters are kept. */
    public static final String PKI_PARAMS_KEY = "pki.params";

    /**
     * When set, it is used instead of the file and LDAP parameters.
     */
    public String _msCert;
    public String _privateCert;
    public String _privateCertPassword;
    public String _caCert;
    public String _ldapHost;
    public int _ldapPort;
    public String _ldapMode;

    /**
     * Returns the PKI parameters kept in the settings, or null when none are.
     */
    public static PKIParams getPKIParams(AppSettings settings)
    {
        if (settings == null)
            return null;
        Object o = settings.get(PKI_PARAMS_KEY);
        // Null when nothing, or something of another type, is kept under the key.
        return (o instanceof PKIParams) ? (PKIParams)o : null;
    }

    /**
     * Keeps the PKI parameters in the settings; null removes them.
     */
    public static void putPKIParams(PKIParams params, AppSettings settings)
    {
        if (settings == null)
            throw new NullPointerException("settings");
        settings.put(PKI_PARAMS_KEY, params);
    }

    public Object clone()
    {
        try {
            // A field-by-field copy. The fields are strings and an int, so the copy is
            // independent.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    static final private long serialVersionUID = 1L;
}
