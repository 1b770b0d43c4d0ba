/*
 * Certificates live in one static map shared by every instance, so each KeyStore opened on the
 * installed provider sees the same entries.
 */
package standin;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the phone's "AndroidKeyStore" (a device service the JVM host lacks): certificate
 * entries kept in memory for the life of the process, which is all the app stores there.
 */
public final class DeviceKeyStore extends KeyStoreSpi {

    private static final Map<String, Certificate> CERTIFICATES = new ConcurrentHashMap<>();

    /** Registers the key store once; the app then opens it with KeyStore.getInstance("AndroidKeyStore"). */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") != null) return;
        Provider provider = new Provider("AndroidKeyStore", "1.0", "device key store stand-in") { };
        provider.put("KeyStore.AndroidKeyStore", DeviceKeyStore.class.getName());
        Security.addProvider(provider);
    }

    @Override public Key engineGetKey(String alias, char[] password) { return null; }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return CERTIFICATES.get(alias); }
    @Override public Date engineGetCreationDate(String alias) { return null; }
    /**
     * Android's own AndroidKeyStore accepts key entries; here both key setters throw
     * UnsupportedOperationException, and engineGetKey gives null for any alias.
     */
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) { CERTIFICATES.put(alias, cert); }
    @Override public void engineDeleteEntry(String alias) { CERTIFICATES.remove(alias); }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(CERTIFICATES.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return CERTIFICATES.containsKey(alias); }
    @Override public int engineSize() { return CERTIFICATES.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return false; }
    @Override public boolean engineIsCertificateEntry(String alias) { return CERTIFICATES.containsKey(alias); }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
    @Override public void engineStore(OutputStream stream, char[] password) { }
    @Override public void engineLoad(InputStream stream, char[] password) { }
}
