/*
 * Gives every encryption strategy a default support check: encrypting and then decrypting a fixed
 * message must give back the same bytes, and any exception means unsupported.
 */
package com.dortedex.lib.security.crypto;

import com.dortedex.lib.log.AxisLog;

import java.util.Arrays;

abstract class AbstractEncryptionStrategy implements EncryptionStrategy {

    @Override
    public boolean isSupported() {
        try {
            byte[] originalData = "Secret message".getBytes();
            return Arrays.equals(originalData, decrypt(encrypt(originalData)));
        } catch (Exception e) {
            AxisLog.i("Encrypt/decrypt test failed, encryption not supported", e);
            return false;
        }
    }
}
