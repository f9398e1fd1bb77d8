/*
 * Loads a PKCS#12 key store from bytes with a password. It keeps the store, plus the first alias
 * whose entry is a private key and that key. All loading runs in the constructor, so any failure
 * surfaces there as AccWsException.
 */
package com.dortedex.lib.remoteaccess.accws.helpers;

import com.dortedex.lib.log.AxisLog;
import com.dortedex.lib.remoteaccess.accws.AccWsException;

import java.io.ByteArrayInputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

public class PKCS12Helper {
    private static final String PKCS12_KEYSTORE_TYPE = "PKCS12";
    private static final String EMPTY_PASSWORD = "";

    private char[] password;
    private byte[] applicationCertPKCS12;
    private KeyStore keyStore;
    private String alias;
    private PrivateKey privateKey;

    public PKCS12Helper(byte[] applicationCertPKCS12, String password) throws AccWsException {
        this.applicationCertPKCS12 = applicationCertPKCS12;
        // A null password becomes the empty one, because the key store takes a char array.
        this.password = ((password == null) ? EMPTY_PASSWORD : password).toCharArray();
        initKeystore();
    }

    public PrivateKey getPrivateKey() throws AccWsException {
        // Stays null when no alias held a private key, since loading doesn't fail in that case.
        return privateKey;
    }

    public Certificate getCertificate() throws AccWsException {
        try {
            // Looks up the alias chosen at load time. Any exception is logged and turned into
            // AccWsException below.
            return keyStore.getCertificate(alias);
        } catch (Exception e) {
            AxisLog.e("Failed to get certificate for alias:" + e.getMessage());
        }
        throw new AccWsException("Failed to get certificate for alias:" + alias);
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }

    public byte[] getApplicationCertPKCS12() {
        return applicationCertPKCS12;
    }

    private void initKeystore() throws AccWsException {
        try {
            keyStore = KeyStore.getInstance(PKCS12_KEYSTORE_TYPE);
            keyStore.load(new ByteArrayInputStream(applicationCertPKCS12), password);
            Enumeration<String> aliasEnum = keyStore.aliases();
            while (aliasEnum.hasMoreElements()) {
                // If no entry is a private key, alias is left as the last alias enumerated and
                // privateKey stays null.
                alias = aliasEnum.nextElement();
                try {
                    Key key = keyStore.getKey(alias, password);
                    if (key instanceof PrivateKey) {
                        privateKey = (PrivateKey) key;
                        // Stopping here keeps alias paired with the key that was found.
                        break;
                    }
                } catch(Exception e) {
                    AxisLog.e("Failed to get private key:" + e.getMessage());
                    // The outer catch catches this as well and replaces it with the "Unable to
                    // init keystore" exception.
                    throw new AccWsException("Failed to get private key");
                }
            }
        } catch (Exception e) {
            AxisLog.exception(e);
            throw new AccWsException("Unable to init keystore");
        }
    }

}
